/*
 * Reads an optional 14-byte header placed before payload data: "_$", then ten characters parsed as
 * seconds, then "$_". isExpired reports whether that time has passed, and stripHeader returns the
 * bytes after the header. Data without the header never counts as expired and is returned
 * unchanged.
 */
package com.amap.api.col.delegate;

/**
 * 过期数据
 *
 */
public final class ExpiringDataParser {

    static boolean isExpired(byte[] binary) {
        long expire = parseExpiryMillis(binary);
        return expire != -1 && System.currentTimeMillis() > expire;
    }

    private static long parseExpiryMillis(byte[] binary) {
        if (hasHeader(binary)) {
            String expiryText = new String(copyRange(binary, 2, 12));
            long expiry;
            try {
                expiry = Long.parseLong(expiryText);
            } catch (NumberFormatException e) {
                return -1;
            }
            // Seconds become milliseconds for comparison with currentTimeMillis.
            return expiry * 1000;
        }
        return -1;
    }

    static byte[] stripHeader(byte[] binary) {
        return hasHeader(binary) ? copyRange(binary, 14, binary.length) : binary;
    }

    private static byte[] copyRange(byte[] original, int from, int to) {
        int range = to - from;
        if (range < 0) {
            throw new IllegalArgumentException(from + " > " + to);
        }
        byte[] copy = new byte[range];
        // Copies at most what remains after from, so any part of the range past the end of the
        // input stays zero-filled.
        System.arraycopy(original, from, copy, 0, Math.min(original.length - from, range));
        return copy;
    }

    private static boolean hasHeader(byte[] raw) {
        return raw != null && raw.length >= 14 && raw[0] == '_' && raw[1] == '$' && raw[12] == '$' && raw[13] == '_';
    }
}
