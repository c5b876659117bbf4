/*
 * Sends payment operations (ordering, status query, cancelling, refunding, refund query and
 * reconciliation file download) to a handler chosen by bank and integration type. Each typed entry
 * point looks up a config subtree by bank, organisation and optional department name, stores it in
 * the shared PaymentConfig holder through registerPaymentConfig, then asks PaymentHandlerFactory
 * for the handler matching the holder's bank and type and passes it the request with the stored
 * config JSON. Registration must therefore come before getPaymentHandler and the handler call,
 * because both read the holder. Each JSONObject overload builds the typed request, delegates to
 * it, converts the response with PaymentUtils.toJson, and rewraps PaymentException with the raw
 * request JSON. Order numbers are built from a timestamp, a process-wide counter and random digits
 * inside a Redis lock.
 */
package com.af.v4.system.common.payment.service;

import com.af.v4.system.common.liuli.config.service.LiuLiConfigService;
import com.af.v4.system.common.payment.config.PaymentConfig;
import com.af.v4.system.common.payment.dto.CancelPaymentRequest;
import com.af.v4.system.common.payment.dto.CancelPaymentResponse;
import com.af.v4.system.common.payment.dto.DownloadReconciliationFileRequest;
import com.af.v4.system.common.payment.dto.DownloadReconciliationFileResponse;
import com.af.v4.system.common.payment.dto.PaymentOrderRequest;
import com.af.v4.system.common.payment.dto.PaymentOrderResponse;
import com.af.v4.system.common.payment.dto.QueryPaymentStatusRequest;
import com.af.v4.system.common.payment.dto.QueryPaymentStatusResponse;
import com.af.v4.system.common.payment.dto.QueryRefundStatusRequest;
import com.af.v4.system.common.payment.dto.QueryRefundStatusResponse;
import com.af.v4.system.common.payment.dto.RefundPaymentRequest;
import com.af.v4.system.common.payment.dto.RefundPaymentResponse;
import com.af.v4.system.common.payment.enums.BankName;
import com.af.v4.system.common.payment.enums.IntegrationType;
import com.af.v4.system.common.payment.enums.PaymentStatus;
import com.af.v4.system.common.payment.exceptions.PaymentException;
import com.af.v4.system.common.payment.factory.PaymentHandlerFactory;
import com.af.v4.system.common.payment.handler.PaymentHandler;
import com.af.v4.system.common.payment.utils.PaymentUtils;
import com.af.v4.system.common.plugins.date.DateTools;
import com.af.v4.system.common.redis.RedisService;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>支付服务-入口</p>
 */
@Service
public class PaymentService {
    private static final Logger LOGGER = LoggerFactory.getLogger(PaymentService.class);

    // 计数器，初始值为 0
    private static final AtomicInteger COUNTER = new AtomicInteger(0);
    /**
     * Upper bound for COUNTER; the sequence is printed as five zero-padded digits, so 99999 is the
     * largest value that keeps that field five characters wide.
     */
    private static final int MAX_COUNTER = 99999; // 最大计数值

    /**
     * Source of the "PaymentConfig" tree, nested as bank name, then organisation name, then
     * optional department name.
     */
    private final LiuLiConfigService liuLiConfigService;
    /**
     * Single holder shared by every entry point: registerSinglePaymentConfig writes the config
     * JSON, bank name and integration type into it, and the same call then reads them back to pick
     * the handler and feed it.
     */
    private final PaymentConfig paymentConfig;

    /**
     * Used only by generateOrderNumber, to run the number builder inside syncLock.
     */
    private final RedisService redisService;

    /**
     * 构造函数注入依赖
     *
     * @param liuLiConfigService 琉璃中心配置服务
     * @param paymentConfig      支付配置
     * @param redisService       redisService
     */
    public PaymentService(LiuLiConfigService liuLiConfigService, PaymentConfig paymentConfig, RedisService redisService) {
        this.liuLiConfigService = liuLiConfigService;
        this.paymentConfig = paymentConfig;
        this.redisService = redisService;
    }

    /**
     * <p>注册支付配置</p>
     *
     * @param config paymentConfig
     */
    public void registerPaymentConfig(JSONObject config) {
        // A null config is rejected before any field is read, with a message pointing at the
        // bank/branch/department levels of the config.
        if (config == null) {
            throw new IllegalArgumentException("支付配置为空（config is null），请检查琉璃中心 PaymentConfig 的银行/分公司/部门配置是否存在");
        }
        // opt returns null when the key is absent, which this check reports as a missing
        // integrationType instead of failing later.
        Object integrationTypeValue = config.opt("integrationType");
        if (integrationTypeValue == null) {
            throw new IllegalArgumentException("支付配置缺少 integrationType 字段，请检查琉璃中心 PaymentConfig 配置：" + config);
        }
        // A single string names one integration type and is registered as it stands.
        if (integrationTypeValue instanceof String integrationTypeDesc) {
            registerSinglePaymentConfig(config, integrationTypeDesc);
        } else if (integrationTypeValue instanceof JSONArray array) {
            // Each array element is registered in turn and each registration overwrites the
            // holder, so after the loop the holder carries the last element; for ["A","B"] it ends
            // with type "B". An empty array registers nothing.
            for (int i = 0; i < array.length(); i++) {
                String typeDesc = array.getString(i);
                // Copying through toString gives each element its own JSONObject, so replacing
                // integrationType with one string does not change the caller's config, which still
                // holds the array.
                JSONObject singleConfig = new JSONObject(config.toString());
                singleConfig.put("integrationType", typeDesc);
                registerSinglePaymentConfig(singleConfig, typeDesc);
            }
        } else {
            // Any other value type, such as a number or nested object, is rejected.
            throw new IllegalArgumentException("integrationType 配置格式不支持：" + integrationTypeValue);
        }
    }

    /**
     * Stores the config JSON first and then the bank and type resolved from it, so all three
     * fields in the holder come from the same config.
     */
    private void registerSinglePaymentConfig(JSONObject config, String integrationTypeDesc) {
        paymentConfig.setPaymentConfig(config);
        // org.json getString throws JSONException when bankName is absent; only paymentOrder and
        // queryPaymentStatus catch that and turn it into a PaymentException.
        paymentConfig.setBankName(BankName.findByName(config.getString("bankName")));
        paymentConfig.setIntegrationType(IntegrationType.findByDescription(integrationTypeDesc));
    }

    /**
     * <p>带银行名称和组织ID获取对应的支付配置</p>
     *
     * @param bankName 银行名称
     * @param orgName  组织ID（或唯一表）
     * @return JSONObject
     */
    private JSONObject getPaymentConfig(String bankName, String orgName) {
        // Reads the whole config tree on every call, so each request resolves against the current
        // published config.
        JSONObject allConfig = liuLiConfigService.get("PaymentConfig", true);
        if (allConfig == null) {
            throw new PaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), "PaymentConfig is null", "未获取到琉璃中心配置[PaymentConfig]（返回为 null），请检查 af-system/琉璃中心连接与配置发布状态");
        }
        // 1. 根据银行名称获取配置
        JSONObject bankConfig = allConfig.optJSONObject(bankName);
        // Example: with a tree {"B":{"O":{...}}}, bankName "B" and orgName "O" return the inner
        // object; if "B" is absent this throws PAY_ORDER_ERROR and passes the whole tree as
        // detail.
        if (bankConfig == null) {
            throw new PaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), allConfig.toString(), "未获取到银行配置，请检查琉璃中心配置-PaymentConfig，bankName=" + bankName);
        }

        // 2. 根据组织ID与或唯一表获取配置
        JSONObject orgConfig = bankConfig.optJSONObject(orgName);
        // A missing organisation level also throws PAY_ORDER_ERROR, this time passing only that
        // bank's subtree as detail.
        if (orgConfig == null) {
            throw new PaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), bankConfig.toString(), "未获取到分公司配置，请检查琉璃中心配置-PaymentConfig，bankName=" + bankName + "，orgName=" + orgName);
        }
        return orgConfig;
    }

    /**
     * <p>带银行名称和组织ID、部门代码获取对应的支付配置</p>
     * <p>若部门配置为空，则使用组织配置（兼容旧逻辑）</p>
     *
     * @param bankName 银行名称
     * @param orgName  组织ID（或唯一表）
     * @param depName  部门ID（或唯一表）
     * @return JSONObject
     */
    private JSONObject getPaymentConfig(String bankName, String orgName, String depName) {
        // The organisation level is always resolved first, so a missing bank or organisation still
        // throws even when a department name is given.
        JSONObject orgConfig = getPaymentConfig(bankName, orgName);
        if (StringUtils.isEmpty(depName)) {
            return orgConfig;
        }
        JSONObject depConfig = orgConfig.optJSONObject(depName);
        // Example: with orgName "O" and depName "D", a missing "D" logs a warning and returns the
        // "O" object, so the organisation config applies to that department.
        if (depConfig == null) {
            LOGGER.warn("未获取到部门配置，已回退为分公司配置: bankName={}, orgName={}, depName={}", bankName, orgName, depName);
            return orgConfig;
        }
        return depConfig;
    }


    /**
     * <p>支付请求-入口</p>
     *
     * @param request request
     * @return PaymentOrderResponse
     */
    public PaymentOrderResponse paymentOrder(PaymentOrderRequest request) {
        // Each entry point keeps the same order: resolve the config, register it, pick the
        // handler, then call it with the config just registered.
        try {
            LOGGER.info("处理支付请求 > {}", request.getBankName());
            // 获取部门ID（或唯一表）,如果不为空则获取部门配置信息，否则获取分公司配置信息
            String depName = request.getDepName();
            // A non-empty depName selects the department-aware lookup; otherwise only bank and
            // organisation are used.
            if (StringUtils.isNotEmpty(depName)) {
                registerPaymentConfig(getPaymentConfig(request.getBankName(), request.getOrgName(), depName));
            } else {
                registerPaymentConfig(getPaymentConfig(request.getBankName(), request.getOrgName()));
            }

            // 1. 获取匹配的响应处理器
            PaymentHandler handler = getPaymentHandler(paymentConfig.getBankName(), paymentConfig.getIntegrationType());

            // 2. 调用处理逻辑
            return handler.paymentOrder(request, paymentConfig.getPaymentConfig());
        } catch (PaymentException e) {
            // PaymentException from lookup, factory or handler passes through unchanged, keeping
            // its own status code.
            throw e;
        } catch (Exception e) {
            String reqJson;
            // If the request cannot be turned into JSON, its toString value is used so that
            // building the detail text never hides the original error.
            try { reqJson = PaymentUtils.toJson(request).toString(); } catch (Exception ignore) { reqJson = String.valueOf(request); }
            // Any other exception, such as IllegalArgumentException from registerPaymentConfig or
            // JSONException, becomes PAY_ORDER_ERROR carrying its message.
            throw new PaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), reqJson, e.getMessage());
        }
    }


    /**
     * <p>支付请求-入口</p>
     *
     * @param requestJson requestJson
     * @return JSONObject
     */
    public JSONObject paymentOrder(JSONObject requestJson) {
        // Only PaymentException is caught here, so an exception of another type from the builder
        // or from toJson reaches the caller as it is.
        try {
            // 1. 将JSONObject转换为PaymentOrderRequest
            PaymentOrderRequest request = PaymentOrderRequest.Builder.fromJsonObject(requestJson).build();

            // 2. 调用处理逻辑
            return PaymentUtils.toJson(paymentOrder(request));
        } catch (PaymentException e) {
            // The rethrown exception keeps the message, but its code becomes PAY_ORDER_ERROR and
            // the raw request JSON replaces the detail text.
            throw new PaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), requestJson.toString(), e.getMessage());
        }
    }

    /**
     * <p>查询支付订单状态-入口</p>
     *
     * @param request request
     * @return QueryPaymentStatusResponse
     */
    public QueryPaymentStatusResponse queryPaymentStatus(QueryPaymentStatusRequest request) {
        // Unlike paymentOrder, the catch below takes every Exception, including PaymentException,
        // so a code such as INVALID_CONNECTION_METHOD_OR_BANK_NAME reaches the caller as
        // PAY_ORDER_ERROR.
        try {
            // 获取部门ID（或唯一表）,如果不为空则获取部门配置信息，否则获取分公司配置信息
            String depName = request.getDepName();
            if (StringUtils.isNotEmpty(depName)) {
                registerPaymentConfig(getPaymentConfig(request.getBankName(), request.getOrgName(), depName));
            } else {
                registerPaymentConfig(getPaymentConfig(request.getBankName(), request.getOrgName()));
            }

            // 1. 获取匹配的响应处理器
            PaymentHandler handler = getPaymentHandler(paymentConfig.getBankName(), paymentConfig.getIntegrationType());

            // 2. 调用处理逻辑
            return handler.queryPaymentStatus(request, paymentConfig.getPaymentConfig());
        } catch (Exception e) {
            String reqJson;
            // Same fallback as in paymentOrder: the request's toString value is used when JSON
            // conversion fails.
            try { reqJson = PaymentUtils.toJson(request).toString(); } catch (Exception ignore) { reqJson = String.valueOf(request); }
            throw new PaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), reqJson, e.getMessage());
        }
    }

    /**
     * <p>查询支付订单状态-入口</p>
     *
     * @param requestJson requestJson
     * @return JSONObject
     */
    public JSONObject queryPaymentStatus(JSONObject requestJson) {
        try {
            // 1. 将JSONObject转换为QueryPaymentStatusRequest
            QueryPaymentStatusRequest request = QueryPaymentStatusRequest.Builder.fromJsonObject(requestJson).build();

            // 2. 调用处理逻辑
            return PaymentUtils.toJson(queryPaymentStatus(request));
        } catch (PaymentException e) {
            throw new PaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), requestJson.toString(), e.getMessage());
        }
    }

    /**
     * <p>取消支付订单-入口</p>
     *
     * @param request request
     * @return CancelPaymentResponse
     */
    public CancelPaymentResponse cancelPayment(CancelPaymentRequest request) {
        // Only PaymentException is caught here, so IllegalArgumentException or JSONException
        // raised while registering the config reaches the caller unwrapped.
        try {
            // 获取部门ID（或唯一表）,如果不为空则获取部门配置信息，否则获取分公司配置信息
            String depName = request.getDepName();
            if (StringUtils.isNotEmpty(depName)) {
                registerPaymentConfig(getPaymentConfig(request.getBankName(), request.getOrgName(), depName));
            } else {
                registerPaymentConfig(getPaymentConfig(request.getBankName(), request.getOrgName()));
            }

            // 1. 获取匹配的响应处理器
            PaymentHandler handler = getPaymentHandler(paymentConfig.getBankName(), paymentConfig.getIntegrationType());

            // 2. 调用处理逻辑
            return handler.cancelOrder(request, paymentConfig.getPaymentConfig());
        } catch (PaymentException e) {
            String reqJson;
            try { reqJson = PaymentUtils.toJson(request).toString(); } catch (Exception ignore) { reqJson = String.valueOf(request); }
            // The PaymentException is rethrown as PAY_ORDER_ERROR, keeping its message and
            // carrying the request's JSON form or toString value as detail.
            throw new PaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), reqJson, e.getMessage());
        }
    }

    /**
     * <p>取消支付订单-入口</p>
     *
     * @param requestJson requestJson
     * @return JSONObject
     */
    public JSONObject cancelPayment(JSONObject requestJson) {
        try {
            // 1. 将JSONObject转换为CancelPaymentRequest
            CancelPaymentRequest request = CancelPaymentRequest.Builder.fromJsonObject(requestJson).build();

            // 2. 调用处理逻辑
            return PaymentUtils.toJson(cancelPayment(request));
        } catch (PaymentException e) {
            throw new PaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), requestJson.toString(), e.getMessage());
        }
    }

    /**
     * <p>退款请求-入口</p>
     *
     * @param request request
     * @return RefundPaymentResponse
     */
    public RefundPaymentResponse refundPayment(RefundPaymentRequest request) {
        // Same lookup, registration and error handling as cancelPayment, calling the handler's
        // refundPayment.
        try {
            // 获取部门ID（或唯一表）,如果不为空则获取部门配置信息，否则获取分公司配置信息
            String depName = request.getDepName();
            if (StringUtils.isNotEmpty(depName)) {
                registerPaymentConfig(getPaymentConfig(request.getBankName(), request.getOrgName(), depName));
            } else {
                registerPaymentConfig(getPaymentConfig(request.getBankName(), request.getOrgName()));
            }

            // 1. 获取匹配的响应处理器
            PaymentHandler handler = getPaymentHandler(paymentConfig.getBankName(), paymentConfig.getIntegrationType());

            // 2. 调用处理逻辑
            return handler.refundPayment(request, paymentConfig.getPaymentConfig());
        } catch (PaymentException e) {
            String reqJson;
            try { reqJson = PaymentUtils.toJson(request).toString(); } catch (Exception ignore) { reqJson = String.valueOf(request); }
            throw new PaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), reqJson, e.getMessage());
        }
    }

    /**
     * <p>退款请求-入口</p>
     *
     * @param requestJson requestJson
     * @return JSONObject
     */
    public JSONObject refundPayment(JSONObject requestJson) {
        try {
            // 1. 将JSONObject转换为RefundPaymentRequest
            RefundPaymentRequest request = RefundPaymentRequest.Builder.fromJsonObject(requestJson).build();

            // 2. 调用处理逻辑
            return PaymentUtils.toJson(refundPayment(request));
        } catch (PaymentException e) {
            throw new PaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), requestJson.toString(), e.getMessage());
        }
    }

    /**
     * <p>退款查询-入口</p>
     *
     * @param request request
     * @return QueryRefundStatusResponse
     */
    public QueryRefundStatusResponse queryRefundStatus(QueryRefundStatusRequest request) {
        // Same flow as refundPayment, except the detail of the rethrown exception is
        // request.toString() with no JSON conversion.
        try {
            // 获取部门ID（或唯一表）,如果不为空则获取部门配置信息，否则获取分公司配置信息
            String depName = request.getDepName();
            if (StringUtils.isNotEmpty(depName)) {
                registerPaymentConfig(getPaymentConfig(request.getBankName(), request.getOrgName(), depName));
            } else {
                registerPaymentConfig(getPaymentConfig(request.getBankName(), request.getOrgName()));
            }

            // 1. 获取匹配的响应处理器
            PaymentHandler handler = getPaymentHandler(paymentConfig.getBankName(), paymentConfig.getIntegrationType());

            // 2. 调用处理逻辑
            return handler.queryRefundStatus(request, paymentConfig.getPaymentConfig());
        } catch (PaymentException e) {
            // The code becomes PAY_ORDER_ERROR whatever the caught exception carried.
            throw new PaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), request.toString(), e.getMessage());
        }
    }

    /**
     * <p>退款查询-入口</p>
     *
     * @param requestJson requestJson
     * @return JSONObject
     */
    public JSONObject queryRefundStatus(JSONObject requestJson) {
        try {
            // 1. 将JSONObject转换为QueryRefundStatusRequest
            QueryRefundStatusRequest request = QueryRefundStatusRequest.Builder.fromJsonObject(requestJson).build();

            // 2. 调用处理逻辑
            return PaymentUtils.toJson(queryRefundStatus(request));
        } catch (PaymentException e) {
            throw new PaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), requestJson.toString(), e.getMessage());
        }
    }

    /**
     * <p>下载对账文件-入口</p>
     *
     * @param request request
     * @return DownloadReconciliationFileResponse
     */
    public DownloadReconciliationFileResponse downloadReconciliationFile(DownloadReconciliationFileRequest request) {
        // Same flow as the other typed entry points; only PaymentException is caught, and the
        // error code differs.
        try {
            // 获取部门ID（或唯一表）,如果不为空则获取部门配置信息，否则获取分公司配置信息
            String depName = request.getDepName();
            if (StringUtils.isNotEmpty(depName)) {
                registerPaymentConfig(getPaymentConfig(request.getBankName(), request.getOrgName(), depName));
            } else {
                registerPaymentConfig(getPaymentConfig(request.getBankName(), request.getOrgName()));
            }

            // 1. 获取匹配的响应处理器
            PaymentHandler handler = getPaymentHandler(paymentConfig.getBankName(), paymentConfig.getIntegrationType());

            // 2. 调用处理逻辑
            LOGGER.info("可以这样用么:{}", request);
            // The handler receives the config JSON that was registered just above in this same
            // call.
            return handler.downloadReconciliationFile(request, paymentConfig.getPaymentConfig());
        } catch (PaymentException e) {
            // Reconciliation failures are reported with RECONCILE_ORDER_ERROR, not
            // PAY_ORDER_ERROR, both here and in the JSON overload.
            throw new PaymentException(PaymentStatus.RECONCILE_ORDER_ERROR.getCode(), request.toString(), e.getMessage());
        }
    }

    /**
     * <p>下载对账文件-入口</p>
     *
     * @param requestJson requestJson
     * @return JSONObject
     */
    public JSONObject downloadReconciliationFile(JSONObject requestJson) {
        try {
            // 1. 将JSONObject转换为DownloadReconciliationFileRequest
            DownloadReconciliationFileRequest request = DownloadReconciliationFileRequest.Builder.fromJsonObject(requestJson).build();

            // 2. 调用处理逻辑
            return PaymentUtils.toJson(downloadReconciliationFile(request));
        } catch (PaymentException e) {
            throw new PaymentException(PaymentStatus.RECONCILE_ORDER_ERROR.getCode(), requestJson.toString(), e.getMessage());
        }
    }

    /**
     * 根据银行名称和集成方式获取对应的PaymentHandler实例
     *
     * @param bankName        银行名称
     * @param integrationType 集成方式
     * @return 对应的PaymentHandler实例
     */
    private PaymentHandler getPaymentHandler(BankName bankName, IntegrationType integrationType) {
        // The factory's PaymentException is replaced by INVALID_CONNECTION_METHOD_OR_BANK_NAME
        // with "{}" as detail, so the factory's own message is not passed on.
        try {
            // 根据银行名称和集成方式获取对应的PaymentHandler
            return PaymentHandlerFactory.getHandler(bankName, integrationType);
        } catch (PaymentException e) {
            throw new PaymentException(PaymentStatus.INVALID_CONNECTION_METHOD_OR_BANK_NAME.getCode(), "{}", PaymentStatus.INVALID_CONNECTION_METHOD_OR_BANK_NAME.getMessage());
        }
    }

    /**
     * <p>生成指定长度的订单号</p>
     * <p>格式：SN + 17 位时间戳 + 5 位序号 + 随机数字补齐</p>
     *
     * @param length 订单号的总长度
     * @return 生成的订单号
     */
    public String generateOrderNumber(int length) {
        // The lock key is built from the calling thread's id.
        String key = "order_number_counter_lock_" + Thread.currentThread().threadId();
        // 检查订单号长度是否合理
        if (length < 20 || length > 30) {
            throw new IllegalArgumentException("订单号长度必须在 20 到 30 位之间！");
        }

        // 加锁执行生成逻辑
        return redisService.syncLock(key, () -> {
            // Fixed part: 2 prefix characters, 17 timestamp digits and 5 counter digits, 24
            // characters in all; for length 30 the final step adds 6 random digits.
            StringBuilder orderNumber = new StringBuilder("SN");

            // 1. 时间戳
            String timestamp = DateTools.getNow("yyyyMMddHHmmssSSS");  // 17位
            // Pattern yyyyMMddHHmmssSSS always yields 17 digits, for example 20240101120000123.
            orderNumber.append(timestamp);

            // 2. 获取并更新计数器值，5 位序号
            int counterValue = COUNTER.updateAndGet(current -> {
                // updateAndGet applies this function atomically, giving 1, 2, up to 99999 and then
                // 0 again; within one cycle no two callers in this process get the same value.
                if (current >= MAX_COUNTER) {
                    return 0; // 如果达到最大值，则重置为 0
                }
                return current + 1;
            });
            // 防止计数器溢出
            if (counterValue > MAX_COUNTER) {
                // 如果超过最大值，则重置计数器为 0
                COUNTER.set(0);
                counterValue = COUNTER.getAndIncrement();
            }

            // Zero-padding keeps the field five wide, so counter 7 becomes "00007" and 99999 stays
            // "99999".
            String counterString = String.format("%05d", counterValue); // 格式化为 5 位数字
            orderNumber.append(counterString);  // 5位

            // 3. 随机数，填充剩余的位数
            int remainingLength = length - orderNumber.length();
            // For any length from 20 to 24 the remaining length is zero or negative, so nothing is
            // appended and the number keeps its 24 fixed characters.
            if (remainingLength > 0) {
                // The random digits fill the requested length exactly, for example 4 digits when
                // length is 28.
                String randomString = generateRandomDigits(remainingLength); // 生成剩余长度的随机数
                orderNumber.append(randomString);
            }

            return orderNumber.toString();  // 返回生成的订单号
        });

    }

    /**
     * 生成指定长度的随机数字字符串
     *
     * @param length 需要生成的数字位数
     * @return 生成的随机数字字符串
     */
    public String generateRandomDigits(int length) {
        // Math.random() is in [0, 1), so multiplying by 10 and truncating gives a digit from 0 to
        // 9, and leading zeros are kept because each digit is appended as its own character.
        StringBuilder randomDigits = new StringBuilder();

        // 使用 Math.random() 生成随机数
        for (int i = 0; i < length; i++) {
            int randomDigit = (int) (Math.random() * 10);  // 0 到 9 之间的随机数
            randomDigits.append(randomDigit);
        }

        return randomDigits.toString();  // 返回生成的随机数字字符串
    }
}
