package com.af.v4.system.common.payment.utils;

import org.json.JSONObject;

/**
 * <p>
 * Description:支付工具
 * </p>
 */
public final class PaymentUtils {

    private PaymentUtils() {
    }

    /**
     * 按对象的 getter 属性转为 JSONObject（值为 null 的属性不输出）
     */
    public static JSONObject toJson(Object object) {
        // Uses the bean constructor, so keys come from the object's public getters.
        return new JSONObject(object);
    }
}
