/*
 * Mutable cancel result that adds the order number and a cancel result string to the inherited
 * code and message. Both fields stay null until set.
 */
package com.af.v4.system.common.payment.dto;

/**
 * <p>
 * Description:撤销订单响应
 * </p>
 */
public class CancelPaymentResponse extends BaseResponse {
    /**
     * 商户订单号
     */
    private String orderNo;
    /**
     * 撤销结果
     */
    private String cancelResult;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCancelResult() {
        return cancelResult;
    }

    public void setCancelResult(String cancelResult) {
        this.cancelResult = cancelResult;
    }
}
