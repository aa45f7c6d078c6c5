package com.zennerix.adscounter.facade;

import com.zennerix.adscounter.facade.model.kuaishou.KuaishouTrackerDto;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 快手接入的服务
 */
@FeignClient("adscounter-service-v2")
public interface KuaishouTrackerService {

    /**
     * 用于点击追踪
     */
    @PostMapping(value = "/kuaishouTrackerService/clickTracker")
    void clickTracker(@RequestBody KuaishouTrackerDto trackerDto);

    /**
     * 根据 callback 获取追踪数据
     * @return  点击事件DTO
     */
    @GetMapping(value = "/kuaishouTrackerService/getTrackerDto")
    KuaishouTrackerDto getTrackerDto(@RequestParam("callback") String callback);
}
