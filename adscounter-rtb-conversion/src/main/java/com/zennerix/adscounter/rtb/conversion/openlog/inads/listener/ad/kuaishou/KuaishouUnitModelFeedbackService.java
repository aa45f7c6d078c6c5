/*
 * Shared path for every ad listener: it takes the media key from the tagid, the text before the
 * first hyphen, and fetches that media's provider from the cache. It goes on only if the provider
 * exists and its RTB type equals the platform constant. It then lets the integration build and
 * post the report, which fills a ReportParameter, and writes one flat log record from it. Events
 * rejected before the integration call leave no record. A validation error becomes the record's
 * res_body.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou;

import com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou.impl.KuaishouUnitModelEventType;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou.impl.KuaishouUnitModelIntegration;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou.impl.ReportParameter;
import com.zennerix.adsprod.facade.media.MediaProvider;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.logging.extension.CustomLoggingWriter;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;

@SuppressWarnings("Duplicates")
@Configuration
public class KuaishouUnitModelFeedbackService {

    private static final Logger log = LoggerFactory.getLogger(KuaishouUnitModelFeedbackService.class);

    /**
     * 快手 RTB 类型
     */
    private static final Byte KUAISHOU_RTB_TYPE = 1;

    private final Fetcher fetcher;
    private final KuaishouUnitModelIntegration kuaishouUnitModelIntegration;
    /**
     * Receives the flat map that logWrite builds, one map per reported event; the qualifier picks
     * the writer bean for this reporting.
     */
    private final CustomLoggingWriter writer;

    public KuaishouUnitModelFeedbackService(Fetcher fetcher,
                                            KuaishouUnitModelIntegration kuaishouUnitModelIntegration,
                                            @Qualifier("customLoggingWriterForKuaishouUnitModelReporting") CustomLoggingWriter writer) {
        this.fetcher = fetcher;
        this.kuaishouUnitModelIntegration = kuaishouUnitModelIntegration;
        this.writer = writer;
    }

    /**
     * 上报处理并输出日志
     *
     * @param event     事件event
     * @param eventType 事件类型
     */
    protected void feedback(OpenLogEvent event, KuaishouUnitModelEventType eventType) {
        // 获取基本数据信息
        KeyValueMap keyValueMap = event.getLog();

        // 获取应用key
        String tagId = keyValueMap.getFirst("tagid");
        // Example: tagid "abc-12" gives "abc". A missing or blank tagid gives "", which ends
        // processing here with nothing logged.
        String appKey = getAppKey(tagId);
        if (StringUtils.isBlank(appKey)) {
            return;
        }

        // 去缓存上拿到具体的 MediaProvider
        MediaProvider mediaProvider = fetcher.hfetch(TicketKeyGenerator.Media.provider(),
                appKey,
                MediaProvider.class);

        // 确保缓存上可以查到
        if (mediaProvider == null) {
            // Unknown media end silently: no report and no log record.
            return;
        }

        // 确保 RTB 类型
        if (!KUAISHOU_RTB_TYPE.equals(mediaProvider.getRtbType())) {
            // Media of any other RTB type are skipped the same way, without a log record.
            return;
        }

        // 具体的上报处理
        ReportParameter reportParameter = new ReportParameter().setKeyValueMap(keyValueMap);
        // The parameter is created before the call, so logWrite still has the log fields when the
        // integration throws.
        try {
            kuaishouUnitModelIntegration.feedback(keyValueMap, eventType, reportParameter);
        } catch (IllegalArgumentException e) {
            // 非法参数的话不打印堆栈
            if (log.isDebugEnabled()) {
                // Only the message is kept, at debug level; a validation failure means nothing was
                // sent.
                log.debug("kuaishou unitModel illegal argument - {}", e.getMessage());
            }
            // 非法 argument 作为 responseBody 来输出日志
            reportParameter.setResBody(e.getMessage());
        } catch (Exception e) {
            // Any other exception is logged with its stack; reqBody, resBody and requestUri then
            // hold whatever was set before the failure, possibly null.
            log.error("kuaishou unitModel feedback occur error", e);
        }
        // Runs after success and after either caught exception, so each event that passed the
        // media checks leaves exactly one record.
        logWrite(reportParameter);
    }

    /**
     * 根据组广告位的id格式为媒体key+"-"+单元号
     *
     * @param tagId tagId
     * @return 媒体key，tagId 为空时返回空串
     */
    private String getAppKey(String tagId) {
        if (StringUtils.isNotBlank(tagId)) {
            // "-" has no special regex meaning, so this splits on every hyphen and keeps only the
            // first piece: "abc-1-2" gives "abc", and "abc" with no hyphen stays "abc".
            String[] split = tagId.split("-");
            return split[0];
        }
        // A blank result makes feedback return at once.
        return "";
    }

    /**
     * 日志输出
     */
    private void logWrite(ReportParameter reportParameter) {
        KeyValueMap keyValueMap = reportParameter.getKeyValueMap();
        Map<String, String> data = Maps.newHashMap();
        // Each log key may hold several values; they are joined with commas, so key tagid with
        // values a and b becomes "a,b", and an empty value list becomes "".
        keyValueMap.forEach((key, value) -> {
            String separator = ",";
            StringBuilder s = new StringBuilder();
            if (CollectionUtils.isNotEmpty(value)) {
                value.forEach(e -> s.append(e).append(separator));
            }
            // removeEnd drops only the one trailing comma left by the loop.
            data.put(key, org.apache.commons.lang.StringUtils.removeEnd(s.toString(), separator));
        });
        // These keys are added after the log fields, so they overwrite any log key of the same
        // name; their values are null when the integration never set them.
        data.put("req_body", reportParameter.getReqBody());
        data.put("res_body", reportParameter.getResBody());
        data.put("request_uri", reportParameter.getRequestUri());
        writer.write(data);
    }
}
