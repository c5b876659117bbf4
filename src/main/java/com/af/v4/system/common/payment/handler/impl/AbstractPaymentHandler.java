/*
 * Runs every PaymentHandler operation as one fixed sequence. A subclass builds the bank-specific
 * request JSON, then the private send step signs it, executes it and checks the response
 * signature. A subclass then maps the verified reply into a fresh response object of the
 * operation's type. Subclasses supply the request building, response mapping, signing, transport
 * and verification; this class fixes only their order and the failure handling between them.
 * Cancel and reconciliation download treat a null build result as unsupported and throw before
 * anything is signed or sent. A failed signature check throws a PaymentException, so the mapping
 * step of these public methods only receives JSON whose signature verified.
 */
package com.af.v4.system.common.payment.handler.impl;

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
import com.af.v4.system.common.payment.enums.PaymentStatus;
import com.af.v4.system.common.payment.exceptions.PaymentException;
import com.af.v4.system.common.payment.handler.PaymentHandler;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Description:支付处理器模板：构建参数 → 签名 → 发送 → 验签 → 处理响应
 * </p>
 */
public abstract class AbstractPaymentHandler implements PaymentHandler {
    /**
     * Logger named after this base class, so verification failures in send are logged under it for
     * every subclass.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPaymentHandler.class);

    @Override
    public PaymentOrderResponse paymentOrder(PaymentOrderRequest request, JSONObject paymentConfig) {
        // Unlike cancel and download, no null check sits between building and sending here:
        // whatever the subclass builds goes straight into send.
        JSONObject resultJson = send(buildPayOrderRequestParams(request, paymentConfig), paymentConfig);
        // Pay is the only mapping step that also receives paymentConfig; the other mappings get
        // just the empty response, the request and the verified JSON.
        return processPayOrderResponse(new PaymentOrderResponse(), request, resultJson, paymentConfig);
    }

    @Override
    public QueryPaymentStatusResponse queryPaymentStatus(QueryPaymentStatusRequest request, JSONObject paymentConfig) {
        JSONObject resultJson = send(buildQueryPaymentStatusRequestParams(request, paymentConfig), paymentConfig);
        // The mapping step fills a new empty response and also receives the original request
        // alongside the verified bank JSON.
        return processQueryPaymentStatusResponse(new QueryPaymentStatusResponse(), request, resultJson);
    }

    @Override
    public CancelPaymentResponse cancelOrder(CancelPaymentRequest request, JSONObject paymentConfig) {
        // Built separately, outside the send call, so the null result can be checked before
        // anything reaches signRequest.
        JSONObject reqParams = buildCancelOrderRequestParams(request, paymentConfig);
        // 构建结果为空：该银行不提供撤销
        if (reqParams == null) {
            // Thrown with the REFUND_NOT_SUPPORTED status and the request's text before any
            // signing or network call; PaymentServiceTest expects this to reach the caller as
            // PAY_ORDER_ERROR with that status message.
            throw new PaymentException(PaymentStatus.REFUND_NOT_SUPPORTED.getCode(), request.toString(), PaymentStatus.REFUND_NOT_SUPPORTED.getMessage());
        }
        // Arguments are evaluated first, so send runs before mapping; a signature failure throws
        // and the mapping never runs.
        return processCancelOrderResponse(new CancelPaymentResponse(), request, send(reqParams, paymentConfig));
    }

    @Override
    public RefundPaymentResponse refundPayment(RefundPaymentRequest request, JSONObject paymentConfig) {
        // Refund has no unsupported path: whatever the build returns is signed and sent.
        JSONObject resultJson = send(buildRefundOrderRequestParams(request, paymentConfig), paymentConfig);
        return processRefundOrderResponse(new RefundPaymentResponse(), request, resultJson);
    }

    @Override
    public QueryRefundStatusResponse queryRefundStatus(QueryRefundStatusRequest request, JSONObject paymentConfig) {
        JSONObject resultJson = send(buildQueryRefundStatusRequestParams(request, paymentConfig), paymentConfig);
        return processQueryRefundStatusResponse(new QueryRefundStatusResponse(), request, resultJson);
    }

    @Override
    public DownloadReconciliationFileResponse downloadReconciliationFile(DownloadReconciliationFileRequest request, JSONObject paymentConfig) {
        // Built separately for the same reason as in cancelOrder, so null can be rejected before
        // signing.
        JSONObject reqParams = buildDownloadReconciliationFileRequestParams(request, paymentConfig);
        // 构建结果为空：该银行不提供对账文件下载
        if (reqParams == null) {
            // Thrown with the BUILD_RECONCILE_FILE_DOWNLOAD_REQUEST_FAIL status;
            // PaymentServiceTest expects both banks to end here, reported as
            // RECONCILE_ORDER_ERROR.
            throw new PaymentException(PaymentStatus.BUILD_RECONCILE_FILE_DOWNLOAD_REQUEST_FAIL.getCode(), request.toString(), PaymentStatus.BUILD_RECONCILE_FILE_DOWNLOAD_REQUEST_FAIL.getMessage());
        }
        return processDownloadReconciliationFileResponse(new DownloadReconciliationFileResponse(), request, send(reqParams, paymentConfig));
    }

    /**
     * 签名、发送请求并验证响应签名
     */
    private JSONObject send(JSONObject reqParams, JSONObject paymentConfig) {
        // signRequest returns nothing, so it must write the signature into reqParams itself; it
        // runs first so that the signed object is what gets executed.
        signRequest(reqParams, paymentConfig);
        JSONObject resultJson = executePaymentRequest(reqParams, paymentConfig);
        // A false result stops here, so every public operation either receives verified JSON or
        // throws.
        if (!verifyResponseSign(resultJson, paymentConfig)) {
            LOGGER.error("响应验签失败: {}", resultJson);
            // The exception carries the request params, which by now include the signature added
            // above; the rejected response only appears in the log line.
            throw new PaymentException(PaymentStatus.VERIFY_SIGN_FAIL.getCode(), reqParams.toString(), PaymentStatus.VERIFY_SIGN_FAIL.getMessage());
        }
        return resultJson;
    }

    protected abstract JSONObject buildPayOrderRequestParams(PaymentOrderRequest request, JSONObject paymentConfig);

    protected abstract PaymentOrderResponse processPayOrderResponse(PaymentOrderResponse response, PaymentOrderRequest request, JSONObject resultJson, JSONObject paymentConfig);

    protected abstract JSONObject buildQueryPaymentStatusRequestParams(QueryPaymentStatusRequest request, JSONObject paymentConfig);

    protected abstract QueryPaymentStatusResponse processQueryPaymentStatusResponse(QueryPaymentStatusResponse response, QueryPaymentStatusRequest request, JSONObject resultJson);

    /**
     * Returning null signals that the bank has no cancel request, which makes cancelOrder throw.
     */
    protected abstract JSONObject buildCancelOrderRequestParams(CancelPaymentRequest request, JSONObject paymentConfig);

    protected abstract CancelPaymentResponse processCancelOrderResponse(CancelPaymentResponse response, CancelPaymentRequest request, JSONObject resultJson);

    protected abstract JSONObject buildRefundOrderRequestParams(RefundPaymentRequest request, JSONObject paymentConfig);

    protected abstract RefundPaymentResponse processRefundOrderResponse(RefundPaymentResponse response, RefundPaymentRequest request, JSONObject resultJson);

    protected abstract JSONObject buildQueryRefundStatusRequestParams(QueryRefundStatusRequest request, JSONObject paymentConfig);

    protected abstract QueryRefundStatusResponse processQueryRefundStatusResponse(QueryRefundStatusResponse response, QueryRefundStatusRequest request, JSONObject resultJson);

    /**
     * Returning null makes downloadReconciliationFile throw instead of sending.
     */
    protected abstract JSONObject buildDownloadReconciliationFileRequestParams(DownloadReconciliationFileRequest request, JSONObject paymentConfig);

    protected abstract DownloadReconciliationFileResponse processDownloadReconciliationFileResponse(DownloadReconciliationFileResponse response, DownloadReconciliationFileRequest request, JSONObject resultJson);

    /**
     * Must add the signature to reqParams in place, since the return type is void;
     * MD5Utils.signRequestParamsWithSignType is one such in-place signer.
     */
    protected abstract void signRequest(JSONObject reqParams, JSONObject paymentConfig);

    /**
     * Receives the already signed params and returns the bank reply, which send passes to
     * verifyResponseSign next.
     */
    protected abstract JSONObject executePaymentRequest(JSONObject reqParams, JSONObject paymentConfig);

    /**
     * Returning false makes send log the reply and throw VERIFY_SIGN_FAIL.
     */
    protected abstract boolean verifyResponseSign(JSONObject response, JSONObject paymentConfig);
}
