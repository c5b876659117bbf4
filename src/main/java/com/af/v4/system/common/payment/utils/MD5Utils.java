/*
 * Signs and checks parameter objects with an uppercase MD5 over their sorted non-empty fields plus
 * the shared key, so signing and verifying build exactly the same string.
 */
package com.af.v4.system.common.payment.utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Description:MD5 签名：除 sign 外的参数按键名排序拼接，末尾加 &amp;key=密钥，取大写 MD5
 * </p>
 */
public final class MD5Utils {

    private MD5Utils() {
    }

    /**
     * 计算签名并放入参数的 sign 字段
     */
    public static void signRequestParamsWithSignType(JSONObject params, String md5Key) {
        params.put("sign", sign(params, md5Key));
    }

    /**
     * 验证参数中的 sign 字段
     */
    public static boolean verifySign(JSONObject params, String md5Key) {
        // optString gives an empty string when sign is absent, which never equals the 32-character
        // digest, so a missing sign fails.
        return sign(params, md5Key).equals(params.optString("sign"));
    }

    private static String sign(JSONObject params, String md5Key) {
        // toMap yields a separate map, so removing sign touches only this copy, not the caller's
        // params.
        Map<String, Object> signParams = params.toMap();
        signParams.remove("sign");
        return SignUtils.md5Upper(SignUtils.buildSignString(signParams, true) + "&key=" + md5Key);
    }
}
