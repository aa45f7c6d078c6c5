package com.zennerix.adscounter.service.openlog.pangu.listener;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.warcar.utils.JsonHelper;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

final class Convert2 {
    private Convert2() {}

    /**
     * Builds a new INADS log of type mt from a pangu log, copying ip, ua and ref plus renamed
     * fields; blank source fields are left out.
     */
    static KeyValueMap convert2InadsLog(final KeyValueMap panguLog, final String mt) {
        KeyValueMap inadsLog = new KeyValueMap();
        inadsLog.setProduction(Production.INADS);
        inadsLog.setMt(mt);
        inadsLog.setIp(panguLog.getIp());
        inadsLog.setUa(panguLog.getUa());
        inadsLog.setRef(panguLog.getRef());

        inadsLog.putIfNotBlank("bxmid", (String) panguLog.getFirst("bxmid"));
        inadsLog.putIfNotBlank("uid", (String) panguLog.getFirst("uid"));
        inadsLog.putIfNotBlank("time", (String) panguLog.getFirst("time"));
        inadsLog.putIfNotBlank("bidid", (String) panguLog.getFirst("bidid"));
        inadsLog.putIfNotBlank("obidid", (String) panguLog.getFirst("obidid"));
        inadsLog.putIfNotBlank("adid", (String) panguLog.getFirst("adid"));
        inadsLog.putIfNotBlank("tagid", (String) panguLog.getFirst("tagid"));
        inadsLog.putIfNotBlank("device", (String) panguLog.getFirst("device"));

        String panguOs = (String) panguLog.getFirst("os");
        if (StringUtils.isNotBlank(panguOs)) {
            // Case-insensitive: "Android" gives "1", "iOS" gives "2", any other non-blank value
            // gives "3"; a blank os adds no key.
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
        inadsLog.putIfNotBlank("device", (String) panguLog.getFirst("device"));
        // spm takes the bidid value, so it matches bidid.
        inadsLog.putIfNotBlank("spm", (String) panguLog.getFirst("bidid"));
        inadsLog.putIfNotBlank("createid", (String) panguLog.getFirst("createid"));
        inadsLog.putIfNotBlank("actype", (String) panguLog.getFirst("adct"));
        // "1" only when adct is exactly "13", otherwise "0", including when adct is missing; never
        // blank, so always written.
        inadsLog.putIfNotBlank("src_type", StringUtils.equals("13", (String) panguLog.getFirst("adct"))? "1": "0");

        // en_adid and en_cid repeat adid and createid under the names the INADS log expects.
        inadsLog.putIfNotBlank("en_adid", (String) panguLog.getFirst("adid"));
        inadsLog.putIfNotBlank("en_cid", (String) panguLog.getFirst("createid"));
        inadsLog.putIfNotBlank("adx_appid", (String) panguLog.getFirst("adxappid"));
        inadsLog.putIfNotBlank("picid", (String) panguLog.getFirst("picid"));
        inadsLog.putIfNotBlank("adver_offer_price", (String) panguLog.getFirst("adver_offer_price"));

        inadsLog.putIfNotBlank("bundle", (String) panguLog.getFirst("bundle"));
        // Optional fields go into a JSON map under ext, renamed; an empty map is still written as
        // ext.
        Map<String, String> ext = Maps.newHashMap();
        String bundle = (String) panguLog.getFirst("bundle");
        if (StringUtils.isNotBlank(bundle)) {
            ext.put("app_name", bundle);
        }

        String adxid = (String) panguLog.getFirst("adxid");
        if (StringUtils.isNotBlank(adxid)) {
            ext.put("adx_id", adxid);
        }

        String appct = (String) panguLog.getFirst("appct");
        if (StringUtils.isNotBlank(appct)) {
            ext.put("appCagy", appct);
        }

        String adxtagid = (String) panguLog.getFirst("adxtagid");
        if (StringUtils.isNotBlank(adxtagid)) {
            ext.put("adx_tag_id", adxtagid);
        }

        String floor = (String) panguLog.getFirst("floor");
        if (StringUtils.isNotBlank(floor)) {
            ext.put("floor", floor);
        }

        inadsLog.put("ext", JsonHelper.convert(ext));

        // Written with put, not putIfNotBlank, so sbid is set even when the source has none.
        inadsLog.put("sbid", (String) panguLog.getFirst("sbid"));
        return inadsLog;
    }
}
