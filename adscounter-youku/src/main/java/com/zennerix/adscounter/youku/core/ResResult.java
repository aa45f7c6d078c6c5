package com.zennerix.adscounter.youku.core;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

/**
 * 优酷权益发放结果
 */
@Data
public class ResResult {

    private static final String SUCCESS = "SUCCESS";

    private static final String DUPLICATE = "DUPLICATE";

    /**
     * SUCCESS、DUPLICATE 或失败码
     */
    private String status;

    /**
     * The JSON names are activityId and msg, not the Java field names.
     */
    @JSONField(name = "activityId")
    private String youkuActivityId;

    private String traceId;

    @JSONField(name = "msg")
    private String youkuMsg;

    /**
     * The comparison is case-sensitive. A null or unknown status is neither success nor duplicate.
     */
    public boolean isSuccess() {
        return SUCCESS.equals(status);
    }

    public boolean isDuplicate() {
        return DUPLICATE.equals(status);
    }

    public String toSimpleString() {
        return "status=" + status + ", activityId=" + youkuActivityId + ", traceId=" + traceId + ", msg=" + youkuMsg;
    }
}
