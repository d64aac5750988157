/*
 * Callback interface delivering one string result to its implementer through ocrString.
 */
package com.qualevio.luxmeter.minterface;

public interface OCRCallback {
     void ocrString(String str);
}
