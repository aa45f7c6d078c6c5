/*
 * Carries a Pangu win log and its source on the event bus through OpenLogEvent.
 */
package com.zennerix.adscounter.service.openlog.pangu.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 盘古胜出日志
 */
public class PanguAdWinEvent extends OpenLogEvent {

	public PanguAdWinEvent(Object source, KeyValueMap log) {
		super(source, log);
	}
}
