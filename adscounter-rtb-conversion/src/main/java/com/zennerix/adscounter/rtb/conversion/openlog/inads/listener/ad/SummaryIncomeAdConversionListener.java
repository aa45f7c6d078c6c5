/*
 * Listens for ad conversion events and decides whether to send conversion feedback for positions
 * configured to summarize by income. consume reads the position from the log's tagid, loads its
 * PositionRtb config and drops invalid conversions and positions not summarized by income. It then
 * resolves the RtbIntegration for the config's source type and builds a FeedbackRequest through
 * SummaryIncomeHelper. isFeedback either allows feedback at once through pre-summary feedback or
 * computes the income from the cached Ticket. isFeedback0 then lets smart hosting decide first and
 * falls back to the inherited summary check. When the answer is yes, the helper sends the
 * feedback.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbIntegration;
import com.zennerix.adscounter.rtb.common.RtbIntegrationFactory;
import com.zennerix.adscounter.rtb.common.RtbProperties;
import com.zennerix.adscounter.rtb.common.control.cpa.AbstractSummaryCpaControl;
import com.zennerix.adscounter.rtb.common.control.cpa.PreSummaryFeedbackHelper;
import com.zennerix.adscounter.rtb.common.control.plus.PlusQueueService;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.service.PositionRtbService;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdConversionEvent;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;
import com.zennerix.openlog.extension.client.OpenLogClient;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.cache.Counter;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.EventPark;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;
import com.zennerix.warcar.utils.TypeHelper;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.JedisPool;

/**
 * 基于收益汇总的效果投放
 */
@Configuration
public class SummaryIncomeAdConversionListener extends AbstractSummaryCpaControl implements EventListener<AdConversionEvent> {

    private static final Logger log = LoggerFactory.getLogger(SummaryIncomeAdConversionListener.class);

    /**
     * Tag passed to sendOpenLog so the recorded summary is marked as income-based.
     */
    public static final Integer SUMMARY_SOURCE_TYPE_INCOME = 1;

    private final PositionRtbService service;
    private final RtbIntegrationFactory factory;
    private final SummaryIncomeHelper summaryIncomeHelper;

    /**
     * The first nine dependencies go to the parent control, which also supplies the fetcher and
     * preSummaryFeedbackHelper used below; the last three are kept by this class.
     */
    public SummaryIncomeAdConversionListener(Counter counter, Fetcher fetcher, Updater updater,
                                             RtbProperties properties, OpenLogClient openLogClient,
                                             JedisPool jedisPool, PreSummaryFeedbackHelper preSummaryFeedbackHelper,
                                             PlusQueueService plusQueueService, EventPark eventPark,
                                             PositionRtbService service, RtbIntegrationFactory factory,
                                             SummaryIncomeHelper summaryIncomeHelper) {
        super(counter, fetcher, updater, properties, openLogClient, jedisPool, preSummaryFeedbackHelper, plusQueueService, eventPark);
        this.service = service;
        this.factory = factory;
        this.summaryIncomeHelper = summaryIncomeHelper;
    }

    /**
     * Events may be handled concurrently. Processing stops without feedback on a blank tagid, an
     * unknown position, an invalid conversion, a position not summarized by income, or a source
     * type with no integration; only the first and last of these are logged.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(AdConversionEvent event) {
        KeyValueMap keyValueMap = event.getLog();

        String positionId = keyValueMap.getFirst("tagid");
        if (StringUtils.isBlank(positionId)) {
            log.warn("[{}] Cannot found tagid!", keyValueMap.getFirst("bxmid"));
            return;
        }

        PositionRtb config = service.get(positionId);
        if (Objects.isNull(config)) {
            return;
        }

        if (!isConversionValid(keyValueMap)) {
            return;
        }

        if (!config.isSummaryByIncome()) {
            return;
        }

        Rtb rtb = Rtb.of(config.getSourceType());
        RtbIntegration integration = factory.get(rtb);
        if (Objects.isNull(integration)) {
            log.warn("Not found RtbIntegration for {}", rtb);
            return;
        }

        // A missing or non-numeric conversion_type becomes 0, so "abc" is passed on as "0". The
        // config's target RTB value becomes the request's event type.
        int conversionType = NumberUtils.toInt(keyValueMap.getFirst("conversion_type"), 0);
        FeedbackRequest feedbackRequest = summaryIncomeHelper.createFeedbackRequest(integration, keyValueMap, config,
                TypeHelper.castToString(conversionType), config.getTargetOneRtb());

        // The helper may replace this request with a stored valid click before sending.
        if (isFeedback(feedbackRequest, integration)) {
            summaryIncomeHelper.doFeedback(feedbackRequest, config, integration);
        }
    }

    /**
     * A pre-summary feedback, when enabled and needed for the ad group, allows feedback without
     * reading the Ticket. Otherwise the Ticket cached under the conversion's adid must exist and
     * be oCPA or CPA, and its computed income is passed to isFeedback0.
     */
    public boolean isFeedback(FeedbackRequest feedbackRequest, RtbIntegration integration) {
        PositionRtb config = feedbackRequest.getConfig();
        KeyValueMap keyValueMap = feedbackRequest.getKeyValueMap();
        String positionId = config.getPositionId();
        String adGroupId = feedbackRequest.getAdGroupId();

        if (preFeedbackIfNeeded(config, positionId, adGroupId)) {
            log.info("[{}_{}] Feedback by preFeedback(Summary Income)", positionId, adGroupId);
            return true;
        }

        String adid = keyValueMap.getFirst("adid");

        Ticket ticket = fetcher.hfetch(TicketKeyGenerator.getAllTickets(), adid, Ticket.class);
        if (isUnavailableTicket(ticket)) {
            return false;
        }

        // A missing or malformed ocpa_offer_price becomes 0, which with a positive target CPA
        // gives an income of 0.
        int ocpaOfferPrice = NumberUtils.toInt(keyValueMap.getFirst("ocpa_offer_price"));
        int income = summaryIncomeHelper.getIncome(ticket, ocpaOfferPrice, config.getRtbTargetCpa());

        return isFeedback0(income, feedbackRequest, integration);
    }

    /**
     * Without a target CPA nothing is allowed and no OpenLog is sent. With smart hosting on, a
     * non-null answer from processSummaryCpaMode is final and skips the OpenLog. A null answer, or
     * an exception (which is logged), falls through to the summary check keyed by position and ad
     * group.
     */
    public boolean isFeedback0(int price, FeedbackRequest feedbackRequest, RtbIntegration integration) {
        PositionRtb positionRtb = feedbackRequest.getConfig();

        final String positionId = positionRtb.getPositionId();
        final String adGroupId = feedbackRequest.getAdGroupId();
        Integer rtbTargetCpa = positionRtb.getRtbTargetCpa();
        if (rtbTargetCpa == null) {
            return false;
        }

        KeyGenerator redisKey = hashRtbCpa(positionId, adGroupId);
        if (positionRtb.isEnableSmartHosting()) {
            try {
                Boolean processResult = processSummaryCpaMode(positionId, adGroupId, redisKey, price, feedbackRequest,
                        integration, positionRtb);
                if (Objects.nonNull(processResult)) {
                    log.info("[{}_{}]Is allow feedback by smartHosting ? result:{}", positionId, adGroupId, processResult);
                    return processResult;
                }
            } catch (Exception e) {
                log.error("", e);
            }
        }

        // The OpenLog below is sent after this decision, whatever its result.
        boolean isFeedback = isFeedbackBySummary(feedbackRequest, rtbTargetCpa, price, redisKey);
        // 发送OpenLog
        PositionRtb.RatioControl ratioControl = summaryIncomeHelper.getRatioControl(positionRtb, adGroupId);
        String controlDimension = Optional.ofNullable(ratioControl.getAdGroupId()).orElse("");
        Double controlRatio = Optional.ofNullable(ratioControl.getShallowRatio()).orElse(1.0);
        sendOpenLog(positionId, adGroupId, positionRtb.getSourceType(), price, SUMMARY_SOURCE_TYPE_INCOME, controlDimension, controlRatio, rtbTargetCpa);
        return isFeedback;
    }

    /**
     * The pre-summary helper is consulted only when the position enables pre-summary feedback;
     * otherwise the income path decides.
     */
    protected boolean preFeedbackIfNeeded(PositionRtb positionRtb, String positionId, String adGroupId) {
        if (positionRtb.isPreSummaryFeedback()) {
            return preSummaryFeedbackHelper.needFeedback(positionRtb, adGroupId);
        }
        return false;
    }

    /**
     * A Ticket is usable only when it is present and either oCPA or settled as CPA.
     */
    private boolean isUnavailableTicket(Ticket ticket) {
        return ticket == null || (!ticket.isOCPA() && !isCpaTicket(ticket));
    }

    private boolean isCpaTicket(Ticket ticket) {
        // 结算类型 2 为 CPA
        return (ticket != null) && ticket.getSettleType() == 2;
    }
}
