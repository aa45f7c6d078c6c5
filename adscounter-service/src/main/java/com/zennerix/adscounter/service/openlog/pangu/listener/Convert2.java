/*
 * Converts a Pangu log into a new INADS log with the given mt. It copies ip, ua and ref, and
 * copies most query fields only when they are not blank, some of them under new names. It also
 * recodes os to a number and packs several ad-exchange fields into a JSON ext entry.
 */
package com.zennerix.adscounter.service.openlog.pangu.listener;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.warcar.utils.JsonHelper;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helper only; the private constructor stops instances from being created.
 */
final class Convert2 {
    private Convert2() {}

    static KeyValueMap convert2InadsLog(final KeyValueMap panguLog, final String mt) {
        KeyValueMap inadsLog = new KeyValueMap();
        inadsLog.setProduction(Production.INADS);
        inadsLog.setMt(mt);
        inadsLog.setIp(panguLog.getIp());
        inadsLog.setUa(panguLog.getUa());
        inadsLog.setRef(panguLog.getRef());

        inadsLog.putIfNotBlank("bxmid", panguLog.getFirst("bxmid"));
        inadsLog.putIfNotBlank("uid", panguLog.getFirst("uid"));
        inadsLog.putIfNotBlank("time", panguLog.getFirst("time"));
        inadsLog.putIfNotBlank("bidid", panguLog.getFirst("bidid"));
        inadsLog.putIfNotBlank("obidid", panguLog.getFirst("obidid"));
        inadsLog.putIfNotBlank("adid", panguLog.getFirst("adid"));
        inadsLog.putIfNotBlank("tagid", panguLog.getFirst("tagid"));
        inadsLog.putIfNotBlank("device", panguLog.getFirst("device"));

        // os is lowercased before matching, so "Android" becomes "1", "iOS" becomes "2" and any
        // other non-blank value, such as "windows", becomes "3"; a blank os leaves the key unset.
        String panguOs = panguLog.getFirst("os");
        if (StringUtils.isNotBlank(panguOs)) {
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
        // spm takes the bidid value, so it repeats the bidid entry under another name.
        inadsLog.putIfNotBlank("spm", panguLog.getFirst("bidid"));
        inadsLog.putIfNotBlank("createid", panguLog.getFirst("createid"));
        inadsLog.putIfNotBlank("actype", panguLog.getFirst("adct"));
        // src_type is "1" only when adct is exactly "13" and "0" otherwise; either value is
        // non-blank, so this key is always written.
        inadsLog.putIfNotBlank("src_type", StringUtils.equals("13", panguLog.getFirst("adct"))? "1": "0");

        // en_adid and en_cid copy adid and createid without change.
        inadsLog.putIfNotBlank("en_adid", panguLog.getFirst("adid"));
        inadsLog.putIfNotBlank("en_cid", panguLog.getFirst("createid"));
        inadsLog.putIfNotBlank("adx_appid", panguLog.getFirst("adxappid"));
        inadsLog.putIfNotBlank("picid", panguLog.getFirst("picid"));
        inadsLog.putIfNotBlank("adver_offer_price", panguLog.getFirst("adver_offer_price"));

        inadsLog.putIfNotBlank("bundle", panguLog.getFirst("bundle"));
        // ext collects renamed fields: bundle becomes app_name, adxid becomes adx_id, appct
        // becomes appCagy and adxtagid becomes adx_tag_id, while floor keeps its name; each is
        // added only when non-blank.
        Map<String, String> ext = Maps.newHashMap();
        String bundle = panguLog.getFirst("bundle");
        if (StringUtils.isNotBlank(bundle)) {
            ext.put("app_name", bundle);
        }

        String adxid = panguLog.getFirst("adxid");
        if (StringUtils.isNotBlank(adxid)) {
            ext.put("adx_id", adxid);
        }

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

        // ext is put unconditionally, even when none of the optional fields was set.
        inadsLog.put("ext", JsonHelper.convert(ext));

        // sbid uses put, not putIfNotBlank, so it is written with whatever getFirst returns.
        inadsLog.put("sbid", panguLog.getFirst("sbid"));
        return inadsLog;
    }
}
