package com.zennerix.adscounter.integration.yoqu;

import lombok.Data;

/**
 * Answer of the Yoqu media API: code 0 means accepted.
 */
@Data
public class YoquResponse {

    private Integer code;

    private String msg;

    public boolean isSuccess() {
        // A body without code leaves it null, and null counts as failure.
        return code != null && code == 0;
    }
}
