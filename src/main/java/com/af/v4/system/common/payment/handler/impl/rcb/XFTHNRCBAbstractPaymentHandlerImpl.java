/*
 * Builds, signs, sends and reads gateway requests for payment orders, payment-status queries,
 * refunds and refund queries. Each builder starts from getCommonRequestParams and adds an internal
 * _action marker. signRequest signs a copy without that marker using md5Key from the config and
 * writes the sign back into the same map. executePaymentRequest then uses the marker to choose the
 * URL from the config, drops the marker, posts the rest as JSON and parses a JSON or XML reply, so
 * the sign is sent only if signing ran on that map first. The process methods treat a reply whose
 * code is missing or empty as readable and map the state string inside data to PaymentStatus
 * values.
 */
package com.af.v4.system.common.payment.handler.impl.rcb;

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
import com.af.v4.system.common.payment.utils.MD5Utils;
import com.af.v4.system.common.plugins.date.DateTools;
import com.af.v4.system.common.plugins.http.RestTools;
import com.af.v4.system.common.plugins.json.JsonTools;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

/**
 * Registered as a Spring bean and tagged through PaymentHandlerConfig with BankName.XFT and the
 * AGGREGATE integration type. Every override reads its settings from the paymentConfig JSON passed
 * in. The class holds no per-request state, only the static logger and success code, so one
 * instance can serve all calls.
 */
@Component
@PaymentHandlerConfig(bankName = BankName.XFT, integrationTypes = {IntegrationType.AGGREGATE})
public class XFTHNRCBAbstractPaymentHandlerImpl extends AbstractPaymentHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(XFTHNRCBAbstractPaymentHandlerImpl.class);

    // 成功码定义
    private static final String SUCCESS_CODE = "00";

    @Override
    protected JSONObject buildPayOrderRequestParams(PaymentOrderRequest request, JSONObject paymentConfig) {
        LOGGER.info(">>> 构建支付订单请求参数 > ");
        try {
            // Each call gets a new object from getCommonRequestParams, so fields added here never
            // leak into requests built by the other builders.
            JSONObject reqParams = getCommonRequestParams(paymentConfig);
            reqParams.put("out_trade_no" , request.getOrderNo());
            reqParams.put("amount" , request.getAmount());
            // subject, body and product are fixed values; only the order number, amount, open id
            // and description come from the request.
            reqParams.put("subject" , "新康农商支付");
            reqParams.put("product" , "WECHAT_OFFICE_ACCOUNT");
            JSONObject json = new JSONObject();
            // The open id is wrapped in its own object and stored under extra as a JSON string, so
            // extra is a single string field in the body rather than a nested object.
            json.put("sub_open_id" ,request.getOpenId());
            reqParams.put("extra" , json.toString());
            reqParams.put("body" , "天然气");
            reqParams.put("description" , request.getDescription());
            // executePaymentRequest reads _action to choose payUrl and drops it before sending,
            // and signRequest leaves it out of the signature; without it the request still goes to
            // payUrl, because PAY is the default there.
            reqParams.put("_action" , "PAY");
            return reqParams;
        } catch (Exception e) {
            // Any failure while building becomes a PaymentException carrying
            // PAY_ORDER_BUILD_REQUEST_PARAM_ERROR and the request's text.
            LOGGER.error("构建支付订单请求参数异常", e);
            throw new PaymentException(PaymentStatus.PAY_ORDER_BUILD_REQUEST_PARAM_ERROR.getCode(), request.toString(), PaymentStatus.PAY_ORDER_BUILD_REQUEST_PARAM_ERROR.getMessage());
        }
    }

    @Override
    protected PaymentOrderResponse processPayOrderResponse(PaymentOrderResponse paymentResponse, PaymentOrderRequest request, JSONObject resultJson, JSONObject paymentConfig) {

        LOGGER.info(">>> 处理支付订单响应结果 > ");
        try {
            boolean needQuery = true;
            // optString returns "" both when code is missing and when it is an empty string, so a
            // reply without a code field counts as a readable exchange; any non-empty code goes to
            // the else branch.
            if ("".equals(resultJson.optString("code"))) {
                // If data is absent, optJSONObject gives null and the next read throws, which the
                // catch below turns into PAY_ORDER_BUILD_RESPONSE_PARAM_ERROR.
                JSONObject data = resultJson.optJSONObject("data");
                // State is PAY_SUCCESS for every reply that reaches this branch, whatever the
                // trade state; the trade state only chooses the text stored in payResult.
                paymentResponse.setState(PaymentStatus.PAY_SUCCESS);
                String outTradeNo = data.optString("out_trade_no");
                paymentResponse.setOrderNo(outTradeNo);
                String tradeState = data.optString("state");
                String stateText;
                // Example: state "09" yields "待支付", while an empty state or an unlisted one such
                // as "02" falls to the default text "下单失败".
                switch (tradeState) {
                    case SUCCESS_CODE:
                        stateText = "支付成功";
                        break;
                    case "01":
                        stateText = "支付失败";
                        break;
                    case "03":
                        stateText = "部分退款";
                        break;
                    case "04":
                        stateText = "全部退款";
                        break;
                    case "06":
                        stateText = "已撤销";
                        break;
                    case "09":
                        stateText = "待支付";
                        break;
                    case "98":
                        stateText = "已关闭";
                        break;
                    default:
                        stateText = "下单失败";
                        break;
                }

                // The response is always flagged with needQuery true on this branch, since
                // needQuery is never changed after it is set.
                paymentResponse.setNeedQuery(needQuery);
                paymentResponse.setPayResult(stateText);
                // id becomes the transaction id and third_trade_no the platform order id; fields
                // missing from data come back as empty strings from optString.
                paymentResponse.setTransactionId(data.optString("id"));
                paymentResponse.setPlatformOrderId(data.optString("third_trade_no"));
                // credential arrives as a JSON string and is parsed here; if it is missing,
                // optString gives "" and the JSONObject constructor throws, so the whole call ends
                // in a PaymentException instead of returning a response without a credential.
                JSONObject credentialValue = new JSONObject(data.optString("credential"));
                paymentResponse.setCredential(credentialValue);
            } else {
                // On this branch only code and message are set to COMMUNICATION_FAIL; state, order
                // number and credential keep whatever the passed-in response already held.
                LOGGER.info("本次支付订单交易通信失败！");
                paymentResponse.setCode(PaymentStatus.COMMUNICATION_FAIL.getCode());
                paymentResponse.setMessage(PaymentStatus.COMMUNICATION_FAIL.getMessage());
            }
            return paymentResponse;
        } catch (Exception e) {
            LOGGER.error("构建支付订单返回参数异常", e);
            throw new PaymentException(PaymentStatus.PAY_ORDER_BUILD_RESPONSE_PARAM_ERROR.getCode(), request.toString(), PaymentStatus.PAY_ORDER_BUILD_RESPONSE_PARAM_ERROR.getMessage());
        }
    }

    @Override
    protected JSONObject buildQueryPaymentStatusRequestParams(QueryPaymentStatusRequest request,JSONObject paymentConfig) {
        LOGGER.info(">>> 构建查询支付状态请求参数 > ");
        try {

            // Only the order number and the QUERY marker are added, so executePaymentRequest sends
            // this request to queryUrl.
            JSONObject reqParams = getCommonRequestParams(paymentConfig);
            reqParams.put("out_trade_no", request.getOrderNo());
            reqParams.put("_action" , "QUERY");
            return reqParams;
        } catch (Exception e) {
            LOGGER.error("构建查询订单支付状态请求参数异常" , e);
            throw new PaymentException(PaymentStatus.QUERY_ORDER_BUILD_REQUEST_PARAM_ERROR.getCode() , request.toString() , PaymentStatus.QUERY_ORDER_BUILD_REQUEST_PARAM_ERROR.getMessage());
        }
    }

    @Override
    protected QueryPaymentStatusResponse processQueryPaymentStatusResponse(QueryPaymentStatusResponse paymentResponse, QueryPaymentStatusRequest request, JSONObject resultJson) {
        LOGGER.info("处理查询支付状态响应结果 > ");
        //处理结果状态
        try {
            // Same test as the pay flow: a missing or empty code means the reply is read; anything
            // else is reported as COMMUNICATION_FAIL.
            if ("".equals(resultJson.optString("code"))) {

                // 查询订单接口
                //支付状态 00 支付成功 01 支付失败 03部分退款 04全部退款 06已撤销 09待支付 98已关闭
                PaymentStatus status ;
                // Unlike the pay flow, data is read with getJSONObject and amount with getInt, so
                // a reply without data, or with a missing or non-numeric amount, throws and ends
                // in QUERY_ORDER_BUILD_RESPONSE_PARAM_ERROR.
                String tradeState = resultJson.getJSONObject("data").optString("state");
                paymentResponse.setTransactionId(resultJson.getJSONObject("data").optString("id"));
                paymentResponse.setOrderNo(resultJson.getJSONObject("data").optString("out_trade_no"));
                paymentResponse.setAmount(resultJson.getJSONObject("data").getInt("amount"));
                // State "03" (partial refund) has no case and maps to QUERY_ORDER_FAIL through the
                // default, as does an empty state.
                switch (tradeState) {
                    case SUCCESS_CODE: // 支付成功
                        status = PaymentStatus.SUCCESS_FOR_PAYMENT;
                        paymentResponse.setPaymentStatus(status.getMessage());
                        paymentResponse.setState(status);
                        String transTime = resultJson.getJSONObject("data").optString("update_time");
                        if (transTime != null && !transTime.isEmpty()) {
                            paymentResponse.setPaySuccessDate(DateTools.formatDateTime(transTime));
                        }
                        break;
                    case "09": // 待支付
                        status = PaymentStatus.PAYMENT_IN_PROGRESS;
                        paymentResponse.setState(status);
                        break;
                    case "01": // 支付失败
                        status = PaymentStatus.FAIL_FOR_PAYMENT;
                        paymentResponse.setState(status);
                        break;
                    case "04": // 全部退款
                        status = PaymentStatus.REFUND_FOR_PAYMENT;
                        paymentResponse.setState(status);
                        break;
                    case "06": // 已撤销
                        status = PaymentStatus.ORDER_IN_CANCEL;
                        paymentResponse.setState(status);
                        break;
                    case "98": // 已关闭
                        status = PaymentStatus.ORDER_BEEN_CLOSED;
                        paymentResponse.setState(status);
                        break;
                    default: // 其他状态视为失败
                        status = PaymentStatus.QUERY_ORDER_FAIL;
                        paymentResponse.setState(status);
                        break;
                }
                // These two lines apply the chosen status's message and state for every branch, so
                // paymentStatus is filled even for cases whose branch set only the state.
                paymentResponse.setPaymentStatus(status.getMessage());
                paymentResponse.setState(status);
                // 设置支付成功时间（仅支付成功的交易）
                String transTime = resultJson.getJSONObject("data").optString("update_time");
                // Example: state "00" with update_time present gives a success date; state "09"
                // with the same update_time leaves it unset, because the status check fails.
                if (status == PaymentStatus.SUCCESS_FOR_PAYMENT && transTime != null && !transTime.isEmpty()) {
                    paymentResponse.setPaySuccessDate(DateTools.formatDateTime(transTime));
                }
            } else {
                LOGGER.info("本次查询支付状态交易通信失败！");
                paymentResponse.setCode(PaymentStatus.COMMUNICATION_FAIL.getCode());
                paymentResponse.setMessage(PaymentStatus.COMMUNICATION_FAIL.getMessage());
            }
            return paymentResponse;
        } catch (Exception e) {
            // Any exception in reading the reply, including a missing data object or amount, is
            // rethrown with QUERY_ORDER_BUILD_RESPONSE_PARAM_ERROR and the request's text.
            LOGGER.error("构建查询支付状态返回参数异常", e);
            throw new PaymentException(PaymentStatus.QUERY_ORDER_BUILD_RESPONSE_PARAM_ERROR.getCode(), request.toString(), PaymentStatus.QUERY_ORDER_BUILD_RESPONSE_PARAM_ERROR.getMessage());
        }

     }

    @Override
    protected JSONObject buildCancelOrderRequestParams(CancelPaymentRequest request,JSONObject paymentConfig) {
        return null;
    }

    @Override
    protected CancelPaymentResponse processCancelOrderResponse(CancelPaymentResponse paymentResponse, CancelPaymentRequest request, JSONObject resultJson) {
        return null;
    }

    @Override
    protected JSONObject buildRefundOrderRequestParams(RefundPaymentRequest request,JSONObject paymentConfig) {
        // 构建退款订单请求参数
        LOGGER.info("构建退款订单请求参数 > ");
        try {
            // Starts from the common params and removes client_ip, so among the requests built
            // here refunds are the only ones sent without it.
            JSONObject reqParams = getCommonRequestParams(paymentConfig);
            reqParams.remove("client_ip");
            reqParams.put("out_trade_no", request.getOrderNo());
            // out_refund_no identifies this refund, while out_trade_no points at the original
            // payment order.
            reqParams.put("out_refund_no" , request.getRefundOrderNo());
            // total_amount is the order amount and refund_amount the amount asked to refund, so a
            // partial refund asks only for its own part.
            reqParams.put("total_amount" , request.getAmount());
            reqParams.put("refund_amount" , request.getRefundAmount());
            reqParams.put("subject" , "新康农商支付");
            reqParams.put("body" , "天然气");
            reqParams.put("description" , "退款");
            // REFUND routes the request to refundUrl in executePaymentRequest.
            reqParams.put("_action" , "REFUND");
            return reqParams;
        } catch (Exception e) {
            LOGGER.error("构建支付订单请求参数异常" , e);
            throw new PaymentException(PaymentStatus.REFUND_BUILD_REQUEST_PARAM_ERROR.getCode() , request.toString() , PaymentStatus.REFUND_BUILD_REQUEST_PARAM_ERROR.getMessage());
        }

    }

    @Override
    protected RefundPaymentResponse processRefundOrderResponse(RefundPaymentResponse paymentResponse, RefundPaymentRequest request, JSONObject resultJson) {
        // 处理退款响应结果
        LOGGER.info("处理订单退款响应结果 > ");
        try {
            // Uses the same readable-reply test as the other process methods: a missing or empty
            // code.
            if ("".equals(resultJson.optString("code"))) {
                PaymentStatus status ;
                // The refund id stored in the response is taken from out_refund_no, the
                // merchant-side refund number echoed back, not from a gateway-generated id.
                paymentResponse.setRefundId(resultJson.getJSONObject("data").optString("out_refund_no"));
                paymentResponse.setOrderNo(resultJson.getJSONObject("data").optString("out_trade_no"));
                // getJSONObject and getInt throw when data or refund_amount is absent or
                // refund_amount is not numeric, which ends in REFUND_BUILD_RESPONSE_PARAM_ERROR.
                paymentResponse.setRefundAmount(resultJson.getJSONObject("data").getInt("refund_amount"));

                String tradeState = resultJson.getJSONObject("data").optString("state");
                // Example: state "09" gives REFUND_PROCESSING; "04" has no case here and maps to
                // QUERY_REFUND_FAIL through the default. This method sets no state on the
                // response, so the outcome travels only in code and message.
                switch (tradeState) {
                    case SUCCESS_CODE: // 退款成功
                        status = PaymentStatus.REFUND_SUCCESS;
                        break;
                    case "01": // 退款失败
                        status = PaymentStatus.REFUND_FAIL;
                        break;
                    case "09": // 退款处理中
                        status = PaymentStatus.REFUND_PROCESSING;
                        break;
                    case "06": // 已撤销
                        status = PaymentStatus.ORDER_IN_CANCEL;
                        break;
                    case "98": // 已关闭
                        status = PaymentStatus.ORDER_BEEN_CLOSED;
                        break;
                    default: // 其他状态视为失败
                        status = PaymentStatus.QUERY_REFUND_FAIL;
                        break;
                }

                // code carries the status code and message its text, as on every other path.
                paymentResponse.setCode(status.getCode());
                paymentResponse.setMessage(status.getMessage());
            } else {
                LOGGER.info("本次订单退款交易通信失败！");
                paymentResponse.setCode(PaymentStatus.COMMUNICATION_FAIL.getCode());
                paymentResponse.setMessage(PaymentStatus.COMMUNICATION_FAIL.getMessage());
            }
            return paymentResponse;
        } catch (Exception e) {
            LOGGER.error("构建订单退款返回参数异常", e);
            throw new PaymentException(PaymentStatus.REFUND_BUILD_RESPONSE_PARAM_ERROR.getCode(), request.toString(), PaymentStatus.REFUND_BUILD_RESPONSE_PARAM_ERROR.getMessage());
        }

    }

    @Override
    protected JSONObject buildQueryRefundStatusRequestParams(QueryRefundStatusRequest request, JSONObject paymentConfig) {
        // 构建查询退款状态请求参数
        LOGGER.info("构建查询退款状态请求参数 > ");
        try {

            JSONObject reqParams = getCommonRequestParams(paymentConfig);
            // The refund id from the request is sent under out_trade_no, the same key the payment
            // query uses for the order number, and REFUND_QUERY routes it to refundQueryUrl.
            reqParams.put("out_trade_no", request.getRefundId());
            reqParams.put("_action" , "REFUND_QUERY");
            return reqParams;
        } catch (Exception e) {
            LOGGER.error("构建查询退款请求参数异常" , e);
            throw new PaymentException(PaymentStatus.QUERY_REFUND_BUILD_REQUEST_PARAM_ERROR.getCode() , request.toString() , PaymentStatus.QUERY_REFUND_BUILD_REQUEST_PARAM_ERROR.getMessage());
        }

    }

    @Override
    protected QueryRefundStatusResponse processQueryRefundStatusResponse(QueryRefundStatusResponse paymentResponse, QueryRefundStatusRequest request, JSONObject resultJson) {
        // 处理查询退款响应结果
        LOGGER.info("处理查询退款状态响应结果 > ");
        try {
            if ("".equals(resultJson.optString("code"))) {
                // 查询退款接口
                //退款状态 00 退款成功 01 退款失败 04全部退款 06已撤销 09处理中 98已关闭
                PaymentStatus status ;
                // data and amount are read strictly here as well; the refunded amount comes from
                // the amount field, whereas the refund response reads refund_amount.
                String tradeState = resultJson.getJSONObject("data").optString("state");
                paymentResponse.setTransactionId(resultJson.getJSONObject("data").optString("id"));
                paymentResponse.setOrderNo(resultJson.getJSONObject("data").optString("out_trade_no"));
                paymentResponse.setRefundAmount(resultJson.getJSONObject("data").getInt("amount"));
                // Example: state "04" maps to REFUND_FOR_PAYMENT and "06" to ORDER_IN_CANCEL; any
                // unlisted or empty state becomes QUERY_REFUND_FAIL.
                switch (tradeState) {
                    case SUCCESS_CODE: // 退款成功
                        status = PaymentStatus.REFUND_SUCCESS;
                        paymentResponse.setRefundResult(status.getMessage());
                        paymentResponse.setState(status);
                        String transTime = resultJson.getJSONObject("data").optString("update_time");
                        if (transTime != null && !transTime.isEmpty()) {
                            paymentResponse.setRefundDateTime(DateTools.formatDateTime(transTime));
                        }
                        break;
                    case "09": // 退款处理中
                        status = PaymentStatus.REFUND_PROCESSING;
                        paymentResponse.setState(status);
                        break;
                    case "01": // 退款失败
                        status = PaymentStatus.REFUND_FAIL;
                        paymentResponse.setState(status);
                        break;
                    case "04": // 全部退款
                        status = PaymentStatus.REFUND_FOR_PAYMENT;
                        paymentResponse.setState(status);
                        break;
                    case "06": // 已撤销
                        status = PaymentStatus.ORDER_IN_CANCEL;
                        paymentResponse.setState(status);
                        break;
                    case "98": // 已关闭
                        status = PaymentStatus.ORDER_BEEN_CLOSED;
                        paymentResponse.setState(status);
                        break;
                    default: // 其他状态视为失败
                        status = PaymentStatus.QUERY_REFUND_FAIL;
                        paymentResponse.setState(status);
                        break;
                }
                // As in the payment query, the message and state are applied again after the
                // switch for every branch.
                paymentResponse.setRefundResult(status.getMessage());
                paymentResponse.setState(status);
                // 设置退款时间
                String transTime = resultJson.getJSONObject("data").optString("update_time");
                // Unlike the payment query, the refund time is set whenever update_time is
                // present, whatever the refund status.
                if (transTime != null && !transTime.isEmpty()) {
                    paymentResponse.setRefundDateTime(DateTools.formatDateTime(transTime));
                }
            } else {
                // On a non-empty code only code and message are set, to COMMUNICATION_FAIL.
                LOGGER.info("本次查询支付状态交易通信失败！");
                paymentResponse.setCode(PaymentStatus.COMMUNICATION_FAIL.getCode());
                paymentResponse.setMessage(PaymentStatus.COMMUNICATION_FAIL.getMessage());
            }
            return paymentResponse;
        } catch (Exception e) {
            LOGGER.error("构建查询支付状态返回参数异常", e);
            throw new PaymentException(PaymentStatus.QUERY_REFUND_BUILD_RESPONSE_PARAM_ERROR.getCode(), request.toString(), PaymentStatus.QUERY_REFUND_BUILD_RESPONSE_PARAM_ERROR.getMessage());
        }

    }

    @Override
    protected JSONObject buildDownloadReconciliationFileRequestParams(DownloadReconciliationFileRequest request,JSONObject paymentConfig) {
        return null;
    }

    @Override
    protected DownloadReconciliationFileResponse processDownloadReconciliationFileResponse(DownloadReconciliationFileResponse paymentResponse, DownloadReconciliationFileRequest request, JSONObject resultJson) {
        return null;
    }

    /***
     * 构建所有请求参数静态参数
     */
    private JSONObject getCommonRequestParams(JSONObject paymentConfig) {
        // Builds a fresh object per call holding the fields shared by all requests: MD5 sign type,
        // a fixed loopback client IP, and the app id and merchant code from config. A missing
        // appId or merchantCode becomes an empty string through optString rather than an error.
        JSONObject reqParams = new JSONObject();
        reqParams.put("sign_type", "MD5");
        reqParams.put("client_ip", "127.0.0.1");
        reqParams.put("app_id", paymentConfig.optString("appId"));
        reqParams.put("merchant_code", paymentConfig.optString("merchantCode"));
        return reqParams;
    }

    /**
     * 签名请求参数（MD5签名）
     */
    @Override
    protected void signRequest(JSONObject reqParams, JSONObject paymentConfig) {
        try {
            // 获取MD5签名密钥
            String md5Key = paymentConfig.optString("md5Key");
            // ObjectUtils.isEmpty treats both a missing key (optString gives "") and an empty
            // value as unset. This PaymentException is thrown inside the try, so the catch below
            // wraps it again and the caller sees "农商银行请求签名失败: " followed by this message.
            if (ObjectUtils.isEmpty(md5Key)) {
                throw new PaymentException(
                        PaymentStatus.PAY_ORDER_ERROR.getCode(),
                        reqParams.toString(),
                        "农商银行MD5密钥未配置"
                );
            }
            
            LOGGER.info("=== 签名前参数详情 ===");
            LOGGER.info("待签名的原始参数: {}", reqParams);
            // The key itself is never written to the log; only a mask is.
            LOGGER.info("使用的MD5密钥: {}", "******");
            
            // 创建用于签名的参数副本（排除_action字段）
            JSONObject signParams = new JSONObject();
            // Signing works on a copy without _action so that the signature covers exactly the
            // fields executePaymentRequest sends; sign_type and client_ip stay in the copy and are
            // signed.
            for (String key : reqParams.keySet()) {
                // 排除用于内部处理的_action字段
                if (!"_action".equals(key)) {
                    signParams.put(key, reqParams.get(key));
                }
            }
            
            // After MD5Utils adds sign to the copy, only that field is copied back into reqParams,
            // the map executePaymentRequest later reads; if no sign field was added, getString
            // throws and the catch reports a signing failure.
            LOGGER.info("用于签名的参数（已排除_action和sign_type）: {}", signParams);
            
            // 使用农商银行的MD5签名算法（签名结果自动添加到signParams的"sign"字段）
            MD5Utils.signRequestParamsWithSignType(signParams, md5Key);
            
            // 将签名结果添加到reqParams中
            reqParams.put("sign", signParams.getString("sign"));
            
            LOGGER.info("=== 签名后参数详情 ===");
            LOGGER.info("签名后的完整参数: {}", reqParams);
        } catch (Exception e) {
            // Every failure here, including the missing-key case above, is reported with
            // PAY_ORDER_ERROR, whichever operation was being signed.
            LOGGER.error("农商银行请求签名失败", e);
            throw new PaymentException(
                    PaymentStatus.PAY_ORDER_ERROR.getCode(),
                    reqParams.toString(),
                    "农商银行请求签名失败: " + e.getMessage()
            );
        }
    }

    /**
     * 发送支付请求到农商银行接口（可能为HTTP/HTTPS；XML或JSON）
     */
    @Override
    protected JSONObject executePaymentRequest(JSONObject reqParams, JSONObject paymentConfig) {
        try {
            // 获取操作类型（默认为PAY）
            String action = reqParams.optString("_action", "PAY");
            String urlKey;
            
            // Example: params from the refund builder carry "REFUND" and pick refundUrl; a map
            // without _action, or with an unlisted value, falls to payUrl.
            switch (action) {
                case "QUERY":
                    urlKey = "queryUrl";
                    break;
                case "REFUND":
                    urlKey = "refundUrl";
                    break;
                case "REFUND_QUERY":
                    urlKey = "refundQueryUrl";
                    break;
                case "PAY":
                default:
                    urlKey = "payUrl";
                    break;
            }
            // 构建请求URL
            String url = buildRequestUrl(paymentConfig, urlKey);
            // 构建HTTP请求头
            JSONObject headers = new JSONObject();
            // The headers are built as a JSON object and handed to RestTools.post as its string
            // form.
            headers.put("Content-Type", "application/json");
            // 构建请求体
            JSONObject sendBody = new JSONObject();
            // The body copies every field except _action, including the sign added by signRequest,
            // so the sent fields match the signed ones plus sign.
            for (String key : reqParams.keySet()) {
                if ("_action".equals(key)) {
                    continue;
                }
                Object value = reqParams.get(key);
                sendBody.put(key, value);
            }

            // The full body, URL and action are logged before the call.
            String requestBody = sendBody.toString();
            
            LOGGER.info("=== 发送请求参数详情 ===");
            LOGGER.info("操作类型: {}", action);
            LOGGER.info("请求URL: {}", url);
            LOGGER.info("发送给网关的参数: {}", sendBody);
            LOGGER.info("发送给网关的JSON字符串: {}", requestBody);
            
            // 发送POST请求
            String response = RestTools.post(url, requestBody, headers.toString());
            // 解析响应结果（优先按JSON解析，失败再尝试XML转JSON）
            JSONObject jsonObject;
            try {
                // The reply is parsed as JSON first; only if that throws is it converted from XML
                // through JsonTools, and a failure there propagates to the outer catch.
                jsonObject = new JSONObject(response);
            } catch (Exception e) {
                LOGGER.warn("响应不是JSON格式，尝试XML转JSON: {}", e.getMessage());
                jsonObject = JsonTools.xmlConvertToJson(response);
            }
            LOGGER.info(">>> [{}] 响应结果：{}", action, jsonObject);
            return jsonObject;
        } catch (Exception e) {
            // Any failure, from URL building, the HTTP call or parsing, becomes PAY_ORDER_ERROR
            // for every action, queries and refunds included.
            LOGGER.error("请求支付业务接口异常", e);
            throw new PaymentException(
                    PaymentStatus.PAY_ORDER_ERROR.getCode(),
                    reqParams.toString(),
                    PaymentStatus.PAY_ORDER_ERROR.getMessage()
            );
        }
    }

    /**
     * 构建请求URL
     *
     * @param paymentConfig 支付配置
     * @param urlKey        配置中的地址键（payUrl、queryUrl、refundUrl、refundQueryUrl）
     * @return 请求URL
     */
    private String buildRequestUrl(JSONObject paymentConfig, String urlKey) {
        // Both keys default to "" when absent, so an action with no address of its own and no
        // transactionurl yields an empty URL.
        String base = paymentConfig.optString("transactionurl", "");
        String specific = paymentConfig.optString(urlKey, "");
        // 如果没有为该动作单独配置，则回退到基础地址
        if (specific == null || specific.isEmpty()) {
            return base;
        }
        // 如果配置的是完整URL，则优先使用
        String lower = specific.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return specific;
        }
        // 拼接相对路径
        if (base != null && !base.isEmpty()) {
            boolean baseEndsWithSlash = base.endsWith("/");
            boolean specStartsWithSlash = specific.startsWith("/");
            if (baseEndsWithSlash && specStartsWithSlash) {
                return base + specific.substring(1);
            }
            if (!baseEndsWithSlash && !specStartsWithSlash) {
                return base + "/" + specific;
            }
            return base + specific;
        }
        // 若未配置基础地址，则直接返回相对路径
        return specific;
    }

    /**
     * 验证响应签名（MD5）
     *
     * @param response      响应参数
     * @param paymentConfig 支付配置
     * @return 验签结果
     */
    @Override
    protected boolean verifyResponseSign(JSONObject response,JSONObject paymentConfig) {
        try {
            // 获取MD5签名密钥
            String md5Key = paymentConfig.optString("md5Key", "");
            // The key defaults to "", so a missing md5Key triggers the fallback to publicKey; if
            // that is also empty, verification returns false instead of throwing.
            if (md5Key.isEmpty()) {
                // 如果md5Key为空，尝试使用publicKey作为MD5密钥
                md5Key = paymentConfig.optString("publicKey", "");
                LOGGER.warn("未配置md5Key，使用publicKey作为MD5密钥: {}", "******");
            }
            
            if (md5Key.isEmpty()) {
                LOGGER.error("验签失败：未配置MD5密钥");
                return false;
            }
            
            LOGGER.info("验签前的响应数据: {}", response.toString());
            LOGGER.info("使用的MD5密钥: {}", "******");
            
            // MD5验签
            boolean verifyResult = MD5Utils.verifySign(response, md5Key);
            LOGGER.info("MD5验签结果: {}", verifyResult);
            
            // The result comes straight from MD5Utils.verifySign on the whole response object with
            // the chosen key.
            return verifyResult;
        } catch (Exception e) {
            // Exceptions during verification are reported as VERIFY_SIGN_FAIL with "{}" as the
            // request text, unlike the other wrappers, which pass the request or parameters.
            LOGGER.error("验签失败！", e);
            throw new PaymentException(
                    PaymentStatus.VERIFY_SIGN_FAIL.getCode(),
                    "{}",
                    PaymentStatus.VERIFY_SIGN_FAIL.getMessage()
            );
        }
    }
}
