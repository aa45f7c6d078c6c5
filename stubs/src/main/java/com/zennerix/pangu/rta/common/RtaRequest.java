/*
 * Stand-in for the maker's pangu RTA library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.pangu.rta.common;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * An RTA question: the advertiser's param (relation_id|special_id|thor_biz_code|pid|appKey|appSecret)
 * and the device ids, plain or MD5.
 */
@Data
@Accessors(chain = true)
public class RtaRequest {

    private String param;

    private String imei;

    private String imei_md5;

    private String oaid;

    private String oaid_md5;

    private String idfa;

    private String idfa_md5;
}
