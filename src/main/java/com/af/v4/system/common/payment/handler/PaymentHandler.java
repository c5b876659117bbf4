package com.af.v4.system.common.payment.handler;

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

import org.json.JSONObject;

/**
 * <p>
 * Description:银行支付处理器
 * </p>
 */
public interface PaymentHandler {

    /**
     * 支付
     */
    PaymentOrderResponse paymentOrder(PaymentOrderRequest request, JSONObject paymentConfig);

    /**
     * 查询支付状态
     */
    QueryPaymentStatusResponse queryPaymentStatus(QueryPaymentStatusRequest request, JSONObject paymentConfig);

    /**
     * 撤销订单
     */
    CancelPaymentResponse cancelOrder(CancelPaymentRequest request, JSONObject paymentConfig);

    /**
     * 退款
     */
    RefundPaymentResponse refundPayment(RefundPaymentRequest request, JSONObject paymentConfig);

    /**
     * 查询退款状态
     */
    QueryRefundStatusResponse queryRefundStatus(QueryRefundStatusRequest request, JSONObject paymentConfig);

    /**
     * 下载对账文件
     */
    DownloadReconciliationFileResponse downloadReconciliationFile(DownloadReconciliationFileRequest request, JSONObject paymentConfig);
}
