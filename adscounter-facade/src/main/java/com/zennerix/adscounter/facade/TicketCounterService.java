/*
 * Declares the Feign client methods that report counting events to the adscounter-service-v2
 * service: general ticket counts, group counts, adx counts and advertiser callbacks, and inspire
 * video counts from both the API and the SSP paths. Each method maps one request path to one
 * request body. All of them except the group count return the service's Response; the group count
 * returns nothing and declares a bare Exception instead of NoStatisticsException.
 */
package com.zennerix.adscounter.facade;

import com.zennerix.adscounter.facade.model.AdGroupCountMsg;
import com.zennerix.adscounter.facade.model.AdxAdvertiserCountMsgDto;
import com.zennerix.adscounter.facade.model.AdxTicketCountMsgDto;
import com.zennerix.adscounter.facade.model.InspireVideoApiCountMsgDto;
import com.zennerix.adscounter.facade.model.InspireVideoSspCountMsgDto;
import com.zennerix.adscounter.facade.model.NoStatisticsException;
import com.zennerix.adscounter.facade.model.Response;
import com.zennerix.adscounter.facade.model.TicketCounterRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Uses the same service name as PanguCounterService, so calls through both interfaces reach one
 * remote service; no mapping names an HTTP method, so the Feign contract's default method applies.
 */
@FeignClient("adscounter-service-v2")
public interface TicketCounterService {

    /**
     * 处理计费事件
     *
     * @param ticketCounterRequest 请求参数
     * @return 服务端返回结果
     */
    @RequestMapping("/saveTicketCount")
    Response saveTicketCountMsg2(@RequestBody TicketCounterRequest ticketCounterRequest) throws NoStatisticsException;

    /**
     * 分组计费
     */
    @RequestMapping("/saveGroupCount")
    void saveGroupCountMsg(@RequestBody AdGroupCountMsg adGroupCountMsg) throws Exception;


    /**
     * 处理adx计费事件
     *
     * @param adxCountMsgDto 请求参数
     * @return 服务端返回结果
     */
    @RequestMapping("/saveAdxCount")
    Response saveAdxCountMsg(@RequestBody AdxTicketCountMsgDto adxCountMsgDto) throws NoStatisticsException;

    /**
     * 更新广告主，回调处理结果 <br/>
     *
     * @param adxAdvertiserCountMsgDto 请求参数
     * @return 服务端返回结果
     */
    @RequestMapping("/saveAdxCallback")
    Response saveAdxCallback(@RequestBody AdxAdvertiserCountMsgDto adxAdvertiserCountMsgDto) throws NoStatisticsException;

    /**
     * 保存激励视频统计数据
     *
     * @param inspireVideoCountMsgDto 请求参数
     * @return 服务端返回结果
     * @throws NoStatisticsException 没有计费数据异常
     */
    @RequestMapping("/saveInspireVideoCount")
    Response saveInspireVideoCountMsg(@RequestBody InspireVideoApiCountMsgDto inspireVideoCountMsgDto) throws NoStatisticsException;

    /**
     * 保存激励视频回调统计的数据
     *
     * @param dto 请求参数
     * @return 服务端返回结果
     * @throws NoStatisticsException 没有计费数据异常
     */
    @RequestMapping("/ssp/saveInspireVideoCount")
    Response saveInspireVideoCountMsgSsp(@RequestBody InspireVideoSspCountMsgDto dto) throws NoStatisticsException;
}
