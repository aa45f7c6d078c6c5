/*
 * Spring bean implementing ITblAdRtbOrderService, in which ServiceImpl provides
 * TblAdRtbOrderMapper as baseMapper. Both custom methods pass their arguments to it unchanged, so
 * results and exceptions come straight from the mapped statements.
 */
package com.zennerix.adscounter.dal.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zennerix.adscounter.dal.entity.TblAdRtbOrder;
import com.zennerix.adscounter.dal.mapper.TblAdRtbOrderMapper;
import com.zennerix.adscounter.dal.service.ITblAdRtbOrderService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TblAdRtbOrderServiceImpl extends ServiceImpl<TblAdRtbOrderMapper, TblAdRtbOrder> implements ITblAdRtbOrderService {
    @Override
    public List<TblAdRtbOrder> listByOrderIds(List<String> orderIdList){
        return baseMapper.listByOrderIds(orderIdList);
    }

    @Override
    public int updateByParams(String orderId,String type){
        // The returned int is the mapper's own result, passed on without any check.
        return baseMapper.updateByParams(orderId,type);
    }
}
