/*
 * Immutable refund request carrying the merchant order number, merchant refund number, total and
 * refund amounts as ints, the original order date and bank, organisation and department names. It
 * is built only through the nested Builder, by chained setters or fromJsonObject, and build()
 * copies every value into final fields. String fields left unset are null and amounts are 0.
 * toString renders the request via PaymentUtils.toJson.
 */
package com.af.v4.system.common.payment.dto;

import com.af.v4.system.common.payment.utils.PaymentUtils;

import org.json.JSONObject;

/**
 * <p>
 * Description:退款请求
 * </p>
 */
public class RefundPaymentRequest {
    /**
     * 商户订单号
     */
    private final String orderNo;
    /**
     * 商户退款单号
     */
    private final String refundOrderNo;
    /**
     * 订单总金额
     */
    private final int amount;
    /**
     * 退款金额
     */
    private final int refundAmount;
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
     * Private, so build() is the only way to make one. The values are copied from the builder, so
     * changing the builder later leaves this request as it was.
     */
    private RefundPaymentRequest(Builder builder) {
        this.orderNo = builder.orderNo;
        this.refundOrderNo = builder.refundOrderNo;
        this.amount = builder.amount;
        this.refundAmount = builder.refundAmount;
        this.orderDate = builder.orderDate;
        this.bankName = builder.bankName;
        this.orgName = builder.orgName;
        this.depName = builder.depName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getRefundOrderNo() {
        return refundOrderNo;
    }

    public int getAmount() {
        return amount;
    }

    public int getRefundAmount() {
        return refundAmount;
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
     * Mutable, chainable holder. The int fields start at 0 and the strings at null until a setter
     * runs, and one builder can build several requests.
     */
    public static class Builder {
        /**
         * 商户订单号
         */
        private String orderNo;
        /**
         * 商户退款单号
         */
        private String refundOrderNo;
        /**
         * 订单总金额
         */
        private int amount;
        /**
         * 退款金额
         */
        private int refundAmount;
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
         * A null argument gives an empty builder. Otherwise optString maps an absent or JSON-null
         * key to null, and optInt maps an absent or non-numeric amount to 0. For example,
         * {"amount":"100"} gives amount 100 and refundAmount 0, so a 0 here cannot be told apart
         * from a missing value.
         */
        public static Builder fromJsonObject(JSONObject jsonObject) {
            if (jsonObject == null) {
                return new Builder();
            }
            return new Builder()
                    .orderNo(jsonObject.optString("orderNo", null))
                    .refundOrderNo(jsonObject.optString("refundOrderNo", null))
                    .amount(jsonObject.optInt("amount", 0))
                    .refundAmount(jsonObject.optInt("refundAmount", 0))
                    .orderDate(jsonObject.optString("orderDate", null))
                    .bankName(jsonObject.optString("bankName", null))
                    .orgName(jsonObject.optString("orgName", null))
                    .depName(jsonObject.optString("depName", null));
        }

        public Builder orderNo(String orderNo) {
            this.orderNo = orderNo;
            return this;
        }

        public Builder refundOrderNo(String refundOrderNo) {
            this.refundOrderNo = refundOrderNo;
            return this;
        }

        public Builder amount(int amount) {
            // Any int is accepted, including 0 and negatives.
            this.amount = amount;
            return this;
        }

        public Builder refundAmount(int refundAmount) {
            this.refundAmount = refundAmount;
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

        public RefundPaymentRequest build() {
            return new RefundPaymentRequest(this);
        }
    }

    @Override
    public String toString() {
        // If toJson throws any Exception, this returns Object's default string, so toString does
        // not propagate the failure.
        try {
            return PaymentUtils.toJson(this).toString();
        } catch (Exception e) {
            return super.toString();
        }
    }
}
