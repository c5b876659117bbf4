/*
 * Spring passes every PaymentHandler bean to the constructor. For each one it looks up
 * PaymentHandlerConfig, skips handlers without it, and stores the handler in a static map once per
 * listed integration type. getHandler is static and reads that map, so lookups only succeed after
 * Spring has created this component; until then every lookup throws PaymentException.
 */
package com.af.v4.system.common.payment.factory;

import com.af.v4.system.common.payment.annotation.PaymentHandlerConfig;
import com.af.v4.system.common.payment.enums.BankName;
import com.af.v4.system.common.payment.enums.IntegrationType;
import com.af.v4.system.common.payment.enums.PaymentStatus;
import com.af.v4.system.common.payment.exceptions.PaymentException;
import com.af.v4.system.common.payment.handler.PaymentHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Description:支付处理器工厂，启动时按 {@link PaymentHandlerConfig} 登记每个处理器
 * </p>
 */
@Component
public class PaymentHandlerFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(PaymentHandlerFactory.class);

    /**
     * The map is static and shared by every factory instance. When two handlers claim the same
     * bank and type, the one later in the list replaces the earlier one.
     */
    private static final Map<String, PaymentHandler> HANDLERS = new ConcurrentHashMap<>();

    public PaymentHandlerFactory(List<PaymentHandler> handlers) {
        for (PaymentHandler handler : handlers) {
            PaymentHandlerConfig config = AnnotationUtils.findAnnotation(handler.getClass(), PaymentHandlerConfig.class);
            if (config == null) {
                continue;
            }
            for (IntegrationType integrationType : config.integrationTypes()) {
                // A handler that lists two types is stored under two keys, for example one ending
                // "#SCAN_DEVICE" and one ending "#AGGREGATE".
                HANDLERS.put(key(config.bankName(), integrationType), handler);
                LOGGER.info("登记支付处理器: {} / {} -> {}", config.bankName().getBankName(), integrationType.getDescription(), handler.getClass().getSimpleName());
            }
        }
    }

    /**
     * 按银行名称与对接方式取处理器，未登记时抛出 PaymentException
     */
    public static PaymentHandler getHandler(BankName bankName, IntegrationType integrationType) {
        PaymentHandler handler = HANDLERS.get(key(bankName, integrationType));
        if (handler == null) {
            throw new PaymentException(PaymentStatus.INVALID_CONNECTION_METHOD_OR_BANK_NAME.getCode(), "{}",
                    "未找到支付处理器: bankName=" + bankName + ", integrationType=" + integrationType);
        }
        return handler;
    }

    private static String key(BankName bankName, IntegrationType integrationType) {
        // The key joins the two enums' toString with "#", so AGGREGATE contributes "AGGREGATE". A
        // null bankName gives "null#…", which finds nothing, and getHandler then throws.
        return bankName + "#" + integrationType;
    }
}
