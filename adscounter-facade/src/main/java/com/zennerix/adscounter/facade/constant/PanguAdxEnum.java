/*
 * Maps ad exchange id strings to constants, each carrying a display name and the PanguDotWinEnum
 * kind of event that exchange reports; of resolves an id by scanning values() and falls back to
 * OTHER, so it never returns null.
 */
package com.zennerix.adscounter.facade.constant;

import java.util.Objects;

@Deprecated
public enum PanguAdxEnum {
    /**
     * 未知
     */
    OTHER("-1", "未知", PanguDotWinEnum.NONE),
    /**
     * 百度
     */
    BAIDU("1", "百度", PanguDotWinEnum.MULTIPLE_MODELS),

    /**
     * 变现猫
     */
    BXM("2", "变现猫", PanguDotWinEnum.VIEW),
    /**
     * 快手
     */
    KUAI_SHOU("3", "快手", PanguDotWinEnum.VIEW),
    /**
     * 多盟
     */
    DOMOB("4", "多盟", PanguDotWinEnum.VIEW),
    /**
     * 讯飞
     */
    IFLYTEK("5", "讯飞", PanguDotWinEnum.VIEW),
    /**
     * 趣头条
     */
    QTT("6", "趣头条", PanguDotWinEnum.VIEW),

    /**
     * oppo
     */
    OPPO("7", "oppo", PanguDotWinEnum.VIEW);

    /**
     * String code matched by of; OTHER uses "-1".
     */
    private final String id;
    private final String desc;
    /**
     * Which events this exchange reports: view only, or both kinds for BAIDU.
     */
    private final PanguDotWinEnum dotWinEnum;

    public String getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public PanguDotWinEnum getDotWinEnum() {
        return dotWinEnum;
    }

    PanguAdxEnum(String id, String desc, PanguDotWinEnum dotWinEnum) {
        this.id = id;
        this.desc = desc;
        this.dotWinEnum = dotWinEnum;
    }

    /**
     * Compares with Objects.equals, so a null id matches no constant and yields OTHER; for example
     * "3" gives KUAI_SHOU and "8" gives OTHER.
     */
    public static PanguAdxEnum of(String id) {
        for (PanguAdxEnum value : values()) {
            if (Objects.equals(id, value.getId())) {
                return value;
            }
        }
        return OTHER;
    }
}
