/*
 * Wraps a single TicketCountMsgDto as the counter request; Lombok @Data supplies its accessors.
 */
package com.zennerix.adscounter.facade.model;

import lombok.Data;

/**
 * count - facade
 *
 */
@Data
public class TicketCounterRequest {

    private TicketCountMsgDto ticketCountMsgDto;
}
