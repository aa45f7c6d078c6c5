/*
 * Pulls order reports from a partner HTTP feed, merges them into the stored order table, and
 * notifies a conversion endpoint when an order reaches a new stage. queryOrderReport submits one
 * paging task per TimeTypeEnum value to a fixed thread pool, and queryValue signs each page
 * request and follows pages recursively. The collected rows are grouped by time type and order id,
 * then split into new and stored orders by a database lookup. addValue and updateValue turn them
 * into entities by merging rows through of(), and both queue RequestBxm notices. Saves and updates
 * run before sendBxm, which issues one GET per notice and then records the send on the order,
 * while destroy() stops the shared pool when the bean is disposed.
 */
package com.zennerix.adscounter.vip.query.service;

import com.alibaba.fastjson.JSON;
import com.zennerix.adscounter.dal.entity.TblAdRtbOrder;
import com.zennerix.adscounter.dal.service.ITblAdRtbOrderService;
import com.zennerix.adscounter.vip.query.config.ConversionProperties;
import com.zennerix.adscounter.vip.query.config.QueryProperties;
import com.zennerix.adscounter.vip.query.enums.TimeTypeEnum;
import com.zennerix.adscounter.vip.query.model.RequestDto;
import com.zennerix.adscounter.vip.query.model.TFBResponseVo;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.utils.JsonHelper;
import com.zennerix.warcar.utils.KeyBuilder;
import com.zennerix.warcar.utils.http.OkHttpUtils;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import lombok.experimental.Accessors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.curator.shaded.com.google.common.collect.Lists;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisPool;

@Service
public class RtbOrderService implements DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(RtbOrderService.class);

    /**
     * Order table access: listByOrderIds splits new from stored orders, saveBatch and
     * updateBatchById write them, and updateByParams records each sent notice.
     */
    private final ITblAdRtbOrderService iTblAdRtbOrderService;

    private final QueryProperties queryProperties;

    /**
     * Resolves an order's sbid to its bxmId in addValue, using the sbid itself as the cache key.
     */
    private final Fetcher fetcher;

    /**
     * Supplies the base URL that sendBxm appends its query parameters to.
     */
    private final ConversionProperties conversionProperties;
    
    /**
     * One client shared by the pool threads running queryValue and by sendBxm on the calling
     * thread.
     */
    private HttpClient httpClient;
    
    @Autowired
    @Qualifier("jedisPoolInads")
    private JedisPool jedisPoolInads;
    
    /**
     * Reads the inads click record for a bxmId in fillOrderContent, against the database selected
     * by inadsDatabase.
     */
    @Autowired
    @Qualifier("jedisFetcherInads")
    private Fetcher jedisFetcherInads;
    
    @Value("${inads.jedis.database}")
    private Integer inadsDatabase;

    /**
     * The annotated fields are injected only after this constructor returns, so only the
     * constructor arguments and the HTTP client are ready here.
     */
    public RtbOrderService(ITblAdRtbOrderService iTblAdRtbOrderService, QueryProperties queryProperties,
                           Fetcher fetcher, ConversionProperties conversionProperties) {
        this.iTblAdRtbOrderService = iTblAdRtbOrderService;
        this.queryProperties = queryProperties;
        this.fetcher = fetcher;
        this.conversionProperties = conversionProperties;
        this.httpClient = createHttpClient();
    }
    
    /**
     * Timeouts are in milliseconds: 2 s to wait for response data, 3 s to lease a pooled
     * connection, and 10 s to connect; main builds its own client the same way.
     */
    private static CloseableHttpClient createHttpClient() {
		RequestConfig config = RequestConfig.custom()
				.setSocketTimeout(2000)
				.setConnectionRequestTimeout(3000)
				.setConnectTimeout(10000).build();

		return HttpClientBuilder.create()
				.setDefaultRequestConfig(config)
				.build();
	}

    /**
     * On a 4-core host this gives 8 threads; core and maximum size are equal and the queue is
     * unbounded, so submissions are never rejected and the keep-alive of 0 has no effect.
     */
    private static final int TWO_CORE_SIZE = Runtime.getRuntime().availableProcessors() * 2;
    /**
     * 线程数为 CPU 核数两倍的线程池
     */
    private ThreadPoolExecutor pool = new ThreadPoolExecutor(TWO_CORE_SIZE, TWO_CORE_SIZE,
            0L, TimeUnit.SECONDS,
            new LinkedBlockingDeque<>(),
            new ThreadFactoryBuilder().setNameFormat("query-order-%d").build());

    /**
     * 查询淘粉吧订单信息
     *
     * @param beforeStartTime 查询开始时间相对当前时间偏移的分钟数
     */
    public void queryOrderReport(int beforeStartTime) {
        // Start of the run, used only for the elapsed-time log at the end.
        Long time = System.currentTimeMillis();
        String secret = queryProperties.getSecret();
        // pageNo starts at 0 because queryValue increments it before each request, so the first
        // page asked for is 1; a negative beforeStartTime such as -30 puts the window start 30
        // minutes before now, and endTime and timestamp are filled per request by queryValue.
        RequestDto requestDto = new RequestDto()
                .setPageSize(20)
                .setPartnerId(queryProperties.getPartnerId())
                .setStartTime(increaseMinute(new Date(), beforeStartTime).getTime())
                .setPageNo(0);

        // All tasks are submitted before any result is awaited, so the time types are fetched
        // concurrently.
        List<Future<List<TFBResponseVo>>> futures = Lists.newArrayList();
        List<TFBResponseVo> allList = new ArrayList<>();
        try {
            for (TimeTypeEnum timeTypeEnum : TimeTypeEnum.values()) {
                // Each task builds its own RequestDto because queryValue mutates pageNo,
                // timestamp, endTime and sign on the object it gets, and the tasks run in
                // parallel.
                Future<List<TFBResponseVo>> future = pool.submit(() -> {
                    String url = queryProperties.getUrl();

                    RequestDto request = new RequestDto();
                    request.setPageNo(requestDto.getPageNo());
                    request.setPageSize(requestDto.getPageSize());
                    request.setEndTime(requestDto.getEndTime());
                    request.setPartnerId(requestDto.getPartnerId());
                    request.setStartTime(requestDto.getStartTime());
                    request.setTimestamp(requestDto.getTimestamp());
                    request.setTimeType(timeTypeEnum.getValue());

                    List<TFBResponseVo> responseVoList = new ArrayList<>();
                    // 递归调用获取该状态下的列表
                    responseVoList = queryValue(secret, url, responseVoList, request);
                    return responseVoList;
                });

                // 收集任务结果
                futures.add(future);
            }
        } catch (Exception e) {
            // Only submission is covered here; exceptions thrown inside a task surface from
            // Future.get below.
            log.error("get taofenba value error  {}", e.getMessage());
        }
        // Results are awaited in submission order; a failed task is logged and its rows are
        // skipped while the other time types are still merged.
        for (Future<List<TFBResponseVo>> listFuture : futures) {
            try {
                List<TFBResponseVo> list = listFuture.get();
                if (CollectionUtils.isNotEmpty(list)) {
                    allList.addAll(list);
                }
            } catch (InterruptedException | ExecutionException e) {
                log.error("add future value error {}", e);
            }
        }
        log.error("-----allList.size----------" + allList.size());
        // With no rows at all, nothing is written and no notice is sent.
        if (CollectionUtils.isEmpty(allList)) {
            return;
        }

        // An order reported under several time types appears here more than once; the filter below
        // collapses the duplicates.
        List<String> orderIdsList = new ArrayList<>();

        // 拼装tradeMap,receiveMap,settleMap
        Map<String, TFBResponseVo> tradeMap = new HashMap<>();
        Map<String, TFBResponseVo> receiveMap = new HashMap<>();
        Map<String, TFBResponseVo> settleMap = new HashMap<>();
        // Within one time type, a later row with the same tradeId replaces the earlier one in its
        // map; a row whose timeType matches none of the three still has its id in orderIdsList but
        // is in no map.
        for (TFBResponseVo tfbResponseVo : allList) {
            orderIdsList.add(tfbResponseVo.getTradeId());
            if (StringUtils.equalsIgnoreCase(TimeTypeEnum.TRADE.getValue(), tfbResponseVo.getTimeType())) {
                tradeMap.put(tfbResponseVo.getTradeId(), tfbResponseVo);
            } else if (StringUtils.equalsIgnoreCase(TimeTypeEnum.RECEIVE.getValue(), tfbResponseVo.getTimeType())) {
                receiveMap.put(tfbResponseVo.getTradeId(), tfbResponseVo);
            } else if (StringUtils.equalsIgnoreCase(TimeTypeEnum.SETTLE.getValue(), tfbResponseVo.getTimeType())) {
                settleMap.put(tfbResponseVo.getTradeId(), tfbResponseVo);
            }
        }

        // 拿到哪些订单已经存在了，哪些需要新增
        List<TblAdRtbOrder> tblAdRtbOrderList = iTblAdRtbOrderService.listByOrderIds(orderIdsList);
        // Ids already stored; every one of them has its entity in oldValue.
        List<String> updateOrderList = new ArrayList<>();
        List<String> addOrderList = new ArrayList<>();
        Map<String, TblAdRtbOrder> oldValue = new HashMap<>();
        for (TblAdRtbOrder tblAdRtbOrder : tblAdRtbOrderList) {
            updateOrderList.add(tblAdRtbOrder.getOrderId());
            oldValue.put(tblAdRtbOrder.getOrderId(), tblAdRtbOrder);
        }

        // 赛选 addOrderList,updateOrderList
        for (String value : orderIdsList) {
            // Skips stored ids and ids already queued, e.g. ids [A, B, A] with A stored yield
            // addOrderList [B]; both are list lookups, so the cost grows with the square of the
            // row count.
            if (updateOrderList.contains(value) || addOrderList.contains(value)) {
                continue;
            }
            addOrderList.add(value);
        }

        // 准备数据，准备更新新增
        List<TblAdRtbOrder> addList = new ArrayList<>();
        List<TblAdRtbOrder> updateList = new ArrayList<>();
        List<RequestBxm> send = new ArrayList<>();

        // Both calls append to the same send list, new orders' notices first.
        addValue(tradeMap, receiveMap, settleMap, addOrderList, addList, send);
        updateValue(tradeMap, receiveMap, settleMap, updateOrderList, oldValue, updateList, send);

        //批量新增
        if (CollectionUtils.isNotEmpty(addList)) {
            // Inserts and updates run before sendBxm, so updateByParams finds every order it
            // marks.
            iTblAdRtbOrderService.saveBatch(addList);
        }
        //批量更新
        if (CollectionUtils.isNotEmpty(updateList)) {
            iTblAdRtbOrderService.updateBatchById(updateList);
        }
        //send bxm
        sendBxm(send);
        // Elapsed time from the start of the run, covering fetch, writes and notices.
        log.info("----------allTime----------- {}", System.currentTimeMillis() - time);
    }
    
    /**
     * Fills tagId and adId from the inads click record, which is keyed by bxmId and read from
     * inadsDatabase. Only the first element of each list is used, and an empty or missing list
     * sets the field to null. Orders without a bxmId are skipped and keep their values.
     */
    private void fillOrderContent(List<TblAdRtbOrder> orderList){
    	for(TblAdRtbOrder tblAdRtbOrder:orderList){
    		String bxmId = tblAdRtbOrder.getBxmId();
    		if(Objects.isNull(bxmId)){
    			continue;
    		}
    		
    		// The key is built from the parts "inads", "click" and the bxmId, and the lookup runs
    		// against the database numbered inadsDatabase.
    		String inadsContent = jedisFetcherInads.fetchWithSelector(()->KeyBuilder.build("inads","click",bxmId),String.class,inadsDatabase);

    		//debug log
    		log.info("fillOrderContent ----bxmId:{} inadsContent : {}", bxmId, inadsContent);
    		
    		if(Objects.nonNull(inadsContent)){
    			// The record is expected to be a JSON object whose "tagid" and "adid" values are
    			// arrays of strings.
    			Map<String,List<String>> inadsMap = JSON.parseObject(inadsContent, Map.class);
    			List<String> tagIds = inadsMap.get("tagid");
    			List<String> adIds = inadsMap.get("adid");
    			tblAdRtbOrder.setTagId(CollectionUtils.isNotEmpty(tagIds)?tagIds.get(0):null);
    			tblAdRtbOrder.setAdId(CollectionUtils.isNotEmpty(adIds)?adIds.get(0):null);
    		}
    	}
    }

    /**
     * Sends one GET per notice, in queue order, with a fixed mt value, the bxmid and the
     * conversion_type (5, 6 or 7 from addValue or updateValue).
     */
    private void sendBxm(List<RequestBxm> send) {
        for (RequestBxm requestBxm : send) {

            String conversionUrl = conversionProperties.getUrl();
            Map<String, Object> params = Maps.newHashMap();
            params.put("mt", 8);
            params.put("bxmid", requestBxm.getBxmId());
            params.put("conversion_type", requestBxm.getType());
            conversionUrl = OkHttpUtils.appendParams(conversionUrl, params);
            HttpGet get = null;
            try {
                get = new HttpGet(conversionUrl);
                // A non-200 status is only logged; there is no retry.
                HttpResponse response = httpClient.execute(get);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != 200) {
                    log.error("bxm  statusCode  error ,url is {}", conversionUrl);
                }
                log.info("send  bxm conversionUrl  : " + conversionUrl);
            } catch (Exception e) {
                log.error(" conversionUrl {}   send bxm error {}", conversionUrl, e);
            } finally {
                if (Objects.nonNull(get)) {
                    // The response body is never read, so releasing the request returns its
                    // connection to the client's pool for the next notice.
                    get.releaseConnection();
                }
            }
            // 按转化类型更新订单的发送标志
            iTblAdRtbOrderService.updateByParams(requestBxm.getOrderId(), requestBxm.getType().toString());
        }
    }

    /**
     * For orders already stored, applies the trade, then receive, then settle rows in that order.
     * A later row's status overwrites an earlier one's in finalStatus. Each step compares against
     * the status the order had before this pull, not the one of() wrote in an earlier step; a row
     * without a status changes nothing. Only orders with some status change go into updateList,
     * and only those with a bxmId are notified.
     */
    private void updateValue(Map<String, TFBResponseVo> tradeMap, Map<String, TFBResponseVo> receiveMap, Map<String, TFBResponseVo> settleMap, List<String> updateOrderList, Map<String, TblAdRtbOrder> oldValue, List<TblAdRtbOrder> updateList, List<RequestBxm> send) {
        for (String orderId : updateOrderList) {
            List<Integer> status = new ArrayList<>();
            // oldValue holds an entity for every id in updateOrderList, so this is never null.
            TblAdRtbOrder tblAdRtbOrder = oldValue.get(orderId);
            Integer storedStatus = tblAdRtbOrder.getStatus();
            TFBResponseVo trade = tradeMap.getOrDefault(orderId, null);
            TFBResponseVo receive = receiveMap.getOrDefault(orderId, null);
            TFBResponseVo settle = settleMap.getOrDefault(orderId, null);
            Integer finalStatus = null;

            if (Objects.nonNull(trade)) {
                if (Objects.isNull(trade.getStatus()) || trade.getStatus() == storedStatus) {
                    // 状态没有产生变化，不处理
                } else {
                    // 更新该状态
                    finalStatus = trade.getStatus();
                    // Besides the status, of() also copies the row's times, item, fee and outer
                    // code onto the stored entity.
                    of(trade, tblAdRtbOrder);
                    // Status 31 queues notice type 5; e.g. stored 31, a receive row with 32 and a
                    // settle row with 33 skip the trade step and queue types 6 and 7, leaving
                    // finalStatus 33.
                    if (finalStatus == 31) {
                        // 支付
                        status.add(5);
                    }
                }
            }
            if (Objects.nonNull(receive)) {
                if (Objects.isNull(receive.getStatus()) || receive.getStatus() == storedStatus) {
                    // 状态没有产生变化，不处理
                } else {
                    // 更新该状态
                    finalStatus = receive.getStatus();
                    of(receive, tblAdRtbOrder);
                    if (finalStatus == 32) {
                        // 确认收货
                        status.add(6);
                    }
                }
            }
            if (Objects.nonNull(settle)) {
                if (Objects.isNull(settle.getStatus()) || settle.getStatus() == storedStatus) {
                    // 状态没有产生变化，不处理
                } else {
                    // 更新该状态
                    finalStatus = settle.getStatus();
                    of(settle, tblAdRtbOrder);
                    if (finalStatus == 33) {
                        // 结算
                        status.add(7);
                    }
                }
            }

            // 更新是否要通知 bxm
            if (StringUtils.isNotBlank(tblAdRtbOrder.getBxmId())) {
                // A notice goes out for each stage reached in this pull, in trade, receive, settle
                // order.
                for (Integer value : status) {
                    RequestBxm requestBxm = new RequestBxm();
                    requestBxm.setBxmId(tblAdRtbOrder.getBxmId());
                    requestBxm.setOrderId(orderId);
                    requestBxm.setType(value);
                    send.add(requestBxm);
                }
            }
            // 更新status
            if (Objects.nonNull(finalStatus)) {
                // Only orders with at least one changed stage reach here, stamped with the current
                // update time.
                tblAdRtbOrder.setStatus(finalStatus);
                tblAdRtbOrder.setUpdaterTime(new Date());
                // 更新数据
                updateList.add(tblAdRtbOrder);
            }
        }
        // Only changed orders get their tag and ad ids refreshed; unchanged stored orders are not
        // read from the click store.
        fillOrderContent(updateList);
    }

    /**
     * Builds a fresh entity for each new order by merging its trade, receive and settle rows in
     * that order, then queues a notice for each row whose own status is exactly 31, 32 or 33.
     */
    private void addValue(Map<String, TFBResponseVo> tradeMap, Map<String, TFBResponseVo> receiveMap, Map<String, TFBResponseVo> settleMap, List<String> addOrderList, List<TblAdRtbOrder> addList, List<RequestBxm> send) {
        for (String orderId : addOrderList) {
            TFBResponseVo trade = tradeMap.getOrDefault(orderId, null);
            TFBResponseVo receive = receiveMap.getOrDefault(orderId, null);
            TFBResponseVo settle = settleMap.getOrDefault(orderId, null);

            TblAdRtbOrder tblAdRtbOrder = new TblAdRtbOrder();
            List<Integer> status = new ArrayList<>();
            if (Objects.nonNull(trade)) {
                tblAdRtbOrder = of(trade, tblAdRtbOrder);
                if (Objects.nonNull(trade.getStatus()) && trade.getStatus() == 31) {
                    // 支付
                    status.add(5);
                }
            }
            if (Objects.nonNull(receive)) {
                tblAdRtbOrder = of(receive, tblAdRtbOrder);
                if (Objects.nonNull(receive.getStatus()) && receive.getStatus() == 32) {
                    // 确认收货
                    status.add(6);
                }
            }
            if (Objects.nonNull(settle)) {
                tblAdRtbOrder = of(settle, tblAdRtbOrder);
                if (Objects.nonNull(settle.getStatus()) && settle.getStatus() == 33) {
                    // 结算
                    status.add(7);
                }
            }
            // 数据准备
            String bxmId = null;
            // The sbid is set by of() from the outer code; without one the order is saved with no
            // bxmId.
            if (StringUtils.isNotBlank(tblAdRtbOrder.getSbid())) {
                bxmId = fetcher.fetch(sbidBindingBxmid(tblAdRtbOrder.getSbid()), String.class);
                tblAdRtbOrder.setBxmId(bxmId);
            }
            // An order whose sbid resolves to no bxmId is still saved below, but no notice is
            // queued for it.
            if (StringUtils.isNotBlank(bxmId)) {
                // bxmid 不为空的需要通知并且修改入库的 sent 数据
                for (Integer value : status) {
                    RequestBxm requestBxm = new RequestBxm();
                    requestBxm.setBxmId(bxmId);
                    requestBxm.setOrderId(orderId);
                    requestBxm.setType(value);
                    send.add(requestBxm);
                }
            }
            // Every new order is inserted, whether or not it has a bxmId or a notice.
            addList.add(tblAdRtbOrder);
        }
        // Runs after the bxmIds are set, since the click record is looked up by bxmId.
        fillOrderContent(addList);
    }

    /**
     * A new SimpleDateFormat per call, since that class keeps mutable state and can't be shared
     * across threads.
     */
    public static String dateTo14String(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Expects an English month abbreviation, day, comma, year, then a 0-11 hour (KK) with minutes,
     * seconds and an AM/PM marker; any text that fails to parse yields null.
     */
    public static Date StringToDate(String str) {
        try {
            DateFormat formatFrom = new SimpleDateFormat("MMM dd,yyyy KK:mm:ss aa",
                    Locale.ENGLISH);
            // 将字符串转为 Data 类型
            return formatFrom.parse(str);
        } catch (Exception e) {
            // 转 date 不成功的回退空处理
            return null;
        }

    }

    /**
     * Copies only the non-null or non-blank fields onto the target, so merging several feed rows
     * keeps the values already set. createrTime is set once, when the row has none yet, so a
     * stored order keeps its own.
     */
    public TblAdRtbOrder of(TFBResponseVo tfbResponseVo, TblAdRtbOrder tblAdRtbOrder) {
        if (StringUtils.isNotBlank(tfbResponseVo.getTradeId())) {
            tblAdRtbOrder.setOrderId(tfbResponseVo.getTradeId());
        }
        if (Objects.nonNull(tfbResponseVo.getTradeTime())) {
            tblAdRtbOrder.setTradeTime(dateTo14String(StringToDate(tfbResponseVo.getTradeTime())));
        }
        if (StringUtils.isNotBlank(tfbResponseVo.getReceiveTime())) {
            tblAdRtbOrder.setReceiveTime(dateTo14String(StringToDate(tfbResponseVo.getReceiveTime())));
        }
        if (StringUtils.isNotBlank(tfbResponseVo.getSettleTime())) {
            tblAdRtbOrder.setSettleTime(dateTo14String(StringToDate(tfbResponseVo.getSettleTime())));
        }
        if (Objects.nonNull(tfbResponseVo.getItemId())) {
            // intValue() narrows the number, so a value beyond the int range is not stored
            // exactly.
            tblAdRtbOrder.setItemId(tfbResponseVo.getItemId().intValue());
        }
        if (StringUtils.isNotBlank(tfbResponseVo.getItemTitle())) {
            tblAdRtbOrder.setItemTitle(tfbResponseVo.getItemTitle());
        }
        if (Objects.nonNull(tfbResponseVo.getItemNum())) {
            tblAdRtbOrder.setItemNum(tfbResponseVo.getItemNum().intValue());
        }
        if (StringUtils.isNotBlank(tfbResponseVo.getCategoryName())) {
            tblAdRtbOrder.setCategoryName(tfbResponseVo.getCategoryName());
        }
        if (Objects.nonNull(tfbResponseVo.getRealPayFee())) {
            tblAdRtbOrder.setRealPayfee(tfbResponseVo.getRealPayFee());
        }
        if (Objects.nonNull(tfbResponseVo.getRealCommission())) {
            tblAdRtbOrder.setRealCommission(tfbResponseVo.getRealCommission());
        }
        if (Objects.nonNull(tfbResponseVo.getStatus())) {
            tblAdRtbOrder.setStatus(tfbResponseVo.getStatus());
        }
        if (StringUtils.isNotBlank(tfbResponseVo.getOuterCode())) {
            tblAdRtbOrder.setOuterCode(tfbResponseVo.getOuterCode());
            // The sbid is the outer code with every occurrence of the marker text removed;
            // addValue uses it as the cache key for the bxmId.
            tblAdRtbOrder.setSbid(tfbResponseVo.getOuterCode().replace("@@BXM", ""));
        }
        if (Objects.isNull(tblAdRtbOrder.getCreaterTime())) {
            tblAdRtbOrder.setCreaterTime(new Date());
        }
        return tblAdRtbOrder;
    }

    /**
     * Each call fetches the next page: it advances pageNo, sets timestamp and endTime to now,
     * signs, requests and parses, then calls itself while pages come back full.
     */
    private List<TFBResponseVo> queryValue(String secret, String url, List<TFBResponseVo> responseVoList, RequestDto request) throws Exception {
        // 获取签名数据
        Long nowTime = System.currentTimeMillis();
        request.setTimestamp(nowTime);
        request.setEndTime(nowTime);
        // The first call turns the initial 0 into page 1.
        request.setPageNo(request.getPageNo() + 1);

        // The sign is the MD5 hex of secret, partnerId, pageNo, pageSize, startTime, endTime,
        // timeType and timestamp concatenated in this order, so reordering them changes the
        // signature.
        String signText = secret + request.getPartnerId() + request.getPageNo() + request.getPageSize() + request.getStartTime() + request.getEndTime() +
                request.getTimeType() + request.getTimestamp();
        request.setSign(DigestUtils.md5Hex(signText.getBytes(StandardCharsets.UTF_8)));

        Map<String, Object> params = Maps.newHashMap();
        params.put("timestamp", request.getTimestamp());
        params.put("partnerId", request.getPartnerId());
        params.put("sign", request.getSign());
        params.put("startTime", request.getStartTime());
        params.put("endTime", request.getEndTime());
        params.put("pageNo", request.getPageNo());
        params.put("pageSize", request.getPageSize());
        params.put("timeType", request.getTimeType());

        String finalUrl = OkHttpUtils.appendParams(url, params);
        HttpGet get = new HttpGet(finalUrl);
        HttpResponse response = httpClient.execute(get);
        int statusCode = response.getStatusLine().getStatusCode();
        // A failure on page 1 gives the task an empty result; on a later page this empty list is
        // ignored by the calling level, which keeps the pages already added.
        if (statusCode != 200) {
            log.error("taofenba return  statusCode {}", statusCode);
            EntityUtils.consume(response.getEntity());
            return new ArrayList<>();
        }

        String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        ResponseValue responseValue = JsonHelper.convert(body, ResponseValue.class);
        List<TFBResponseVo> data = new ArrayList<>();
        if (responseValue.isSuccess()) {
            data = responseValue.getData();
            // An empty page ends the paging and keeps what earlier pages added.
            if (CollectionUtils.isEmpty(data)) {
                return responseVoList;
            }

            for (TFBResponseVo tfbResponseVo : data) {
                // The rows carry no time type of their own here; queryOrderReport groups them by
                // this value.
                tfbResponseVo.setTimeType(request.getTimeType());
            }
            responseVoList.addAll(data);
            // A full page means more may follow: 20 rows with page size 20 fetches page 2, 7 rows
            // stops; when the total is an exact multiple of 20, one extra request returns empty
            // and ends it.
            if (data.size() == request.getPageSize()) {
                queryValue(secret, url, responseVoList, request);
            }
            return responseVoList;
        } else {
            log.error("taofenba return  body ", statusCode);
            return new ArrayList<>();
        }
    }

    @Override
    public void destroy() {
        // Interrupts running fetch tasks and drops queued ones when the bean is disposed.
        pool.shutdownNow();
    }

    /**
     * The feed's JSON reply: a code, a message and the page of order rows.
     */
    @Data
    @Accessors(chain = true)
    private static class ResponseValue {
        private String code;
        private String msg;
        private List<TFBResponseVo> data;

        /**
         * Success is the code "200" compared without case; a missing code counts as failure.
         */
        public Boolean isSuccess() {
            return StringUtils.equalsIgnoreCase("200", code);
        }
    }

    /**
     * One notice to send: the order, its bxmId and the conversion type 5, 6 or 7.
     */
    @Data
    @Accessors(chain = true)
    private static class RequestBxm {
        private String bxmId;
        private String orderId;
        private Integer type;
    }

    /**
     * Calendar carries the shift across hour and day boundaries, and a negative value moves back,
     * e.g. -90 minutes from 10:00 gives 08:30.
     */
    public static Date increaseMinute(Date date, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, minutes);
        return cal.getTime();
    }

    /**
     * The cache key is the sbid alone, passed through KeyBuilder.
     */
    public static KeyGenerator sbidBindingBxmid(String sbid) {
        return () -> KeyBuilder.build(sbid);
    }

    /**
     * 测试方法目前手动修改partnerId,secret,link
     */
    public static void main(String[] args) throws IOException {
    	
    	// A separate client from the bean's, since this runs without Spring.
    	HttpClient httpClient = createHttpClient();

        String url = "https://prophet.taofen8.com/partner/getVipJumpUrl";

        String partnerId = "YOUR_PARTNER_ID";
        String secret = "YOUR_SECRET";
        String link = "";

        Long timestamp = System.currentTimeMillis();
        Map<String, Object> params = Maps.newHashMap();
        params.put("timestamp", timestamp);
        params.put("partnerId", partnerId);
        params.put("linkUrl", link);
        // This call signs secret, partnerId, link and timestamp concatenated in that order, hashed
        // with MD5 hex.
        String signText = secret + partnerId + link + timestamp;
        params.put("sign", DigestUtils.md5Hex(signText.getBytes(StandardCharsets.UTF_8)));
        String finalUrl = OkHttpUtils.appendParams(url, params);
        System.out.println(finalUrl);
        HttpGet get = new HttpGet(finalUrl);
        
        HttpResponse response = httpClient.execute(get);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != 200) {
            log.error("taofenba return  statusCode {}", statusCode);
        }
        
        String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        System.out.println(body);
        TTB ttb = JsonHelper.convert(body,TTB.class);
        // URLDecoder.decode without a charset uses the platform default encoding.
        System.out.println("H5url :" + URLDecoder.decode(ttb.h5Url));
        System.out.println("dpUrl :" + URLDecoder.decode(ttb.dpUrl));
        System.out.println("wxUrl :" + URLDecoder.decode(ttb.wxUrl) );
    }

    /**
     * The reply fields read by main; main reaches them directly since it is in the same class.
     */
    @Data
    static class TTB {
        String msg;
        String h5Url;
        String wxUrl;
        String dpUrl;
    }

}
