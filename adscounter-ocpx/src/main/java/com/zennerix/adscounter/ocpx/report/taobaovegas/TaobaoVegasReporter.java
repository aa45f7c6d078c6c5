/*
 * Forwards a click to its feedback URL only when the Taobao Vegas RTA service judges the device a
 * target. report builds a pipe-joined parameter string and an RtaRequest from the click log, then
 * asks the RTA client. On a positive answer it appends the conversion-type flag to the feedback
 * URL and sends it asynchronously through the open-log client. Non-target clicks produce no
 * request at all.
 */
package com.zennerix.adscounter.ocpx.report.taobaovegas;

import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.ocpx.report.Reporter;
import com.zennerix.openlog.extension.client.OpenLogClient;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.pangu.rta.common.RtaRequest;
import com.zennerix.pangu.rta.common.taobao_vegas.TaobaoVegasRtaClient;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 点击经 RTA 判定为目标设备时，带上转化类型参数回调反馈地址
 */
@Configuration
public class TaobaoVegasReporter implements Reporter {

    private static final Logger log = LoggerFactory.getLogger(TaobaoVegasReporter.class);

    private final TaobaoVegasRtaClient taobaoVegasRtaClient;

    private final OpenLogClient openLogClient;

    /**
     * Both clients arrive through Spring constructor injection.
     */
    public TaobaoVegasReporter(TaobaoVegasRtaClient taobaoVegasRtaClient, OpenLogClient openLogClient) {
        this.taobaoVegasRtaClient = taobaoVegasRtaClient;
        this.openLogClient = openLogClient;
    }

    @Override
    public void report(KeyValueMap clickLog, String bxmFeedbackUrl) {
        String param = createParam(clickLog);
        RtaRequest request = createRtaRequest(clickLog, param);
        if (taobaoVegasRtaClient.isTarget(request)) {
            // queryParam appends to any existing query and uses the advertiser's transfer type as
            // the parameter name. A feedback URL ending in ?id=7 therefore gains &name=1, where
            // name is that transfer type.
            String callback = UriComponentsBuilder
                    .fromUriString(bxmFeedbackUrl)
                    .queryParam(rtbAdvertiser().getTransferType(), "1")
                    .build()
                    .toString();
            // The request is asynchronous, so report returns before the callback completes.
            // Failures surface only as a warning carrying the URL and the exception.
            openLogClient.asyncRequest(callback, fallback -> log.warn("{} - occur exception: {}", fallback.getUrl(), fallback.getException()));
        }
    }

    /**
     * StringUtils.join writes a null field as an empty string, which keeps all six positions
     * fixed. With only relation_id r1 and pid p9 present, the result is r1|||p9||.
     */
    private static String createParam(KeyValueMap clickLog) {
        // param参数为请求参数集合转化成字符串，不进行编码
        // relation_id|special_id|thor_biz_code|pid|appKey|appSecret
        // 参数值以竖线分割(|)
        return StringUtils.join(new String[]{
                clickLog.getFirst("relation_id"),
                clickLog.getFirst("special_id"),
                clickLog.getFirst("thor_biz_code"),
                clickLog.getFirst("pid"),
                clickLog.getFirst("appKey"),
                clickLog.getFirst("appSecret")
        }, "|");
    }

    private static RtaRequest createRtaRequest(KeyValueMap clickLog, String param) {
        return new RtaRequest()
                .setParam(param)
                .setImei(clickLog.getFirst("imei"))
                .setImei_md5(clickLog.getFirst("imei_md5"))
                .setOaid(clickLog.getFirst("oaid"))
                .setOaid_md5(clickLog.getFirst("oaid_md5"))
                .setIdfa(clickLog.getFirst("idfa"))
                .setIdfa_md5(clickLog.getFirst("idfa_md5"));
    }

    @Override
    public RtbAdvertiser rtbAdvertiser() {
        return RtbAdvertiser.TaobaoVegas;
    }
}
