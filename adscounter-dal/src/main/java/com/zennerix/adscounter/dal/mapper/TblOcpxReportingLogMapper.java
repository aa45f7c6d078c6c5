/*
 * MyBatis-Plus mapper for TblOcpxReportingLog that relies only on BaseMapper's inherited CRUD
 * methods.
 */
package com.zennerix.adscounter.dal.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zennerix.adscounter.dal.entity.TblOcpxReportingLog;

public interface TblOcpxReportingLogMapper extends BaseMapper<TblOcpxReportingLog> {

}
