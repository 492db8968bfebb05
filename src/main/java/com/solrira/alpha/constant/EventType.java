/*
 * EventTracker logs these constant names verbatim, so renaming one changes the text the tests
 * count.
 */
package com.solrira.alpha.constant;

/**
 * The analytics events that the app sends.
 */
public enum EventType {
    Event_PhotoAnalysis_Show,
    Event_PhotoResult_Show,
    Event_PhotoResult_Copy_Click,
    Event_PhotoResult_OCRagain_click,
    Event_PhotoResult_BackClick
}
