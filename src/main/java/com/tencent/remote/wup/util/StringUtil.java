/*
 * Thin wrappers: hex text of a byte array via ByteUtil, and a null-or-empty string test.
 */
package com.tencent.remote.wup.util;

import com.qq.taf.util.ByteUtil;

public final class StringUtil {

    public static String toHex(byte[] value) {
        return ByteUtil.toHex(value);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
