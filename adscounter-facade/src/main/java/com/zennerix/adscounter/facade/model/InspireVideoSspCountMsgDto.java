/*
 * Serializable count message with the same fields as the API message, plus creative_id and uid;
 * Lombok @Data generates its getters, setters, equals, hashCode and toString.
 */
package com.zennerix.adscounter.facade.model;

import com.zennerix.warcar.validate.annotation.ValidateNotNull;
import lombok.Data;

import java.io.Serializable;

@Data
public class InspireVideoSspCountMsgDto implements Serializable{

    private static final long serialVersionUID = -537631479506482834L;

    /**
     * These placeholder tokens use two underscores on each side, so each differs from the API
     * message's four-underscore token of the same name.
     */
    public final static String PLACE_TIMESTAMP="__TIMESTAMP__";
    public final static String PLACE_IP="__IP__";
    public final static String PLACE_OS="__OS__";
    public final static String PLACE_UA="__UA__";
    public final static String PLACE_IMEI="__IMEI__";
    public final static String PLACE_IDFA="__IDFA__";
    @ValidateNotNull
    private String request_id;
    @ValidateNotNull
    private Long ad_id;
    private String creative_id;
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
    private String uid;
}
