/*
 * Tests the XFT handler's query status mapping by passing hand-built replies to its protected
 * method. It then runs full payments against the gateway stub with the MD5 key removed or changed,
 * to check how signing errors surface.
 */
package com.af.v4.system.common.payment.handler.impl.rcb;

import static com.af.v4.system.common.payment.PaymentTestSupport.XFT;
import static com.af.v4.system.common.payment.PaymentTestSupport.XFT_ORG;
import static com.af.v4.system.common.payment.PaymentTestSupport.bean;
import static com.af.v4.system.common.payment.PaymentTestSupport.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.af.v4.system.common.payment.dto.PaymentOrderRequest;
import com.af.v4.system.common.payment.dto.QueryPaymentStatusRequest;
import com.af.v4.system.common.payment.dto.QueryPaymentStatusResponse;
import com.af.v4.system.common.payment.enums.PaymentStatus;
import com.af.v4.system.common.payment.exceptions.PaymentException;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * 星富通处理器：查询状态映射与 MD5 签名错误路径
 */
class XFTHNRCBAbstractPaymentHandlerImplTest {
    private final XFTHNRCBAbstractPaymentHandlerImpl handler = bean(XFTHNRCBAbstractPaymentHandlerImpl.class);
    private final JSONObject paymentConfig = config(XFT, XFT_ORG);

    private QueryPaymentStatusResponse query(JSONObject resultJson) {
        return handler.processQueryPaymentStatusResponse(new QueryPaymentStatusResponse(),
                new QueryPaymentStatusRequest.Builder().orderNo("XFT-1").build(), resultJson);
    }

    private static PaymentOrderRequest order(String orderNo) {
        return new PaymentOrderRequest.Builder().orderNo(orderNo).amount(100).openId("openid-1").build();
    }

    @Test
    void queryStateMapping() {
        // Each pair maps a bank state to the expected code, for example 00 to 8888 and 03 to 2999.
        String[][] cases = {{"00", "8888"}, {"09", "8886"}, {"01", "8884"}, {"04", "8889"}, {"06", "8882"}, {"98", "8883"}, {"03", "2999"}};
        for (String[] c : cases) {
            // update_time uses the yyyyMMddHHmmss layout; only the paid state 00 turns it into
            // paySuccessDate, here 2026-12-12 10:30:00, and the other states leave it null.
            JSONObject data = new JSONObject().put("state", c[0]).put("id", "T1").put("out_trade_no", "XFT-1").put("amount", 100).put("update_time", "20261212103000");
            // An empty code together with data is the reply shape that reaches state mapping.
            QueryPaymentStatusResponse response = query(new JSONObject().put("code", "").put("data", data));
            assertEquals(c[1], response.getCode(), c[0]);
            // For each of these states the status text must equal the response message.
            assertEquals(response.getMessage(), response.getPaymentStatus(), c[0]);
            assertEquals("00".equals(c[0]) ? "2026-12-12 10:30:00" : null, response.getPaySuccessDate(), c[0]);
        }
        // A non-empty code without data, such as ORDER_NOT_EXIST, maps to COMMUNICATION_FAIL.
        assertEquals(PaymentStatus.COMMUNICATION_FAIL.getCode(), query(new JSONObject().put("code", "ORDER_NOT_EXIST")).getCode());
    }

    @Test
    void signingWithoutMd5KeyIsRefused() {
        // Without md5Key, signing fails before anything is sent and surfaces as PAY_ORDER_ERROR
        // whose message names the missing key.
        paymentConfig.remove("md5Key");
        PaymentException e = assertThrows(PaymentException.class, () -> handler.paymentOrder(order("XFT-NOKEY-1"), paymentConfig));
        assertEquals(PaymentStatus.PAY_ORDER_ERROR.getCode(), e.getCode());
        assertTrue(e.getMessage().contains("农商银行MD5密钥未配置"), e.getMessage());
    }

    @Test
    void responseSignedWithAnotherKeyFailsVerification() {
        // The reply's sign no longer matches the one recomputed with this key, so send throws
        // VERIFY_SIGN_FAIL.
        paymentConfig.put("md5Key", "another-md5-key");
        PaymentException e = assertThrows(PaymentException.class, () -> handler.paymentOrder(order("XFT-SIGN-1"), paymentConfig));
        assertEquals(PaymentStatus.VERIFY_SIGN_FAIL.getCode(), e.getCode());
    }
}
