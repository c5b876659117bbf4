package com.af.v4.system.common.plugins.json;

import org.json.JSONObject;
import org.json.XML;

/**
 * 替身（stubs/）：代替平台共享库的 JSON 工具，XML 转换交由 org.json 完成。
 */
public final class JsonTools {

    private JsonTools() {
    }

    /**
     * XML 文本转为 JSONObject
     */
    public static JSONObject xmlConvertToJson(String xml) {
        return XML.toJSONObject(xml);
    }
}
