/*
 * Gives tests lazy shared access to one Spring context scanned over com.af.v4.system.common, with
 * a stub bank gateway started alongside it. It also offers helpers that read one bank branch's
 * configuration and that run code against a temporary configuration file. The constants name the
 * bank and branch keys of the test configuration and a fixed order date.
 */
package com.af.v4.system.common.payment;

import com.af.v4.system.common.liuli.config.service.LiuLiConfigService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import stubs.gateway.BankGateway;

/**
 * 测试支撑：与示例相同，在 com.af.v4.system.common 上启动 Spring 上下文并启动银行网关替身，整个测试进程共用一份
 */
public final class PaymentTestSupport {
    public static final String CEB = "中国光大银行-陕西分行";
    public static final String CEB_ORG = "西安分公司";
    public static final String XFT = "星富通";
    public static final String XFT_ORG = "新康分公司";
    public static final String ORDER_DATE = "2026-12-12 10:30:00";

    private static AnnotationConfigApplicationContext context;

    private PaymentTestSupport() {
    }

    /**
     * Synchronized so that concurrent callers create the context and gateway only once; later
     * calls just look up the bean.
     */
    public static synchronized <T> T bean(Class<T> type) {
        if (context == null) {
            context = new AnnotationConfigApplicationContext("com.af.v4.system.common");
            try {
                BankGateway gateway = BankGateway.start();
                // The gateway stays up for the whole test process and is closed by a JVM shutdown
                // hook.
                Runtime.getRuntime().addShutdownHook(new Thread(gateway::close));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return context.getBean(type);
    }

    /**
     * 配置中心中某银行某分公司的配置（每次为新副本）
     */
    public static JSONObject config(String bank, String org) {
        return bean(LiuLiConfigService.class).get("PaymentConfig", true).getJSONObject(bank).getJSONObject(org);
    }

    /**
     * 以给定的 PaymentConfig 内容运行
     */
    public static <T> T withPaymentConfig(JSONObject paymentConfig, Supplier<T> action) throws Exception {
        Path dir = Files.createTempDirectory("liuli");
        Path file = Files.writeString(dir.resolve("PaymentConfig.json"), paymentConfig.toString());
        // The directory property is process-wide, so any code reading configuration while the
        // action runs sees this file.
        System.setProperty(LiuLiConfigService.CONFIG_DIR_PROPERTY, dir.toString());
        try {
            return action.get();
        } finally {
            System.clearProperty(LiuLiConfigService.CONFIG_DIR_PROPERTY);
            // The file is deleted before its directory, since Files.delete fails on a non-empty
            // directory.
            Files.delete(file);
            Files.delete(dir);
        }
    }
}
