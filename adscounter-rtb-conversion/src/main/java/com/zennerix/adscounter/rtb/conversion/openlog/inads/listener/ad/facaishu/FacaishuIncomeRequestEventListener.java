/*
 * Splits reward income from a Facaishu payload across the sessions it lists and turns accumulated
 * income into ad conversions. consume parses json_data and sums rewards per media. It then gives
 * every session of that media an equal share, scaled by 1000. For each session not seen before, it
 * looks up the cached click record. A session whose tagid passes the black and white lists adds
 * its share to a Redis counter keyed by tagid and adid. When that counter reaches the click's
 * ocpa_offer_price, the price is subtracted and an AdConversion openlog request is sent
 * asynchronously. Dedup marks and counters expire after seven days.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.facaishu;

import com.zennerix.adscounter.rtb.common.RtbProperties;
import com.zennerix.adscounter.rtb.common.RtbRedisKeys;
import com.zennerix.adscounter.rtb.common.control.ControlUtils;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.FacaishuIncomeRequestEvent;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.openlog.extension.client.OpenLogClient;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.openlog.sdk.consts.Inads;
import com.zennerix.warcar.cache.Counter;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;
import com.zennerix.warcar.integration.pair.Pair;
import com.zennerix.warcar.utils.JsonHelper;
import com.zennerix.warcar.utils.KeyBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;

/**
 * Facaishu OpenLog 渠道
 */
@Configuration
public class FacaishuIncomeRequestEventListener implements EventListener<FacaishuIncomeRequestEvent> {

    private static final Logger log = LoggerFactory.getLogger(FacaishuIncomeRequestEventListener.class);

    /**
     * Used for both the ticket hash lookup and the existence check on dedup keys.
     */
    private final Fetcher fetcher;
    private final Counter counter;
    /**
     * Reads cached click records, keyed by the session id.
     */
    private final Fetcher openLogFetcher;
    private final RtbProperties rtbProperties;
    private final OpenLogClient openLogClient;
    /**
     * Source of the white and black tagid sets, read again on every intercept call.
     */
    private final Pair pair;

    /**
     *
     * @param fetcher
     * @param counter
     * @param openLogFetcher        获取点击记录
     * @param rtbProperties
     * @param openLogClient
     * @param pair
     */
    public FacaishuIncomeRequestEventListener(Fetcher fetcher, Counter counter,
                                              @Qualifier("openLogJedisFetcher") Fetcher openLogFetcher,
                                              RtbProperties rtbProperties,
                                              OpenLogClient openLogClient,
                                              @Qualifier("redisPairImpl") Pair pair) {
        this.fetcher = fetcher;
        this.counter = counter;
        this.openLogFetcher = openLogFetcher;
        this.rtbProperties = rtbProperties;
        this.openLogClient = openLogClient;
        this.pair = pair;
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(FacaishuIncomeRequestEvent event) {
        long start = System.currentTimeMillis();
        // 事件数据
        FacaishuData facaishuData = getFacaishuData(event);
        // A missing result or an empty list stops the whole event before any counter is touched.
        if (Objects.isNull(facaishuData) || facaishuData.isInvalid()) {
            return;
        }
        Map<String, BigDecimal> mediaIncomeMap = getMediaIncomeMap(facaishuData);
        Map<String, List<FacaishuData.BxmDetail>> bxmDetailMap = getBxmDetailMap(facaishuData);
        // 均分回调
        mediaIncomeMap.forEach((media, income) -> {
            List<FacaishuData.BxmDetail> bxmDetails = bxmDetailMap.get(media);
            if (CollectionUtils.isEmpty(bxmDetails)) {
                return;
            }
            // 计算均分后的结算金额
            long avgIncome = calculateAvgIncome(income, bxmDetails.size());
            for (FacaishuData.BxmDetail bxmDetail : bxmDetails) {
                // Each session is handled in its own try, so one failing session is logged with
                // its key and the rest still run.
                try {
                    this.processBxmDetail(bxmDetail, avgIncome);
                } catch (Exception e) {
                    log.error("occur error " + bxmDetail.createKey(), e);
                }
            }
        });
        log.info("Finished in {}ms!", System.currentTimeMillis() - start);
    }

    /**
     * 解析事件数据
     *
     * @param event
     * @return
     */
    private FacaishuData getFacaishuData(FacaishuIncomeRequestEvent event) {
        KeyValueMap keyValueMap = event.getLog();
        String jsonData = keyValueMap.getFirst("json_data");
        if (log.isInfoEnabled()) {
            log.info("jsonData: {}", jsonData);
        }
        // The raw json_data string is parsed directly into FacaishuData.
        return JsonHelper.convert(jsonData, FacaishuData.class);
    }

    /**
     * 处理BxmDetail对象
     *
     * @param bxmDetail
     * @param avgIncome
     */
    private void processBxmDetail(FacaishuData.BxmDetail bxmDetail, final Long avgIncome) {
        final String bxmId = bxmDetail.getSessionId();

        // 校验是否已处理
        final String bxmDetailKey = bxmDetail.createKey();
        // Dedup happens first, so a session and order time already marked does not add income a
        // second time.
        if (checkBxmIdExists(bxmDetailKey)) {
            return;
        }
        // 获取点击缓存记录，不存在时不处理
        final KeyValueMap clickKvMap = fetchClickKeyValueMap(bxmId);
        if (Objects.isNull(clickKvMap)) {
            return;
        }

        // 获取该tagId和adid
        final String tagId = clickKvMap.getFirst("tagid");
        final String adId = clickKvMap.getFirst("adid");
        final String ocpaOfferPriceStr = clickKvMap.getFirst("ocpa_offer_price");
        log.info("tagId={}, adId={}, ocpaOfferPrice={}", tagId, adId, ocpaOfferPriceStr);
        if (StringUtils.isBlank(tagId) || StringUtils.isBlank(adId) || StringUtils.isBlank(ocpaOfferPriceStr)) {
            return;
        }

        // 拦截判断
        if (this.intercept(tagId)) {
            return;
        }

        // 累加，达到出价时扣减并触发回传
        final String summaryDimension = ControlUtils.createKey(tagId, adId);
        final KeyGenerator summaryRedisKey = strFacaishuSummary(summaryDimension);
        final Long afterIncr = counter.incrementByAndGet(summaryRedisKey, avgIncome);
        log.info("[{}] After incr : {}", summaryDimension, afterIncr);
        final Long ocpaOfferPrice = Long.valueOf(ocpaOfferPriceStr);
        // 累计金额达到出价, 回调
        if (afterIncr >= ocpaOfferPrice) {
            // At most one price is deducted per session, so any remainder at or above the price
            // waits for the next session.
            final Long afterDecr = counter.decrementByAndGet(summaryRedisKey, ocpaOfferPrice);
            log.info("[{}] Deduct {} - {} = {}", summaryDimension, afterIncr, ocpaOfferPrice, afterDecr);
            // The callback names the session that crossed the threshold, so the processing order
            // set in getBxmDetailMap decides which session is credited.
            this.doCallback(bxmId, adId);
        }

        // Resets the seven-day lifetime on every processed session, so a counter lives while
        // sessions keep arriving.
        counter.expire(summaryRedisKey, EXPIRE_SECONDS);
        // Marks the session and order time as processed, so checkBxmIdExists finds it on a repeat.
        counter.incrementAndGet(strFacaishuBxmIdCache(bxmDetailKey), EXPIRE_SECONDS);
    }

    /**
     * 拦截判断
     *
     * @param tagId
     * @return
     */
    private boolean intercept(String tagId) {
        // The black list wins over the white list.
        if (this.getBlackTagIds().contains(tagId)) {
            log.info("Black Intercept! tagId={}", tagId);
            return true;
        }
        final Set<String> whiteTagIds = getWhiteTagIds();
        // An empty white list lets every tag that is not black-listed pass; a non-empty one passes
        // only the tags it contains.
        if (CollectionUtils.isNotEmpty(whiteTagIds)) {
            log.info("White Intercept! tagId={}", tagId);
            return !whiteTagIds.contains(tagId);
        }
        return false;
    }

    private KeyValueMap fetchClickKeyValueMap(String bxmId) {
        KeyValueMap clickKvMap = openLogFetcher.fetch(RtbRedisKeys.strClickCacheKey(bxmId), KeyValueMap.class);
        if (Objects.isNull(clickKvMap)) {
            log.warn("Cannot find click keyValueMap, bxmId={}", bxmId);
            return null;
        }
        return clickKvMap;
    }

    /**
     * 获取Media收益信息
     *
     * @param facaishuData
     * @return
     */
    private Map<String, BigDecimal> getMediaIncomeMap(FacaishuData facaishuData) {
        // Rows with a blank media or reward are dropped, and the rewards of each media are summed
        // exactly, e.g. media 9 with 24 and 6 gives 30.
        return facaishuData.getRewardDetail().stream()
            .filter(d -> (StringUtils.isNotBlank(d.getMedia()) && StringUtils.isNotBlank(d.getReward())))
            .collect(
                Collectors.groupingBy(FacaishuData.RewardDetail::getMedia, Collectors.mapping(d -> new BigDecimal(d.getReward()),
                    Collectors.reducing(BigDecimal.ZERO, BigDecimal::add)))
            );
    }

    /**
     * 获取BxDetail信息，按sessionId降序
     *
     * @param facaishuData
     * @return
     */
    private Map<String, List<FacaishuData.BxmDetail>> getBxmDetailMap(FacaishuData facaishuData) {
        // Sessions are sorted by sessionId as strings in descending order before grouping; the
        // default list collector keeps that order inside each media.
        return facaishuData.getList().stream()
            .filter(d -> (StringUtils.isNotBlank(d.getMedia()) && StringUtils.isNotBlank(d.getSessionId())))
            .sorted(Comparator.comparing(FacaishuData.BxmDetail::getSessionId).reversed())
            .collect(
                Collectors.groupingBy(FacaishuData.BxmDetail::getMedia)
            );
    }

    /**
     * Builds an INADS AdConversion log for the session, with conversion_type taken from the ad's
     * ticket, and sends it to the configured openlog domain.
     */
    private void doCallback(String bxmId, String adId) {
        KeyValueMap map = new KeyValueMap();
        map.setProduction(Production.INADS);
        map.setMt(Inads.Mt.AdConversion.original());
        map.put("bxmid", bxmId);
        map.put("conversion_type", getConversionType(adId));
        final String url = map.createOpenLogRequestUri(rtbProperties.getOpenLogRequestDomain());
        // The request is asynchronous; a failure shows up only in the fallback log and does not
        // reach processBxmDetail.
        openLogClient.asyncRequest(url, fallback -> {
            log.error("Send openLog fail url:{}", fallback.getUrl(), fallback.getException());
        });
        log.info("Send openlog: {}", url);
    }

    private Integer getConversionType(String adid) {
        // Looks up the adid field in the hash of all tickets; returns null when no ticket exists.
        Ticket ticket = fetcher.hfetch(TicketKeyGenerator.getAllTickets(), adid, Ticket.class);
        if (Objects.isNull(ticket)) {
            log.warn("Not found ticket[{}]", adid);
            return null;
        }
        return ticket.getActionType();
    }

    /**
     * 检查bxmId是否已存在
     *
     * @param bxmDetailKey
     * @return
     */
    private boolean checkBxmIdExists(String bxmDetailKey) {
        final boolean exists = fetcher.exists(strFacaishuBxmIdCache(bxmDetailKey));
        if (exists) {
            log.info("bxmId exists! - {}", bxmDetailKey);
        }
        return exists;
    }

    /**
     * 计算均分收益，均分后乘以1000取整
     *
     * @param income
     * @param size
     * @return
     */
    private long calculateAvgIncome(BigDecimal income, int size) {
        // Divides to three decimals with HALF_UP rounding, then scales by 1000, e.g. 8 split over
        // 3 gives 2.667 and then 2667. The caller skips empty lists, so size is never zero here.
        final long avgIncome = income.divide(new BigDecimal(size), 3, RoundingMode.HALF_UP)
            .multiply(new BigDecimal(1000)).longValue();
        log.info("Calculate Avg Income {} / {} * 1000 = {}", income, size, avgIncome);
        return avgIncome;
    }

    private Set<String> getWhiteTagIds() {
        // A null set from the pair becomes an empty set, which lets every tag through.
        return Optional.ofNullable(pair.get("adscounter.rtb.facaishu.white.tagid").ofHashSet()).orElse(new HashSet<>());
    }

    private Set<String> getBlackTagIds() {
        return Optional.ofNullable(pair.get("adscounter.rtb.facaishu.black.tagid").ofHashSet()).orElse(new HashSet<>());
    }

    /**
     * Dedup key, built from "facaishu", "bxmId" and the session_orderTime key.
     */
    private static KeyGenerator strFacaishuBxmIdCache(String bxmDetailKey) {
        return () -> KeyBuilder.build("facaishu", "bxmId", bxmDetailKey);
    }

    /**
     * Counter key, built from "facaishu", "summary" and the tagid and adid dimension.
     */
    private static KeyGenerator strFacaishuSummary(String dimensionKey) {
        return () -> KeyBuilder.build("facaishu", "summary", dimensionKey);
    }

    /**
     * Seven days, i.e. 604800 seconds, used for both the counter and the dedup mark.
     */
    private static final int EXPIRE_SECONDS = (int)Duration.ofDays(7).getSeconds();
}
