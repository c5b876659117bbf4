/*
 * An immutable payment order request whose fields can only be filled in through the nested
 * Builder, either one chained setter at a time or all at once from a JSONObject via
 * fromJsonObject. build() hands the builder to the private constructor, which copies every builder
 * field into a final field, so later builder calls do not alter a request already built. Nothing
 * is validated along the way: unset strings stay null and amount stays 0. toString renders the
 * request through PaymentUtils.toJson and falls back to the default object string if that throws.
 */
package com.af.v4.system.common.payment.dto;

import com.af.v4.system.common.payment.utils.PaymentUtils;

import org.json.JSONObject;

/**
 * <p>
 * Description:支付订单请求
 * </p>
 */
public class PaymentOrderRequest {
    /**
     * 商户订单号
     */
    private final String orderNo;
    /**
     * 订单总金额
     */
    private final int amount;
    /**
     * 支付授权码
     */
    private final String authCode;
    /**
     * 订单商品描述
     */
    private final String description;
    /**
     * 异步通知地址
     */
    private final String notifyUrl;
    /**
     * 用户识别码
     */
    private final String userInfoCode;
    /**
     * 自定义字段
     */
    private final JSONObject customParams;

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
     * 商户号
     */
    private final String orgId;

    /**
     * POS机系统参照号
     * */
    private final String posNo;

    /**
     * 操作人名称
     * */
    private final String operatorName;

    /**
     * 操作人工号/ID
     * */
    private final String operatorId;

    /**
     * 部门编号
     * */
    private final String depId;

    /**
     * 客户标识
     * */
    private final String userfilesId;

    /**
     * 商户用户标识
     * */
    private final String userInfoID;

    /**
     * 服务商用户标识
     * */
    private final String openId;

    /**
     * Reachable only from Builder.build(), so the builder is the sole way to create an instance;
     * customParams is assigned by reference, so the request and the builder share one JSONObject
     * and mutating it after build shows through getCustomParams.
     */
    private PaymentOrderRequest(Builder builder) {
        this.orderNo = builder.orderNo;
        this.amount = builder.amount;
        this.authCode = builder.authCode;
        this.description = builder.description;
        this.notifyUrl = builder.notifyUrl;
        this.userInfoCode = builder.userInfoCode;
        this.customParams = builder.customParams;
        this.bankName = builder.bankName;
        this.depName = builder.depName;
        this.orgName = builder.orgName;
        this.posNo = builder.posNo;
        this.orgId = builder.orgId;
        this.operatorName = builder.operatorName;
        this.operatorId = builder.operatorId;
        this.depId = builder.depId;
        this.userfilesId = builder.userfilesId;
        this.userInfoID = builder.userInfoID;
        this.openId = builder.openId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Carries whatever int the builder held, with no range check; 0 when the value was never set
     * or was absent or non-numeric in the source JSON.
     */
    public int getAmount() {
        return amount;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getDescription() {
        return description;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getUserInfoCode() {
        return userInfoCode;
    }

    /**
     * Returns the stored JSONObject itself rather than a copy, so a caller that adds or removes
     * keys changes this request's contents even though the field is final.
     */
    public JSONObject getCustomParams() {
        return customParams;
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

    public String getPosNo() {
        return posNo;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getDepId() {
        return depId;
    }

    public String getUserfilesId() {
        return userfilesId;
    }

    public String getUserInfoID() {
        return userInfoID;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * Mutable and unsynchronized collector of request fields; each setter stores its argument and
     * returns this so calls chain, and build() may be called repeatedly to get separate requests
     * that all share the same customParams object.
     */
    public static class Builder {
        /**
         * 商户订单号
         */
        private String orderNo;
        /**
         * 订单总金额
         */
        private int amount;
        /**
         * 支付授权码
         */
        private String authCode;
        /**
         * 订单商品描述
         */
        private String description;
        /**
         * 异步通知地址
         */
        private String notifyUrl;
        /**
         * 用户识别码
         */
        private String userInfoCode;
        /**
         * 自定义字段
         */
        private JSONObject customParams;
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
         * 商户号
         */
        private String orgId;

        /**
         * POS机系统参照号
         * */
        private String posNo;

        /**
         * 操作人名称
         * */
        private String operatorName;

        /**
         * 操作人工号/ID
         * */
        private String operatorId;

        /**
         * 部门编号
         * */
        private String depId;

        /**
         * 客户标识
         * */
        private String userfilesId;

        /**
         * 商户用户标识
         * */
        private String userInfoID;

        /**
         * 服务商用户标识
         * */
        private String openId;

        /**
         * Returns an empty builder for null input instead of throwing. Each key is looked up by
         * its exact, case-sensitive name, so "userInfoID" and "userInfoCode" are separate entries.
         * optString yields null for an absent key or a JSON null and converts non-string values
         * with toString, so {"orderNo":123} gives "123". optInt accepts numeric strings, so
         * {"amount":"150"} gives 150, while an absent or non-numeric amount gives 0. optJSONObject
         * yields null unless customParams holds a JSON object.
         */
        public static Builder fromJsonObject(JSONObject jsonObject) {
            if (jsonObject == null) {
                return new Builder();
            }
            return new Builder()
                    .orderNo(jsonObject.optString("orderNo", null))
                    .amount(jsonObject.optInt("amount", 0))
                    .authCode(jsonObject.optString("authCode", null))
                    .description(jsonObject.optString("description", null))
                    .notifyUrl(jsonObject.optString("notifyUrl", null))
                    .userInfoCode(jsonObject.optString("userInfoCode",null))
                    .customParams(jsonObject.optJSONObject("customParams", null))
                    .bankName(jsonObject.optString("bankName", null))
                    .orgName(jsonObject.optString("orgName", null))
                    .posNo(jsonObject.optString("posNo",null))
                    .depName(jsonObject.optString("depName",null))
                    .orgId(jsonObject.optString("orgId", null))
                    .operatorName(jsonObject.optString("operatorName",null))
                    .operatorId(jsonObject.optString("operatorId",null))
                    .depId(jsonObject.optString("depId",null))
                    .userfilesId(jsonObject.optString("userfilesId",null))
                    .userInfoID(jsonObject.optString("userInfoID",null))
                    .openId(jsonObject.optString("openId",null))
                    ;
        }

        public Builder openId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder orderNo(String orderNo) {
            this.orderNo = orderNo;
            return this;
        }

        /**
         * Any int is accepted, including zero and negatives; callers needing a positive amount
         * must check it themselves.
         */
        public Builder amount(int amount) {
            this.amount = amount;
            return this;
        }

        public Builder authCode(String authCode) {
            this.authCode = authCode;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder notifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
            return this;
        }
        public Builder userInfoCode(String userInfoCode) {
            this.userInfoCode = userInfoCode;
            return this;
        }
        public Builder customParams(JSONObject customParams) {
            this.customParams = customParams;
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

        public Builder bankName(String bankName) {
            this.bankName = bankName;
            return this;
        }

        public Builder posNo(String posNo) {
            this.posNo = posNo;
            return this;
        }

        public Builder orgId(String orgId) {
            this.orgId = orgId;
            return this;
        }

        public Builder operatorName(String operatorName) {
            this.operatorName = operatorName;
            return this;
        }

        public Builder operatorId(String operatorId) {
            this.operatorId = operatorId;
            return this;
        }

        public Builder depId(String depId) {
            this.depId = depId;
            return this;
        }

        public Builder userfilesId(String userfilesId) {
            this.userfilesId = userfilesId;
            return this;
        }

        public Builder userInfoID(String userInfoID) {
            this.userInfoID = userInfoID;
            return this;
        }

        /**
         * Performs no required-field check, so a request with a null orderNo or zero amount builds
         * without error.
         */
        public PaymentOrderRequest build() {
            return new PaymentOrderRequest(this);
        }
    }

    @Override
    public String toString() {
        // Any Exception raised while converting through PaymentUtils.toJson is swallowed, so
        // logging or string concatenation of a request does not fail on a conversion error.
        try {
            return PaymentUtils.toJson(this).toString();
        } catch (Exception e) {
            // The fallback is Object.toString, which gives only the class name and hash code and
            // none of the field values.
            return super.toString();
        }
    }

}
