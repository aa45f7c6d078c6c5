package com.zennerix.adscounter.facade.model;

import java.io.Serializable;

/**
 * 分组计费消息
 */
public class AdGroupCountMsg implements Serializable {

    /**
     * Fixed version id, so serialized forms stay compatible while it is unchanged.
     */
    private static final long serialVersionUID = 1L;
}
