/*
 * Stand-in for the cloud OCR SDK's recognition result, which no registry serves: the recognized
 * lines in reading order.
 */
package com.baidu.ocr.sdk.model;

import java.util.List;

public class GeneralResult {
    private final List<String> lines;

    public GeneralResult(List<String> lines) {
        this.lines = lines;
    }

    public List<String> getLines() {
        return lines;
    }
}
