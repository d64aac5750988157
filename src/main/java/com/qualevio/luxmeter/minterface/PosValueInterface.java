/*
 * Callback receiving an integer position through a single setValue method.
 */
package com.qualevio.luxmeter.minterface;

public interface PosValueInterface {
    void setValue(int pos);
}
