/*
 * MyBatis-Plus mapper for TblAdRtbOrder: BaseMapper gives generic CRUD, and the two extra methods
 * run mapped statements that refer to their arguments by the @Param names.
 */
package com.zennerix.adscounter.dal.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zennerix.adscounter.dal.entity.TblAdRtbOrder;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TblAdRtbOrderMapper extends BaseMapper<TblAdRtbOrder> {
    List<TblAdRtbOrder> listByOrderIds(@Param("list") List<String> orderIdList);

    int updateByParams(@Param("orderId") String orderId, @Param("type") String type);
}
