/*
 * Pairs each outcome of the payment operations with a string code and a Chinese message. Codes
 * fall into ranges by operation: 0000 and 99xx are general transaction and system results, 888x
 * are order payment states, 1xxx belong to paying, 2xxx to order queries, 3xxx to cancellation,
 * 4xxx to refunds, 5xxx to refund queries, and 6xxx plus the RE codes to reconciliation file
 * downloads. In the 2xxx to 5xxx ranges, x001 is a timeout, x002 and x003 are request and response
 * building errors, and x999 is a failure, while 3888, 4888 and 5888 mark success. Each code
 * appears only once in the list, but the enum has no lookup from code, so callers must scan
 * values() to map a code back.
 */
package com.af.v4.system.common.payment.enums;

/**
 * <p>
 * Description:支付系统通用响应状态码
 * </p>
 */
public enum PaymentStatus {
    /**
     * 0000,交易成功
     */
    PAY_SUCCESS("0000", "交易成功"),
    /**
     * 9999,交易失败
     */
    PAY_FAIL("9999", "交易失败"),
    /**
     * 9998,通信失败
     */
    COMMUNICATION_FAIL("9998", "通信失败"),
    /**
     * 9997,验签失败
     */
    VERIFY_SIGN_FAIL("9997", "验签失败"),
    /**
     * 9996,交易超时
     */
    CONNECT_TIME_OUT("9996", "交易超时"),
    /**
     * 9995,签名失败
     */
    SIGN_FAIL("9995", "签名失败"),
    /**
     * 9994,无效的对接方式或银行名称
     */
    INVALID_CONNECTION_METHOD_OR_BANK_NAME("9994", "无效的对接方式或银行名称"),

    /**
     * 9993,无效的分公司名称
     */
    INVALID_ORGNAME("9993", "无效的分公司名称"),

    /**
     * 9992,构建参数失败
     */
    BUILD_PARAMETER_FAILED("9992", "构建参数失败 "),
    /**
     * 8889,转入退款
     */
    REFUND_FOR_PAYMENT("8889", "转入退款"),
    /**
     * 8888,支付成功
     */
    SUCCESS_FOR_PAYMENT("8888", "支付成功"),
    /**
     * 8887,订单无效
     */
    CANCEL_FOR_PAYMENT("8887", "订单无效"),
    /**
     * 8886,支付中
     */
    PAYMENT_IN_PROGRESS("8886", "支付中"),
    /**
     * 8885,未支付订单
     */
    NOT_FOR_PAYMENT("8885", "未支付"),
    /**
     * 8884,支付失败
     */
    FAIL_FOR_PAYMENT("8884", "支付失败"),
    /**
     * 8883,订单已关闭
     */
    ORDER_BEEN_CLOSED("8883", "订单已关闭"),
    /**
     * 8882,订单已取消
     */
    ORDER_IN_CANCEL("8882", "订单已取消"),
    /**
     * 1001,支付订单处理超时
     */
    PAY_ORDER_TIMEOUT("1001", "支付订单处理超时，请稍候重试"),
    /**
     * 1002,支付处理失败
     */
    PAY_ORDER_FAILURE("1002", "支付处理失败，请稍后重试"),
    /**
     * 1003,构建支付订单请求参数异常
     */
    PAY_ORDER_BUILD_REQUEST_PARAM_ERROR("1003", "构建支付订单请求参数异常"),
    /**
     * 1004,构建支付订单返回参数异常
     */
    PAY_ORDER_BUILD_RESPONSE_PARAM_ERROR("1004", "构建支付订单返回参数异常"),
    /**
     * 1500,支付订单请求异常
     */
    PAY_ORDER_ERROR("1500", "支付订单请求异常！"),
    /**
     * 2001,查询订单支付状态处理超时，请稍候重试
     */
    QUERY_ORDER_TIMEOUT("2001", "查询订单支付状态处理超时，请稍候重试"),
    /**
     * 2002,构建查询订单支付状态请求参数异常
     */
    QUERY_ORDER_BUILD_REQUEST_PARAM_ERROR("2002", "构建查询订单支付状态请求参数异常"),
    /**
     * 2003,构建查询订单支付状态返回参数异常
     */
    QUERY_ORDER_BUILD_RESPONSE_PARAM_ERROR("2003", "构建查询订单支付状态返回参数异常"),
    /**
     * 2999,查询订单支付状态失败，请稍候重试
     */
    QUERY_ORDER_FAIL("2999", "查询订单支付状态失败，请稍候重试"),
    /**
     * 3001,撤销订单处理超时，请稍候重试
     */
    CANCEL_ORDER_TIMEOUT("3001", "撤销订单处理超时，请稍候重试"),
    /**
     * 3002, 构建撤销订单请求参数异常
     */
    CANCEL_ORDER_BUILD_REQUEST_PARAM_ERROR("3002", "构建撤销订单请求参数异常"),
    /**
     * 3003,构建撤销订单返回参数异常
     */
    CANCEL_ORDER_BUILD_RESPONSE_PARAM_ERROR("3003", "构建撤销订单返回参数异常"),
    /**
     * 3888,撤销成功
     */
    CANCEL_ORDER_SUCCESS("3888", "撤销成功"),
    /**
     * 3999,撤销失败
     */
    CANCEL_ORDER_FAIL("3999", "撤销失败"),
    /**
     * 4001,退款处理超时，请稍候重试
     */
    REFUND_TIMEOUT("4001", "退款处理超时，请稍候重试"),
    /**
     * 4002,构建退款请求参数异常
     */
    REFUND_BUILD_REQUEST_PARAM_ERROR("4002", "构建退款请求参数异常"),
    /**
     * 4003,构建退款返回参数异常
     */
    REFUND_BUILD_RESPONSE_PARAM_ERROR("4003", "构建退款返回参数异常"),
    /**
     * 4889,已申请退款
     */
    REFUND_REQUEST_SUCCESS("4889", "退款申请成功"),
    /**
     * 4888,退款成功
     */
    REFUND_SUCCESS("4888", "退款成功"),
    /**
     * 4999,退款失败
     */
    REFUND_FAIL("4999", "退款失败"),
    /**
     * 4998 退款申请失败
     */
    REFUND_REQUEST_FAIL("4998", "退款申请失败"),
    /**
     * 4887 退款处理中
     */
    REFUND_PROCESSING("4887", "退款中"),

    /**
     * 4865,退款不存在
     */
    REFUND_NOT_EXIST("4865", "退款不存在"),
    /**
     * 4997,当前渠道不支持取消订单操作
     */
    REFUND_NOT_SUPPORTED("4997", "当前渠道不支持取消订单操作"),
    /**
     * 4866,转入代发-无法通过接口退款，只能人工处理
     */
    REFUND_CHANGE("4866", "转入代发-无法通过接口退款，只能人工处理"),

    /**
     * 5001,退款状态查询处理超时，请稍候重试
     */
    QUERY_REFUND_TIMEOUT("5001", "退款状态查询处理超时，请稍候重试"),
    /**
     * 5002,构建退款状态查询请求参数异常
     */
    QUERY_REFUND_BUILD_REQUEST_PARAM_ERROR("5002", "构建退款状态查询请求参数异常"),
    /**
     * 5003,构建退款状态查询返回参数异常
     */
    QUERY_REFUND_BUILD_RESPONSE_PARAM_ERROR("5003", "构建退款状态查询返回参数异常"),
    /**
     * 5888,退款状态查询成功
     */
    QUERY_REFUND_SUCCESS("5888", "退款状态查询成功"),
    /**
     * 5999,退款状态查询失败
     */
    QUERY_REFUND_FAIL("5999", "退款状态查询失败"),

    /**
     * 6000,对账文件数据下载成功
     */
    RECONCILE_FILE_SUCCESS("6000", "对账文件下载成功"),
    /**
     * 6001,对账文件数据下载失败
     */
    RECONCILE_FILE_FAIL("6001", "对账文件下载失败"),
    /**
     * RE000001,对账文件不存在
     */
    RECONCILE_FILE_NOT_EXISTS("RE000001", "对账文件不存在"),
    /**
     * RE000002,对账文件压缩加密失败
     */
    RECONCILE_FILE_COMPRESS_FAILED("RE000002", "对账文件压缩加密失败"),
    /**
     * 6002,构建对账文件数据下载请求失败
     */
    BUILD_RECONCILE_FILE_DOWNLOAD_REQUEST_FAIL("6002", "构建对账文件下载请求失败"),
    /**
     * 6003,对账文件下载地址错误
     */
    RECONCILE_FILE_DOWNLOAD_URL_ERROR("6003", "对账文件下载地址错误"),
    /**
     * 6004,对账文件订单错误
     */
    RECONCILE_ORDER_ERROR("6004", "对账文件订单错误"),

    /**
     * Ends the constant list on its own line after a trailing comma, so new statuses can be
     * appended above it without touching the previous entry.
     */
    ;

    /**
     * Kept as a String because codes such as "0000" would lose their leading zeros as numbers and
     * "RE000001" is not numeric at all.
     */
    private final String code;
    private final String message;

    PaymentStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the Chinese text exactly as declared, including any stray whitespace, so callers
     * comparing messages must match it character for character.
     */
    public String getMessage() {
        return message;
    }
}
