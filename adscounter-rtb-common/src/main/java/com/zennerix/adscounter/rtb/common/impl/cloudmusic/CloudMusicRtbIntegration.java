package com.zennerix.adscounter.rtb.common.impl.cloudmusic;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.AbstractRtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;

import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.stereotype.Component;

/**
 * 网易云音乐: 回传到 feedback-urls.cloud-music，带 source、appkey、click_id、timestamp，sign 为
 * appsecret + timestamp 的 MD5（appsecret 不随请求发送）
 */
@Component
public class CloudMusicRtbIntegration extends AbstractRtbIntegration {

    public CloudMusicRtbIntegration() {
        super(Rtb.CloudMusic);
    }

    @Override
    protected Map<String, Object> params(FeedbackRequest request) {
        KeyValueMap log = request.getKeyValueMap();
        // Taken once, before anything is put, so the sent timestamp and the signed one agree.
        long timestamp = System.currentTimeMillis();
        Map<String, Object> params = super.params(request);
        params.put("source", log.getFirst("source_music"));
        params.put("appkey", log.getFirst("appkey"));
        params.put("click_id", request.getClickId());
        params.put("timestamp", timestamp);
        params.put("sign", DigestUtils.md5Hex(log.getFirst("appsecret") + timestamp));
        // The same timestamp goes into the parameter and the sign. Reading the clock twice could
        // make the two differ. With appsecret "s" and timestamp 1000, sign is md5Hex("s1000").
        return params;
    }
}
