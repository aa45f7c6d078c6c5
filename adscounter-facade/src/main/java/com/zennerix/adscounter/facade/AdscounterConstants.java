/*
 * Names the remote service that SspUserFacadeService calls through Feign.
 */
package com.zennerix.adscounter.facade;

public final class AdscounterConstants {
    private AdscounterConstants() {

    }

    public static final String SERVICE_NAME = "adscounter-service-v2";
}
