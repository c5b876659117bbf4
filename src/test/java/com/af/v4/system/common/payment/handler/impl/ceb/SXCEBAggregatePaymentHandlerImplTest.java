/*
 * Tests the Shaanxi CEB handler's pay and refund response mapping by feeding hand-built bank JSON
 * straight into its protected process methods, which bypasses signing and the network. Two further
 * tests swap one RSA key in the per-test configuration for a freshly generated one and run a full
 * payment against the gateway stub. A wrong response key must throw, and a wrong request key must
 * come back as a communication failure.
 */
package com.af.v4.system.common.payment.handler.impl.ceb;

import static com.af.v4.system.common.payment.PaymentTestSupport.CEB;
import static com.af.v4.system.common.payment.PaymentTestSupport.CEB_ORG;
import static com.af.v4.system.common.payment.PaymentTestSupport.bean;
import static com.af.v4.system.common.payment.PaymentTestSupport.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.af.v4.system.common.payment.dto.PaymentOrderRequest;
import com.af.v4.system.common.payment.dto.PaymentOrderResponse;
import com.af.v4.system.common.payment.dto.QueryRefundStatusRequest;
import com.af.v4.system.common.payment.dto.QueryRefundStatusResponse;
import com.af.v4.system.common.payment.dto.RefundPaymentRequest;
import com.af.v4.system.common.payment.dto.RefundPaymentResponse;
import com.af.v4.system.common.payment.enums.PaymentStatus;
import com.af.v4.system.common.payment.exceptions.PaymentException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 光大银行-陕西分行处理器：支付与退款响应的各分支与签名错误路径
 */
class SXCEBAggregatePaymentHandlerImplTest {
    /**
     * Generated once per class: a 2048-bit RSA pair unrelated to the configured keys.
     */
    private static KeyPair otherKeys;
    /**
     * JUnit builds a new instance per test method, so each test gets its own configuration copy
     * and key swaps do not leak into other tests.
     */
    private final SXCEBAggregatePaymentHandlerImpl handler = bean(SXCEBAggregatePaymentHandlerImpl.class);
    private final JSONObject paymentConfig = config(CEB, CEB_ORG);

    @BeforeAll
    static void generateOtherKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        otherKeys = generator.generateKeyPair();
    }

    private static PaymentOrderRequest order(String orderNo) {
        // Amount 100 matches the transAmount placed in the hand-built replies below.
        return new PaymentOrderRequest.Builder().orderNo(orderNo).amount(100).authCode("134567890123456789").build();
    }

    private PaymentOrderResponse process(String respCode, String transState) {
        // putOpt drops a null transState, so process(code, null) yields a reply with no transState
        // key at all.
        JSONObject respStateInfo = new JSONObject().put("respCode", respCode).put("respDesc", "银行说明").putOpt("transState", transState);
        JSONObject respOrderInfo = new JSONObject().put("orgTrace", "CEB-1").put("outTrace", "T1").put("transAmount", 100);
        // Header code 000000 lets mapping reach the body; only respCode and transState vary
        // between cases.
        JSONObject resultJson = new JSONObject().put("rspHeader", new JSONObject().put("rspCode", "000000"))
                .put("rspBody", new JSONObject().put("respStateInfo", respStateInfo).put("respOrderInfo", respOrderInfo));
        // Callable directly because the test shares the handler's package, where protected members
        // are visible.
        return handler.processPayOrderResponse(new PaymentOrderResponse(), order("CEB-1"), resultJson, paymentConfig);
    }

    private static void assertPay(String code, String message, boolean needQuery, String payResult, PaymentOrderResponse response) {
        assertEquals(code, response.getCode());
        assertEquals(message, response.getMessage());
        assertEquals(needQuery, response.isNeedQuery());
        assertEquals(payResult, response.getPayResult());
    }

    @Test
    void payResponseBranches() {
        // transState 0 means paid, 9 means pending and asks the caller to query, and F fails with
        // the bank's own respDesc as the message.
        assertPay("0000", "交易成功", false, "支付成功", process("000000", "0"));
        assertPay("0000", "支付处理中，请稍后查询", true, "待支付", process("000000", "9"));
        assertPay("9999", "银行说明", false, "支付失败", process("000000", "F"));
        // With no transState, these three respCodes are treated as a communication problem that
        // moves into the query flow.
        for (String group : new String[]{"QT0099", "QTC0XX", "999999"}) {
            assertPay("0000", "银行通讯异常，转入查询流程", true, "待支付", process(group, null));
        }
        // A different respCode with no transState, here C0001, fails with the bank's description.
        assertPay("9999", "银行说明", false, "支付失败", process("C0001", null));

        // A header code other than 000000, with an empty body, gives code 9998.
        JSONObject refused = new JSONObject().put("rspHeader", new JSONObject().put("rspCode", "100001")).put("rspBody", new JSONObject());
        assertEquals("9998", handler.processPayOrderResponse(new PaymentOrderResponse(), order("CEB-2"), refused, paymentConfig).getCode());
        // A successful header without rspBody yields the malformed-reply message rather than an
        // exception.
        JSONObject withoutBody = new JSONObject().put("rspHeader", new JSONObject().put("rspCode", "000000"));
        assertEquals("银行响应报文异常", handler.processPayOrderResponse(new PaymentOrderResponse(), order("CEB-3"), withoutBody, paymentConfig).getMessage());
    }

    private static JSONObject refundResult(String transState) {
        JSONObject respStateInfo = new JSONObject().put("respCode", "000000").put("transState", transState);
        // Carries an empty settleRespParamInfo next to state and order info; only transState
        // changes between calls.
        JSONObject respOrderInfo = new JSONObject().put("orgTrace", "CEB-R-1").put("outTrace", "RF1").put("refundAmount", 100);
        return new JSONObject().put("rspHeader", new JSONObject().put("rspCode", "000000")).put("rspBody", new JSONObject()
                .put("respStateInfo", respStateInfo).put("respOrderInfo", respOrderInfo).put("settleRespParamInfo", new JSONObject()));
    }

    @Test
    void refundFailedAndRefundQueryStillProcessing() {
        RefundPaymentRequest refund = new RefundPaymentRequest.Builder().orderNo("CEB-R-1").refundAmount(100).build();
        // transState F on a refund gives REFUND_FAIL, whose message is also placed in
        // refundResult.
        RefundPaymentResponse failed = handler.processRefundOrderResponse(new RefundPaymentResponse(), refund, refundResult("F"));
        assertEquals(PaymentStatus.REFUND_FAIL.getCode(), failed.getCode());
        assertEquals(PaymentStatus.REFUND_FAIL.getMessage(), failed.getRefundResult());

        QueryRefundStatusRequest query = new QueryRefundStatusRequest.Builder().orderNo("CEB-R-1").refundId("RF1").build();
        // The same reply shape with state 9, mapped by the refund query, reports
        // REFUND_PROCESSING.
        QueryRefundStatusResponse processing = handler.processQueryRefundStatusResponse(new QueryRefundStatusResponse(), query, refundResult("9"));
        assertEquals(PaymentStatus.REFUND_PROCESSING.getCode(), processing.getCode());
        assertEquals(PaymentStatus.REFUND_PROCESSING.getMessage(), processing.getRefundResult());
    }

    @Test
    void responseSignedWithAnotherKeyFailsVerification() {
        // Public key stored as Base64 X.509 bytes; the gateway still signs with its own key, so
        // verification in send fails and throws.
        paymentConfig.put("publicKey", Base64.getEncoder().encodeToString(otherKeys.getPublic().getEncoded()));
        PaymentException e = assertThrows(PaymentException.class, () -> handler.paymentOrder(order("CEB-SIGN-1"), paymentConfig));
        assertEquals(PaymentStatus.VERIFY_SIGN_FAIL.getCode(), e.getCode());
    }

    @Test
    void requestSignedWithAnotherKeyIsRefusedByTheGateway() {
        // Private key stored as Base64 PKCS#8 bytes; the gateway rejects the request signature,
        // but its reply still verifies, so the handler returns COMMUNICATION_FAIL instead of
        // throwing.
        paymentConfig.put("privateKey", Base64.getEncoder().encodeToString(otherKeys.getPrivate().getEncoded()));
        PaymentOrderResponse response = handler.paymentOrder(order("CEB-SIGN-2"), paymentConfig);
        assertEquals(PaymentStatus.COMMUNICATION_FAIL.getCode(), response.getCode());
    }
}
