package com.zennerix.adscounter.openlog.reporting;

/**
 * 消息收集器
 */
public interface ReportingLogger {

    /**
     * 采集日志
     */
    void collect(String tag, int level, String message, Throwable throwable);

}
