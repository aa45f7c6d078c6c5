package com.zennerix.adscounter.service.scheduler.file;

import java.io.File;

/**
 * Uploads a finished log file to its destination.
 */
public interface LogFileUploader {

    /**
     * <p>执行文件上传</p>
     *
     * @param file 需要上传的文件
     */
    void upload(File file);

    /**
     * <p>执行文件上传</p>
     *
     * @param file 需要上传的文件
     * @param asyn 是否异步
     */
    void upload(File file, boolean asyn);

}
