package com.zennerix.adscounter.model;

import com.zennerix.adscounter.facade.mt.Mt;

/**
 * 接入点（端）数据基本项
 *
 */
public interface Endpoint {

    /**
     * 请求方式
     *
     * @return 请求方式
     */
    Mt getModelType();
}
