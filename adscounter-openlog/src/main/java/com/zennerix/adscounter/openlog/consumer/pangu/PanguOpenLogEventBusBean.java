package com.zennerix.adscounter.openlog.consumer.pangu;

import com.zennerix.adscounter.openlog.consumer.pangu.event.PanguAdClickEvent;
import com.zennerix.adscounter.openlog.consumer.pangu.event.PanguAdShowEvent;
import com.zennerix.adscounter.openlog.consumer.pangu.event.PanguArithmeticAllLogEvent;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.openlog.sdk.consts.Pangu;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventBusBean;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConfig;
import com.zennerix.warcar.integration.eventbus.EventPark;

import java.util.Collection;

import org.springframework.context.annotation.Configuration;

/**
 * 盘古日志事件总线：展示、点击与算法全量日志
 */
@Configuration
public class PanguOpenLogEventBusBean implements OpenLogEventBusBean {

    private final EventPark eventPark;

    public PanguOpenLogEventBusBean(EventPark eventPark) {
        this.eventPark = eventPark;
    }

    /**
     * @return 总线标识
     */
    @Override
    public String getId() {
        // The fixed id of this bus.
        return "acpangu";
    }

    /**
     * @return 日志所属产品
     */
    @Override
    public Production getProduction() {
        return Production.PANGU;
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
        // Each entry maps one Pangu mt to the event class it is delivered as: show, click and the
        // algorithm full log. A new Pangu log type needs its own entry here.
        registry.add(OpenLogEventConfig.builder()
                .mt(Pangu.Mt.AdShow.original())
                .eventType(PanguAdShowEvent.class).build());
        registry.add(OpenLogEventConfig.builder()
                .mt(Pangu.Mt.AdClick.original())
                .eventType(PanguAdClickEvent.class).build());
        registry.add(OpenLogEventConfig.builder()
                .mt(Pangu.Mt.ArithmeticAllLog.original())
                .eventType(PanguArithmeticAllLogEvent.class).build());
    }
}
