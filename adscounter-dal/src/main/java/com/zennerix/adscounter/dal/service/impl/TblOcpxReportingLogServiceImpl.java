/*
 * Spring bean behind ITblOcpxReportingLogService, in which ServiceImpl provides
 * TblOcpxReportingLogMapper as baseMapper and implements the IService operations, so the class
 * body stays empty.
 */
package com.zennerix.adscounter.dal.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zennerix.adscounter.dal.entity.TblOcpxReportingLog;
import com.zennerix.adscounter.dal.mapper.TblOcpxReportingLogMapper;
import com.zennerix.adscounter.dal.service.ITblOcpxReportingLogService;

import org.springframework.stereotype.Service;

@Service
public class TblOcpxReportingLogServiceImpl extends ServiceImpl<TblOcpxReportingLogMapper, TblOcpxReportingLog> implements ITblOcpxReportingLogService {

}
