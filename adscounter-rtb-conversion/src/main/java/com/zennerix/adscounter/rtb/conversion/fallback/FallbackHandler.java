package com.zennerix.adscounter.rtb.conversion.fallback;

import com.zennerix.openlog.sdk.KeyValueMap;

import java.util.List;

/**
 * 一个错误日志缓存文件处理器
 *
 */
@Deprecated
public interface FallbackHandler {

    /**
     * 写
     *
     * @param keyValueMap 日志
     */
    void write(KeyValueMap keyValueMap);

    /**
     * 读
     *
     * @return 日志集合
     */
    List<KeyValueMap> read();
}
