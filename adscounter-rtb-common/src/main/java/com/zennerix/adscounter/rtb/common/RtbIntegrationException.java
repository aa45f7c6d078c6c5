package com.zennerix.adscounter.rtb.common;

import lombok.Getter;

/**
 * 回传失败，带失败原因
 */
@Getter
public class RtbIntegrationException extends Exception {

    /**
     * Both constructors set it, and it decides whether the failure is one of the four retryable
     * kinds or InvalidRequest.
     */
    private final FailType failType;

    public RtbIntegrationException(FailType failType, String message) {
        super(message);
        this.failType = failType;
    }

    public RtbIntegrationException(FailType failType, Throwable cause) {
        super(cause);
        this.failType = failType;
    }
}
