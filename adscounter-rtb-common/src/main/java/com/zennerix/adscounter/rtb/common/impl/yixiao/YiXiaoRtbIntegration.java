package com.zennerix.adscounter.rtb.common.impl.yixiao;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.AbstractClickTrackerRtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 易效: 点击 id 为 callback 的 MD5；回传到日志中的 callback
 */
@Component
public class YiXiaoRtbIntegration extends AbstractClickTrackerRtbIntegration {

    public YiXiaoRtbIntegration() {
        super(Rtb.YiXiao);
    }

    /**
     * The log's click_id, else the MD5 of its callback.
     */
    @Override
    public String getClickId(KeyValueMap log) {
        String callback = callbackOf(log);
        // The MD5 is taken only when a callback exists. With no click_id and no callback the
        // result is null. Callback "cb" gives md5Hex("cb"), 32 lowercase hex characters.
        return StringUtils.defaultIfBlank(log.getFirst("click_id"), callback == null ? null : DigestUtils.md5Hex(callback));
    }
}
