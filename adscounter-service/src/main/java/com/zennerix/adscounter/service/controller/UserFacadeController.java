package com.zennerix.adscounter.service.controller;

import com.zennerix.adscounter.facade.model.SspUserData;
import com.zennerix.adscounter.service.SspUserService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * SSP user data, served to adscounter-facade's SspUserFacadeService.
 */
@RestController
@RequestMapping("/userFacadeService")
@RequiredArgsConstructor
public class UserFacadeController {

    private final SspUserService sspUserService;

    /**
     * @return each cuid's activity-join flag on the date, of the position when one is given, else
     * of the app
     */
    @PostMapping("/getUserData")
    public List<SspUserData> getUserData(@RequestParam("appId") String appId,
                                         @RequestParam(name = "positionId", required = false) String positionId,
                                         @RequestParam("cuids") String[] cuids,
                                         @RequestParam("date") String date) {
        // A null, empty or whitespace positionId falls back to the app-level lookup. An empty
        // cuids array, or one over 999 entries, ends in the service's IllegalArgumentException.
        // date goes into the Redis key as sent.
        return StringUtils.isBlank(positionId) ? sspUserService.getActivityJoinByAppId(appId, cuids, date)
                : sspUserService.getActivityJoinByAppId(appId, positionId, cuids, date);
    }
}
