/*
 * Lists the media sources, each with a type string whose casing varies between constants.
 * getByType scans the constants in declaration order and returns the first whose type matches the
 * argument, ignoring case.
 */
package com.zennerix.adscounter.model;

/**
 * 媒体类型
 *
 */
public enum RtbMedia {
    DOMOB("domob"),
    /**
     * 快手
     */
    KUAISHOU("kuaishou"),
    /**
     * 广点通
     */
    GUANGDIANTONG("guangdiantong"),
    /**
     * vivo渠道
     */
    VIVO("vivo"),
    /**
     * 爱奇艺
     */
    IQIYI("iqiyi"),
    /**
     * 小米
     */
    XIAOMI("xiaomi"),
    /**
     * 巨量引擎 头条
     */
    OCEANENGINE("oceanengine"),
    /**
     * 趣头条
     */
    QUTOUTIAO("qutoutiao"),
    /**
     * 华为
     */
    HUAWEI("huawei"),
    MINTEGRAL("Mintegral"),
    BIGO("Bigo"),
    /**
     * wifi万能钥匙
     */
    WIFI("wifi"),
    XIAOBU("XiaoBu"),
    SMALLSTEP("SmallStep"),
    /**
     * 百度
     */
    BAIDU("baidu"),
    HIV("HIV"),
    XINGTUI("XingTui"),
    MKIT("MKIT"),
    /**
     * AdWinWin
     */
    adwinwin("adwinwin"),
    ANYUE("AnYue"),
    QIMAOXIAOSHUO("qimaoxiaoshuo"),
    CLOUDMUSIC("cloudmusic"),
    PANGU("pangu"),
    /**
     * Oppo
     */
    OPPO("oppo"),
    /**
     * Oppo join app
     */
    OPPO_APP("oppoapp"),
    /**
     * 微博 join app
     */
    WEIBO_APP("weiboapp"),
    ;


    /**
     * Assigned once, by the constructor, from each constant's literal.
     */
    private String type;

    public static RtbMedia getByType(String type) {
        for (RtbMedia rtbMedia : values()) {
            // Ignoring case lets "mintegral" or "MINTEGRAL" resolve to MINTEGRAL despite its
            // stored "Mintegral". A null argument makes equalsIgnoreCase return false rather than
            // throw.
            if (rtbMedia.getType().equalsIgnoreCase(type)) {
                return rtbMedia;
            }
        }
        // Returned when no constant matches, including for null input.
        return null;
    }

    RtbMedia(final String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
