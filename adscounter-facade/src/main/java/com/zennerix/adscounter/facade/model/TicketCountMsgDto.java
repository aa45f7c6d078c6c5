/*
 * A serializable data carrier whose fields are filled by callers and read back through the
 * getters, setters, equals and hashCode that Lombok's @Data generates. Validation annotations mark
 * the required fields, a length rule and the default values to apply, and some fields start with
 * an initial value. Nothing here runs the checks itself. The hand-written toString builds its
 * output by reflection over the fields.
 */
package com.zennerix.adscounter.facade.model;

import com.zennerix.warcar.validate.annotation.DefaultValue;
import com.zennerix.warcar.validate.annotation.ValidateImeiOrIdfa;
import com.zennerix.warcar.validate.annotation.ValidateLength;
import com.zennerix.warcar.validate.annotation.ValidateNotNull;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * 券发送、统计的mq消息
 *
 * 必填字段：i/f 设备号（二选一）
 *      appkey
 *      business
 *
 *
 * spm: 冗余字段,在多个资源位的时候可用来表示唯一
 *
 */
@Data
public class TicketCountMsgDto implements Serializable {

    /**
     * A fixed serialVersionUID keeps the serialized form stable when compatible fields are added.
     * Changing it makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -537631479506482834L;

    private String ipAddress;

    /**
     * appkey must be non-null and exactly 32 characters long, since min and max are both 32.
     */
    @ValidateNotNull
    @ValidateLength(min = 32, max = 32)
    private String appkey;

    /**
     * 业务id,不能为null
     */
    @ValidateNotNull
    private String business;

    private String spm;

    /**
     * i and f share the same device-id annotation, and neither is marked not-null on its own.
     */
    @ValidateImeiOrIdfa
    private String i;

    @ValidateImeiOrIdfa
    private String f;

    /**
     * uid is required but declares no DefaultValue, unlike appos, activityid and the other
     * required numeric fields.
     */
    @ValidateNotNull
    private String uid;

    /**
     * 设备系统 1.Android; 2.iOS
     */
    @ValidateNotNull
    @DefaultValue("-1")
    private Integer appos;

    private String apposVersion;

    /**
     * devm: 设备类型
     * iphone4
     * iphone4s
     * iphone5....
     */
    private String devm;

    /**
     * @see com.zennerix.adscounter.facade.enums.IsActiviyEnum
     */
    @ValidateNotNull
    @DefaultValue("0")
    private Long activityid;

    /**
     * @see com.zennerix.adscounter.facade.enums.AwardModeltypeEnum
     */
    @ValidateNotNull
    @DefaultValue("90")
    private Integer modeltype;

    /**
     * modeltypes is a list kept alongside the single required modeltype. It has no validation or
     * default.
     */
    private List<Integer> modeltypes;

    private Integer awardtype;

    public TicketCountMsgDto() {
    }
    /**
     * 预生成ID
     */
    @ValidateNotNull
    @DefaultValue("0")
    private Long preid;

    /**
     * remark: 生成优惠券的敏感信息
     */
    private String remark;

    /**
     * user agent
     */
    private String ua;

    /**
     * 送券场景
     *
     * @see com.zennerix.adscounter.facade.enums.FactoryEnum
     */
    @ValidateNotNull
    @DefaultValue("0")
    private Integer scene;

    /**
     * @see com.zennerix.adscounter.facade.enums.IsActiviyEnum
     */
    private String isali;

    /**
     * 随机数1
     */
    private String random1;

    /**
     * 随机数2
     */
    private String random2;

    /**
     * 随机数3
     */
    private String random3;

    /**
     * 弹窗id
     */
    private String popupId;

    /**
     * 资源id/资源位id
     */
    private String assetsId;

    /**
     * 来源
     */
    private String origin ;

    /**
     * 报价
     */
    private Integer offerPrice;

    /**
     * 从哪里来
     */
    private String referrer;

    private String userAgent;

    /**
     * 统计专用id(流水号)
     */
    private String countId;

    /**
     * 备用字段
     */
    private String remark3;

    /**
     * 直接交给三方发券,无需再去生成,(非统一格式)
     *
     * 1 直接送 0 需要再去调接口
     */
    private Integer direct;

    private String ext;

    private String domain;

    /**
     * 券类型
     */
    private Byte ticketType;

    /**
     * 使用类型
     */
    private Integer useType;

    private String couponsCode;

    /**
     * 要求毫秒13位
     */
    private Long timestamp;

    /**
     * 手机包名
     */
    private String pkn;

    private String cx;

    private String cy;

    /**
     * 广告链接
     */
    private String adurl;

    /**
     * 投放渠道ID
     */
    private String fmid;

    /**
     * 运营商
     */
    private String isp;

    /**
     * 手机语言
     */
    private String appl;

    /**
     * 手机版本
     */
    private String appv;
    /**
     *  屏幕尺寸
     */
    private String ds;
    /**
     * 激活时间差
     */
    private Integer vt;
    /**
     * 手机应用名称（APP名称）
     */
    private String appn;
    /**
     * 设备操作系统
     */
    private String os;

    private String fmModelId;

    private String wokeId;

    /**
     * 是否落地页送 0：常规送 1：落地页送
     */
    private String sourceType = "0";

    /**
     * The Deprecated mark sits on the field, and Lombok still generates its getter and setter.
     */
    @Deprecated
    private String did;

    private String device;

    private String extJson;

    /**
     * 业务方落地页ID
     */
    private String landId;

    private Long ea;

    private Long eb;

    /**
     * 活动ID
     *
     * @see com.zennerix.adscounter.facade.enums.ActivityTmpIdBoxIdEnum
     */
    private String ec;

    private String ee;

    private String ef;

    /**
     * A/B测试计划ID
     */
    private String activityTestPlanId;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
