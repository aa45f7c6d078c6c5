/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.utils.response;

import lombok.Data;

/**
 * Response envelope: success flag, value, or error code and description.
 */
@Data
public class ResultModel<T> {

    private boolean successed;

    private T returnValue;

    private String errorCode;

    private String errorDesc;
}
