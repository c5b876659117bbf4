/*
 * Drives PaymentService from standard input. main starts a Spring context scanned from the
 * com.af.v4.system.common package together with a BankGateway, then reads UTF-8 lines until end of
 * input. Each remaining line is split into an operation word and the rest as its argument, and run
 * turns that pair into one printed result string. Exceptions thrown by a call do not stop the
 * loop; run converts them into text starting with "error".
 */
import com.af.v4.system.common.payment.exceptions.PaymentException;
import com.af.v4.system.common.payment.service.PaymentService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import stubs.gateway.BankGateway;

/**
 * <p>Description:示例：启动 Spring 上下文与银行网关替身，逐行读取标准输入 "&lt;操作&gt; &lt;参数&gt;"，每行输出一行结果</p>
 */
public class PaymentExample {

    public static void main(String[] args) throws Exception {
        // Try-with-resources closes in reverse order on exit, so the gateway is closed first and
        // then the context.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.af.v4.system.common");
             BankGateway gateway = BankGateway.start()) {
            PaymentService paymentService = context.getBean(PaymentService.class);
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            // The loop ends only when readLine returns null at end of input.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // 空行与 # 开头的注释行跳过
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                // The skip check above runs before strip, so an indented "#" line is not skipped;
                // it reaches run with operation "#" and prints an unknown-operation error. Limit 2
                // keeps spaces inside the argument: "paymentOrder {"a": 1}" splits into
                // "paymentOrder" and "{"a": 1}".
                String[] parts = line.strip().split("\\s+", 2);
                // A line without an argument passes "", which JSONObject and parseInt both reject,
                // so it prints an error line instead of making a call.
                System.out.println(run(paymentService, parts[0], parts.length > 1 ? parts[1] : ""));
            }
        }
    }

    private static String run(PaymentService paymentService, String operation, String argument) {
        try {
            // Each JSON operation parses the argument as an object and prints the response's
            // toString. generateOrderNumber instead parses a trimmed int, so " 12" works and "abc"
            // gives an error line.
            return switch (operation) {
                case "paymentOrder" -> paymentService.paymentOrder(new JSONObject(argument)).toString();
                case "queryPaymentStatus" -> paymentService.queryPaymentStatus(new JSONObject(argument)).toString();
                case "cancelPayment" -> paymentService.cancelPayment(new JSONObject(argument)).toString();
                case "refundPayment" -> paymentService.refundPayment(new JSONObject(argument)).toString();
                case "queryRefundStatus" -> paymentService.queryRefundStatus(new JSONObject(argument)).toString();
                case "downloadReconciliationFile" -> paymentService.downloadReconciliationFile(new JSONObject(argument)).toString();
                case "generateOrderNumber" -> paymentService.generateOrderNumber(Integer.parseInt(argument.strip()));
                default -> throw new IllegalArgumentException("未知操作: " + operation);
            };
        } catch (PaymentException e) {
            // This clause must come before the Exception clause because PaymentException is a
            // RuntimeException subclass. It adds the status code between "error" and the message.
            return "error " + e.getCode() + " " + e.getMessage();
        } catch (Exception e) {
            // Everything else lands here with only its message, including JSON syntax errors,
            // number format errors and the unknown-operation case.
            return "error " + e.getMessage();
        }
    }
}
