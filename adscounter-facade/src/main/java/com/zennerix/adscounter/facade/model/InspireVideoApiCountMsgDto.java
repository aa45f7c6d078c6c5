/*
 * Serializable count message carrying a request id, ad id, position and media type, plus optional
 * device fields such as timestamp, ip, os, ua, imei and idfa; Lombok @Data generates its getters,
 * setters, equals, hashCode and toString.
 */
package com.zennerix.adscounter.facade.model;

import com.zennerix.warcar.validate.annotation.ValidateNotNull;
import lombok.Data;

import java.io.Serializable;

@Data
public class InspireVideoApiCountMsgDto implements Serializable{

    private static final long serialVersionUID = -537631479506482834L;
    /**
     * Placeholder tokens are wrapped in four underscores on each side, unlike the two-underscore
     * tokens of the SSP message class.
     */
    public final static String PLACE_TIMESTAMP="____TIMESTAMP____";
    public final static String PLACE_IP="____IP____";
    public final static String PLACE_OS="____OS____";
    public final static String PLACE_UA="____UA____";
    public final static String PLACE_IMEI="____IMEI____";
    public final static String PLACE_IDFA="____IDFA____";
    @ValidateNotNull
    private String request_id;
    @ValidateNotNull
    private Long ad_id;
    @ValidateNotNull
    private String position;
    private String timestamp;
    private String ip;
    private String os;
    private String ua;
    private String imei;
    private String idfa;
    @ValidateNotNull
    private Integer m_type;
    private String bxm_id;
    private String did;
}
