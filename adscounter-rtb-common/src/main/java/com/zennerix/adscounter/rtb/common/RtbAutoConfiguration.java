package com.zennerix.adscounter.rtb.common;

import com.zennerix.adscounter.rtb.common.impl.AbstractRtbIntegration;
import com.zennerix.adscounter.rtb.common.service.FeedbackService;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Registers the media integrations, the feedback services and their factory. The click trackers and
 * the position configs use the program's rtbJedisFetcher and rtbJedisUpdater beans.
 */
@Configuration
@EnableConfigurationProperties(RtbProperties.class)
@ComponentScan(basePackageClasses = {AbstractRtbIntegration.class, FeedbackService.class})
@Import(RtbIntegrationFactory.class)
public class RtbAutoConfiguration {
}
