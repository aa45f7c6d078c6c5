/*
 * Service contract for TblAdRtbOrder: IService's generic operations plus an order-id lookup and a
 * parameterised update, matching TblAdRtbOrderMapper's two methods.
 */
package com.zennerix.adscounter.dal.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zennerix.adscounter.dal.entity.TblAdRtbOrder;

import java.util.List;

public interface ITblAdRtbOrderService extends IService<TblAdRtbOrder> {
    List<TblAdRtbOrder> listByOrderIds(List<String> orderIdList);

    int updateByParams(String orderId, String type);
}
