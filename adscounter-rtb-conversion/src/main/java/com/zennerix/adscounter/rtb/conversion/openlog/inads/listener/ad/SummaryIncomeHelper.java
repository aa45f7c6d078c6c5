/*
 * Supplies the income-based feedback steps used by the conversion listener: building the
 * FeedbackRequest with its ad group, computing a conversion's income, choosing the ratio control
 * and sending the feedback. Income combines the capped offer price with the Ticket's standalone
 * cost and an advertiser rebate rate read from a cache hash. Before sending, doFeedback looks in
 * the database for a valid conversion click of the ad group in the current date and hour, and
 * sends that one instead when it exists. The grey-position check reads a set from the injected
 * Pair store.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad;

import com.zennerix.adscounter.rtb.common.ClickTracker;
import com.zennerix.adscounter.rtb.common.RtbIntegration;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.control.DefaultRatioControlRtbIntegrationImpl;
import com.zennerix.adscounter.rtb.common.control.db.DBFeedbackFetcher;
import com.zennerix.adscounter.rtb.common.control.db.DBFetchRequest;
import com.zennerix.adscounter.rtb.common.feedback.ActionType;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.feedback.SmartConvType;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.integration.pair.Pair;
import com.zennerix.warcar.utils.DateHelper;
import com.zennerix.warcar.utils.KeyBuilder;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;

/**
 * 功能组件
 */
@Configuration
public class SummaryIncomeHelper {

    private static final Logger log = LoggerFactory.getLogger(SummaryIncomeHelper.class);

    private final Fetcher fetcher;
    private final DBFeedbackFetcher dbFeedbackFetcher;
    private final Pair pair;

    /**
     * The Pair injected here is the bean named redisPairImpl.
     */
    public SummaryIncomeHelper(Fetcher fetcher, DBFeedbackFetcher dbFeedbackFetcher,
                               @Qualifier("redisPairImpl") Pair pair) {
        this.fetcher = fetcher;
        this.dbFeedbackFetcher = dbFeedbackFetcher;
        this.pair = pair;
    }

    /**
     * The given request is sent when no stored click is found. Integration errors are logged at
     * info level and swallowed, so the caller never sees a failed feedback.
     */
    public void doFeedback(FeedbackRequest feedbackRequest, PositionRtb positionRtb, RtbIntegration integration) {
        FeedbackRequest finalFeedback = Optional.ofNullable(fetchValidClick(feedbackRequest.getAdGroupId(), positionRtb))
                .orElse(feedbackRequest);
        try {
            if (log.isInfoEnabled()) {
                log.info("summary income start feedback!");
            }
            // 执行回传
            integration.doFeedback(finalFeedback);
        } catch (RtbIntegrationException e) {
            log.info("rtb feedback occur error", e);
        }
    }

    /**
     * Never returns null: when chooseCvrControl finds nothing, a new empty RatioControl is
     * returned instead.
     */
    public PositionRtb.RatioControl getRatioControl(PositionRtb positionRtb, String adGroupId) {
        PositionRtb.RatioControl ratioControl =
                DefaultRatioControlRtbIntegrationImpl.chooseCvrControl(positionRtb, adGroupId);
        
        return Optional.ofNullable(ratioControl).orElse(new PositionRtb.RatioControl());
    }

    /**
     * Income is the capped price times (1 minus standalone cost as a percentage, minus the rebate
     * rate, minus 0.02), truncated toward zero. For example, offer 500 with target CPA 100 is
     * capped to 300. Standalone cost 10 and rebate 0.05 then give a ratio of 0.83, so the income
     * is 249. A missing cost or rebate counts as 0, and a ratio below zero yields a negative
     * income.
     */
    public int getIncome(Ticket ticket, int offerPrice, Integer rtbTargetCpa) {
        int price = getPriceWithLimit(offerPrice, rtbTargetCpa);

        // 佣金计算
        Double standaloneCost = Optional.ofNullable(ticket.getStandaloneCost()).orElse(0D);
        // The rebate rate is looked up by the advertiser as text; a null advertiser becomes the
        // key "null".
        double rebateRate = Optional.ofNullable(
                fetcher.hfetch(hashAdvertiserRebateRate(), Objects.toString(ticket.getAdvertiser()), Double.class)).
                orElse(0D);
        double ratio = 1 - standaloneCost / 100 - rebateRate - 0.02;
        return BigDecimal.valueOf(ratio).multiply(new BigDecimal(price)).intValue();
    }

    /**
     * Conversion level is always 1 and the smart conversion type NONE. The action type is set only
     * when ActionType.of resolves one. The ad group is filled in last because the integration
     * reads it from the built request.
     */
    public FeedbackRequest createFeedbackRequest(RtbIntegration integration, KeyValueMap keyValueMap,
                                                 PositionRtb config, String conversionType, String eventType) {
        String referrer = keyValueMap.getFirst("refer");
        FeedbackRequest request = FeedbackRequest.builder()
                .config(config)
                .conversionLevel(1)
                .conversionType(conversionType)
                .keyValueMap(keyValueMap)
                .eventType(eventType)
                .referrer(referrer)
                .smartConvType(SmartConvType.NONE)
                .build();
        ActionType actionType = ActionType.of(keyValueMap, config);
        if (Objects.nonNull(actionType)) {
            request.setActionType(actionType);
        }
        request.setAdGroupId(fetchAdGroupId(integration, request));

        return request;
    }

    /**
     * Only ClickTracker integrations can supply an ad group; any other integration leaves it null.
     * The raw id is passed through fixAdGroupIdIfInvalid before use.
     */
    private String fetchAdGroupId(RtbIntegration integration, FeedbackRequest request) {
        String adGroupId = null;
        if (integration instanceof ClickTracker) {
            ClickTracker clickTracker = (ClickTracker) integration;
            adGroupId = clickTracker.getAdGroupId(request);
            adGroupId = clickTracker.fixAdGroupIdIfInvalid(adGroupId);
        }
        return adGroupId;
    }

    /**
     * Asks for at most one stored valid ticket-conversion click for this ad group within the
     * current date and hour, and returns null when none is found.
     */
    private FeedbackRequest fetchValidClick(String adGroupId, PositionRtb config) {
        DBFetchRequest request = new DBFetchRequest()
                .setFetchAdGroupIds(Lists.newArrayList(adGroupId))
                .setSize(1)
                .setDate(DateHelper.getDate())
                .setHour(DateHelper.format("HH"))
                .setPositionRtb(config)
                .setActionType(ActionType.TICKET_CONVERSION)
                .setIsValidConversion(1);
        List<FeedbackRequest> fetch = dbFeedbackFetcher.fetch(request);
        if (CollectionUtils.isEmpty(fetch)) {
            return null;
        }
        return fetch.get(0);
    }

    /**
     * A null or zero target CPA leaves the price uncapped; otherwise the price is capped, so 500
     * with a target of 100 becomes 300.
     */
    private int getPriceWithLimit(int price, Integer rtbTargetCpa) {
        if (rtbTargetCpa != null && !Objects.equals(rtbTargetCpa, 0)) {
            // 最多放量三倍cpa
            int limitOfferPrice = 3 * rtbTargetCpa;
            price = Math.min(price, limitOfferPrice);
        }
        return price;
    }

    private static KeyGenerator hashAdvertiserRebateRate() {
        return () -> KeyBuilder.build("advertiser", "rebate_rate");
    }

    /**
     * A position is grey when it is listed in the rtb.summary.income.grey.position set; when the
     * set is missing, no position is grey.
     */
    public boolean isGreyPosition(String positionId) {
        return Optional.ofNullable(pair.get("rtb.summary.income.grey.position").ofHashSet())
                .orElse(new HashSet<>()).contains(positionId);
    }

}
