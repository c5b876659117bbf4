package stubs.gateway;

import com.af.v4.system.common.payment.handler.impl.ceb.SXCEBAggregatePaymentHandlerImpl;
import com.af.v4.system.common.payment.utils.MD5Utils;
import com.af.v4.system.common.payment.utils.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 替身（stubs/）：银行网关替身，代替此处无法访问的光大银行-陕西分行与星富通网关。
 * <p>在 127.0.0.1 上以 JDK 的 HttpServer 应答两个处理器发送的报文：验证请求签名，订单与退款记在内存中，
 * 应答按各银行的方式签名。端口与密钥取自 stubs/gateway.json。银行流水号为 "T" + 商户订单号，便于示例输入引用。</p>
 */
public final class BankGateway implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(BankGateway.class);
    private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String OK = "000000";

    private final HttpServer server;
    private final PrivateKey bankPrivateKey;
    private final PublicKey merchantPublicKey;
    private final String md5Key;
    private final Ledger cebLedger = new Ledger();
    private final Ledger xftLedger = new Ledger();

    private BankGateway(JSONObject settings) throws Exception {
        bankPrivateKey = SXCEBAggregatePaymentHandlerImpl.getPrivateKey(settings.getString("bankPrivateKey"));
        merchantPublicKey = SXCEBAggregatePaymentHandlerImpl.getPublicKey(settings.getString("merchantPublicKey"));
        md5Key = settings.getString("md5Key");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", settings.getInt("port")), 0);
        server.createContext("/ceb/", exchange -> answer(exchange, this::ceb));
        server.createContext("/xft/", exchange -> answer(exchange, this::xft));
    }

    /**
     * 按 stubs/gateway.json 启动网关
     */
    public static BankGateway start() throws Exception {
        BankGateway gateway = new BankGateway(new JSONObject(Files.readString(Path.of("stubs/gateway.json"))));
        gateway.server.start();
        LOGGER.info("银行网关替身已启动: {}", gateway.server.getAddress());
        return gateway;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, BiFunction<String, JSONObject, JSONObject> route) throws IOException {
        JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] body = route.apply(exchange.getRequestURI().getPath(), request).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // ---------------- 光大银行-陕西分行：请求头 + MD5(请求体)，SHA256withRSA ----------------

    private JSONObject ceb(String path, JSONObject request) {
        JSONObject reqHeader = request.getJSONObject("reqHeader");
        JSONObject reqBody = request.getJSONObject("reqBody");
        JSONObject reqOrderInfo = reqBody.optJSONObject("reqOrderInfo", new JSONObject());
        JSONObject rspHeader = new JSONObject(reqHeader.toMap()).put("rspCode", OK).put("rspMsg", "成功");
        JSONObject rspBody = new JSONObject();
        if (!cebSignValid(reqHeader, reqBody, request.optString("reqSign"))) {
            rspHeader.put("rspCode", "100001").put("rspMsg", "验签失败");
        } else {
            switch (path.substring(path.indexOf("/trade/"))) {
                case "/trade/scanPay" -> {
                    // Every scanPay is booked as paid at once, for any amount. A repeated orgTrace
                    // replaces the earlier order. A live bank can decline an order or leave it
                    // waiting on the payer, and those outcomes cannot be produced through this
                    // stub.
                    Order order = cebLedger.pay(reqOrderInfo.getString("orgTrace"), reqOrderInfo.getInt("transAmount"));
                    cebState(rspBody, OK, "交易成功", "0").put("respOrderInfo", cebOrderInfo(order));
                }
                case "/trade/tradeQuery" -> {
                    Order order = cebLedger.order(reqOrderInfo.optString("oriOrgTrace"));
                    if (order == null) {
                        cebState(rspBody, "C0001", "找不到交易流水", null);
                    } else {
                        cebState(rspBody, OK, "交易成功", order.closed ? "C" : order.refunded == order.amount ? "R" : "0")
                                .put("respOrderInfo", cebOrderInfo(order));
                    }
                }
                case "/trade/close" -> {
                    if (!cebLedger.cancel(reqOrderInfo.optString("oriOrgTrace"))) {
                        cebState(rspBody, "C0002", "订单不存在或不可撤销", null);
                    } else {
                        cebState(rspBody, OK, "撤销成功", "0");
                    }
                }
                case "/trade/refund/apply" -> {
                    Refund refund = cebLedger.refund(reqOrderInfo.optString("oriOrgTrace"), reqOrderInfo.getString("orgTrace"), reqOrderInfo.getInt("refundAmount"));
                    if (refund == null) {
                        cebState(rspBody, "R0001", "订单不存在或退款金额超过可退金额", null);
                    } else {
                        cebState(rspBody, OK, "退款成功", "0").put("respOrderInfo", cebRefundInfo(refund).put("pcTrace", refund.refundId));
                    }
                }
                case "/trade/refund/query" -> {
                    Refund refund = cebLedger.findRefund(reqOrderInfo.optString("oriOrgTrace"));
                    if (refund == null) {
                        cebState(rspBody, "C0001", "找不到退款流水", null);
                    } else {
                        cebState(rspBody, OK, "交易成功", "0")
                                .put("respOrderInfo", cebRefundInfo(refund).put("outTrace", refund.refundId).put("oriOrgTrace", refund.order.transactionId))
                                .put("settleRespParamInfo", new JSONObject().put("settleDate", refund.time.substring(0, 8)));
                    }
                }
                default -> rspHeader.put("rspCode", "100404").put("rspMsg", "未知交易: " + path);
            }
        }
        String content = SignUtils.buildSignString(rspHeader.toMap(), true) + SignUtils.md5Upper(SignUtils.buildSignString(rspBody.toMap(), true));
        try {
            String rspSign = SXCEBAggregatePaymentHandlerImpl.sign(content.getBytes(StandardCharsets.UTF_8), bankPrivateKey, "SHA256withRSA");
            return new JSONObject().put("rspHeader", rspHeader).put("rspBody", rspBody).put("rspSign", rspSign);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean cebSignValid(JSONObject reqHeader, JSONObject reqBody, String reqSign) {
        String content = SignUtils.buildSignString(reqHeader.toMap(), true) + SignUtils.md5Upper(SignUtils.buildSignString(reqBody.toMap(), true));
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(merchantPublicKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(reqSign));
        } catch (Exception e) {
            return false;
        }
    }

    private static JSONObject cebState(JSONObject rspBody, String respCode, String respDesc, String transState) {
        return rspBody.put("respStateInfo", new JSONObject().put("respCode", respCode).put("respDesc", respDesc).putOpt("transState", transState));
    }

    private static JSONObject cebOrderInfo(Order order) {
        return new JSONObject().put("orgTrace", order.orderNo).put("outTrace", order.transactionId).put("transAmount", order.amount)
                .put("time_end", order.time);
    }

    private static JSONObject cebRefundInfo(Refund refund) {
        return new JSONObject().put("orgTrace", refund.order.orderNo).put("outTrace", refund.order.transactionId)
                .put("oriOutTrace", refund.refundOrderNo).put("refundAmount", refund.amount);
    }

    // ---------------- 星富通：除 sign 外的参数排序拼接 + &key=，MD5 ----------------

    private JSONObject xft(String path, JSONObject request) {
        JSONObject response = new JSONObject().put("code", "");
        if (!MD5Utils.verifySign(request, md5Key)) {
            response.put("code", "SIGN_ERROR").put("message", "签名错误");
        } else {
            switch (path.substring(path.indexOf("/xft/") + 4)) {
                case "/pay" -> {
                    // Each pay call succeeds at once, for any amount, and a repeated out_trade_no
                    // overwrites the earlier order. A live gateway can decline a payment or leave
                    // it unpaid, which this stub never does.
                    Order order = xftLedger.pay(request.getString("out_trade_no"), request.getInt("amount"));
                    JSONObject credential = new JSONObject().put("appId", request.optString("app_id")).put("package", "prepay_id=" + order.transactionId);
                    response.put("data", xftOrder(order).put("third_trade_no", "WX" + order.transactionId).put("credential", credential.toString()));
                }
                case "/query" -> {
                    Order order = xftLedger.order(request.optString("out_trade_no"));
                    if (order == null) {
                        response.put("code", "ORDER_NOT_EXIST").put("message", "订单不存在");
                    } else {
                        response.put("data", xftOrder(order));
                    }
                }
                case "/refund" -> {
                    Refund refund = xftLedger.refund(request.optString("out_trade_no"), request.optString("out_refund_no"), request.optInt("refund_amount"));
                    if (refund == null) {
                        response.put("code", "REFUND_FAIL").put("message", "订单不存在或退款金额超过可退金额");
                    } else {
                        response.put("data", new JSONObject().put("id", refund.refundId).put("out_refund_no", refund.refundOrderNo)
                                .put("out_trade_no", refund.order.orderNo).put("refund_amount", refund.amount).put("state", "00"));
                    }
                }
                case "/refund/query" -> {
                    Refund refund = xftLedger.findRefund(request.optString("out_trade_no"));
                    if (refund == null) {
                        response.put("code", "REFUND_NOT_EXIST").put("message", "退款不存在");
                    } else {
                        response.put("data", new JSONObject().put("id", refund.refundId).put("out_trade_no", refund.order.orderNo)
                                .put("amount", refund.amount).put("state", "00").put("update_time", refund.time));
                    }
                }
                default -> response.put("code", "NOT_FOUND").put("message", "未知接口: " + path);
            }
        }
        MD5Utils.signRequestParamsWithSignType(response, md5Key);
        return response;
    }

    private static JSONObject xftOrder(Order order) {
        String state = order.closed ? "98" : order.refunded == 0 ? "00" : order.refunded < order.amount ? "03" : "04";
        return new JSONObject().put("id", order.transactionId).put("out_trade_no", order.orderNo).put("amount", order.amount)
                .put("state", state).put("update_time", order.time);
    }

    // ---------------- 内存账本 ----------------

    /**
     * 一家银行的订单与退款
     */
    private static final class Ledger {
        private final Map<String, Order> orders = new ConcurrentHashMap<>();
        private final Map<String, Refund> refunds = new ConcurrentHashMap<>();
        private final AtomicInteger refundSequence = new AtomicInteger();

        Order pay(String orderNo, int amount) {
            Order order = new Order(orderNo, "T" + orderNo, amount, LocalDateTime.now().format(COMPACT));
            orders.put(orderNo, order);
            return order;
        }

        /**
         * 按商户订单号（原交易的 orgTrace / out_trade_no）找订单
         */
        Order order(String orderNo) {
            return orders.get(orderNo);
        }

        /**
         * 只有未关闭、未退款的订单可撤销
         */
        synchronized boolean cancel(String trace) {
            Order order = order(trace);
            if (order == null || order.closed || order.refunded > 0) {
                return false;
            }
            order.closed = true;
            return true;
        }

        /**
         * 退款不超过剩余可退金额，且订单未关闭；否则返回 null
         */
        synchronized Refund refund(String orderTrace, String refundOrderNo, int amount) {
            Order order = order(orderTrace);
            if (order == null || order.closed || amount <= 0 || order.refunded + amount > order.amount) {
                return null;
            }
            order.refunded += amount;
            Refund refund = new Refund(order, "RF" + String.format("%08d", refundSequence.incrementAndGet()), refundOrderNo, amount,
                    LocalDateTime.now().format(COMPACT));
            refunds.put(refund.refundId, refund);
            return refund;
        }

        /**
         * 按银行退款流水号或商户退款单号找退款
         */
        Refund findRefund(String trace) {
            Refund refund = refunds.get(trace);
            return refund != null ? refund : refunds.values().stream().filter(r -> r.refundOrderNo.equals(trace)).findFirst().orElse(null);
        }
    }

    private static final class Order {
        private final String orderNo;
        private final String transactionId;
        private final int amount;
        private final String time;
        private int refunded;
        private boolean closed;

        Order(String orderNo, String transactionId, int amount, String time) {
            this.orderNo = orderNo;
            this.transactionId = transactionId;
            this.amount = amount;
            this.time = time;
        }
    }

    private record Refund(Order order, String refundId, String refundOrderNo, int amount, String time) {
    }
}
