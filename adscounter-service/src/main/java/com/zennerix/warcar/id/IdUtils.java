/*
 * Builds a timestamp string from the current local time in yyyyMMddHHmmssSSS order. Every field
 * after the year is left-padded with zeros to a fixed width, so the pieces line up.
 */
package com.zennerix.warcar.id;

import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

public class IdUtils {

	/**
	 * The private constructor means the class is used only through its static method.
	 */
	private IdUtils() {

	}

	/**
	 * 获取当前日期时间，精确到毫秒，返回yyyyMMddHHmmssSSS格式的字符串<br>
	 * <p>
	 *     要做到绝对的唯一，可以配合 {@link java.util.Random} 一起使用
	 * </p>
	 * @return 时间字符串
	 */
	public static String getDateTime() {
		// Calendar months are zero-based, hence the +1 below. With padding, a month index of 2
		// becomes "03" and millisecond 45 becomes "045".
		Calendar calendar = Calendar.getInstance();
		// year
	    return StringUtils.join(new Object[]{calendar.get(Calendar.YEAR),
				// month
				StringUtils.leftPad(String.valueOf(calendar.get(Calendar.MONTH) + 1), 2, '0'),
				// day
				StringUtils.leftPad(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), 2, '0'),
				// hour
				StringUtils.leftPad(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)), 2, '0'),
				// minute
				StringUtils.leftPad(String.valueOf(calendar.get(Calendar.MINUTE)), 2, '0'),
				// second
				StringUtils.leftPad(String.valueOf(calendar.get(Calendar.SECOND)), 2, '0'),
				// millisecond
				StringUtils.leftPad(String.valueOf(calendar.get(Calendar.MILLISECOND)), 3, '0')});
	}


}
