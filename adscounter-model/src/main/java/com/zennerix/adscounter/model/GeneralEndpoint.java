/*
 * Holds one ad endpoint's request and reporting attributes as a plain mutable bean, on top of the
 * fields inherited from AbstractEndpoint. Lombok generates the getters, setters, toString, equals
 * and hashCode, so the class has no logic of its own. Apart from sourceType, which starts as "0",
 * every field starts null until it is set.
 */
package com.zennerix.adscounter.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, equals and hashCode also compare the inherited AbstractEndpoint
 * fields, so two instances that match on every field declared here but differ in an inherited one
 * are not equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GeneralEndpoint extends AbstractEndpoint {
    /**
     * Pins the serialization version, so adding or removing fields here does not by itself change
     * the identifier Java uses for this class when it is serialized.
     */
    private static final long serialVersionUID = -6721458464992101143L;

    /**
     * 分析是否开启转支付宝下载
     */
    private String isali;

    /**
     * 额外奖励
     */
    private Integer awardType;

    /**
     * 场景
     */
    private Integer scene;

    /**
     * 弹窗id
     */
    private String popupId;

    /**
     * 出价
     */
    private Integer offerPrice;

    /**
     * 出价到分
     */
    private Double offerPricePrecision;

    /**
     * 是否直接显示
     */
    private Integer direct;

    /**
     * 随机数
     */
    private String random3;

    /**
     * 媒体域名,http:// 或者 https://
     */
    private String domain;

    /**
     * 服务器时间
     */
    private Long timestamp;

    /**
     * 包名
     */
    private String packageName;

    /**
     * 经度
     */
    private String longitude;

    /**
     * 纬度
     */
    private String latitude;

    /**
     * 广告地址
     */
    private String adurl;

    /**
     * 媒体id
     */
    private String fmid;

    /**
     * 运营商
     */
    private String isp;

    /**
     * 业务版本号
     */
    private String appl;

    /**
     * app 版本号
     */
    private String appv;

    /**
     * 日志上报数据源
     */
    private String ds;

    /**
     * 媒体位置
     */
    private String position;

    /**
     * 操作系统版本
     */
    private String osName;

    /**
     * 网络类型
     */
    private String netType;

    /**
     * 用户性别
     */
    private String gender;

    /**
     * 出生年份
     */
    private String birthYear;

    /**
     * 用户标签
     */
    private String userLabel;

    /**
     * LBS位置来源
     */
    private String geoType;

    /**
     * appId
     */
    private String appId;

    /**
     * appName
     */
    private String appName;

    /**
     * appCategory
     */
    private String appCategory;

    /**
     * assetsUrl
     */
    private String assetsUrl;

    /**
     * 播放时长
     */
    private Integer view_time;

    private String fmModelId;
    private String wokeId;

    /**
     * 设备来源类型 0:AndroidId 1:IMEI， 2:IDFa，3:OAID
     */
    private String sourceType = "0";

    private String adxid;
    /**
     * The imei, oaid and idfa fields line up with sourceType values 1, 3 and 2. Each has a
     * separate companion field with an Md5 suffix, so the plain form, the Md5 form, both or
     * neither may be set.
     */
    private String imei;
    private String imeiMd5;
    private String anid;
    private String anidMd5;

    /**
     * OAID
     */
    private String oaid;
    private String oaidMd5;
    private String idfa;
    private String idfaMd5;

    /**
     * 卡券信息LandId
     */
    private String landId;

    /**
     * 透传字段
     */
    private String extinfo;

    /**
     * 用户一天的跑批次数
     */
    private Integer userReqNum;

    /**
     * 透传数据集合
     */
    private String adlist;

    /**
     * rta干预耗时
     */
    private String rta_ptce;

    /**
     * rta是否命中
     */
    private String rta_hit;
    /**
     * rta命中状态 0-默认值，1-全量投放，2-全量竞价，3-实验组
     */
    private String rta_status;

    private String sspAppId;

    /**
     * SSP分配的广告位id
     */
    private String sspPositionId;

    /**
     * oCPX算法标记
     */
    private String algorithmTag;

    /**
     * ocpa出价
     */
    private Integer ocpaOfferPrice;

    /**
     * 目标转化类型
     */
    private Short targetConvType;

    /**
     * 计费模式:0,cpc; 1,oCPA
     */
    private Byte settleType;

    /**
     * 实验计划ID
     */
    private String activityTestPlanId;

    /**
     * 图片id
     */
    private String picId;

    /**
     * 广告主余额分位数
     */
    private String adverCost;

    /**
     * 媒体侧用户id
     */
    private String seq;
}
