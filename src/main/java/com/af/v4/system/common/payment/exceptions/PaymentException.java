package com.af.v4.system.common.payment.exceptions;

/**
 * <p>
 * Description:支付异常，携带支付状态码
 * </p>
 */
public class PaymentException extends RuntimeException {
    /**
     * 状态码，见 PaymentStatus
     */
    private final String code;

    /**
     * @param code        状态码
     * @param requestData 出错的请求报文（本类不保存）
     * @param message     异常信息
     */
    public PaymentException(String code, String requestData, String message) {
        super(message);
        // The code is stored as given, unchecked against PaymentStatus, and may be null.
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
