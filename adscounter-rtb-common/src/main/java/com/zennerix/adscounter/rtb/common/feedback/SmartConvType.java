package com.zennerix.adscounter.rtb.common.feedback;

/**
 * 智能转化类型
 */
public enum SmartConvType {
    /**
     * The only value; clicks read back from the database take it.
     */
    NONE
}
