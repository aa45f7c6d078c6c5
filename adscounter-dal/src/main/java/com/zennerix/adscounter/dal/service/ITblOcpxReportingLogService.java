/*
 * Deprecated service contract for TblOcpxReportingLog that exposes only IService's inherited
 * generic operations.
 */
package com.zennerix.adscounter.dal.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zennerix.adscounter.dal.entity.TblOcpxReportingLog;

@Deprecated
public interface ITblOcpxReportingLogService extends IService<TblOcpxReportingLog> {

}
