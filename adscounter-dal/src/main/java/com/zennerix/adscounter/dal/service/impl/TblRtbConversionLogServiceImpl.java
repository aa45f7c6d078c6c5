/*
 * Spring bean behind ITblRtbConversionLogService, in which ServiceImpl provides the deprecated
 * TblRtbConversionLogMapper as baseMapper and implements the IService operations, so the class
 * body stays empty.
 */
package com.zennerix.adscounter.dal.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zennerix.adscounter.dal.entity.TblRtbConversionLog;
import com.zennerix.adscounter.dal.mapper.TblRtbConversionLogMapper;
import com.zennerix.adscounter.dal.service.ITblRtbConversionLogService;

import org.springframework.stereotype.Service;

@Service
public class TblRtbConversionLogServiceImpl extends ServiceImpl<TblRtbConversionLogMapper, TblRtbConversionLog> implements ITblRtbConversionLogService {

}
