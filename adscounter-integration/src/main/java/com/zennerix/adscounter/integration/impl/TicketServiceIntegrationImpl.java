/*
 * Exposes ticket lookup and status updates by delegating each call directly to the TicketService
 * injected into the field below. No caching, retries or translation are added, so the service's
 * results and its IllegalTicketException reach callers unchanged.
 */
package com.zennerix.adscounter.integration.impl;

import com.zennerix.adscounter.integration.TicketServiceIntegration;
import com.zennerix.adscounter.model.EffectEndpoint;
import com.zennerix.adscounter.model.GeneralEndpoint;
import com.zennerix.adsprod.facade.ticket.IllegalTicketException;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketService;

import java.math.BigInteger;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TicketServiceIntegrationImpl implements TicketServiceIntegration {
    private static final Logger log = LoggerFactory.getLogger(TicketServiceIntegrationImpl.class);
    @Resource
    private TicketService ticketService;


    @Override
    public Ticket view(GeneralEndpoint generalEndpoint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Ticket click(GeneralEndpoint generalEndpoint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Ticket click(EffectEndpoint effectEndpoint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean updateTicketStatus(BigInteger ticketId, byte status, int reason) throws IllegalTicketException {
        // Returns the service's boolean as is; the declared IllegalTicketException is not caught
        // here and passes straight to the caller.
        return ticketService.updateTicketStatus(ticketId, status, reason);
    }

    @Override
    public Ticket get(BigInteger ticketId) {
        // Whatever the service returns for this id, including an absent ticket, is handed back
        // unchanged.
        return ticketService.get(ticketId);
    }

    private String repairBusiness(String business) {
        if (StringUtils.isBlank(business)) {
            return business;
        }
        return business.replace("ad-", "").replace("money-", "");
    }

    @Override
    public boolean bindCoupon(GeneralEndpoint endpoint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean useCoupon(EffectEndpoint endpoint) {
        throw new UnsupportedOperationException();
    }
}
