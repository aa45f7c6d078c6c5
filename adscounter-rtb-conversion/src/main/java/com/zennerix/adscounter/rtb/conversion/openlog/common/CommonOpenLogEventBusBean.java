/*
 * Registers one OpenLog event mapping on the injected EventPark: logs whose message type is
 * Common.Mt.ClickTrackerForRtb are delivered as RtbClickTrackerEvent, under bus id "acrtbconv" and
 * production COMMON. The per-media click listeners subscribe to that event type, and each one
 * filters by rtb_id.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.common;

import com.zennerix.adscounter.rtb.conversion.openlog.common.event.RtbClickTrackerEvent;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.openlog.sdk.consts.Common;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventBusBean;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConfig;
import com.zennerix.warcar.integration.eventbus.EventPark;

import java.util.Collection;

import org.springframework.context.annotation.Configuration;

/**
 * OpenLog日志Bean事件总线管理，只针对同类型的日志不同事件处理
 *
 */
@Configuration
public class CommonOpenLogEventBusBean implements OpenLogEventBusBean {

    private final EventPark eventPark;

    public CommonOpenLogEventBusBean(EventPark eventPark) {
        this.eventPark = eventPark;
    }

    /**
     * @return 总线标识
     */
    @Override
    public String getId() {
        return "acrtbconv";
    }

    /**
     * @return 日志所属产品
     */
    @Override
    public Production getProduction() {
        return Production.COMMON;
    }

    /**
     * @return 事件公园管理器
     */
    @Override
    public EventPark getEventPark() {
        return eventPark;
    }

    /**
     * 注册事件
     *
     * @param registry 注册表
     */
    @Override
    public void bindTo(Collection<OpenLogEventConfig> registry) {
        // Only the ClickTrackerForRtb message type is mapped here, and it is mapped to
        // RtbClickTrackerEvent, the event type that every click listener consumes.
        registry.add(OpenLogEventConfig.builder()
                .mt(Common.Mt.ClickTrackerForRtb.original())
                .eventType(RtbClickTrackerEvent.class).build());
    }
}
