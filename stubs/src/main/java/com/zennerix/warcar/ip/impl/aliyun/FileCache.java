/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.ip.impl.aliyun;

/**
 * Local copy of one IP data file.
 */
public class FileCache {
}
