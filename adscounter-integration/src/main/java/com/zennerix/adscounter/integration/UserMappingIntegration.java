package com.zennerix.adscounter.integration;

/**
 * 用户信息接口
 *
 */
public interface UserMappingIntegration {

    /**
     * 获取标准用户组件唯一标识
     * @param appId 应用ID
     * @param uid 应用的用户唯一标识
     * @return 标准化用户唯一标识
     */
    default String getByUid(String appId, String uid) {
        // Defaults hasUser to false, so an unknown uid leads to a new user being created rather
        // than a failure.
        return getByUid(appId, uid, false);
    }

    /**
     * 获取标准用户组件唯一标识
     * @param appId 应用id
     * @param uid 应用的用户唯一标识
     * @param hasUser 是否必须有此用户，true：有，false:创建
     * @return 按照上诉条件获取到的用户标识
     */
    String getByUid(String appId, String uid, Boolean hasUser);

    /**
     * 通过cuid来获取uid
     * @param appId 应用ID
     * @param cuid cuid
     * @return uid
     */
    default String getByCuid(String appId, String cuid) {
        // Same default as getByUid: hasUser false means a missing user is created.
        return getByCuid(appId, cuid, false);
    }

    /**
     * 通过cuid来获取uid
     * @param appId 应用ID
     * @param cuid cuid
     * @param hasUser 是否必须有此用户，true：有，false:创建
     * @return uid
     */
    String getByCuid(String appId, String cuid, Boolean hasUser);
}
