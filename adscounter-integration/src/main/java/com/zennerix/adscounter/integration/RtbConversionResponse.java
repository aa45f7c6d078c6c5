/*
 * Holds the body and message returned by a conversion call. Each setter returns this, so several
 * fields can be set in one chained expression.
 */
package com.zennerix.adscounter.integration;

@Deprecated
public class RtbConversionResponse {

    /**
     * 返回值
     */
    private String body;
    /**
     * 返回消息
     */
    private String  msg;

    public String getBody() {
        return body;
    }

    /**
     * Returns the same instance, not a new response.
     */
    public RtbConversionResponse setBody(String body) {
        this.body = body;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public RtbConversionResponse setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
