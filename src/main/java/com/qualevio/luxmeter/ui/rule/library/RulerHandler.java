/*
 * Callback that receives mark text strings and RulerError reports.
 */
package com.qualevio.luxmeter.ui.rule.library;

public interface RulerHandler {
    void markText(String text);
    void error(RulerError error);
}
