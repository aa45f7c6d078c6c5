/*
 * Serializable record pairing a user cuid with an activity-join flag, returned in lists by
 * SspUserFacadeService; Lombok generates accessors, builder and constructors.
 */
package com.zennerix.adscounter.facade.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SspUserData implements Serializable {

    private static final long serialVersionUID = -559799471387541474L;
    private String cuid;
    private Boolean isActivityJoin;
}
