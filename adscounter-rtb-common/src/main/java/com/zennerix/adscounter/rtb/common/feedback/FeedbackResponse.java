package com.zennerix.adscounter.rtb.common.feedback;

/**
 * 回传结果：媒体已接受
 */
public class FeedbackResponse {

    /**
     * One shared instance; it holds no state.
     */
    private static final FeedbackResponse SUCCESS = new FeedbackResponse();

    public static FeedbackResponse ofSuccess() {
        return SUCCESS;
    }
}
