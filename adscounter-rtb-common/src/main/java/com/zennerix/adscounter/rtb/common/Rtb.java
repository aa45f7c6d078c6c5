package com.zennerix.adscounter.rtb.common;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * RTB 媒体：type 为日志 rtb_id 与 PositionRtb sourceType 中的编号
 */
@Getter
@RequiredArgsConstructor
public enum Rtb {
    /**
     * These numbers are stored in logs and position configs, so no entry's number may change or be
     * reused.
     */
    Kuaishou(1),
    GuangDianTong(2),
    QiMao(3),
    MANGGUO(4),
    SINA(5),
    WEIBODOWNLOAD(6),
    YiXiao(7),
    Adwin(8),
    BaiduOcpx(9),
    CloudMusic(10),
    Hiv(11),
    Mkit(12),
    OppoOcpx(13),
    QiMaoOcpx(14),
    WeiBoApp(15),
    BXM_ADX(16),
    WifiOcpx(17),
    XingTui(18);

    private final int type;

    /**
     * @return the media of the number, null when there is none
     */
    public static Rtb of(Integer type) {
        // A null or unknown number gives null. The null check also keeps the Integer from being
        // unboxed.
        for (Rtb rtb : values()) {
            if (type != null && rtb.type == type) {
                return rtb;
            }
        }
        return null;
    }
}
