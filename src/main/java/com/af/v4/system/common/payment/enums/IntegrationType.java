/*
 * Lists the two integration types, each paired with the Chinese text used for integrationType in
 * the configuration, and maps that text back to a constant.
 */
package com.af.v4.system.common.payment.enums;

/**
 * <p>
 * Description:对接方式，描述即琉璃中心配置 integrationType 中的文字
 * </p>
 */
public enum IntegrationType {
    /**
     * 扫码设备
     */
    SCAN_DEVICE("扫码设备"),
    /**
     * 聚合支付
     */
    AGGREGATE("聚合支付");

    private final String description;

    IntegrationType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * 按描述精确匹配，未知或为空时返回 null
     */
    public static IntegrationType findByDescription(String description) {
        // A null argument returns null without error, since equals(null) is false. Surrounding
        // spaces prevent a match.
        for (IntegrationType type : IntegrationType.values()) {
            if (type.getDescription().equals(description)) {
                return type;
            }
        }
        return null;
    }
}
