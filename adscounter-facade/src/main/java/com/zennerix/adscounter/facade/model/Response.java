package com.zennerix.adscounter.facade.model;

import java.io.Serializable;

/**
 * Answer of the counter service to a saved count message.
 */
public class Response implements Serializable {

    /**
     * Fixed version id, so serialized forms stay compatible while it is unchanged.
     */
    private static final long serialVersionUID = 1L;
}
