/*
 * Stand-in for the maker's adsmedia service facade (not served by any registry): written from
 * this project's callers only.
 */
package com.zennerix.adsmedia.facade.service;

import com.zennerix.adsmedia.facade.model.appentrance.AppEntranceUrlVO;
import com.zennerix.warcar.utils.response.ResultModel;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Feign client of the adsmedia service; setting adsmedia.facade.url gives its address.
 */
@FeignClient(name = "adsmedia", url = "${adsmedia.facade.url}")
public interface AppEntranceFacadeService {

    /**
     * The entrance URL and domain of a position.
     */
    @GetMapping("/adsmedia/appEntrance/getUrl")
    ResultModel<AppEntranceUrlVO> getUrl(@RequestParam("positionId") String positionId);
}
