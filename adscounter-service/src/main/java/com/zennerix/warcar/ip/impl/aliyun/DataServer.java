package com.zennerix.warcar.ip.impl.aliyun;

import java.util.Map;

/** 文件地址提供服务器 */
public interface DataServer {

    /**
     * 获取文件信息
     *
     * @return 文件信息map
     * @throws Exception 异常
     */
    Map<Type, DataInfo> getDataInfos() throws Exception;

    /**
     * 获取文件url
     *
     * @param type 文件类型
     * @return url
     * @throws Exception 异常
     */
    String getUrl(Type type) throws Exception;
}
