/*
 * Adapts a bank's scan-device aggregate payment API to the AbstractPaymentHandler overrides for
 * pay, payment query, cancel, refund and refund query. Each of the five transaction builders makes
 * a reqHeader from getRequestHeader, adds a transCode, and adds a reqBody with merchant, order and
 * date data. signRequest then adds a top-level reqSign computed over the header string followed by
 * an MD5 of the body string. executePaymentRequest reads the transCode back to choose a URL path
 * and posts the JSON, and verifyResponseSign checks rspSign using the same header-plus-digest
 * layout. The five response processors check rspHeader.rspCode first, then the respStateInfo codes
 * and transState, and write PaymentStatus codes into the response object they receive.
 */
package com.af.v4.system.common.payment.handler.impl.ceb;

import com.af.v4.system.common.payment.annotation.PaymentHandlerConfig;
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
import com.af.v4.system.common.payment.handler.impl.AbstractPaymentHandler;
import com.af.v4.system.common.payment.utils.SignUtils;
import com.af.v4.system.common.plugins.date.DateTools;
import com.af.v4.system.common.plugins.http.RestTools;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The annotation tags this Spring bean with BankName.SXCEB and the SCAN_DEVICE integration type.
 * The class has no mutable state: the logger and the path map are static and final, and every
 * other setting comes from the paymentConfig JSON passed into each call.
 */
@Component
@PaymentHandlerConfig(bankName = BankName.SXCEB, integrationTypes = IntegrationType.SCAN_DEVICE)
public class SXCEBAggregatePaymentHandlerImpl extends AbstractPaymentHandler {

    // 光大银行聚合支付日志记录器
    private static final Logger LOGGER = LoggerFactory.getLogger(SXCEBAggregatePaymentHandlerImpl.class);

    /**
     * 构建支付订单请求参数
     */
    @Override
    protected JSONObject buildPayOrderRequestParams(PaymentOrderRequest request, JSONObject paymentConfig) {
        // The whole build sits inside this try, so a JSONException from getString on a missing
        // config key (mchId, backUrl, mchServiceIP, or reqId inside getRequestHeader) becomes a
        // PaymentException with PAY_ORDER_BUILD_REQUEST_PARAM_ERROR.
        try {
            LOGGER.info("开始构建【光大银行-陕西分行】支付订单请求参数");

            // 使用JSONObject构建参数
            JSONObject reqParams = new JSONObject();
            // getRequestHeader returns a new object on every call, so each request gets its own
            // transTime. The order number serves as transSequence here and also as orgTrace in the
            // body.
            JSONObject reqHeader = getRequestHeader(paymentConfig);
            reqHeader.put("transSequence", request.getOrderNo());
            // executePaymentRequest looks up this value in TRANS_CODE_PATH_MAP, and "PAY" selects
            // /trade/scanPay. A code that is not in the map would make the post go to the bare
            // base URL.
            reqHeader.put("transCode", "PAY");
            reqParams.put("reqHeader", reqHeader);

            JSONObject reqBody = new JSONObject();
            JSONObject reqInfo = new JSONObject();
            reqInfo.put("mchtCode", paymentConfig.getString("mchId"));
            // termCode is sent only when the key exists and its string value is non-empty. A
            // config entry of "termCode":"" therefore leaves the field out of the request instead
            // of sending it empty.
            if (paymentConfig.has("termCode") && !paymentConfig.optString("termCode").isEmpty()) {
                reqInfo.put("termCode", paymentConfig.getString("termCode"));
            }
            reqBody.put("reqInfo", reqInfo);

            JSONObject reqOrderInfo = new JSONObject();
            reqOrderInfo.put("orgTrace", request.getOrderNo());
            // The amount goes out without any unit conversion. The pay response reads transAmount
            // back with optInt.
            reqOrderInfo.put("transAmount", request.getAmount());
            reqOrderInfo.put("authCode", request.getAuthCode());
            // The same description text fills both orderSub and orderDes.
            reqOrderInfo.put("orderSub", request.getDescription());
            reqOrderInfo.put("orderDes", request.getDescription());
            reqOrderInfo.put("backUrl", paymentConfig.getString("backUrl"));
            reqBody.put("reqOrderInfo", reqOrderInfo);

            JSONObject payInfo = new JSONObject();
            // transDate is the server's current date at build time, as eight digits (year, month,
            // day). Later query, cancel and refund requests send the order's own date as
            // oriTransDate.
            payInfo.put("transDate", DateTools.getNow("yyyyMMdd"));
            reqBody.put("payInfo", payInfo);

            // 添加结算参数信息
            JSONObject settleParamInfo = new JSONObject();
            // The three settlement flags are hard-coded to "0", and no field of the request or
            // config can change them.
            settleParamInfo.put("delaySettleFlag", "0");   // 是否使 用延迟结算 0：否 1：是
            settleParamInfo.put("patnerSettleFlag", "0");  // 是否使 用第三方结 0：否 1：是
            settleParamInfo.put("splitSettleFlag", "0");   // 是否使用 分账标识 0 否 1 是
            reqBody.put("settleParamInfo", settleParamInfo);

            // 添加风控数据
            JSONObject riskData = new JSONObject();
            // customerIp and terminalIp both come from the single config value mchServiceIP, not
            // from any field of the request.
            riskData.put("customerIp", paymentConfig.getString("mchServiceIP"));
            JSONObject terminalInfo = new JSONObject();
            terminalInfo.put("terminalIp", paymentConfig.getString("mchServiceIP"));
            riskData.put("terminalInfo", terminalInfo);
            reqBody.put("riskData", riskData);

            reqParams.put("reqBody", reqBody);



            LOGGER.info("构建【光大银行-陕西分行】支付订单请求参数完成:{}", reqParams);
            return reqParams;
        } catch (Exception e) {
            LOGGER.error("构建支付订单请求参数异常", e);
            // The PaymentException carries request.toString() as its second argument. The
            // underlying exception is only written to the log.
            throw new PaymentException(PaymentStatus.PAY_ORDER_BUILD_REQUEST_PARAM_ERROR.getCode(),request.toString(), PaymentStatus.PAY_ORDER_BUILD_REQUEST_PARAM_ERROR.getMessage());
        }
    }

    /**
     * 处理支付订单响应结果
     */
    @Override
    protected PaymentOrderResponse processPayOrderResponse(PaymentOrderResponse response, PaymentOrderRequest request,
                                                           JSONObject resultJson, JSONObject paymentConfig) {
        LOGGER.info("开始构建【光大银行-陕西分行】支付订单返回参数!");
        try {
            // needQuery starts false and becomes true in only two cases: transState "9", and the
            // three bank error codes handled below. payState keeps "待支付" in both of those cases.
            boolean needQuery = false;
            String payState = "待支付";

            // optJSONObject returns null when a key is missing or is not an object. That is why
            // this handler, unlike the other processors, checks for null before reading.
            JSONObject rspHeader = resultJson.optJSONObject("rspHeader");
            JSONObject rspBody = resultJson.optJSONObject("rspBody");

            // 1. 基础解析防御
            if (rspHeader == null || rspBody == null) {
                LOGGER.error("支付响应报文结构异常: {}", resultJson);
                response.setCode(PaymentStatus.PAY_FAIL.getCode());
                response.setMessage("银行响应报文异常");
                return response;
            }

            // Either of these may be null. Every use below checks for null first, so a response
            // missing them does not throw here.
            JSONObject respStateInfo = rspBody.optJSONObject("respStateInfo");
            JSONObject respOrderInfo = rspBody.optJSONObject("respOrderInfo");

            // 2. 核心判断：交易通信层是否成功 (rspCode == 000000)
            if ("000000".equals(rspHeader.optString("rspCode"))) {

                // 先填充基础信息
                response.setMchId(paymentConfig.getString("mchId"));

                // When respOrderInfo is absent, the order number, transaction id and amount stay
                // unset. The merchant id is still filled from config.
                if (respOrderInfo != null ) {
                    response.setOrderNo(respOrderInfo.optString("orgTrace"));
                    response.setTransactionId(respOrderInfo.optString("outTrace"));
                    // optInt returns 0 when transAmount is missing or not numeric.
                    response.setAmount(respOrderInfo.optInt("transAmount"));
                }
                // Both flags are set to "2" whenever the header code is "000000", whatever the
                // business outcome below turns out to be.
                response.setAllowRefunds("2");
                response.setAllowCancel("2");

                // 3. 核心判断：业务交易是否成功 (respCode == 000000)
                String bizCode = respStateInfo != null ? respStateInfo.optString("respCode") : "";
                // Worked example: if respStateInfo is null, bizCode is "" and bizMsg is "未知异常".
                // That matches neither the success code nor the retry codes, so it falls to the
                // last branch and the response is PAY_FAIL with message "未知异常".
                String bizMsg = respStateInfo != null ? respStateInfo.optString("respDesc") : "未知异常";

                // bizCode can only equal "000000" when respStateInfo is non-null, so reading
                // transState inside this branch cannot throw.
                if ("000000".equals(bizCode)) {
                    // 业务码成功，进一步看交易流水状态
                    String transState = respStateInfo.optString("transState");

                    if ("0".equals(transState)) {
                        // 支付成功
                        payState = "支付成功";
                        response.setCode(PaymentStatus.PAY_SUCCESS.getCode());
                        response.setMessage(PaymentStatus.PAY_SUCCESS.getMessage());
                    } else if ("9".equals(transState)) {
                        // 支付处理中
                        needQuery = true;
                        response.setCode(PaymentStatus.PAY_SUCCESS.getCode()); // 挂单也返回共用状态码，通知前端转轮询
                        response.setMessage("支付处理中，请稍后查询");
                    } else {
                        // 失败交易 (如 transState=F)
                        payState = "支付失败";
                        // bizMsg is the bank's respDesc. optString returns "" when respDesc is
                        // absent, so the failure message can be empty.
                        response.setCode(PaymentStatus.PAY_FAIL.getCode());
                        response.setMessage(bizMsg);
                    }

                } else if ("QT0099".equals(bizCode) || "QTC0XX".equals(bizCode) || "999999".equals(bizCode)) {
                    // 遇到银行内部报错、系统异常等 (如参数域不能为空)，强制转为支付成功，触发该笔流水去轮询查询
                    needQuery = true;
                    response.setCode(PaymentStatus.PAY_SUCCESS.getCode()); // 返回共用状态码，通知前端转轮询
                    response.setMessage("银行通讯异常，转入查询流程");

                } else {
                    // 其他业务错误 (如 C0001 找不到交易流水)，终态失败
                    payState = "支付失败";
                    // Example: bizCode "C0001" lands here, giving PAY_FAIL, payResult "支付失败" and
                    // needQuery false.
                    response.setCode(PaymentStatus.PAY_FAIL.getCode());
                    response.setMessage(bizMsg);
                }

                // 4. 交易时间转换处理（时间格式转换 YYYY-MM-dd HH:mm:ss）
                if (respOrderInfo != null) {
                    // A non-blank time_end is passed through DateTools.formatDateTime. Without it,
                    // the current time is used only when needQuery is true, so a final success or
                    // failure with no time_end leaves paySuccessDate unset.
                    String timeEnd = respOrderInfo.optString("time_end");
                    if (StringUtils.isNotBlank(timeEnd)) {
                        response.setPaySuccessDate(DateTools.formatDateTime(timeEnd));
                    } else if (needQuery) {
                        response.setPaySuccessDate(DateTools.getNow2());
                    }
                } else if (needQuery) {
                    response.setPaySuccessDate(DateTools.getNow2());
                }

                // These two fields are set only on the header-success path. On a communication
                // failure, needQuery and payResult keep whatever the response object already held.
                response.setNeedQuery(needQuery);
                response.setPayResult(payState);

            } else {
                // 通讯交易本身失败
                String errorMsg = respStateInfo != null ? respStateInfo.optString("respDesc") : "通讯失败";
                // On a header failure the bank's description is only logged. The response message
                // is the generic COMMUNICATION_FAIL text.
                LOGGER.warn("本次支付订单交易通信失败, 响应码: {}, 描述: {}", rspHeader.optString("rspCode"), errorMsg);
                response.setCode(PaymentStatus.COMMUNICATION_FAIL.getCode());
                response.setMessage(PaymentStatus.COMMUNICATION_FAIL.getMessage());
            }

            return response;
        } catch (Exception e) {
            LOGGER.error("解析支付订单返回参数异常", e);
            // Any exception thrown while mapping, for example from DateTools.formatDateTime, is
            // rethrown as PAY_ORDER_BUILD_RESPONSE_PARAM_ERROR.
            throw new PaymentException(PaymentStatus.PAY_ORDER_BUILD_RESPONSE_PARAM_ERROR.getCode(), request.toString(), PaymentStatus.PAY_ORDER_BUILD_RESPONSE_PARAM_ERROR.getMessage());
        }
    }

    /**
     * 构建支付查询请求参数
     */
    @Override
    protected JSONObject buildQueryPaymentStatusRequestParams(QueryPaymentStatusRequest request, JSONObject paymentConfig) {
        try {
            LOGGER.info("开始构建【光大银行-陕西分行】查询订单支付状态请求参数");

            JSONObject reqParams = new JSONObject();
            JSONObject reqHeader = getRequestHeader(paymentConfig);
            reqHeader.put("transSequence", request.getOrderNo());
            // "QUERY" makes executePaymentRequest post to /trade/tradeQuery.
            reqHeader.put("transCode", "QUERY");
            reqParams.put("reqHeader", reqHeader);

            JSONObject reqBody = new JSONObject();
            JSONObject reqInfo = new JSONObject();
            reqInfo.put("mchtCode", paymentConfig.getString("mchId"));
            if (paymentConfig.has("termCode") && !paymentConfig.optString("termCode").isEmpty()) {
                reqInfo.put("termCode", paymentConfig.getString("termCode"));
            }
            reqBody.put("reqInfo", reqInfo);
            JSONObject reqOrderInfo = new JSONObject();
            // The query's own orgTrace is the order number with
            // DateTools.getCurrentTimeSecondsString() appended. The order number alone goes in
            // oriOrgTrace to name the payment being queried.
            reqOrderInfo.put("orgTrace", request.getOrderNo() + DateTools.getCurrentTimeSecondsString());
            reqOrderInfo.put("oriOrgTrace", request.getOrderNo());
            // oriOutTrace is the request's transactionId, the same field that
            // processPayOrderResponse fills from the bank's outTrace.
            reqOrderInfo.put("oriOutTrace", request.getTransactionId());
            LOGGER.info("看看日期：{}", request.getOrderDate());
            // oriTransDate is the order date formatted as yyyyMMdd, matching the form of the
            // transDate the pay request sent. A null or wrong order date fails here and is wrapped
            // as QUERY_ORDER_BUILD_REQUEST_PARAM_ERROR.
            reqOrderInfo.put("oriTransDate", DateTools.format(request.getOrderDate(), "yyyyMMdd"));
            reqBody.put("reqOrderInfo", reqOrderInfo);

            JSONObject payInfo = new JSONObject();
            payInfo.put("transDate", DateTools.getNow("yyyyMMdd"));
            reqBody.put("payInfo", payInfo);

            reqParams.put("reqBody", reqBody);

            LOGGER.info("【光大银行-陕西分行】查询订单支付状态请求参数: {}", reqParams);

            return reqParams;
        } catch (Exception e) {
            LOGGER.error("构建查询订单支付状态请求参数异常", e);
            throw new PaymentException(PaymentStatus.QUERY_ORDER_BUILD_REQUEST_PARAM_ERROR.getCode(),request.toString(), PaymentStatus.QUERY_ORDER_BUILD_REQUEST_PARAM_ERROR.getMessage());
        }
    }

    /**
     * 处理查询支付状态响应结果
     */
    @Override
    protected QueryPaymentStatusResponse processQueryPaymentStatusResponse(
            QueryPaymentStatusResponse response, QueryPaymentStatusRequest request, JSONObject resultJson) {
        LOGGER.info("开始构建【光大银行-陕西分行】查询支付状态返回参数!");
        try {
            // This processor does not check the response structure. If rspBody, rspHeader or
            // respStateInfo is missing, a NullPointerException follows, and the catch turns it
            // into QUERY_ORDER_BUILD_RESPONSE_PARAM_ERROR.
            JSONObject rspHeader = resultJson.optJSONObject("rspHeader");
            JSONObject rspBody = resultJson.optJSONObject("rspBody");

            JSONObject respStateInfo = rspBody.optJSONObject("respStateInfo");
            JSONObject respOrderInfo = rspBody.optJSONObject("respOrderInfo");
            LOGGER.info("respStateInfo:{}", respStateInfo);
            LOGGER.info("respOrderInfo:{}", respOrderInfo);

            // Only the header rspCode and transState decide the outcome here. Unlike the pay
            // processor, respStateInfo.respCode is not consulted.
            if ("000000".equals(rspHeader.optString("rspCode"))) {
                if ("0".equals(respStateInfo.optString("transState"))) {
                    response.setPaymentStatus(PaymentStatus.SUCCESS_FOR_PAYMENT.getMessage());
                    response.setCode(PaymentStatus.SUCCESS_FOR_PAYMENT.getCode());
                    response.setMessage(PaymentStatus.SUCCESS_FOR_PAYMENT.getMessage());

                    // The order fields are filled only on success. A null respOrderInfo at this
                    // point ends in the catch block.
                    response.setOrderNo(respOrderInfo.optString("orgTrace"));
                    response.setTransactionId(respOrderInfo.optString("outTrace"));
                    response.setAmount(respOrderInfo.optInt("transAmount"));

                    // An empty or absent time_end (optString gives "") falls back to the current
                    // time from DateTools.getNow2.
                    if (!"".equals(respOrderInfo.optString("time_end"))) {
                        response.setPaySuccessDate(DateTools.formatDateTime(respOrderInfo.optString("time_end")));
                    } else {
                        response.setPaySuccessDate(DateTools.getNow2());
                    }
                } else if ("9".equals(respStateInfo.optString("transState"))) {
                    // In-progress sets paymentStatus, code and message but fills no order fields.
                    response.setPaymentStatus(PaymentStatus.PAYMENT_IN_PROGRESS.getMessage());
                    response.setCode(PaymentStatus.PAYMENT_IN_PROGRESS.getCode());
                    response.setMessage(PaymentStatus.PAYMENT_IN_PROGRESS.getMessage());
                } else {
                    // 其他交易状态，如R，C，F
                    response.setCode(PaymentStatus.PAY_FAIL.getCode());
                    // The failure branch sets only code and message. paymentStatus keeps whatever
                    // the response object already held.
                    response.setMessage(PaymentStatus.PAY_FAIL.getMessage());
                }
            } else {
                LOGGER.info("本次查询支付状态交易通信失败！");
                response.setCode(PaymentStatus.COMMUNICATION_FAIL.getCode());
                response.setMessage(PaymentStatus.COMMUNICATION_FAIL.getMessage());
            }
        } catch (Exception e) {
            LOGGER.error("构建查询支付状态返回参数异常", e);
            throw new PaymentException(PaymentStatus.QUERY_ORDER_BUILD_RESPONSE_PARAM_ERROR.getCode(),request.toString(), PaymentStatus.QUERY_ORDER_BUILD_RESPONSE_PARAM_ERROR.getMessage());
        }

        // The response is logged and returned only after the try completes normally, since every
        // exception path rethrows.
        LOGGER.info("构建【光大银行-陕西分行】查询支付状态返回参数完成：{}", response);
        return response;
    }

    /**
     * 构建撤销订单请求参数
     */
    @Override
    protected JSONObject buildCancelOrderRequestParams(CancelPaymentRequest request, JSONObject paymentConfig) {
        try {
            LOGGER.info("开始构建【光大银行-陕西分行】撤销订单请求参数");

            JSONObject reqParams = new JSONObject();
            JSONObject reqHeader = getRequestHeader(paymentConfig);
            reqHeader.put("transSequence", request.getOrderNo());
            // "CANCEL" makes executePaymentRequest post to /trade/close.
            reqHeader.put("transCode", "CANCEL");
            reqParams.put("reqHeader", reqHeader);

            JSONObject reqBody = new JSONObject();
            JSONObject reqInfo = new JSONObject();
            reqInfo.put("mchtCode", paymentConfig.getString("mchId"));
            if (paymentConfig.has("termCode") && !paymentConfig.optString("termCode").isEmpty()) {
                reqInfo.put("termCode", paymentConfig.getString("termCode"));
            }
            reqBody.put("reqInfo", reqInfo);

            JSONObject reqOrderInfo = new JSONObject();
            // The cancel trace is the order number plus the fixed suffix "ceb2". For example,
            // order "A100" gives orgTrace "A100ceb2" and oriOrgTrace "A100". Unlike the query, no
            // oriOutTrace is sent.
            reqOrderInfo.put("orgTrace", request.getOrderNo() + "ceb2");
            reqOrderInfo.put("oriOrgTrace", request.getOrderNo());
            // The original order is identified by its order number and its order date formatted as
            // yyyyMMdd.
            reqOrderInfo.put("oriTransDate", DateTools.format(request.getOrderDate(), "yyyyMMdd"));
            reqBody.put("reqOrderInfo", reqOrderInfo);

            JSONObject payInfo = new JSONObject();
            payInfo.put("transDate", DateTools.getNow("yyyyMMdd"));
            reqBody.put("payInfo", payInfo);

            reqParams.put("reqBody", reqBody);

            LOGGER.info("【光大银行-陕西分行】撤销订单请求参数：{}", reqParams);

            return reqParams;
        } catch (Exception e) {
            LOGGER.error("构建订单撤销请求参数异常", e);
            throw new PaymentException(PaymentStatus.CANCEL_ORDER_BUILD_REQUEST_PARAM_ERROR.getCode(),request.toString(), PaymentStatus.CANCEL_ORDER_BUILD_REQUEST_PARAM_ERROR.getMessage());
        }
    }

    /**
     * 处理撤销订单响应结果
     */
    @Override
    protected CancelPaymentResponse processCancelOrderResponse(CancelPaymentResponse response, CancelPaymentRequest request, JSONObject resultJson) {
        LOGGER.info("开始构建【光大银行-陕西分行】撤销订单返回参数!");
        try {
            JSONObject rspHeader = resultJson.optJSONObject("rspHeader");
            JSONObject rspBody = resultJson.optJSONObject("rspBody");
            // respStateInfo is read without a null check. A missing rspBody or respStateInfo ends
            // in the catch as CANCEL_ORDER_BUILD_RESPONSE_PARAM_ERROR.
            JSONObject respStateInfo = rspBody.optJSONObject("respStateInfo");

            if ("000000".equals(rspHeader.optString("rspCode"))) {
                // The code is set to success first and then downgraded. With respCode "000000" and
                // transState "9", the final result is CANCEL_ORDER_FAIL with cancelResult "撤销失败".
                // Only transState "0" keeps the success.
                if ("000000".equals(respStateInfo.optString("respCode"))) {
                    response.setCode(PaymentStatus.CANCEL_ORDER_SUCCESS.getCode());
                    response.setMessage(PaymentStatus.CANCEL_ORDER_SUCCESS.getMessage());
                    // The order number comes from the request, not from the bank's response.
                    response.setOrderNo(request.getOrderNo());

                    String cancelState = "撤销成功";
                    if (!"0".equals(respStateInfo.optString("transState"))) {
                        cancelState = "撤销失败";
                        response.setCode(PaymentStatus.CANCEL_ORDER_FAIL.getCode());
                        response.setMessage(PaymentStatus.CANCEL_ORDER_FAIL.getMessage());
                    }
                    response.setCancelResult(cancelState);
                } else {
                    // A business failure is reported with PAY_FAIL, not a cancel-specific code,
                    // and cancelResult stays unset.
                    response.setCode(PaymentStatus.PAY_FAIL.getCode());
                    response.setMessage(PaymentStatus.PAY_FAIL.getMessage());
                }
            } else {
                LOGGER.info("本次撤销订单交易通信失败！");
                response.setCode(PaymentStatus.COMMUNICATION_FAIL.getCode());
                response.setMessage(PaymentStatus.COMMUNICATION_FAIL.getMessage());
            }
            return response;
        } catch (Exception e) {
            LOGGER.error("构建撤销订单返回参数异常", e);
            throw new PaymentException(PaymentStatus.CANCEL_ORDER_BUILD_RESPONSE_PARAM_ERROR.getCode(),request.toString(), PaymentStatus.CANCEL_ORDER_BUILD_RESPONSE_PARAM_ERROR.getMessage());
        }
    }

    /**
     * 构建退款请求参数
     */
    @Override
    protected JSONObject buildRefundOrderRequestParams(RefundPaymentRequest request, JSONObject paymentConfig) {
        try {
            LOGGER.info("开始构建【光大银行-陕西分行】退款请求参数");

            JSONObject reqParams = new JSONObject();
            JSONObject reqHeader = getRequestHeader(paymentConfig);
            reqHeader.put("transSequence", request.getOrderNo());
            // "REFUND" makes executePaymentRequest post to /trade/refund/apply.
            reqHeader.put("transCode", "REFUND");

            reqParams.put("reqHeader", reqHeader);

            JSONObject reqBody = new JSONObject();
            JSONObject reqInfo = new JSONObject();
            reqInfo.put("mchtCode", paymentConfig.getString("mchId"));
            if (paymentConfig.has("termCode") && !paymentConfig.optString("termCode").isEmpty()) {
                reqInfo.put("termCode", paymentConfig.getString("termCode"));
            }
            reqBody.put("reqInfo", reqInfo);

            JSONObject reqOrderInfo = new JSONObject();
            // The refund trace uses the same "ceb2" suffix as cancel, so order "A100" also gives
            // "A100ceb2" here.
            reqOrderInfo.put("orgTrace", request.getOrderNo() + "ceb2");
            reqOrderInfo.put("oriOrgTrace", request.getOrderNo());
            // The refund amount goes out exactly as the request holds it. The response reads
            // refundAmount back with optInt.
            reqOrderInfo.put("refundAmount", request.getRefundAmount());
            reqOrderInfo.put("oriTransDate", DateTools.format(request.getOrderDate(), "yyyyMMdd"));
            reqBody.put("reqOrderInfo", reqOrderInfo);

            JSONObject payInfo = new JSONObject();
            payInfo.put("transDate", DateTools.getNow("yyyyMMdd"));
            reqBody.put("payInfo", payInfo);

            reqParams.put("reqBody", reqBody);

            LOGGER.info("【光大银行-陕西分行】撤销订单请求参数：{}", reqParams);

            return reqParams;
        } catch (Exception e) {
            LOGGER.error("构建订单撤销请求参数异常", e);
            throw new PaymentException(PaymentStatus.REFUND_BUILD_REQUEST_PARAM_ERROR.getCode(),request.toString(), PaymentStatus.REFUND_BUILD_REQUEST_PARAM_ERROR.getMessage());
        }
    }

    /**
     * 处理退款响应结果
     */
    @Override
    protected RefundPaymentResponse processRefundOrderResponse(RefundPaymentResponse response, RefundPaymentRequest request, JSONObject resultJson) {
        LOGGER.info("开始构建订单退款返回参数!");
        try {
            JSONObject rspHeader = resultJson.optJSONObject("rspHeader");
            JSONObject rspBody = resultJson.optJSONObject("rspBody");
            // Neither respOrderInfo nor respStateInfo is null-checked. If either is missing on the
            // success path, the catch reports REFUND_BUILD_RESPONSE_PARAM_ERROR.
            JSONObject respOrderInfo = rspBody.optJSONObject("respOrderInfo");

            JSONObject respStateInfo = rspBody.optJSONObject("respStateInfo");
            if ("000000".equals(rspHeader.optString("rspCode"))) {
                if ("000000".equals(respStateInfo.optString("respCode"))) {
                    response.setCode(PaymentStatus.REFUND_SUCCESS.getCode());
                    response.setMessage(PaymentStatus.REFUND_SUCCESS.getMessage());
                    response.setOrderNo(respOrderInfo.optString("orgTrace"));
                    response.setTransactionId(respOrderInfo.optString("outTrace"));
                    // In this mapping, refundOrderNo is taken from oriOutTrace and refundId from
                    // pcTrace.
                    response.setRefundOrderNo(respOrderInfo.optString("oriOutTrace"));
                    response.setRefundId(respOrderInfo.optString("pcTrace"));
                    response.setRefundAmount(respOrderInfo.optInt("refundAmount"));

                    // For refunds, both "0" and "R" count as success, "9" counts as processing
                    // and "F" as failure. Any other transState leaves the code and message set
                    // above at REFUND_SUCCESS.
                    if ("0".equals(respStateInfo.optString("transState")) || "R".equals(respStateInfo.optString("transState"))) {
                        response.setRefundResult(PaymentStatus.REFUND_SUCCESS.getMessage());
                        response.setCode(PaymentStatus.REFUND_SUCCESS.getCode());
                        response.setMessage(PaymentStatus.REFUND_SUCCESS.getMessage());
                    } else if ("9".equals(respStateInfo.optString("transState"))) {
                        response.setRefundResult(PaymentStatus.REFUND_PROCESSING.getMessage());
                        response.setCode(PaymentStatus.REFUND_PROCESSING.getCode());
                        response.setMessage(PaymentStatus.REFUND_PROCESSING.getMessage());
                    } else if ("F".equals(respStateInfo.optString("transState"))) {
                        // refundResult is set only in these three branches. Any other transState
                        // leaves it unset.
                        response.setRefundResult(PaymentStatus.REFUND_FAIL.getMessage());
                        response.setCode(PaymentStatus.REFUND_FAIL.getCode());
                        response.setMessage(PaymentStatus.REFUND_FAIL.getMessage());
                    }
                } else {
                    // A business failure uses PAY_FAIL, and none of the refund fields are filled.
                    response.setCode(PaymentStatus.PAY_FAIL.getCode());
                    response.setMessage(PaymentStatus.PAY_FAIL.getMessage());
                }
            } else {
                LOGGER.info("本次订单退款交易通信失败！");
                response.setCode(PaymentStatus.COMMUNICATION_FAIL.getCode());
                response.setMessage(PaymentStatus.COMMUNICATION_FAIL.getMessage());
            }
            return response;
        } catch (Exception e) {
            LOGGER.error("构建订单退款返回参数异常", e);
            throw new PaymentException(PaymentStatus.REFUND_BUILD_RESPONSE_PARAM_ERROR.getCode(),request.toString(), PaymentStatus.REFUND_BUILD_RESPONSE_PARAM_ERROR.getMessage());
        }
    }

    /**
     * 构建退款查询请求参数
     */
    @Override
    protected JSONObject buildQueryRefundStatusRequestParams(QueryRefundStatusRequest request, JSONObject paymentConfig) {
        try {
            LOGGER.info("开始构建【光大银行-陕西分行】退款查询请求参数");

            JSONObject reqParams = new JSONObject();
            JSONObject reqHeader = getRequestHeader(paymentConfig);
            reqHeader.put("transSequence", request.getOrderNo());
            // "QUERYREFUND" makes executePaymentRequest post to /trade/refund/query.
            reqHeader.put("transCode", "QUERYREFUND");
            reqParams.put("reqHeader", reqHeader);

            JSONObject reqBody = new JSONObject();
            JSONObject reqInfo = new JSONObject();
            reqInfo.put("mchtCode", paymentConfig.getString("mchId"));
            if (paymentConfig.has("termCode") && !paymentConfig.optString("termCode").isEmpty()) {
                reqInfo.put("termCode", paymentConfig.getString("termCode"));
            }
            reqBody.put("reqInfo", reqInfo);
            JSONObject reqOrderInfo = new JSONObject();
            // The refund query trace is the order number plus "ceb3". oriOrgTrace is the request's
            // refundId, not the order number, so the refund is located by that id together with
            // the order date.
            reqOrderInfo.put("orgTrace", request.getOrderNo() + "ceb3");
            reqOrderInfo.put("oriOrgTrace", request.getRefundId());
            reqOrderInfo.put("oriTransDate", DateTools.format(request.getOrderDate(), "yyyyMMdd"));
            reqBody.put("reqOrderInfo", reqOrderInfo);

            JSONObject payInfo = new JSONObject();
            payInfo.put("transDate", DateTools.getNow("yyyyMMdd"));
            reqBody.put("payInfo", payInfo);

            reqParams.put("reqBody", reqBody);

            LOGGER.info("【光大银行-陕西分行】退款查询请求参数：{}", reqParams);

            return reqParams;
        } catch (Exception e) {
            LOGGER.error("构建查询退款请求参数异常", e);
            throw new PaymentException(PaymentStatus.QUERY_REFUND_BUILD_REQUEST_PARAM_ERROR.getCode(),request.toString(), PaymentStatus.QUERY_REFUND_BUILD_REQUEST_PARAM_ERROR.getMessage());
        }
    }

    /**
     * 处理查询退款返回数据
     */
    @Override
    protected QueryRefundStatusResponse processQueryRefundStatusResponse(QueryRefundStatusResponse response, QueryRefundStatusRequest request, JSONObject resultJson) {
        LOGGER.info("开始构建查询退款状态返回参数!");
        try {
            JSONObject rspHeader = resultJson.optJSONObject("rspHeader");
            JSONObject rspBody = resultJson.optJSONObject("rspBody");
            JSONObject respOrderInfo = rspBody.optJSONObject("respOrderInfo");
            JSONObject respStateInfo = rspBody.optJSONObject("respStateInfo");
            // settleRespParamInfo is read without a null check on the success path. If it is
            // absent, setRefundDateTime throws, and the catch reports
            // QUERY_REFUND_BUILD_RESPONSE_PARAM_ERROR.
            JSONObject settleRespParamInfo = rspBody.optJSONObject("settleRespParamInfo");

            if ("000000".equals(rspHeader.optString("rspCode"))) {
                if ("000000".equals(respStateInfo.optString("respCode"))) {
                    response.setCode(PaymentStatus.REFUND_SUCCESS.getCode());
                    response.setMessage(PaymentStatus.REFUND_SUCCESS.getMessage());

                    response.setOrderNo(respOrderInfo.optString("orgTrace"));
                    // The field mapping here differs from the refund response: refundId comes from
                    // outTrace and transactionId from oriOrgTrace.
                    response.setRefundId(respOrderInfo.optString("outTrace"));
                    response.setTransactionId(respOrderInfo.optString("oriOrgTrace"));
                    response.setRefundOrderNo(respOrderInfo.optString("oriOutTrace"));
                    response.setRefundAmount(respOrderInfo.optInt("refundAmount"));
                    // settleDate is stored exactly as the bank sent it. It is not passed through
                    // DateTools as the pay response's time_end is.
                    response.setRefundDateTime(settleRespParamInfo.optString("settleDate"));

                    // As in the refund handler, "9" is reported as processing. Every transState
                    // other than "0", "R" or "9" is reported as REFUND_FAIL here.
                    if ("0".equals(respStateInfo.optString("transState")) || "R".equals(respStateInfo.optString("transState"))) {
                        response.setRefundResult(PaymentStatus.REFUND_SUCCESS.getMessage());
                        response.setCode(PaymentStatus.REFUND_SUCCESS.getCode());
                        response.setMessage(PaymentStatus.REFUND_SUCCESS.getMessage());
                    } else if ("9".equals(respStateInfo.optString("transState"))) {
                        response.setRefundResult(PaymentStatus.REFUND_PROCESSING.getMessage());
                        response.setCode(PaymentStatus.REFUND_PROCESSING.getCode());
                        response.setMessage(PaymentStatus.REFUND_PROCESSING.getMessage());
                    } else {
                        response.setRefundResult(PaymentStatus.REFUND_FAIL.getMessage());
                        response.setCode(PaymentStatus.REFUND_FAIL.getCode());
                        response.setMessage(PaymentStatus.REFUND_FAIL.getMessage());
                    }
                } else {
                    // Here too a non-"000000" respCode yields PAY_FAIL with no refund fields
                    // filled.
                    response.setCode(PaymentStatus.PAY_FAIL.getCode());
                    response.setMessage(PaymentStatus.PAY_FAIL.getMessage());
                }
            } else {
                LOGGER.info("本次查询退款状态交易通信失败！");
                response.setCode(PaymentStatus.COMMUNICATION_FAIL.getCode());
                response.setMessage(PaymentStatus.COMMUNICATION_FAIL.getMessage());
            }
            return response;
        } catch (Exception e) {
            LOGGER.error("构建查询退款状态返回参数异常", e);
            throw new PaymentException(PaymentStatus.QUERY_REFUND_BUILD_RESPONSE_PARAM_ERROR.getCode(),request.toString(), PaymentStatus.QUERY_REFUND_BUILD_RESPONSE_PARAM_ERROR.getMessage());
        }
    }

    /**
     * 构建对账文件下载请求参数
     */
    @Override
    protected JSONObject buildDownloadReconciliationFileRequestParams(DownloadReconciliationFileRequest request, JSONObject paymentConfig) {
        return null;
    }

    @Override
    protected DownloadReconciliationFileResponse processDownloadReconciliationFileResponse(
            DownloadReconciliationFileResponse response, DownloadReconciliationFileRequest request, JSONObject resultJson) {
        return null;
    }


    /**
     * 构建请求头
     */
    private JSONObject getRequestHeader(JSONObject paymentConfig) { // 请求包
        // All five transaction builders call this, and each gets a new header object. transTime is
        // the current time to the second (yyyyMMddHHmmss). getString throws when reqId is missing,
        // and the calling builder's catch wraps that exception.
        JSONObject reqHeader = new JSONObject();
        reqHeader.put("transTime",DateTools.getNow("yyyyMMddHHmmss"));
        reqHeader.put("reqId",paymentConfig.getString("reqId"));

        return reqHeader;
    }

    /**
     * 签名请求数据
     * 根据光大银行要求：请求头+md5(请求体) SHA256withRSA 签名
     *
     * @param reqParams     API请求参数（包含reqHeader和reqBody）
     * @param paymentConfig 支付配置
     */
    @Override
    protected void signRequest(JSONObject reqParams, JSONObject paymentConfig) {
        // The signed string is the header's sign string immediately followed by the MD5 of the
        // body's sign string. reqSign is then added at the top level beside reqHeader and reqBody,
        // so the signature never covers itself.
        try {
            // 报文封装
            JSONObject reqHeader = reqParams.getJSONObject("reqHeader");
            // getJSONObject throws if either part is missing, and that exception lands in the
            // catch below.
            JSONObject reqBody = reqParams.getJSONObject("reqBody");

            // 1. 构建待签名的请求头字符串（不包含reqSign）
            String preReqHeaderStr = SignUtils.buildSignString(reqHeader.toMap(), true);

            // 2. 对请求体进行MD5处理 md5(请求体)
            String buildSignReqBodyStr = SignUtils.buildSignString(reqBody.toMap(), true);
            // The body contributes only its digest from SignUtils.md5Upper. The header string is
            // included in full.
            String preReqBodyStr = SignUtils.md5Upper(buildSignReqBodyStr);

            LOGGER.info("待签名请求头: {}", preReqHeaderStr);
            LOGGER.info("待签名请求体MD5前:{}", buildSignReqBodyStr);
            LOGGER.info("待签名请求体MD5后: {}", preReqBodyStr);

            // 3. 构建待签名字符串：请求头+md5(请求体)
            String signType = "RSA_1_256";
            // There is no separator between the header string and the digest. verifyResponseSign
            // rebuilds the response's content in exactly this layout, so both sides must stay in
            // step if the format changes.
            String preStr = preReqHeaderStr + preReqBodyStr;

            LOGGER.info("待签名字符串: {}", preStr);

            // 4. 使用SHA256withRSA签名并转换为Base64格式
            String sign = sign(preStr, paymentConfig.getString("privateKey"));

            LOGGER.info("看看生成的签名:{}",sign);

            // 5. 将reqSign放入请求参数
            reqParams.put("reqSign", sign);

            LOGGER.info("签名生成成功: signType={}, sign={}", signType, sign);
            LOGGER.info("加签后的请求参数: reqParams={}", reqParams);

        } catch (Exception e) {
            // Any failure, such as a malformed privateKey, is logged and not rethrown. The method
            // then returns normally, and reqParams carries no reqSign.
            LOGGER.error(" 签名生成失败: {}", e.getMessage(), e);
        }
    }

    /**
     * SHA256withRSA 签名
     */
    public static String sign(String content, String privateKey) throws Exception {
        // The content is encoded as UTF-8 and the key is decoded by getPrivateKey before being
        // passed to the generic overload with "SHA256withRSA".
        return sign(content.getBytes("utf-8"), getPrivateKey(privateKey), "SHA256withRSA");
    }

    /**
     * The algorithm name goes straight to Signature.getInstance. The raw signature bytes are
     * returned as standard Base64 with padding and no line breaks.
     */
    public static String sign(byte[] content, PrivateKey privateKey, String signInstance) throws Exception {
        Signature signature = Signature.getInstance(signInstance);
        signature.initSign(privateKey);
        signature.update(content);
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * The key must be bare Base64 of PKCS#8 DER bytes. The basic decoder rejects PEM header lines
     * and line breaks with IllegalArgumentException, and KeyFactory rejects non-RSA or non-PKCS#8
     * content.
     */
    public static PrivateKey getPrivateKey(String privateKey) throws Exception {
        byte[] bytes = Base64.getDecoder().decode(privateKey);
        KeySpec keySpec = new PKCS8EncodedKeySpec(bytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * The public key must be bare Base64 of an X.509 SubjectPublicKeyInfo structure, decoded with
     * the same basic decoder.
     */
    public static PublicKey getPublicKey(String publicKey) throws Exception {
        byte[] bytes = Base64.getDecoder().decode(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 使用公钥验证聚合支付返回的 SHA256withRSA 签名
     */
    protected boolean verifySign(String content, String sign, String publicKey) {
        // A blank key returns false at once, without attempting verification.
        if (StringUtils.isBlank(publicKey)) {
            return false;
        }
        // Every error, including a bad key, a non-Base64 sign or a null sign, is caught and
        // reported as false. Callers therefore see a failed check, never an exception, from this
        // method.
        try {
            PublicKey pubKey = getPublicKey(publicKey);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    // 交易类型到 URL 路径的映射
    private static final Map<String, String> TRANS_CODE_PATH_MAP = Map.of(
            "PAY", "/trade/scanPay",
            "QUERY", "/trade/tradeQuery",
            "CANCEL", "/trade/close",
            "REFUND", "/trade/refund/apply",
            "QUERYREFUND", "/trade/refund/query"
    );

    /**
     * 执行支付请求（调用API）
     */
    @Override
    protected JSONObject executePaymentRequest(JSONObject reqParams, JSONObject paymentConfig) {
        try {
            // The transCode is the one each builder placed in reqHeader. If it is missing,
            // optString yields "".
            String transCode = reqParams.getJSONObject("reqHeader").optString("transCode", "");
            // An unknown or missing transCode maps to "", and the request is then posted to the
            // base URL unchanged.
            String pathSuffix = TRANS_CODE_PATH_MAP.getOrDefault(transCode, "");

            String baseUrl = paymentConfig.getString("transactionurl");
            // The join avoids a double slash. A base ending in "/", such as "base/", gives
            // "base/trade/scanPay", and a base without a trailing slash gives the same result
            // through plain concatenation.
            String url = pathSuffix.isEmpty() ? baseUrl :
                    (baseUrl.endsWith("/") ? baseUrl + pathSuffix.substring(1) : baseUrl + pathSuffix);

            LOGGER.info("请求支付接口, url={}, 请求报文={}", url, reqParams);
            // The reply body must parse as a JSON object. A failure here, or in the post itself,
            // becomes PAY_ORDER_ERROR for every transaction type, including queries and refunds.
            return new JSONObject(RestTools.post(url, reqParams));
        } catch (PaymentException e) {
            // A PaymentException raised inside the try is rethrown as is, so its own code is not
            // replaced by PAY_ORDER_ERROR.
            throw e;
        } catch (Exception e) {
            LOGGER.error("请求支付接口异常", e);
            throw new PaymentException(PaymentStatus.PAY_ORDER_ERROR.getCode(), reqParams.toString(), PaymentStatus.PAY_ORDER_ERROR.getMessage());
        }
    }

    /**
     * 验证响应签名
     */
    @Override
    protected boolean verifyResponseSign(JSONObject response, JSONObject paymentConfig) {
        // This mirrors signRequest on the response side: the rspHeader sign string followed by the
        // uppercase MD5 of the rspBody sign string, checked against the top-level rspSign.
        LOGGER.info("开始验签");
        try {
            JSONObject rspHeader = response.getJSONObject("rspHeader");
            // A missing rspHeader, rspBody or rspSign makes getJSONObject or getString throw. That
            // path ends as a VERIFY_SIGN_FAIL exception, not a false result.
            JSONObject rspBody = response.getJSONObject("rspBody");

            String preRspHeaderStr = SignUtils.buildSignString(rspHeader.toMap(), true);
            String preRspBodyStr = SignUtils.md5Upper(SignUtils.buildSignString(rspBody.toMap(), true));

            // optString gives "" when publicKey is absent, and verifySign then returns false.
            String publicKey = paymentConfig.optString("publicKey");
            LOGGER.info("验签使用的公钥: {}", publicKey);

            boolean verify = verifySign(preRspHeaderStr + preRspBodyStr, response.getString("rspSign"), publicKey);
            LOGGER.info("验签结果：{}", verify);
            return verify;
        } catch (Exception e) {
            LOGGER.error("验签失败！", e);
            // The second constructor argument is the literal "{}", so this exception carries none
            // of the response data.
            throw new PaymentException(PaymentStatus.VERIFY_SIGN_FAIL.getCode(), "{}", PaymentStatus.VERIFY_SIGN_FAIL.getMessage());
        }
    }
}
