/*
 * Callback interface delivering one path string to its implementer through ocrPath.
 */
package com.qualevio.luxmeter.minterface;

public interface RealOcrCallback {
     void ocrPath(String path);
}
