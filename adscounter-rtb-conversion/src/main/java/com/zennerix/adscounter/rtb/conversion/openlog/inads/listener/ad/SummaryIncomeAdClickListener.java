/*
 * Decides, for each ad click on a position that sums feedback by in-site income, whether to send
 * feedback to that position's RTB platform, and then sends it. consume builds a FeedbackRequest
 * through SummaryIncomeHelper and checks PreSummaryFeedbackHelper before asking isFeedback. Only a
 * true answer from isFeedback leads to SummaryIncomeHelper.doFeedback. isFeedback requires a CPC
 * or oCPC ticket. In summary-CPA mode it computes the click's income and lets either the
 * smart-hosting routine or the summary routine of AbstractSummaryCpaControl decide. The summary
 * path also writes an open log record with the income and ratio-control values.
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
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdClickEvent;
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
 * 广告点击事件用于处理按站内收益反馈的监听器
 *
 */
@Configuration
public class SummaryIncomeAdClickListener extends AbstractSummaryCpaControl implements EventListener<AdClickEvent> {

    private final static Logger log = LoggerFactory.getLogger(SummaryIncomeAdClickListener.class);
    /**
     * This value is passed as the summarySourceType argument of sendOpenLog on the summary path of
     * isFeedback.
     */
    public final static Integer SUMMARY_SOURCE_TYPE_INCOME = 1;
    /**
     * 其他RTB接口服务
     */
    private final PositionRtbService service;
    /**
     * Rtb集成工厂
     */
    private final RtbIntegrationFactory factory;

    /**
     * This helper builds the feedback request, computes the income of each click, resolves the
     * ratio control and performs the final feedback.
     */
    private final SummaryIncomeHelper summaryIncomeHelper;

    /**
     * Instantiates a new Summary income ad click listener.
     *
     * @param counter                 the counter
     * @param fetcher                 the fetcher
     * @param updater                 the updater
     * @param properties              the properties
     * @param openLogClient           the open log client
     * @param jedisPool               the jedis pool
     * @param preSummaryFeedbackHelper the pre summary feedback helper
     * @param plusQueueService        the plus queue service
     * @param eventPark               the event park
     * @param service                 the service
     * @param factory                 the factory
     * @param summaryIncomeHelper     the summary income helper
     */
    public SummaryIncomeAdClickListener(Counter counter,
                                        Fetcher fetcher,
                                        Updater updater,
                                        RtbProperties properties,
                                        OpenLogClient openLogClient,
                                        JedisPool jedisPool,
                                        PreSummaryFeedbackHelper preSummaryFeedbackHelper,
                                        PlusQueueService plusQueueService,
                                        EventPark eventPark,
                                        PositionRtbService service,
                                        RtbIntegrationFactory factory,
                                        SummaryIncomeHelper summaryIncomeHelper) {
        // The base class keeps the cache, Redis, open log, queue and event-bus collaborators. The
        // fetcher and preSummaryFeedbackHelper used below are its fields.
        super(counter, fetcher, updater, properties, openLogClient, jedisPool, preSummaryFeedbackHelper, plusQueueService, eventPark);
        this.service = service;
        this.factory = factory;
        this.summaryIncomeHelper = summaryIncomeHelper;
    }

    /**
     * 不推送转化
     *
     * @return the boolean
     */
    public boolean needPushConversion() {
        // The result is a constant false and does not depend on the event or the position config.
        return false;
    }

    /**
     * The event bus can run this method concurrently for click events. Each click's data therefore
     * lives only in local variables and in its own FeedbackRequest.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(AdClickEvent event) {
        final KeyValueMap keyValueMap = event.getLog();
        final String bxmId = keyValueMap.getFirst("bxmid");
        final String positionId = keyValueMap.getFirst("tagid");
        // A blank tagid is logged together with the bxmid so the click can be traced. Positions
        // without a config, or positions not summed by income, are dropped silently below.
        if (StringUtils.isBlank(positionId)) {
            log.warn("[{}] Cannot found tagid!", bxmId);
            return;
        }
        // 获取线上的广告位RTB配置信息
        final PositionRtb config = service.get(positionId);
        if (Objects.isNull(config)) {
            return;
        }
        if (!config.isSummaryByIncome()) {
            return;  // 必须是站内收益（去掉站外收益）
        }
        String targetOneRtb = config.getTargetOneRtb();
        // 获得RTB类定义
        final Rtb rtb = Rtb.of(config.getSourceType());
        // Every request built here uses this fixed conversion type. It is turned into a string
        // before it is passed to createFeedbackRequest.
        final int conversionType = 11;
        // 去具体的RTB执行反馈
        final RtbIntegration integration = factory.get(rtb);
        // This listener needs the full RtbIntegration rather than a FeedbackService. Building the
        // request, deciding on feedback and sending it each take the integration.
        if (Objects.isNull(integration)) {
            log.warn("Not found RtbIntegration for {}", rtb);
            return;
        }
        FeedbackRequest feedbackRequest = summaryIncomeHelper.createFeedbackRequest(integration,
                keyValueMap, config,TypeHelper.castToString(conversionType),targetOneRtb);
        String adGroupId = feedbackRequest.getAdGroupId();
        // 判断是否需要反馈
        final boolean preFeedbackEnough = preSummaryFeedbackHelper.isEnough(config, feedbackRequest.getAdGroupId());
        if (!preFeedbackEnough) {
            log.info("Summary click income has skipped, Because preFeedback is not enough! {}_{}", positionId, adGroupId);
            return;
        }
        // Feedback for a click is sent only when isFeedback returns true, and at most once per
        // consume call.
        if (isFeedback(feedbackRequest, integration)) {
            summaryIncomeHelper.doFeedback(feedbackRequest, config, integration);
        }
    }

    /**
     * 是否反馈。
     *
     * @param feedbackRequest the feedbackRequest
     * @param integration     the RtbIntegration
     * @return the boolean
     */
    public boolean isFeedback(FeedbackRequest feedbackRequest, RtbIntegration integration) {
        final PositionRtb positionRtb = feedbackRequest.getConfig();
        final KeyValueMap keyValueMap = feedbackRequest.getKeyValueMap();
        final String positionId = positionRtb.getPositionId();
        final String adGroupId = feedbackRequest.getAdGroupId();
        final Integer rtbTargetCpa = positionRtb.getRtbTargetCpa();
        /* 业务类型为CPC或者oCPC才需要反馈给RTB */
        final String adid = feedbackRequest.getKeyValueMap().getFirst("adid");
        // The ticket is looked up by the log's adid; a click whose ticket is not found is skipped.
        final Ticket ticket = fetcher.hfetch(TicketKeyGenerator.getAllTickets(), adid, Ticket.class);
        // A missing ticket, or a ticket that is neither CPC nor oCPC, ends with false before any
        // Redis key or income is computed.
        if (Objects.isNull(ticket) || (!ticket.isCPC() && !ticket.isOcpc())) {
            return false;
        }
        // Positions that are not in summary-CPA feedback mode send feedback for every CPC or oCPC
        // click. They compute no income and write no open log record.
        if (!positionRtb.isFeedbackModeSummaryCpa()) {
            return true;
        }
        // Without a target CPA the summary-CPA path cannot run, so the click gets no feedback.
        if (rtbTargetCpa == null) {
            return false;
        }
        // This Redis key combines the position and the ad group. Both the smart-hosting routine
        // and the summary routine receive it.
        final KeyGenerator redisKey = hashRtbCpa(positionId, adGroupId);
        // 计算本次点击的收益
        int cpcOfferPrice = NumberUtils.toInt(keyValueMap.getFirst("offer_price"));
        int income = summaryIncomeHelper.getIncome(ticket, cpcOfferPrice, rtbTargetCpa);

        // Smart hosting is tried first. A non-null result decides on its own and skips both the
        // summary check and the open log record.
        if (positionRtb.isEnableSmartHosting()) {
            // 托管优先模式
            try {
                Boolean processResult = processSummaryCpaMode(positionId, adGroupId, redisKey,
                        income, feedbackRequest, integration, positionRtb);
                if (Objects.nonNull(processResult)) {
                    // 已经有托管执行结果
                    log.info("[{}_{}]Is allow feedback by smartHosting ? result:{}", positionId, adGroupId, processResult);
                    return processResult;
                }
            } catch (Exception e) {
                // An exception from smart hosting is only logged. The decision then falls through
                // to the summary path below.
                log.error("", e);
            }
        }
        // The summary decision is computed before the open log is sent. The log record is written
        // whatever the decision is.
        final boolean isFeedback = isFeedbackBySummary(feedbackRequest, rtbTargetCpa, income, redisKey);
        final PositionRtb.RatioControl ratioControl = summaryIncomeHelper.getRatioControl(positionRtb, adGroupId);
        // Missing ratio-control values get defaults: a null ad group id becomes an empty string,
        // and a null shallow ratio becomes 1.0. A control with neither value set therefore logs
        // dimension "" and ratio 1.0.
        final String controlDimension = Optional.ofNullable(ratioControl.getAdGroupId()).orElse("");
        final Double controlRatio = Optional.ofNullable(ratioControl.getShallowRatio()).orElse(1.0D);
        // summarySourceType，1 收益累加
        sendOpenLog(positionId, adGroupId, positionRtb.getSourceType(), income,
                SUMMARY_SOURCE_TYPE_INCOME, controlDimension, controlRatio, rtbTargetCpa);
        return isFeedback;
    }
}
