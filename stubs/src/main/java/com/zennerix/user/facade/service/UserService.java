/*
 * Stand-in for the maker's user service facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.user.facade.service;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Feign client of the user service; setting user.facade.url gives its address.
 */
@FeignClient(name = "user", contextId = "userService", url = "${user.facade.url}")
public interface UserService {

    /**
     * Saves the getui tags of a user from its ipv6 address and user agent.
     */
    @PostMapping("/user/getui/saveTags")
    void saveTagsForGetui(@RequestParam("uid") String uid,
                          @RequestParam(name = "ipv6", required = false) String ipv6,
                          @RequestParam(name = "ua", required = false) String ua);
}
