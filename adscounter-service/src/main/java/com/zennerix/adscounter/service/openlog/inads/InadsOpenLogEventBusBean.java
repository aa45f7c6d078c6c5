package com.zennerix.adscounter.service.openlog.inads;

import com.zennerix.adscounter.service.openlog.inads.event.AdConversionEvent;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.openlog.sdk.consts.Inads;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventBusBean;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConfig;
import com.zennerix.warcar.integration.eventbus.EventPark;

import java.util.Collection;

import org.springframework.context.annotation.Configuration;

/**
 * INADS日志事件总线：广告转化
 */
@Configuration
public class InadsOpenLogEventBusBean implements OpenLogEventBusBean {

    private final EventPark eventPark;

    public InadsOpenLogEventBusBean(EventPark eventPark) {
        this.eventPark = eventPark;
    }

    /**
     * @return 总线标识
     */
    @Override
    public String getId() {
        return "acservice";
    }

    /**
     * @return 日志所属产品
     */
    @Override
    public Production getProduction() {
        // Declares INADS as the product whose logs this bus takes.
        return Production.INADS;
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
        // This bus registers a single mapping: the AdConversion mt goes to AdConversionEvent.
        // Listeners for that event type receive those logs.
        registry.add(OpenLogEventConfig.builder()
                .mt(Inads.Mt.AdConversion.original())
                .eventType(AdConversionEvent.class).build());
    }
}
