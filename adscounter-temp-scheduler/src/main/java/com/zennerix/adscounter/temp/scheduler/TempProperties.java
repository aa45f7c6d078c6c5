package com.zennerix.adscounter.temp.scheduler;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Binds keys under "application", such as application.tag-id. Every feature flag defaults to off,
 * so nothing runs unless enabled.
 */
@ConfigurationProperties(prefix="application")
@Data
public class TempProperties {

    private String tagId;

    private String adId;

    private String aid;

    private String conversionType;

    private String ua;

    private boolean enableActivityAttend = false;

    private boolean enableAdClick = false;

    private boolean enableAdConversion = false;

    private int clickTrackerInMin = 60;

    private int activityAttendInMin = 60;

    private int adClickInMin = 60;

    /**
     * Minute windows default to 60, except conversions at 10.
     */
    private int adConversionInMin = 10;

    private Boolean enableKuaishou = false;

    private Boolean enableBxm = false;

}
