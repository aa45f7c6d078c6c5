package com.zennerix.adscounter.service;

import com.zennerix.adscounter.facade.model.SspUserData;

import java.util.List;

/**
 * SSP users' activity joins, counted per day by app and by app and position.
 */
public interface SspUserService {

    /**
     * Counts one activity join of the user for today.
     */
    void plusActivityJoin(String appId, String positionId, String uid);

    /**
     * @return each cuid's join flag of the app on the date (yyyy-MM-dd)
     */
    List<SspUserData> getActivityJoinByAppId(String appId, String[] cuids, String date);

    /**
     * @return each cuid's join flag of the app's position on the date (yyyy-MM-dd)
     */
    List<SspUserData> getActivityJoinByAppId(String appId, String positionId, String[] cuids, String date);
}
