/*
 * Runs each PaymentService operation end to end through the Spring-assembled service and the bank
 * gateway stub, for both the CEB branch and the XFT branch. The tests check success codes, failure
 * codes, and the exceptions for unsupported operations and bad configuration. Helpers build
 * requests with shared fields and derive transaction and refund numbers from the order number.
 * Some tests use the typed service methods and others the JSONObject forms, which return
 * JSONObject results.
 */
package com.af.v4.system.common.payment.service;

import static com.af.v4.system.common.payment.PaymentTestSupport.CEB;
import static com.af.v4.system.common.payment.PaymentTestSupport.CEB_ORG;
import static com.af.v4.system.common.payment.PaymentTestSupport.ORDER_DATE;
import static com.af.v4.system.common.payment.PaymentTestSupport.XFT;
import static com.af.v4.system.common.payment.PaymentTestSupport.XFT_ORG;
import static com.af.v4.system.common.payment.PaymentTestSupport.bean;
import static com.af.v4.system.common.payment.PaymentTestSupport.withPaymentConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.af.v4.system.common.payment.dto.CancelPaymentRequest;
import com.af.v4.system.common.payment.dto.CancelPaymentResponse;
import com.af.v4.system.common.payment.dto.PaymentOrderRequest;
import com.af.v4.system.common.payment.dto.PaymentOrderResponse;
import com.af.v4.system.common.payment.dto.RefundPaymentRequest;
import com.af.v4.system.common.payment.dto.RefundPaymentResponse;
import com.af.v4.system.common.payment.enums.PaymentStatus;
import com.af.v4.system.common.payment.exceptions.PaymentException;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * 每个作业经 Spring 组装的 PaymentService 对银行网关替身走一遍
 */
class PaymentServiceTest {
    private final PaymentService service = bean(PaymentService.class);

    /**
     * transactionId is T plus the order number, so CEB-PAY-1 gives TCEB-PAY-1, which later
     * assertions check; orderDate is the fixed ORDER_DATE.
     */
    private static JSONObject request(String bank, String org, String orderNo) {
        return new JSONObject().put("bankName", bank).put("orgName", org).put("orderNo", orderNo)
                .put("transactionId", "T" + orderNo).put("orderDate", ORDER_DATE);
    }

    private PaymentOrderResponse pay(String bank, String org, String orderNo, int amount) {
        // Carries both authCode and openId, so one helper serves either bank.
        JSONObject json = request(bank, org, orderNo).put("amount", amount).put("authCode", "134567890123456789").put("openId", "openid-1");
        return service.paymentOrder(PaymentOrderRequest.Builder.fromJsonObject(json).build());
    }

    private RefundPaymentResponse refund(String bank, String org, String orderNo, int refundAmount) {
        // The original amount is 1000 and the refund order number is R plus the order number, for
        // example RXFT-RQ-1.
        JSONObject json = request(bank, org, orderNo).put("amount", 1000).put("refundAmount", refundAmount).put("refundOrderNo", "R" + orderNo);
        return service.refundPayment(RefundPaymentRequest.Builder.fromJsonObject(json).build());
    }

    /**
     * The code is compared exactly, the message only by containment.
     */
    private static PaymentException assertPaymentException(String code, String message, Executable executable) {
        PaymentException e = assertThrows(PaymentException.class, executable);
        assertEquals(code, e.getCode());
        assertTrue(e.getMessage().contains(message), e.getMessage());
        return e;
    }

    @Test
    void paymentOrderOnBothBanks() {
        PaymentOrderResponse ceb = pay(CEB, CEB_ORG, "CEB-PAY-1", 1000);
        assertEquals("0000", ceb.getCode());
        assertEquals("CEB-PAY-1", ceb.getOrderNo());
        assertEquals("TCEB-PAY-1", ceb.getTransactionId());
        assertEquals(1000, ceb.getAmount());
        // paySuccessDate comes back from the gateway, so only its yyyy-MM-dd HH:mm:ss shape is
        // checked.
        assertTrue(ceb.getPaySuccessDate().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"), ceb.getPaySuccessDate());

        // For XFT the reply reports payment success yet still sets needQuery, and its credential
        // package is prepay_id= plus the transaction id.
        JSONObject xft = service.paymentOrder(request(XFT, XFT_ORG, "XFT-PAY-1").put("amount", 2000).put("openId", "openid-1"));
        assertEquals("0000", xft.getString("code"));
        assertTrue(xft.getBoolean("needQuery"));
        assertEquals("支付成功", xft.getString("payResult"));
        assertEquals("TXFT-PAY-1", xft.getString("transactionId"));
        assertEquals("prepay_id=TXFT-PAY-1", xft.getJSONObject("credential").getString("package"));
    }

    @Test
    void queryPaymentStatusOfPaidAndUnknownOrders() {
        // Pays first so the queries find real orders; the CEB paid date from the query must equal
        // the one returned by the payment.
        String paidAt = pay(CEB, CEB_ORG, "CEB-QUERY-1", 1200).getPaySuccessDate();
        pay(XFT, XFT_ORG, "XFT-QUERY-1", 1300);
        JSONObject ceb = service.queryPaymentStatus(request(CEB, CEB_ORG, "CEB-QUERY-1"));
        assertEquals("8888", ceb.getString("code"));
        assertEquals("支付成功", ceb.getString("paymentStatus"));
        assertEquals(1200, ceb.getInt("amount"));
        assertEquals(paidAt, ceb.getString("paySuccessDate"));
        JSONObject xft = service.queryPaymentStatus(request(XFT, XFT_ORG, "XFT-QUERY-1"));
        assertEquals("8888", xft.getString("code"));
        assertEquals(1300, xft.getInt("amount"));

        // Unknown orders map differently per bank: CEB to PAY_FAIL, XFT to COMMUNICATION_FAIL, as
        // in the XFT handler test.
        assertEquals(PaymentStatus.PAY_FAIL.getCode(), service.queryPaymentStatus(request(CEB, CEB_ORG, "CEB-UNKNOWN")).getString("code"));
        assertEquals(PaymentStatus.COMMUNICATION_FAIL.getCode(), service.queryPaymentStatus(request(XFT, XFT_ORG, "XFT-UNKNOWN")).getString("code"));
    }

    @Test
    void cancelPayment() {
        pay(CEB, CEB_ORG, "CEB-CANCEL-1", 500);
        CancelPaymentResponse ceb = service.cancelPayment(CancelPaymentRequest.Builder.fromJsonObject(request(CEB, CEB_ORG, "CEB-CANCEL-1")).build());
        assertEquals("3888", ceb.getCode());
        assertEquals("撤销成功", ceb.getCancelResult());
        // After a successful cancel (3888), querying the same order reports PAY_FAIL.
        assertEquals(PaymentStatus.PAY_FAIL.getCode(), service.queryPaymentStatus(request(CEB, CEB_ORG, "CEB-CANCEL-1")).getString("code"));

        // XFT builds no cancel request, so the null-build path throws REFUND_NOT_SUPPORTED, which
        // reaches the caller as PAY_ORDER_ERROR with that message in its text.
        assertPaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), PaymentStatus.REFUND_NOT_SUPPORTED.getMessage(),
                () -> service.cancelPayment(request(XFT, XFT_ORG, "XFT-CANCEL-1")));
    }

    @Test
    void refundPaymentOfPartAndBeyondWhatIsLeft() {
        pay(CEB, CEB_ORG, "CEB-REFUND-1", 1000);
        pay(XFT, XFT_ORG, "XFT-REFUND-1", 1000);
        for (RefundPaymentResponse response : new RefundPaymentResponse[]{refund(CEB, CEB_ORG, "CEB-REFUND-1", 300), refund(XFT, XFT_ORG, "XFT-REFUND-1", 300)}) {
            assertEquals("4888", response.getCode());
            assertEquals("退款成功", response.getMessage());
            assertEquals(300, response.getRefundAmount());
        }
        // After refunding 300 of 1000 only 700 remain, so 800 is refused: CEB answers PAY_FAIL,
        // XFT COMMUNICATION_FAIL.
        assertEquals(PaymentStatus.PAY_FAIL.getCode(), refund(CEB, CEB_ORG, "CEB-REFUND-1", 800).getCode());
        assertEquals(PaymentStatus.COMMUNICATION_FAIL.getCode(), refund(XFT, XFT_ORG, "XFT-REFUND-1", 800).getCode());
    }

    @Test
    void queryRefundStatusOfTheRefundMade() {
        pay(CEB, CEB_ORG, "CEB-RQ-1", 1000);
        // The CEB refund id comes from the refund response and is passed back into the query.
        String refundId = refund(CEB, CEB_ORG, "CEB-RQ-1", 400).getRefundId();
        JSONObject ceb = service.queryRefundStatus(request(CEB, CEB_ORG, "CEB-RQ-1").put("refundId", refundId));
        assertEquals("4888", ceb.getString("code"));
        assertEquals(refundId, ceb.getString("refundId"));
        assertEquals(400, ceb.getInt("refundAmount"));

        pay(XFT, XFT_ORG, "XFT-RQ-1", 1000);
        refund(XFT, XFT_ORG, "XFT-RQ-1", 250);
        // For XFT the query uses the refund order number, R plus the order number, as the
        // refundId.
        JSONObject xft = service.queryRefundStatus(request(XFT, XFT_ORG, "XFT-RQ-1").put("refundId", "RXFT-RQ-1"));
        assertEquals("4888", xft.getString("code"));
        assertEquals("退款成功", xft.getString("refundResult"));
        assertEquals(250, xft.getInt("refundAmount"));
    }

    @Test
    void downloadReconciliationFileIsNotBuiltByEitherBank() {
        for (String[] bank : new String[][]{{CEB, CEB_ORG}, {XFT, XFT_ORG}}) {
            // Neither bank builds a download request, so the null-build path throws and the
            // service reports RECONCILE_ORDER_ERROR with the build-failure message.
            assertPaymentException(PaymentStatus.RECONCILE_ORDER_ERROR.getCode(), PaymentStatus.BUILD_RECONCILE_FILE_DOWNLOAD_REQUEST_FAIL.getMessage(),
                    () -> service.downloadReconciliationFile(request(bank[0], bank[1], "DOWNLOAD-1")));
        }
    }

    @Test
    void generateOrderNumberLayoutAndBounds() {
        // The length counts every character including the SN prefix, so 30 leaves 28 digits and 24
        // leaves 22.
        String first = service.generateOrderNumber(30);
        String second = service.generateOrderNumber(24);
        assertTrue(first.matches("SN\\d{28}"), first);
        assertTrue(second.matches("SN\\d{22}"), second);
        // Characters 19 to 23 hold a five-digit counter shared across calls; the next call adds
        // one and wraps 99999 to 0, which assumes nothing else generates a number between these
        // two calls.
        int counter = Integer.parseInt(first.substring(19, 24));
        assertEquals((counter + 1) % 100000, Integer.parseInt(second.substring(19, 24)));
        assertTrue(service.generateRandomDigits(6).matches("\\d{6}"));
        // 19 and 31 lie just outside the accepted range of 20 to 30.
        for (int length : new int[]{19, 31}) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> service.generateOrderNumber(length));
            assertEquals("订单号长度必须在 20 到 30 位之间！", e.getMessage());
        }
    }

    @Test
    void paymentConfigByDepartmentWithFallbackAndMissingEntries() {
        // 部门「营业部」的 integrationType 为数组，商户号与分公司不同
        JSONObject department = request(CEB, CEB_ORG, "CEB-DEP-1").put("depName", "营业部").put("amount", 100);
        // The 营业部 department has its own merchant number SXCEB000002; an unknown department falls
        // back to the branch's SXCEB000001.
        assertEquals("SXCEB000002", service.paymentOrder(department).getString("mchId"));
        JSONObject unknownDepartment = request(CEB, CEB_ORG, "CEB-DEP-2").put("depName", "不存在的部门").put("amount", 100);
        assertEquals("SXCEB000001", service.paymentOrder(unknownDepartment).getString("mchId"));

        // An unknown bank and an unknown branch both fail as PAY_ORDER_ERROR but with different
        // texts.
        assertPaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), "未获取到银行配置",
                () -> service.paymentOrder(request("中国银行", CEB_ORG, "BOC-1")));
        assertPaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), "未获取到分公司配置",
                () -> service.queryPaymentStatus(request(XFT, "不存在的分公司", "XFT-1")));
    }

    @Test
    void unknownBankOrIntegrationTypeIsInvalid() throws Exception {
        // Holds a bank name the service does not recognise and XFT paired with integration type
        // 扫码设备; both must be rejected as invalid.
        JSONObject config = new JSONObject()
                .put("未知银行", new JSONObject().put("分公司", new JSONObject().put("bankName", "未知银行").put("integrationType", "聚合支付")))
                .put(XFT, new JSONObject().put("分公司", new JSONObject().put("bankName", XFT).put("integrationType", "扫码设备")));
        for (String bank : new String[]{"未知银行", XFT}) {
            // Built outside withPaymentConfig, since only the service call needs the temporary
            // configuration.
            PaymentOrderRequest request = PaymentOrderRequest.Builder.fromJsonObject(request(bank, "分公司", "INVALID-1")).build();
            // Relies on the configuration service reading the directory property while the action
            // runs.
            withPaymentConfig(config, () -> assertPaymentException(PaymentStatus.INVALID_CONNECTION_METHOD_OR_BANK_NAME.getCode(),
                    PaymentStatus.INVALID_CONNECTION_METHOD_OR_BANK_NAME.getMessage(), () -> service.paymentOrder(request)));
        }
    }
}
