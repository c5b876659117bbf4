/*
 * Mutable refund status result that adds the order number, refund serial, bank transaction id,
 * merchant refund number, refund amount, refund time and result text to the inherited code and
 * message. It has plain accessors only.
 */
package com.af.v4.system.common.payment.dto;

/**
 * <p>
 * Description:查询退款状态响应
 * </p>
 */
public class QueryRefundStatusResponse extends BaseResponse {
    /**
     * 商户订单号
     */
    private String orderNo;
    /**
     * 退款流水号
     */
    private String refundId;
    /**
     * 银行交易流水号
     */
    private String transactionId;
    /**
     * 商户退款单号
     */
    private String refundOrderNo;
    /**
     * 退款金额
     */
    private int refundAmount;
    /**
     * 退款时间
     */
    private String refundDateTime;
    /**
     * 退款结果
     */
    private String refundResult;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getRefundId() {
        return refundId;
    }

    /**
     * refundId is the refund serial number, a separate value from the merchant refund number held
     * in refundOrderNo.
     */
    public void setRefundId(String refundId) {
        this.refundId = refundId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getRefundOrderNo() {
        return refundOrderNo;
    }

    public void setRefundOrderNo(String refundOrderNo) {
        this.refundOrderNo = refundOrderNo;
    }

    public int getRefundAmount() {
        return refundAmount;
    }

    /**
     * The refund amount is an int defaulting to 0, so an unset amount reads as 0.
     */
    public void setRefundAmount(int refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getRefundDateTime() {
        return refundDateTime;
    }

    public void setRefundDateTime(String refundDateTime) {
        this.refundDateTime = refundDateTime;
    }

    public String getRefundResult() {
        return refundResult;
    }

    public void setRefundResult(String refundResult) {
        this.refundResult = refundResult;
    }
}
