package com.af.v4.system.common.payment.annotation;

import com.af.v4.system.common.payment.enums.BankName;
import com.af.v4.system.common.payment.enums.IntegrationType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Description:支付处理器配置，声明处理器所服务的银行与对接方式
 * </p>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PaymentHandlerConfig {
    /**
     * 银行名称
     */
    BankName bankName();

    /**
     * 对接方式
     */
    IntegrationType[] integrationTypes();
}
