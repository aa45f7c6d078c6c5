package com.zennerix.adscounter.rtb.conversion.openlog.inads;

import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.ActivityAttendEvent;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdClickEvent;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdConversionEvent;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdExtendConversionEvent;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdShowEvent;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.FacaishuIncomeRequestEvent;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.IndexShowEvent;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.openlog.sdk.consts.Inads;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventBusBean;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConfig;
import com.zennerix.warcar.integration.eventbus.EventPark;

import java.util.Collection;

import org.springframework.context.annotation.Configuration;

/**
 * INADS日志事件总线：广告点击、转化、展示、扩展转化，首页展示，活动参与，发财树收益请求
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
        // Fixed identifier for this bus, distinct from any other bus in the application.
        return "acrtbconvinads";
    }

    /**
     * @return 日志所属产品
     */
    @Override
    public Production getProduction() {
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
        // Each INADS message type maps to one event class. Listeners subscribe by event class, so
        // a message type not bound here reaches no listener in this module.
        bind(registry, Inads.Mt.AdClick, AdClickEvent.class);
        bind(registry, Inads.Mt.AdConversion, AdConversionEvent.class);
        bind(registry, Inads.Mt.AdShow, AdShowEvent.class);
        bind(registry, Inads.Mt.AdExtendConversion, AdExtendConversionEvent.class);
        bind(registry, Inads.Mt.IndexShow, IndexShowEvent.class);
        bind(registry, Inads.Mt.ActivityAttend, ActivityAttendEvent.class);
        bind(registry, Inads.Mt.FacaishuIncomeRequest, FacaishuIncomeRequestEvent.class);
    }

    private static void bind(Collection<OpenLogEventConfig> registry, Inads.Mt mt, Class<? extends OpenLogEvent> eventType) {
        // The registry receives the raw value from original(), not the enum constant itself.
        registry.add(OpenLogEventConfig.builder().mt(mt.original()).eventType(eventType).build());
    }
}
