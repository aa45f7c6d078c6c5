/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.utils.response;

public final class ResultModelFactory {
    private ResultModelFactory() {
    }

    public static ResultModel SUCCESS() {
        ResultModel resultModel = new ResultModel();
        resultModel.setSuccessed(true);
        return resultModel;
    }
}
