/*
 * Holds the fields of one report, which TaobaoIntegrationImpl turns into query parameters. Lombok
 * @Data generates the getters, equals, hashCode and toString. Because the class declares its own
 * setters, Lombok does not generate them, and each setter returns this so calls can be chained.
 * Each new instance starts with a random eight-character alphanumeric requestId and the click
 * action.
 */
package com.zennerix.adscounter.integration.taobao;

import java.io.Serializable;

import lombok.Data;
import org.apache.commons.lang.RandomStringUtils;

@Data
public class TaobaoRequest implements Serializable {

    /**
     * Kept fixed so serialized instances stay compatible when fields change.
     */
    private static final long serialVersionUID = -3006817036389326988L;

    /**
     * Action codes are sent unchanged as the action parameter: 1 means show and 2 means click.
     */
    public static final String ACTION_SHOW = "1";
    public static final String ACTION_CLICK = "2";

    /**
     * report builds its target URL from this field, so it must be set before report is called.
     */
    private String reportUrl;

    /**
     * Generated per object, sent as the requestId parameter and used as the prefix of every log
     * line for the report.
     */
    private String requestId = RandomStringUtils.randomAlphanumeric(8);
    private String action = ACTION_CLICK;
    private String taskId;
    private String app;
    private String channel;
    private String adid;
    private String cid;
    private String adAgent;
    private String advertisingSpaceId;
    /**
     * The plain and MD5 device identifiers are independent, and each one that is blank is left out
     * of the query.
     */
    private String imei;
    private String imeiMd5;
    private String oaid;
    private String oaidMd5;
    private String idfa;
    private String idfaMd5;
    private String callbackUrl;
    /**
     * Kept as a String and sent without any formatting or validation.
     */
    private String timestamp;

    /**
     * Returns this so a request can be built in one chain, for example new
     * TaobaoRequest().setReportUrl(url).setAdid(id).
     */
    public TaobaoRequest setReportUrl(final String reportUrl) {
        this.reportUrl = reportUrl;
        return this;
    }

    public TaobaoRequest setRequestId(final String requestId) {
        this.requestId = requestId;
        return this;
    }

    public TaobaoRequest setAction(final String action) {
        this.action = action;
        return this;
    }

    public TaobaoRequest setTaskId(final String taskId) {
        this.taskId = taskId;
        return this;
    }

    public TaobaoRequest setApp(final String app) {
        this.app = app;
        return this;
    }

    public TaobaoRequest setChannel(final String channel) {
        this.channel = channel;
        return this;
    }

    public TaobaoRequest setAdid(final String adid) {
        this.adid = adid;
        return this;
    }

    public TaobaoRequest setCid(final String cid) {
        this.cid = cid;
        return this;
    }

    public TaobaoRequest setAdAgent(final String adAgent) {
        this.adAgent = adAgent;
        return this;
    }

    public TaobaoRequest setAdvertisingSpaceId(final String advertisingSpaceId) {
        this.advertisingSpaceId = advertisingSpaceId;
        return this;
    }

    public TaobaoRequest setImei(final String imei) {
        this.imei = imei;
        return this;
    }

    public TaobaoRequest setImeiMd5(final String imeiMd5) {
        this.imeiMd5 = imeiMd5;
        return this;
    }

    public TaobaoRequest setOaid(final String oaid) {
        this.oaid = oaid;
        return this;
    }

    public TaobaoRequest setOaidMd5(final String oaidMd5) {
        this.oaidMd5 = oaidMd5;
        return this;
    }

    public TaobaoRequest setIdfa(final String idfa) {
        this.idfa = idfa;
        return this;
    }

    public TaobaoRequest setIdfaMd5(final String idfaMd5) {
        this.idfaMd5 = idfaMd5;
        return this;
    }

    public TaobaoRequest setCallbackUrl(final String callbackUrl) {
        this.callbackUrl = callbackUrl;
        return this;
    }

    public TaobaoRequest setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
        return this;
    }
}
