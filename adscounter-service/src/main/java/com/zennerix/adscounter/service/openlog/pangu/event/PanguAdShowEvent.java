/*
 * Carries a Pangu show log and its source on the event bus through OpenLogEvent.
 */
package com.zennerix.adscounter.service.openlog.pangu.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 盘古展现日志
 */
public class PanguAdShowEvent extends OpenLogEvent {

	public PanguAdShowEvent(Object source, KeyValueMap log) {
		super(source, log);
	}
}
