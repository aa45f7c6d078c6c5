/*
 * Carries the string fields of one conversion, built through the builder or the all-arguments
 * constructor, as input to ConversionService.
 */
package com.zennerix.adscounter.api.ticket.conversion;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@AllArgsConstructor
@Builder
public class Conversion {
    private String bxmId;
    private String ip;
    private String ua;
    private String refer;
    private String status;
    private String type;
    private String transformType;
}
