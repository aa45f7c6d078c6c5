package com.zennerix.adscounter.service.events;

import com.zennerix.adscounter.model.EffectEndpoint;

import java.util.EventObject;

import lombok.Getter;

/**
 * <p>event on an effect (conversion)</p>
 */
@Getter
public class EffectEvent extends EventObject {

    /**
     * transient because EventObject is Serializable: a serialized event carries no endpoint.
     */
    private final transient EffectEndpoint endpoint;

    public EffectEvent(Object source, EffectEndpoint endpoint) {
        super(source);
        this.endpoint = endpoint;
    }
}
