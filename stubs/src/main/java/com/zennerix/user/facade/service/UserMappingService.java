/*
 * Stand-in for the maker's user service facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.user.facade.service;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Feign client of the user service's uid &lt;-&gt; cuid mapping; setting user.facade.url gives its
 * address.
 */
@FeignClient(name = "user", contextId = "userMappingService", url = "${user.facade.url}")
public interface UserMappingService {

    /**
     * The cuid of an app's uid, null when unmapped.
     */
    @GetMapping("/user/mapping/getByUid")
    String getByUid(@RequestParam("appId") String appId, @RequestParam("uid") String uid,
                    @RequestParam(name = "skipCache", required = false) Boolean skipCache);

    /**
     * The uid of an app's cuid, null when unmapped.
     */
    @GetMapping("/user/mapping/getByCuid")
    String getByCuid(@RequestParam("appId") String appId, @RequestParam("cuid") String cuid,
                     @RequestParam(name = "skipCache", required = false) Boolean skipCache);
}
