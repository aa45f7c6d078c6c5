/*
 * Builds a new INADS-production KeyValueMap from a Pangu log: it sets the given mt, copies IP, UA
 * and referrer, and copies selected fields read with getFirst. Some fields are also copied under
 * second names (bidid as spm, adid as en_adid, createid as en_cid, adct as actype). The os text
 * becomes a numeric code, and five optional fields are gathered into a JSON ext string. The Pangu
 * log is only read here, through its getters.
 */
package com.zennerix.adscounter.openlog.consumer.pangu.listener;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.warcar.utils.JsonHelper;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述：转换日志内容
 */
final class Convert2 {
    /**
     * Empty private constructor, so this static-only helper cannot be created.
     */
    private Convert2() {
    }

    /**
     * Returns a fresh map and leaves panguLog as it is; mt goes into the result as given.
     */
    static KeyValueMap convert2InadsLog(KeyValueMap panguLog, String mt) {
        KeyValueMap inadsLog = new KeyValueMap();
        //填充引擎标识
        inadsLog.setProduction(Production.INADS);
        //填充日志流向
        inadsLog.setMt(mt);
        //填充IP\UA\REF
        inadsLog.setIp(panguLog.getIp());
        inadsLog.setUa(panguLog.getUa());
        inadsLog.setRef(panguLog.getRef());
        //填充其它参数
        inadsLog.putIfNotBlank("bxmid", panguLog.getFirst("bxmid"));
        inadsLog.putIfNotBlank("uid", panguLog.getFirst("uid"));
        inadsLog.putIfNotBlank("time", panguLog.getFirst("time"));
        inadsLog.putIfNotBlank("bidid", panguLog.getFirst("bidid"));
        inadsLog.putIfNotBlank("obidid", panguLog.getFirst("obidid"));
        inadsLog.putIfNotBlank("adid", panguLog.getFirst("adid"));
        inadsLog.putIfNotBlank("tagid", panguLog.getFirst("tagid"));
        inadsLog.putIfNotBlank("device", panguLog.getFirst("device"));
        inadsLog.putIfNotBlank("callback", panguLog.getFirst("callback"));

        //填充OS，跟引擎保持一致
        String panguOs = panguLog.getFirst("os");
        // A blank or missing os leaves the os key unset, rather than coding it as 3.
        if (StringUtils.isNotBlank(panguOs)) {
            // Matching ignores case: "Android" becomes "android" and maps to 1, "iOS" maps to 2,
            // and any other non-blank text, such as "windows", maps to 3.
            switch (panguOs.toLowerCase()) {
                case "android":
                    inadsLog.put("os", "1");
                    break;
                case "ios":
                    inadsLog.put("os", "2");
                    break;
                default:
                    inadsLog.put("os", "3");
                    break;
            }
        }
        inadsLog.putIfNotBlank("device", panguLog.getFirst("device"));

        //填充重构参数
        inadsLog.putIfNotBlank("spm", panguLog.getFirst("bidid"));
        inadsLog.putIfNotBlank("createid", panguLog.getFirst("createid"));
        inadsLog.putIfNotBlank("actype", panguLog.getFirst("adct"));
        // Only an adct of exactly "13" gives "1". Any other value, and a missing adct
        // (StringUtils.equals is false for null), gives "0", so src_type is always set.
        inadsLog.putIfNotBlank("src_type",
                StringUtils.equals("13", panguLog.getFirst("adct")) ? "1" : "0");
        inadsLog.putIfNotBlank("en_adid", panguLog.getFirst("adid"));
        inadsLog.putIfNotBlank("en_cid", panguLog.getFirst("createid"));
        inadsLog.putIfNotBlank("adx_appid", panguLog.getFirst("adxappid"));
        inadsLog.putIfNotBlank("picid", panguLog.getFirst("picid"));
        inadsLog.putIfNotBlank("adver_offer_price", panguLog.getFirst("adver_offer_price"));
        inadsLog.putIfNotBlank("bundle", panguLog.getFirst("bundle"));
        //填充扩展参数
        Map<String, String> ext = Maps.newHashMap();
        String bundle = panguLog.getFirst("bundle");
        if (StringUtils.isNotBlank(bundle)) {
            ext.put("app_name", bundle);
        }
        String adxid = panguLog.getFirst("adxid");
        if (StringUtils.isNotBlank(adxid)) {
            ext.put("adx_id", adxid);
        }
        //填充app_cagy
        String appct = panguLog.getFirst("appct");
        if (StringUtils.isNotBlank(appct)) {
            ext.put("appCagy", appct);
        }
        String adxtagid = panguLog.getFirst("adxtagid");
        if (StringUtils.isNotBlank(adxtagid)) {
            ext.put("adx_tag_id", adxtagid);
        }
        String floor = panguLog.getFirst("floor");
        if (StringUtils.isNotBlank(floor)) {
            ext.put("floor", floor);
        }
        // ext is put even when none of the five fields is present, holding whatever
        // JsonHelper.convert returns for an empty map.
        inadsLog.put("ext", JsonHelper.convert(ext));
        inadsLog.put("sbid", panguLog.getFirst("sbid"));
        return inadsLog;
    }
}
