/*
 * Shared base of the response classes, holding a status code and message as plain strings that
 * setState can fill from a PaymentStatus.
 */
package com.af.v4.system.common.payment.dto;

import com.af.v4.system.common.payment.enums.PaymentStatus;

/**
 * <p>
 * Description:响应公共部分：状态码与信息
 * </p>
 */
public class BaseResponse {
    /**
     * 状态码
     */
    private String code;
    /**
     * 状态信息
     */
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 按状态设置状态码与信息
     */
    public void setState(PaymentStatus status) {
        // status must not be null. Both fields are overwritten together, so code and message
        // always come from the same status.
        this.code = status.getCode();
        this.message = status.getMessage();
    }
}
