package com.af.v4.system.common.plugins.http;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.json.JSONObject;

/**
 * 替身（stubs/）：代替平台共享库的 HTTP 工具，只含支付模块调用的方法，经 JDK 的 HttpClient 发送。
 */
public final class RestTools {
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private RestTools() {
    }

    /**
     * 以 JSON 提交，返回响应体
     */
    public static String post(String url, JSONObject body) {
        return post(url, body.toString(), new JSONObject().put("Content-Type", "application/json").toString());
    }

    /**
     * 提交文本，请求头为 JSON 对象文本，返回响应体
     */
    public static String post(String url, String body, String headersJson) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString(body));
        JSONObject headers = new JSONObject(headersJson);
        for (String name : headers.keySet()) {
            request.header(name, headers.getString(name));
        }
        try {
            return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
        } catch (IOException e) {
            throw new IllegalStateException("请求失败: " + url, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("请求被中断: " + url, e);
        }
    }
}
