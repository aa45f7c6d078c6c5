/*
 * Feign client that asks the adscounter service for user data of one app and date; OpenFeign
 * generates the implementation.
 */
package com.zennerix.adscounter.facade;

import com.zennerix.adscounter.facade.model.SspUserData;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(AdscounterConstants.SERVICE_NAME)
public interface SspUserFacadeService {

    /**
     * All arguments travel as request parameters rather than a body, and only positionId may be
     * left null and omitted.
     */
    @PostMapping("/userFacadeService/getUserData")
    List<SspUserData> getUserData(
            @RequestParam("appId") String appId,
            @RequestParam(name = "positionId", required = false) String positionId,
            @RequestParam("cuids") String[] cuids,
            @RequestParam("date") String date);
}
