/*
 * Implements user mapping lookups by passing each call straight to the injected
 * UserMappingService, adding no caching or error handling.
 */
package com.zennerix.adscounter.integration.impl;

import com.zennerix.adscounter.integration.UserMappingIntegration;
import com.zennerix.user.facade.service.UserMappingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserMappingIntegrationImpl implements UserMappingIntegration {
    private static final Logger log = LoggerFactory.getLogger(UserMappingIntegrationImpl.class);

    @Autowired
    private UserMappingService userMappingService;

    @Override
    public String getByUid(final String appId, final String uid, Boolean skipCache) {
        // skipCache is forwarded as a nullable Boolean, so its meaning, null included, is left
        // entirely to the service.
        return userMappingService.getByUid(appId, uid, skipCache);
    }

    @Override
    public String getByCuid(final String appId, final String cuid, Boolean skipCache) {
        return userMappingService.getByCuid(appId, cuid, skipCache);
    }

}
