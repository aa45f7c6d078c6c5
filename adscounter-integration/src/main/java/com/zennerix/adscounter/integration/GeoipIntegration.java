/*
 * Spring configuration bean whose IP search always throws UnsupportedOperationException, so it
 * never returns an IP.
 */
package com.zennerix.adscounter.integration;

import com.zennerix.warcar.ip.IP;

import org.springframework.context.annotation.Configuration;

@Deprecated
@Configuration
public class GeoipIntegration {

    public IP search(String ip) {
        throw new UnsupportedOperationException();

    }

}
