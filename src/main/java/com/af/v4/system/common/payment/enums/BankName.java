/*
 * Lists the supported banks, each constant paired with the Chinese display name that findByName
 * matches against, so an incoming name string can be resolved back to a constant.
 */
package com.af.v4.system.common.payment.enums;

public enum BankName {
    /**
     * 中国银行
     */
    BOC("中国银行"),
    /**
     * 建设银行
     */
    CCB("中国建设银行"),
    /**
     * 建设银行新疆分行
     */
    XJ_CCB("中国建设银行新疆分行"),
    /**
     * 农业银行
     */
    ABC("中国农业银行"),
    /**
     * 工商银行
     */
    ICBC("中国工商银行"),
    /**
     * 交通银行
     */
    BCM("中国交通银行"),
    /**
     * 邮政银行
     */
    PSBC("中国邮储银行"),
    /**
     * 光大银行
     */
    CEB("中国光大银行"),
    /**
     * 光大银行陕西分行
     */
    SXCEB("中国光大银行-陕西分行"),
    /**
     * 招商银行
     */
    CMB("招商银行"),
    /**
     * 河北银行
     */
    HBBK("河北银行"),
    /**
     * 湖南农商银行
     */
    HN_RCB("湖南农商银行"),
    /**
     * 星富通
     */
    XFT("星富通"),
    /**
     * 陕西信合
     */
    SXXH("陕西信合"),
    /**
     * 安徽农商银行
     */
    AN_RCB("安徽农商银行");

    private final String bankName;

    BankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankName() {
        return bankName;
    }

    /**
     * Scans the constants in declaration order and returns the first whose display name equals the
     * argument exactly; "中国建设银行" gives CCB, but "建设银行" or a padded string gives null, as does a
     * null argument, since equals is called on the stored name.
     */
    public static BankName findByName(String bankName) {
        for (BankName bank : BankName.values()) {
            if (bank.getBankName().equals(bankName)) {
                return bank;
            }
        }
        return null;
    }
}
