/*
 * Lists the advertisers the counter knows. Each one pairs a lowercase-style type string with a
 * second string, transferType, such as "event_type" or "transformType", and the two are exposed
 * through getters. getByType turns an incoming type string back into a constant.
 */
package com.zennerix.adscounter.model;

/**
 * 广告主类型枚举
 *
 */
public enum RtbAdvertiser {
    /**
     * 淘宝 type->taobao
     */
    TAOBAO("taobao", "transformType"),
    /**
     * 滴滴 type->didi
     */
    DIDI("didi", "event_type"),
    /**
     * 美团外卖 美团 type->meituan
     */
    MeiTuan("meituan", "event_type"),
    MeiTuanYouXuan("meituanyouxuan", "event_type"),
    MeiTuanOcps("meituanOcps", "event_type"),
    /**
     * 同城
     */
    TongCheng("tongcheng", "type"),
    /**
     * 高德
     */
    GaoDe("gaode", "event_type"),
    BianXianMaoM("bxmm", "type"),
    /**
     * 饿了么
     */
    Eleme("eleme", "event_type"),
    /**
     * 京东
     */
    Jd("jd", "actionType"),
    /**
     * 海外
     */
    Overseas("overseas", "conversion_type"),
    /**
     * 手机百度
     */
    ShouJiBaiDu("shoujibaidu", "event_type"),
    /**
     * 淘宝vegas
     */
    TaobaoVegas("taobaovegas", "event_type"),
    Sbgfjc("sbgfjc", "transformType"),
    Elemedjjc("elemedjjc", "event_type"),
    /**
     * TalkX
     */
    TalkX("talkx", "conversion_type"),
    /**
     * 支付宝
     */
    Alipay("alipay", "trackType"),
    /**
     * 汽车之家
     */
    Qczj("qczj", "trackType"),
    QiHang("qihang", "transformType"),
    iMusic("imusic", "conversion_type"),
    PyMeiTuan("pymeituan", "event_type"),
    ;

    /**
     * Set only by the constructor from the literal in each constant's declaration, so it is never
     * null.
     */
    private String type;

    private String transferType;

    public static RtbAdvertiser getByType(String type) {
        for (RtbAdvertiser rtbAdvertiser : values()) {
            // The comparison is case-sensitive and is called on the constant's own non-null type,
            // so a null argument simply fails to match; "meituanOcps" matches MeiTuanOcps but
            // "meituanocps" does not.
            if (rtbAdvertiser.getType().equals(type)) {
                return rtbAdvertiser;
            }
        }
        // Reached for an unknown or null type, so callers must handle a null result.
        return null;
    }

    RtbAdvertiser(final String type, final String transferType) {
        this.type = type;
        this.transferType = transferType;
    }

    public String getType() {
        return type;
    }

    public String getTransferType() {
        return transferType;
    }
}
