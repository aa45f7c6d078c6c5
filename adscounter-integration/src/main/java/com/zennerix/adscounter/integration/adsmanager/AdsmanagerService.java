package com.zennerix.adscounter.integration.adsmanager;

import java.math.BigInteger;

/**
 * Calls into the ad management backend; each method reports whether the update succeeded.
 */
public interface AdsmanagerService {


    /**
     * 更新某段时间的广告曝光次数
     *
     * @param adId   广告id
     * @param hours  时间，精确到小时
     * @param number 累积的数量
     * @return 是否成功
     */
    boolean updateAdTicket(BigInteger adId, byte hours, int number);


    /**
     * 向广告成本数据中增加一条成本信息
     *
     * @param ticketId 广告单id
     * @param cost     成本
     * @param price    售价
     * @param comment  说明
     * @param userId   所属的站长id
     * @return 是否成功
     */
    boolean addTicketCostLog(BigInteger ticketId, double cost, double price, String comment, Long userId);

    /**
     * 站长加权完成自动下一步
     *
     * @param userId 站长id
     * @return 是否成功
     */
    Boolean stationUserWeightComplete(Long userId);

    /**
     * Records the coupon code and sale details for a coupon id, with the user IP passed as given.
     */
    Boolean updateTicketCouponsCode(BigInteger couponsId, Short couponsCodeId,
                                    Long couponsCodeAppId,Long saleUserId, String saleCode,
                                    String saleCodeName, String userIpAddr);

    /**
     * Sets the plus-control switch of one advertising id to the open value.
     */
    Boolean updatePlusControlStatus(Integer advertising_id, Integer open);
}
