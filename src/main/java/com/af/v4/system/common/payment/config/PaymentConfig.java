/*
 * Holds one shared, mutable set of payment settings as a Spring component: the bank configuration
 * JSON, the bank name and the integration type. Setters replace values without checks, so null is
 * accepted. Each getter returns null until its setter has been called.
 */
package com.af.v4.system.common.payment.config;

import com.af.v4.system.common.payment.enums.BankName;
import com.af.v4.system.common.payment.enums.IntegrationType;

import org.json.JSONObject;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Description:当前登记的支付配置（银行配置、银行名称、对接方式）
 * </p>
 */
@Component
public class PaymentConfig {
    /**
     * 琉璃中心中的银行配置
     */
    private JSONObject paymentConfig;
    /**
     * 银行名称
     */
    private BankName bankName;
    /**
     * 对接方式
     */
    private IntegrationType integrationType;

    public JSONObject getPaymentConfig() {
        return paymentConfig;
    }

    public void setPaymentConfig(JSONObject paymentConfig) {
        // Keeps the given object itself, so later changes to that JSONObject show through
        // getPaymentConfig.
        this.paymentConfig = paymentConfig;
    }

    public BankName getBankName() {
        return bankName;
    }

    public void setBankName(BankName bankName) {
        this.bankName = bankName;
    }

    public IntegrationType getIntegrationType() {
        return integrationType;
    }

    public void setIntegrationType(IntegrationType integrationType) {
        this.integrationType = integrationType;
    }
}
