/*
 * Bridges the SDK listener to the app's single-method callback; success and failure both become
 * one string.
 */
package com.solrira.alpha.ocr.callback;

import android.text.TextUtils;

import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralResult;

/**
 * Adapts the OCR SDK's listener to an OcrResultCallback: a result hands on its lines joined by
 * line breaks, an error hands on its message.
 */
public class OcrCallbackAdapter implements OnResultListener<GeneralResult> {
    private final OcrResultCallback callback;

    public OcrCallbackAdapter(OcrResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(GeneralResult result) {
        // Lines HELLO WORLD and SECOND LINE become one string split by a line break; an empty list
        // gives an empty string.
        callback.onResult(TextUtils.join("\n", result.getLines()));
    }

    @Override
    public void onError(OCRError error) {
        // Failures take the same path, so the receiver cannot tell a message from recognized text.
        callback.onResult(error.getMessage());
    }
}
