/*
 * Mutable result of placing a payment order. Besides the inherited code and message, it carries
 * merchant and order identifiers, the bank transaction id, the amount, refund and cancel
 * permissions as strings, the success time, a needQuery flag, the pay result, a third-party order
 * id and a credential object. It has plain getters and setters only, and nothing ties the fields
 * to one another.
 */
package com.af.v4.system.common.payment.dto;

import org.json.JSONObject;

/**
 * <p>
 * Description:支付订单响应
 * </p>
 */
public class PaymentOrderResponse extends BaseResponse {
    /**
     * 商户号
     */
    private String mchId;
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
     * 是否允许退款
     */
    private String allowRefunds;
    /**
     * 是否允许撤销
     */
    private String allowCancel;
    /**
     * 支付成功时间
     */
    private String paySuccessDate;
    /**
     * 是否需要轮询查询
     */
    private boolean needQuery;
    /**
     * 支付结果
     */
    private String payResult;
    /**
     * 第三方平台订单号
     */
    private String platformOrderId;
    /**
     * 支付凭证
     */
    private JSONObject credential;

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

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
     * The amount is an int with default 0, so an unset amount reads the same as an amount of 0.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getAllowRefunds() {
        return allowRefunds;
    }

    /**
     * The permission is kept as text rather than boolean, so its allowed values are whatever the
     * caller sets.
     */
    public void setAllowRefunds(String allowRefunds) {
        this.allowRefunds = allowRefunds;
    }

    public String getAllowCancel() {
        return allowCancel;
    }

    public void setAllowCancel(String allowCancel) {
        this.allowCancel = allowCancel;
    }

    public String getPaySuccessDate() {
        return paySuccessDate;
    }

    public void setPaySuccessDate(String paySuccessDate) {
        this.paySuccessDate = paySuccessDate;
    }

    public boolean isNeedQuery() {
        return needQuery;
    }

    /**
     * needQuery starts false, and only a setter call makes it true.
     */
    public void setNeedQuery(boolean needQuery) {
        this.needQuery = needQuery;
    }

    public String getPayResult() {
        return payResult;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public JSONObject getCredential() {
        return credential;
    }

    /**
     * Stores the given JSONObject itself, so later changes to it show through getCredential.
     */
    public void setCredential(JSONObject credential) {
        this.credential = credential;
    }
}
