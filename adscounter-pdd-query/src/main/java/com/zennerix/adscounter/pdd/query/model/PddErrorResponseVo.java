/*
 * Holds the error body of an API reply, with top-level and sub-level codes and messages.
 */
package com.zennerix.adscounter.pdd.query.model;

import lombok.Data;

@Data
public class PddErrorResponseVo {
    //错误描述
    private String error_msg;
    //子错误描述
    private String sub_msg;
    //子错误码
    private Integer sub_code;
    //错误码
    private Integer error_code;
    //请求ID
    private String request_id;
}
