package com.zennerix.adscounter.rtb.common.control.cpa;

import com.zennerix.adscounter.model.constant.RedisKeyGenerator;
import com.zennerix.adscounter.rtb.common.RtbIntegration;
import com.zennerix.adscounter.rtb.common.RtbProperties;
import com.zennerix.adscounter.rtb.common.control.ControlUtils;
import com.zennerix.adscounter.rtb.common.control.DefaultRatioControlRtbIntegrationImpl;
import com.zennerix.adscounter.rtb.common.control.plus.PlusQueueService;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;
import com.zennerix.openlog.extension.client.OpenLogClient;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.openlog.sdk.consts.Inads;
import com.zennerix.warcar.cache.Counter;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.integration.eventbus.EventPark;
import com.zennerix.warcar.utils.KeyBuilder;

import java.time.Duration;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import redis.clients.jedis.JedisPool;

/**
 * Summary CPA control: the income of an ad group's events is summed in Redis, and one feedback goes
 * out each time the sum reaches the position's target CPA.
 */
@Slf4j
public abstract class AbstractSummaryCpaControl {

    /**
     * Seven days, in seconds, passed with every increment of the sum.
     */
    private static final int EXPIRE_SECONDS = (int) Duration.ofDays(7).getSeconds();

    private static final String FIELD_INCOME = "income";

    private final Counter counter;
    protected final Fetcher fetcher;
    private final RtbProperties properties;
    private final OpenLogClient openLogClient;
    protected final PreSummaryFeedbackHelper preSummaryFeedbackHelper;

    /**
     * The updater, the pool, the plus queue and the event park are taken for the subclasses' wiring; the
     * control itself does not use them.
     */
    protected AbstractSummaryCpaControl(Counter counter, Fetcher fetcher, Updater updater, RtbProperties properties,
                                        OpenLogClient openLogClient, JedisPool jedisPool,
                                        PreSummaryFeedbackHelper preSummaryFeedbackHelper,
                                        PlusQueueService plusQueueService, EventPark eventPark) {
        this.counter = counter;
        this.fetcher = fetcher;
        this.properties = properties;
        this.openLogClient = openLogClient;
        this.preSummaryFeedbackHelper = preSummaryFeedbackHelper;
    }

    /**
     * @return whether the event of the request is fed back to the media
     */
    public abstract boolean isFeedback(FeedbackRequest feedbackRequest, RtbIntegration integration);

    /**
     * @return the hash of the position and ad group whose field income holds the summed income
     */
    protected KeyGenerator hashRtbCpa(String positionId, String adGroupId) {
        return () -> KeyBuilder.build("rtb", "cpa", ControlUtils.createKey(positionId, adGroupId));
    }

    /**
     * Smart hosting: an ad group with a ratio control is fed back at its shallow ratio, that is once per
     * target CPA / ratio of summed income.
     *
     * @return the decision, null when the ad group has no ratio control
     */
    protected Boolean processSummaryCpaMode(String positionId, String adGroupId, KeyGenerator redisKey, int income,
                                            FeedbackRequest feedbackRequest, RtbIntegration integration,
                                            PositionRtb positionRtb) {
        PositionRtb.RatioControl control = DefaultRatioControlRtbIntegrationImpl.chooseCvrControl(positionRtb, adGroupId);
        // A null return leaves the decision to the caller; it is not a refusal.
        if (control == null || control.getShallowRatio() == null) {
            return null;
        }
        // For example, target CPA 100 at shallow ratio 0.25 gives 400, so one feedback per 400 of
        // summed income.
        int target = (int) Math.round(positionRtb.getRtbTargetCpa() / control.getShallowRatio());
        return isFeedbackBySummary(feedbackRequest, target, income, redisKey);
    }

    /**
     * Adds the income to the sum; when the sum reaches the target CPA, one target CPA is taken off.
     *
     * @return true when the sum reached the target CPA
     */
    protected boolean isFeedbackBySummary(FeedbackRequest feedbackRequest, Integer rtbTargetCpa, int income,
                                          KeyGenerator redisKey) {
        long sum = counter.hincrementByAndGet(redisKey, FIELD_INCOME, income, EXPIRE_SECONDS);
        // Below the target nothing is taken off, so the income carries over to later events.
        if (sum < rtbTargetCpa) {
            return false;
        }
        // Only one target is taken off even when the sum is several targets. A sum of 250 at
        // target 100 leaves 150, so the next event reaches the target again.
        long left = counter.hincrementByAndGet(redisKey, FIELD_INCOME, -rtbTargetCpa, EXPIRE_SECONDS);
        log.info("[{}] Summary {} reached {}, {} left", redisKey.generateKey(), sum, rtbTargetCpa, left);
        return true;
    }

    /**
     * Sends the summary log of one event (production inads, mt RtbCpaSummary) to the openlog domain.
     */
    protected void sendOpenLog(String positionId, String adGroupId, Integer sourceType, int income,
                               Integer summarySourceType, String controlDimension, Double controlRatio,
                               Integer rtbTargetCpa) {
        KeyValueMap map = new KeyValueMap();
        map.setProduction(Production.INADS);
        map.setMt(Inads.Mt.RtbCpaSummary.original());
        map.put("position_id", positionId);
        map.put("ad_group_id", adGroupId);
        map.put("source_type", sourceType);
        map.put("income", income);
        map.put("summary_source_type", summarySourceType);
        map.put("control_dimension", controlDimension);
        map.put("control_ratio", controlRatio);
        map.put("rtb_target_cpa", rtbTargetCpa);
        // The log is sent without waiting for the answer; its result does not change the decision.
        openLogClient.asyncRequest(map.createOpenLogRequestUri(properties.getOpenLogRequestDomain()));
    }

    /**
     * @return true when the conversion's bxmid carries the valid-conversion mark
     */
    protected boolean isConversionValid(KeyValueMap conversionLog) {
        String bxmId = conversionLog.getFirst("bxmid");
        // A conversion without a bxmid is never valid, and Redis is not read for it.
        return Objects.nonNull(bxmId) && fetcher.exists(RedisKeyGenerator.strConversionValid(bxmId));
    }
}
