/*
 * Binds settings under the "global" prefix; openLogRequestDomain keeps its built-in default unless
 * configuration overrides it.
 */
package com.zennerix.adscounter.api.autoconfigure;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "global")
public class ApplicationGlobalConfig {
    private String openLogRequestDomain = "http://openlog.example";
}
