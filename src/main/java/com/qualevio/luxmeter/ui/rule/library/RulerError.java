/*
 * Maps one of three error type constants to a Chinese message string, carried to
 * RulerHandler.error.
 */
package com.qualevio.luxmeter.ui.rule.library;

public class RulerError {
    public final static int ERROR_AUTHOR = 0;
    public final static int ERROR_OVER = 1;
    public final static int ERROR_NEGATIVE = 2;

    int code;
    String errorMsg;

    /**
     * A type matching none of the three constants leaves errorMsg null.
     */
    public RulerError(int type) {
        switch (type) {
            case ERROR_AUTHOR:
                errorMsg = "参数不正确";
                break;
            case ERROR_OVER:
                errorMsg = "数值越界";
                break;
            case ERROR_NEGATIVE:
                errorMsg = "为负数";
                break;
        }
    }
}
