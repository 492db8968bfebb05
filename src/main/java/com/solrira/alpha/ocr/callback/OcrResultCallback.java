/*
 * Single-method callback that OcrCallbackAdapter feeds with either joined text or an error
 * message.
 */
package com.solrira.alpha.ocr.callback;

/**
 * Receives the text of one recognition, or the reason it failed.
 */
public interface OcrResultCallback {
    void onResult(String orcResult);
}
