/*
 * Deprecated service contract for TblRtbConversionLog that exposes only IService's inherited
 * generic operations.
 */
package com.zennerix.adscounter.dal.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zennerix.adscounter.dal.entity.TblRtbConversionLog;

@Deprecated
public interface ITblRtbConversionLogService extends IService<TblRtbConversionLog> {

}
