package com.zennerix.adscounter.integration.meituan;

import lombok.Data;

/**
 * Answer of the Meituan report APIs: ret 0 means accepted.
 */
@Data
public class MeituanResponse {

    private Integer ret;

    private String msg;

    public boolean isSuccess() {
        // A missing ret is null and counts as failure instead of failing on unboxing.
        return ret != null && ret == 0;
    }
}
