package com.zennerix.adscounter.integration;

import com.zennerix.adscounter.model.EffectEndpoint;
import com.zennerix.adscounter.model.GeneralEndpoint;
import com.zennerix.adsprod.facade.ticket.IllegalTicketException;
import com.zennerix.adsprod.facade.ticket.Ticket;

import java.math.BigInteger;

/**
 * 对接ADSPROD中的Ticket
 *
 */
public interface TicketServiceIntegration {

    /**
     * 获取某次广告的曝光单
     * @param endpoint 日志默认提供的参数集合
     * @return 取得的曝光单
     */
    Ticket view(GeneralEndpoint endpoint);

    /**
     * 获取某次广告的点击单
     * @param endpoint 日志默认提供的参数集合
     * @return 取得的点击单
     */
    Ticket click(GeneralEndpoint endpoint);

    /**
     * 获取某次广告的点击单<br/>
     * 主要用于获得新注册用户对应的点击单
     * @param endpoint 效果端日志默认提供的参数集合
     * @return 取得的点击单
     */
    Ticket click(EffectEndpoint endpoint);

    /**
     * 报告广告单被使用了
     * @param ticketId 广告单id
     * @param step 使用阶段
     * @param deviceType 设备类型
     * @return 更新是否成功
     */
    boolean updateTicketStatus(BigInteger ticketId, byte step, int deviceType) throws IllegalTicketException;

    /**
     * 获取广告单
     * @param ticketId 广告单id
     * @return 广告单
     */
    Ticket get(BigInteger ticketId);

    /**
     * 绑定优惠券
     */
    boolean bindCoupon(GeneralEndpoint endpoint);

    /**
     * 使用优惠券
     * @param effectEndpoint 效果端日志默认参数集合
     */
    boolean useCoupon(EffectEndpoint effectEndpoint);
}
