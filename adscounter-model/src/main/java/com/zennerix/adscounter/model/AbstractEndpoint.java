/*
 * Holds the request parameters that one access point carries, as a serializable Lombok @Data bean
 * with generated accessors, equals and hashCode over every field. The field comments note that the
 * same fields carry different meanings in the ad, ecom and pangu flows. getModelType meets the
 * Endpoint contract by turning the stored integer mt into an Mt. getPositionIdForAppKeyBusiness
 * derives a polling key from appKey and business.
 */
package com.zennerix.adscounter.model;

import com.zennerix.adscounter.facade.mt.Mt;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.commons.lang3.StringUtils;

/**
 * 接入点（端）数据基本子项
 *
 */
@Data
@EqualsAndHashCode
public abstract class AbstractEndpoint implements Endpoint, Serializable {

    /**
     * Fixed so that serialized instances keep deserializing after recompiles; changing it breaks
     * reading data serialized earlier.
     */
    private static final long serialVersionUID = -4805979249918133754L;
    /**
     * 是否需要发送数据至大数据平台
     */
    private boolean sendEndpointToDataCenter = true;
    /**
     * 扩展-点位类型
     */
    private DotTypeEnum dotType;
    /**
     * 请求IP（ad、ecom）第一接入点
     */
    private String ip;
    /**
     * 媒体标识（ad、ecom）/员工Id（pangu）第一接入点
     */
    private String appKey;
    /**
     * 广告位标识（ad、ecom）/席位id（pangu）第一接入点
     */
    private String business;
    /**
     * 入口 标识（ad、ecom）/票簿id（pangu）第一接入点
     */
    private String spm;
    /**
     * 用户唯一标识（ad、ecom）/推荐期号（pangu）第一接入点
     */
    private String uid;
    /**
     * 操作系统类型（ad、ecom）第一接入点
     */
    private Integer appos;
    /**
     * 操作系统版本（ad、ecom）第一接入点
     */
    private String apposVersion;
    /**
     * 设备型号（ad、ecom）第一接入点
     */
    private String devm;
    /**
     * 设备应用列表（ad、ecom）第一接入点
     */
    private String app;
    /**
     * 媒体活动标识（ad、ecom）/活动id（pangu）第一接入点
     */
    private Long activityId;
    /**
     * 渠道票簿标识（ad、ecom）/素材id（pangu）第一接入点
     */
    private Long ticketId;
    /**
     * 广告投放过程标识（ad、ecom）/系统预留id（pangu）第一接入点
     */
    private String assetsId;
    /**
     * 接入方法（端）标识（ad、ecom）/渠道id（pangu）第一接入点
     */
    private Integer mt;
    /**
     * 分辨率-x轴坐标（ad、ecom）第一接入点
     */
    private String x;
    /**
     * 分辨率-y轴坐标（ad、ecom）第一接入点
     */
    private String y;
    /**
     * 请求域名（ad、ecom）第一接入点
     */
    private String origin;
    /**
     * 跳转路径（pangu）第一接入点
     */
    private String referrer;
    /**
     * 用户标识（pangu）第一接入点
     */
    private String userAgent;
    /**
     * MAC标识（ad、ecom）第一接入点
     */
    private String mac;
    /**
     * 部门（pangu）第一接入点
     */
    private String orderId;
    /**
     * ext第一接入点
     */
    private String ext;
    /**
     * 指定投放的优惠券实体类类型，见 CouponsPutRangeEnum
     */
    private Byte ticketType;
    /**
     * 指定优惠券使用场景类型，见 CouponsUseTyeEnum
     */
    private Integer useType;
    /**
     * 设置优惠券兑换码，多个以英文,隔开
     */
    private String couponsCode;
    /**
     * 任务 id
     */
    private String tasks;
    /**
     * 任务来源(0=WEB 1=ANDROID 2=IOS 3=微信)
     */
    private String taskSouce;
    /**
     * 扩展bodyJson
     */
    private String extJson;
    /**
     * 拔萝卜时的 ticketId
     */
    private Long entranceTicketId;
    /**
     * 拔萝卜时的 assetsId
     */
    private Long entranceAssetsId;
    /**
     * adx竞价id
     */
    private String bidid;
    /**
     * adx原价id
     */
    private String obidid;
    /**
     * adx的标识id
     */
    private String adxAppId;


    /**
     * 获取广告请求方式
     *
     * @return 请求方式
     */
    @Override
    public Mt getModelType() {
        // Conversion is left entirely to Mt.of, including the case where mt was never set and is
        // null.
        return Mt.of(getMt());
    }

    /**
     * 获取轮询方式的数组key
     *
     * @return key
     */
    public String getPositionIdForAppKeyBusiness() {
        String appKey = getAppKey();
        // Removes every match of the regex "ad-|money-" anywhere in business, not just at the
        // start; for example "money-ad-home" becomes "home", and a null business stays null.
        String business = StringUtils.replacePattern(getBusiness(), "ad-|money-", StringUtils.EMPTY);
        // StringUtils.join writes null elements as empty strings, so appKey "k1" with business
        // "ad-home" gives "k1-home", and a null appKey gives "-home".
        return StringUtils.join(new Object[]{appKey, business}, "-");
    }
}
