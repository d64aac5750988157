/*
 * Declares an empty class with no fields, methods or behaviour of its own.
 */
package com.qualevio.luxmeter.manager;

public class ColorTempManager {
}
