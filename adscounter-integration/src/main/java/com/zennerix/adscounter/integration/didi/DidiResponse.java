package com.zennerix.adscounter.integration.didi;

import lombok.Data;

/**
 * Answer of the Didi collect API: errno 0 means accepted.
 */
@Data
public class DidiResponse {

    private Integer errno;

    private String errmsg;

    public boolean isSuccess() {
        // A missing errno counts as failure, and the null check avoids unboxing a null.
        return errno != null && errno == 0;
    }
}
