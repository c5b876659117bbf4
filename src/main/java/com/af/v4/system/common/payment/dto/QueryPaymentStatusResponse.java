/*
 * Mutable payment status result that adds the order number, bank transaction id, amount, status
 * text and success time to the inherited code and message. String fields start null until set.
 */
package com.af.v4.system.common.payment.dto;

/**
 * <p>
 * Description:查询支付状态响应
 * </p>
 */
public class QueryPaymentStatusResponse extends BaseResponse {
    /**
     * 商户订单号
     */
    private String orderNo;
    /**
     * 银行交易流水号
     */
    private String transactionId;
    /**
     * 订单总金额
     */
    private int amount;
    /**
     * 支付状态
     */
    private String paymentStatus;
    /**
     * 支付成功时间
     */
    private String paySuccessDate;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * The amount is an int with default 0, so "not set" and "0" look the same.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * paymentStatus is free text, separate from the PaymentStatus type that setState uses for code
     * and message.
     */
    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaySuccessDate() {
        return paySuccessDate;
    }

    public void setPaySuccessDate(String paySuccessDate) {
        this.paySuccessDate = paySuccessDate;
    }
}
