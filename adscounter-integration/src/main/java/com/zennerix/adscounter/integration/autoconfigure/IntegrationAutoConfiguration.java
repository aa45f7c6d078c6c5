/*
 * Registers one bean for each of the four integrations, each built from its own properties class
 * enabled by the annotation. Configuration bound to those classes reaches each implementation
 * through the bean method parameter.
 */
package com.zennerix.adscounter.integration.autoconfigure;

import com.zennerix.adscounter.integration.didi.DidiIntegration;
import com.zennerix.adscounter.integration.didi.DidiIntegrationImpl;
import com.zennerix.adscounter.integration.didi.DidiProperties;
import com.zennerix.adscounter.integration.meituan.MeituanIntegration;
import com.zennerix.adscounter.integration.meituan.MeituanIntegrationImpl;
import com.zennerix.adscounter.integration.meituan.MeituanProperties;
import com.zennerix.adscounter.integration.taobao.TaobaoIntegration;
import com.zennerix.adscounter.integration.taobao.TaobaoIntegrationImpl;
import com.zennerix.adscounter.integration.taobao.TaobaoProperties;
import com.zennerix.adscounter.integration.yoqu.YoquIntegration;
import com.zennerix.adscounter.integration.yoqu.YoquIntegrationImpl;
import com.zennerix.adscounter.integration.yoqu.YoquProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({YoquProperties.class, TaobaoProperties.class, MeituanProperties.class, DidiProperties.class, TaobaoProperties.class})
public class IntegrationAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(IntegrationAutoConfiguration.class);

    @Bean
    public DidiIntegration didiIntegration(DidiProperties didiProperties) {
        // This constructor and the next two are called unguarded, so an exception in any of them
        // propagates out of the bean method and fails bean creation.
        return new DidiIntegrationImpl(didiProperties);
    }

    @Bean
    public MeituanIntegration meituanIntegration(MeituanProperties meituanProperties) {
        return new MeituanIntegrationImpl(meituanProperties);
    }

    @Bean
    public TaobaoIntegration taobaoIntegration(TaobaoProperties taobaoProperties) {
        return new TaobaoIntegrationImpl(taobaoProperties);
    }

    @Bean
    public YoquIntegration yoquIntegration(YoquProperties yoquProperties) {
        // Only this bean guards its constructor: an exception is logged and the method returns
        // null instead of throwing, so a failed construction does not abort context startup.
        try {
            return new YoquIntegrationImpl(yoquProperties);
        } catch (Exception e) {
            // ignore on error
            log.error("YoquIntegration Instantiate error", e);
            return null;
        }
    }
}
