/*
 * Immutable request for a reconciliation file, identified only by bank, organisation and
 * department names. It is built through the nested Builder, either directly or from JSON. build()
 * copies the three values into final fields, and toString renders them through
 * PaymentUtils.toJson.
 */
package com.af.v4.system.common.payment.dto;

import com.af.v4.system.common.payment.utils.PaymentUtils;

import org.json.JSONObject;

/**
 * <p>
 * Description:下载对账文件请求
 * </p>
 */
public class DownloadReconciliationFileRequest {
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
     * Private, so Builder.build() is the only way to create an instance. Values are taken from the
     * builder at that moment.
     */
    private DownloadReconciliationFileRequest(Builder builder) {
        this.bankName = builder.bankName;
        this.orgName = builder.orgName;
        this.depName = builder.depName;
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

    public static class Builder {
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
         * A null argument gives an empty builder, so build() then yields a request whose three
         * names are all null. Otherwise optString leaves any missing or JSON-null key as null.
         */
        public static Builder fromJsonObject(JSONObject jsonObject) {
            if (jsonObject == null) {
                return new Builder();
            }
            return new Builder()
                    .bankName(jsonObject.optString("bankName", null))
                    .orgName(jsonObject.optString("orgName", null))
                    .depName(jsonObject.optString("depName", null));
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

        public DownloadReconciliationFileRequest build() {
            return new DownloadReconciliationFileRequest(this);
        }
    }

    @Override
    public String toString() {
        // If toJson throws any Exception, the default Object string is returned instead, so
        // toString does not propagate the failure.
        try {
            return PaymentUtils.toJson(this).toString();
        } catch (Exception e) {
            return super.toString();
        }
    }
}
