/*
 * Turns a parameter map into a deterministic sign string and hashes text to uppercase MD5 hex, the
 * two steps that MD5Utils combines.
 */
package com.af.v4.system.common.payment.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

/**
 * <p>
 * Description:签名串构建与摘要工具
 * </p>
 */
public final class SignUtils {

    private SignUtils() {
    }

    /**
     * 按键名排序拼接 key=value&amp;key=value，嵌套对象同样按键名排序写作 {key=value&amp;...}
     *
     * @param params    参数
     * @param skipEmpty 为 true 时略去空值
     * @return 待签名字符串
     */
    public static String buildSignString(Map<String, Object> params, boolean skipEmpty) {
        StringJoiner joiner = new StringJoiner("&");
        // TreeMap sorts keys in natural String order, so uppercase letters sort before lowercase
        // and the output does not depend on the input map's order.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map<?, ?> map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> nested = (Map<String, Object>) map;
                // Example: {b='', a=1, c={y=2, x=1}} with skipEmpty gives a=1&c={x=1&y=2}; a
                // nested map whose values are all empty still yields {} and is kept.
                value = "{" + buildSignString(nested, skipEmpty) + "}";
            }
            // Null and empty values both become an empty string, so with skipEmpty they are
            // dropped, and without it they appear as key=.
            String text = value == null ? "" : value.toString();
            if (skipEmpty && text.isEmpty()) {
                continue;
            }
            joiner.add(entry.getKey() + "=" + text);
        }
        return joiner.toString();
    }

    /**
     * UTF-8 字节的 MD5，大写十六进制
     */
    public static String md5Upper(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // A 16-byte digest always gives 32 uppercase hex characters.
            return HexFormat.of().withUpperCase().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
