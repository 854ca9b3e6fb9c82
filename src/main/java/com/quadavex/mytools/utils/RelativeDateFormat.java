/*
 * Picks the largest unit smaller than the elapsed time and truncates with integer division, so 119
 * seconds reads 1分钟前 and 90 minutes reads 1小时前. Months are a fixed 30 days and years a fixed 365
 * days.
 */
package com.quadavex.mytools.utils;

/**相对当前时间的时间描述：刚刚、N分钟前、N小时前、N天前、N个月前、N年前
 */
public class RelativeDateFormat {
	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_MONTH = 30 * ONE_DAY;
	private static final long ONE_YEAR = 365 * ONE_DAY;

	/**@param time 毫秒时间戳；晚于当前时间按"刚刚"处理
	 */
	public static String format(long time) {
		long delta = System.currentTimeMillis() - time;
		// A time in the future gives a negative delta, which lands in this first branch.
		if (delta < ONE_MINUTE) {
			return "刚刚";
		}
		if (delta < ONE_HOUR) {
			return delta / ONE_MINUTE + "分钟前";
		}
		if (delta < ONE_DAY) {
			return delta / ONE_HOUR + "小时前";
		}
		if (delta < ONE_MONTH) {
			return delta / ONE_DAY + "天前";
		}
		if (delta < ONE_YEAR) {
			// From 360 to 364 days this yields 12个月前, because 360 days is already twelve 30-day
			// months.
			return delta / ONE_MONTH + "个月前";
		}
		return delta / ONE_YEAR + "年前";
	}
}
