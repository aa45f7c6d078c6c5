package com.zennerix.adscounter.rtb.common;

/**
 * 回传失败原因；前四种可重试
 */
public enum FailType {
    /** the media answered with a status other than 200 */
    ScNotOk,
    /** the media's answer had no body */
    ResponseIsNull,
    /**
     * IoException and OtherException are the last two of the four retryable types.
     */
    IoException,
    OtherException,
    /** the request can't be sent: a parameter or the click behind it is missing */
    InvalidRequest
}
