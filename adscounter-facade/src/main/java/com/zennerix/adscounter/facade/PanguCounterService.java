/*
 * Declares a Feign client, bound to the adscounter-service-v2 service name, that sends a Pangu
 * ticket count body to /savePanguCount and returns the service's Response; the whole interface is
 * marked deprecated.
 */
package com.zennerix.adscounter.facade;

import com.zennerix.adscounter.facade.model.NoStatisticsException;
import com.zennerix.adscounter.facade.model.PanguTicketCountMsgDto;
import com.zennerix.adscounter.facade.model.Response;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 用于pangu的接口
 */
@Deprecated
@FeignClient("adscounter-service-v2")
public interface PanguCounterService {

    @RequestMapping("/savePanguCount")
    Response savePanguCountMsg(@RequestBody PanguTicketCountMsgDto panguTicketCountMsgDto) throws NoStatisticsException;

}
