/*
 * Deprecated MyBatis-Plus mapper for TblRtbConversionLog that adds nothing to BaseMapper's
 * inherited CRUD methods.
 */
package com.zennerix.adscounter.dal.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zennerix.adscounter.dal.entity.TblRtbConversionLog;

@Deprecated
public interface TblRtbConversionLogMapper extends BaseMapper<TblRtbConversionLog> {

}
