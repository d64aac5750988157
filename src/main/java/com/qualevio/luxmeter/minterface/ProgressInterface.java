/*
 * Callback passing a single integer value to its implementer through setValue.
 */
package com.qualevio.luxmeter.minterface;

public interface ProgressInterface {
    void setValue(int value);
}
