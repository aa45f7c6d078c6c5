/*
 * Passes each ad-conversion log on to the platform-specific FeedbackService chosen by the
 * position's RTB settings. The tagid from the log picks the PositionRtb config, its source type
 * picks an Rtb value, and RtbIntegrationFactory picks the service, which then gets the whole
 * KeyValueMap. The flow matches the click and attend listeners and differs only in the event type
 * it subscribes to.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.RtbIntegrationFactory;
import com.zennerix.adscounter.rtb.common.service.FeedbackService;
import com.zennerix.adscounter.rtb.common.service.PositionRtbService;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdConversionEvent;
import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * 广告转化事件监听器
 *
 */
@Configuration
public class FeedbackAdConversionEventListener implements EventListener<AdConversionEvent> {

    private final static Logger log = LoggerFactory.getLogger(FeedbackAdConversionEventListener.class);

    /**
     * Rtb集成工厂
     */
    private final RtbIntegrationFactory factory;

    /**
     * 其他RTB接口服务
     */
    private final PositionRtbService service;

    /**
     * Instantiates a new Feedback ad conversion event listener.
     *
     * @param factory the factory
     * @param service the service
     */
    public FeedbackAdConversionEventListener(RtbIntegrationFactory factory,
                                             PositionRtbService service) {
        this.factory = factory;
        this.service = service;
    }

    /**
     * Conversion events may be delivered on several threads at once. The method only reads the
     * injected services, so concurrent calls do not interfere.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(AdConversionEvent event) {
        // 解析广告转化日志
        final KeyValueMap keyValueMap = event.getLog();
        final String tagId = keyValueMap.getFirst("tagid");
        // 获取线上的广告位RTB配置信息
        final PositionRtb config = service.get(tagId);
        // Conversions on positions without an RTB config are dropped without logging.
        if (Objects.isNull(config)) {
            return;
        }
        // 获得RTB类定义
        final Rtb rtb = Rtb.of(config.getSourceType());
        // A source type that Rtb cannot map stops the feedback, and a warning records that type.
        if (Objects.isNull(rtb)) {
            log.warn("Not found Rtb enum of: {}", config.getSourceType());
            return;
        }
        // 去具体的RTB执行反馈
        final FeedbackService feedbackService = factory.getFeedbackService(rtb);
        // A null FeedbackService means the factory has no feedback support for this platform. The
        // event is then dropped with a warning.
        if (Objects.isNull(feedbackService)) {
            log.warn("Not found FeedbackService instance of: {}", rtb);
            return;
        }
        // Only RtbIntegrationException is handled here. The error log carries the Rtb value so
        // failures can be grouped by platform.
        try {
            feedbackService.doFeedback(keyValueMap);
        } catch (RtbIntegrationException e) {
            log.error(String.format("%s - doFeedback: ", rtb), e);
        }
    }
}
