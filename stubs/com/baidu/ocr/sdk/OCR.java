/*
 * Stand-in for the cloud OCR SDK's entry point, which no registry serves. It needs no key or
 * sign-in: recognizeGeneralBasic reads the image with Debian's tesseract (package tesseract-ocr).
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /**
     * Recognizes the params' image on a background thread and hands its lines, or an error, to
     * the listener on the main thread.
     */
    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                GeneralResult result = new GeneralResult(tesseract(params));
                mainHandler.post(() -> listener.onResult(result));
            } catch (OCRError error) {
                mainHandler.post(() -> listener.onError(error));
            }
        }).start();
    }

    /** Runs tesseract on the image and returns the non-blank lines of its text in reading order. */
    private static List<String> tesseract(GeneralBasicParams params) throws OCRError {
        File image = params.getImageFile();
        if (!image.isFile() || !image.canRead()) {
            throw new OCRError("Cannot read image file: " + image.getAbsolutePath());
        }
        List<String> command = new ArrayList<>(List.of("tesseract", image.getAbsolutePath(), "stdout"));
        if (params.isDetectDirection()) {
            // Page segmentation with orientation and script detection, so rotated text is read.
            command.addAll(List.of("--psm", "1"));
        }
        try {
            Process process = new ProcessBuilder(command).start();
            String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            String errors = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new OCRError("Recognition failed: " + errors.trim());
            }
            List<String> lines = new ArrayList<>();
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            return lines;
        } catch (IOException | InterruptedException e) {
            throw new OCRError("Recognition failed: " + e.getMessage());
        }
    }
}
