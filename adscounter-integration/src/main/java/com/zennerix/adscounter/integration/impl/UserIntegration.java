/*
 * Turns on Feign clients for the user facade package so UserService can be injected, and wraps its
 * tag-saving call.
 */
package com.zennerix.adscounter.integration.impl;

import com.zennerix.user.facade.service.UserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Configuration;

/**
 * Enables Feign clients in com.zennerix.user.facade, which provides the UserService injected below.
 */
@Configuration
@EnableFeignClients("com.zennerix.user.facade")
public class UserIntegration {
    private static final Logger log = LoggerFactory.getLogger(UserIntegration.class);

    @Autowired
    private UserService userService;


    public void saveTagsForGetui(String uid, String ipv6, String ua) {
        try {
            // Any exception is logged and not rethrown, so a failing remote call never interrupts
            // the caller.
            userService.saveTagsForGetui(uid, ipv6, ua);
        } catch (Exception e) {
            log.error("saveTagsForGetui error {}", e);
        }
    }
}
