package com.zennerix.adscounter.facade.model;

import com.zennerix.warcar.validate.annotation.ValidateNotNull;
import lombok.Data;

import java.io.Serializable;

@Data
public class AdxTicketCountMsgDto implements Serializable {
    /**
     * Fixed serialVersionUID keeps serialized messages readable across builds; change it only when
     * old payloads must be rejected.
     */
    private static final long serialVersionUID = -537631479506482834L;


    /**
     * 消息类型<br/>
     * 0:曝光<br/>
     * 1:点击<br/>
     * 2:广告获取<br/>
     * 3:竞价成功
     */
    @ValidateNotNull
    private Integer mt;

    /**
     * 请求bidid
     */
    @ValidateNotNull
    private String bidid;

    /**
     * 来源请求bidid,当该字段有值时，请以该值为准
     */
    private String obidid;

    /**
     * 广告id
     */
    @ValidateNotNull
    private Long adid;
    /**
     * 广告位purebiddemand
     */
    private String tagid;

    /**
     * 请求创意id
     */
    private String createid;

    /**
     * 设备ip
     */
    private String ip;

    /**
     * 操作系统，当客户端请提供该值
     */
    private String os;

    /**
     * user-agent 去掉中文的后部分内容
     */
    private String ua;

    /**
     * 设备mac地址
     */
    private String mac;

    /**
     * 设备imei号
     */
    private String imei;

    /**
     * 设备安卓id
     */
    private String anid;

    /**
     * oaid 仅仅客户端需要，其他端不传。
     */
    private String oaid;

    /**
     * 设备idfa
     */
    private String idfa;

    /**
     * 成交价格
     */
    private String win;

    /**
     * 竞价价格
     */
    private Double price;

    /**
     * 请求时间，时间戳，毫秒单位
     */
    private Long time;

    /**
     * 操作系统对应的网络
     */
    private String nettype;

    /**
     * 设备型号
     */
    private String devm;

    /**
     * 用户id
     */
    private String uid;

    /**
     * 用户性别
     */
    private String gender;

    /**
     * 用户年龄
     */
    private String yob;

    /**
     * 用户标签
     */
    private String ulab;

    /**
     * 用户经度
     */
    private String lon;

    /**
     * 用户纬度
     */
    private String lat;

    /**
     * 3g/4g/5g
     */
    private String gtype;

    /**
     * ios app id
     */
    private String appid;

    /**
     * 应用名称
     */
    private String appname;

    /**
     * 应用bun
     */
    private String appbun;

    /**
     * 应用分类 【1，2】
     */
    private String appcat;

    /**
     * 广告素材地址，广告素材有video、音频、H5等，请填写所有素材地址
     */
    private String asseturl;

    /**
     * 对应dsp的adx标识，填写subcode，用来标识adx
     */
    private String adxid;

    /**
     * 竞价任务id
     */
    private String tasks;

    /**
     * 竞价任务来源id
     */
    private String tasksouce;

    /**
     * 该字段废弃
     */
    @Deprecated
    private String did;

    /**
     * did+dey
     */
    private String device;

    /**
     * 额外信息多个逗号分隔
     * exposureid:曝光id
     * deadid:死广告池id
     * serverip:设备ip
     * biddingtype:竞价类型
     * publisherid:sourceId
     * customtag:广告位tag
     * appkey:appKey
     * ciketsource:流量采购渠道
     * requesttype:请求类型标记
     * firsteffid:首次生效类型
     */
    private String extinfo;

    /**
     * userReqNum  用户当日请求量
     */
    private Integer userReqNum;

}
