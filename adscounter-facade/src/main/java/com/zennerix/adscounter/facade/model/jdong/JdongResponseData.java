/*
 * Lombok data holder carrying the ad, ad group, plan and URL identifiers.
 */
package com.zennerix.adscounter.facade.model.jdong;

import lombok.Data;

/**
 * 对 JDong 的反馈数据
 */
@Data
public class JdongResponseData {
    private String adId;
    private String adGroupId;
    private String adPlanId;
    private String adUrl;
}
