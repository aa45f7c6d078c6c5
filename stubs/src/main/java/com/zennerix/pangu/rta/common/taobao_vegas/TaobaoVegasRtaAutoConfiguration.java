/*
 * Stand-in for the maker's pangu RTA library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.pangu.rta.common.taobao_vegas;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Gives a program whose setting pangu.rta.taobao-vegas.url names the RTA API a TaobaoVegasRtaClient.
 */
@Configuration
@ConditionalOnProperty("pangu.rta.taobao-vegas.url")
public class TaobaoVegasRtaAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public TaobaoVegasRtaClient taobaoVegasRtaClient(@Value("${pangu.rta.taobao-vegas.url}") String url) {
        return new TaobaoVegasRtaClient(url);
    }
}
