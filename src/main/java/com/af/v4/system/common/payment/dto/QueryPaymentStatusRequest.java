/*
 * Immutable request to query a payment's status by merchant order number and/or bank transaction
 * id, plus the original order date and bank, organisation and department names. It is created only
 * through the nested Builder, by chained setters or fromJsonObject, and build() freezes the values
 * into final fields. No field is checked, so unset ones are null. toString delegates to
 * PaymentUtils.toJson.
 */
package com.af.v4.system.common.payment.dto;

import com.af.v4.system.common.payment.utils.PaymentUtils;

import org.json.JSONObject;

/**
 * <p>
 * Description:查询支付状态请求
 * </p>
 */
public class QueryPaymentStatusRequest {
    /**
     * 商户订单号
     */
    private final String orderNo;
    /**
     * 银行交易流水号
     */
    private final String transactionId;
    /**
     * 原订单日期（yyyy-MM-dd HH:mm:ss）
     */
    private final String orderDate;
    /**
     * 银行名称
     */
    private final String bankName;
    /**
     * 机构名称
     */
    private final String orgName;
    /**
     * 部门名称
     */
    private final String depName;

    /**
     * Private, so build() is the only entry point. The builder's current values are copied here,
     * and later builder changes do not reach this object.
     */
    private QueryPaymentStatusRequest(Builder builder) {
        this.orderNo = builder.orderNo;
        this.transactionId = builder.transactionId;
        this.orderDate = builder.orderDate;
        this.bankName = builder.bankName;
        this.orgName = builder.orgName;
        this.depName = builder.depName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getBankName() {
        return bankName;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getDepName() {
        return depName;
    }

    /**
     * Mutable and chainable: each setter returns this. One builder may be reused to build several
     * requests.
     */
    public static class Builder {
        /**
         * 商户订单号
         */
        private String orderNo;
        /**
         * 银行交易流水号
         */
        private String transactionId;
        /**
         * 原订单日期（yyyy-MM-dd HH:mm:ss）
         */
        private String orderDate;
        /**
         * 银行名称
         */
        private String bankName;
        /**
         * 机构名称
         */
        private String orgName;
        /**
         * 部门名称
         */
        private String depName;

        /**
         * A null argument yields an empty builder. For each key, optString gives null when the key
         * is absent or JSON null, and otherwise its text, so a transactionId sent as the number 42
         * becomes "42".
         */
        public static Builder fromJsonObject(JSONObject jsonObject) {
            if (jsonObject == null) {
                return new Builder();
            }
            return new Builder()
                    .orderNo(jsonObject.optString("orderNo", null))
                    .transactionId(jsonObject.optString("transactionId", null))
                    .orderDate(jsonObject.optString("orderDate", null))
                    .bankName(jsonObject.optString("bankName", null))
                    .orgName(jsonObject.optString("orgName", null))
                    .depName(jsonObject.optString("depName", null));
        }

        public Builder orderNo(String orderNo) {
            this.orderNo = orderNo;
            return this;
        }

        public Builder transactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder orderDate(String orderDate) {
            this.orderDate = orderDate;
            return this;
        }

        public Builder bankName(String bankName) {
            this.bankName = bankName;
            return this;
        }

        public Builder orgName(String orgName) {
            this.orgName = orgName;
            return this;
        }

        public Builder depName(String depName) {
            this.depName = depName;
            return this;
        }

        public QueryPaymentStatusRequest build() {
            return new QueryPaymentStatusRequest(this);
        }
    }

    @Override
    public String toString() {
        // On any Exception from toJson, this falls back to Object's default string, so calling
        // toString does not throw because of serialization.
        try {
            return PaymentUtils.toJson(this).toString();
        } catch (Exception e) {
            return super.toString();
        }
    }
}
