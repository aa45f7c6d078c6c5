/*
 * Routes one conversion-feedback log event to the handler registered for its media. Every event is
 * counted first. It then needs non-blank bxmmedia, bxmadvertiser, click_id and conv_def values,
 * with the media and advertiser resolving to known enum values and a handler existing for that
 * media. The advertiser's own conversion type is translated through conv_def into a target type,
 * and a random pass-rate filter may drop the event. Every rejection logs and returns without
 * throwing. bindTo must run before dispatch, because the counter is taken from the stored
 * registry.
 */
package com.zennerix.adscounter.ocpx.feedback;

import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.binder.MeterBinder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConversionFeedbackDispatcher implements MeterBinder {


    private static final Logger log = LoggerFactory.getLogger(ConversionFeedbackDispatcher.class);
    private final ConversionFeedbackFactory conversionFeedbackFactory;
    private MeterRegistry registry;

    public ConversionFeedbackDispatcher(final ConversionFeedbackFactory conversionFeedbackFactory) {
        this.conversionFeedbackFactory = conversionFeedbackFactory;
    }

    @Override
    public void bindTo(MeterRegistry registry) {
        this.registry = registry;
    }

    /**
     * 派发 OpenLogEvent feedback log
     *
     * @param event OpenLogEvent
     */
    public void dispatch(OpenLogEvent event) {
        KeyValueMap feedback = event.getLog();
        String bxmmedia = feedback.getFirst("bxmmedia");
        String bxmadvertiser = feedback.getFirst("bxmadvertiser");
        // The counter is incremented before any validation, so rejected events are counted too. A
        // missing value shows as the text null in the tag, for example null-baidu.
        registry.counter("conv.feedback", "map", bxmadvertiser + "-" + bxmmedia).increment();
        if (StringUtils.isBlank(bxmmedia)) {
            log.warn("Missing param 'bxmmedia'.");
            return;
        }
        if (StringUtils.isBlank(bxmadvertiser)) {
            log.warn("Missing param 'bxmadvertiser'.");
            return;
        }
        RtbMedia rtbMedia = RtbMedia.getByType(bxmmedia);
        if (Objects.isNull(rtbMedia)) {
            log.warn("Illegal bxmmedia [{}]", bxmmedia);
            return;
        }

        RtbAdvertiser rtbAdvertiser = RtbAdvertiser.getByType(bxmadvertiser);
        if (Objects.isNull(rtbAdvertiser)) {
            log.warn("Illegal bxmadvertiser [{}]", bxmadvertiser);
            return;
        }

        ConversionFeedback conversionFeedback = conversionFeedbackFactory.get(rtbMedia);
        if (Objects.isNull(conversionFeedback)) {
            log.warn("Cannot found target ConversionFeedback, rtbMedia: [{}]", rtbMedia);
            return;
        }

        // 回传参数 click_id
        String clickId = feedback.getFirst("click_id");
        if (StringUtils.isBlank(clickId)) {
            log.warn("Missing param 'click_id'.");
            return;
        }
        // 投放过程中，记录的转化与回传方的转化映射关系
        String convDef = feedback.getFirst("conv_def");
        if (StringUtils.isBlank(convDef)) {
            log.warn("Missing param 'conv_def'.");
            return;
        }
        // 广告主 转化类型
        String transformType = feedback.getFirst(rtbAdvertiser.getTransferType());
        // 根据上述参数获取到真正的转化类型
        String targetType = getTargetType(transformType, convDef);
        // transformType is read from the log key named by the advertiser's getTransferType. The
        // target is blank when that key is absent or when conv_def has no entry for it.
        if (StringUtils.isBlank(targetType)) {
            log.warn("{} -> {} Cannot found target type [{}] . convDef: {}", rtbAdvertiser, rtbMedia, transformType, convDef);
            return;
        }
        // 转化率过滤
        if (doIntercept(feedback)) {
            return;
        }

        conversionFeedback.feedback(feedback, clickId, targetType);
    }

    /**
     * Returns true to drop the event. conv_ratio is a pass percentage out of 100. With ratio 30, a
     * uniform draw in [0, 100) above 30 drops the event, so about 30% pass. A blank value or a
     * ratio of 100 or more always passes. A negative ratio always drops. A non-numeric value
     * throws NumberFormatException out of dispatch.
     */
    private boolean doIntercept(final KeyValueMap feedbackLog) {
        // 转化率过滤
        String convRatio = feedbackLog.getFirst("conv_ratio");
        // 转发概率的基数值
        double maxRate = 100.0d;
        if (StringUtils.isNotBlank(convRatio)) {
            double ratio = Double.parseDouble(convRatio);
            if (ratio < maxRate) {
                double random = RandomUtils.nextDouble(0, maxRate);
                if (random > ratio) {
                    log.info("Conversion feedback is intercepted by convRatio[{}]", convRatio);
                    return true;
                }
            }

        }
        return false;
    }


    /**
     * 根据 convDef(转化映射) 和 transformType (广告主实际传过来的类型) 获取到真正的转化类型
     *
     * @param transformType 广告主投放过程中实际转化类型
     * @param convDef       投放时的转化映射
     * @return String
     */
    String getTargetType(String transformType, String convDef) {
        // Parses convDef as comma-separated src-dest pairs and looks up transformType. For A-1,B-4
        // and transformType B the result is 4. Pieces without a dash are skipped, a later
        // duplicate src overwrites an earlier one, and only the first two parts of A-1-2 count. An
        // unmatched or null transformType gives null.
        Map<String, String> conv = new HashMap<>();
        // 33554436-1,8388612-4,8388624-4,8388616-4,8388620-4
        String[] strings = StringUtils.split(convDef, ",");
        Arrays.stream(strings)
                .forEach(string -> {
                    String[] arr = StringUtils.split(string, "-");
                    if (arr.length >= 2) {
                        String src = arr[0];
                        String dest = arr[1];
                        conv.put(src, dest);
                    }
                });
        return conv.get(transformType);
    }

}
