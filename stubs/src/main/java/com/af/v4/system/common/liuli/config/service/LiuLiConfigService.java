package com.af.v4.system.common.liuli.config.service;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.springframework.stereotype.Service;

/**
 * 替身（stubs/）：代替琉璃配置中心的客户端。每次调用都从目录重新读取 &lt;name&gt;.json，
 * 目录由系统属性 liuli.config.dir 指定，默认 stubs/config。
 */
@Service
public class LiuLiConfigService {
    /**
     * 配置目录的系统属性名
     */
    public static final String CONFIG_DIR_PROPERTY = "liuli.config.dir";

    /**
     * 取配置
     *
     * @param name   配置名
     * @param flag   调用方传入的标记，本替身不使用
     * @return 配置内容，不存在时为 null
     */
    public JSONObject get(String name, boolean flag) {
        Path file = Path.of(System.getProperty(CONFIG_DIR_PROPERTY, "stubs/config"), name + ".json");
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            return new JSONObject(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
