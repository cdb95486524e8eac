/*
 * Helpers that turn request fields into paging and time-range values. getPage makes sure a
 * PageRequest has a Page and widens it when paging is off. dateRange turns date and optional time
 * strings into a two-element Timestamp array of start and end, and falls back to DateUtils.oneDay
 * for the current date on blank or unparsable input. parseDate and setCalendarTime supply the
 * parsing steps.
 */
package org.quademex.support.command;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.quademex.core.util.DateUtils;
import org.quademex.core.util.StringUtils;
import org.quademex.core.util.TypeConverter;
import org.quademex.support.paging.Page;

public abstract class Utils {

	/**
	 * Stores a newly created Page in the request when it has none, so later reads of the request
	 * see the same object. It repeats the page-1, MAX_RECORDS reset because setPaging(false) only
	 * resets a Page that was attached before it ran.
	 */
	public Page getPage(PageRequest request) {
		Page page = request.getPage();
		if (page == null) {
			request.setPage(page = new Page());
		}
		if (!request.isPaging()) {
			page.setPageNo(1);
			page.setPageSize(Page.MAX_RECORDS);
		}
		return page;
	}

	public static Timestamp[] dateRange(DateRangeRequest request) {
		String date = request.getDate();
		if (StringUtils.notEmpty(date)) {
			Date datetime = parseDate(date);
			return DateUtils.oneDay(datetime);
		}
		String beginD = request.getBeginDate();
		String endD = request.getEndDate();
		String beginT = request.getBeginTime();
		String endT = request.getEndTime();
		return dateRange(beginD, endD, beginT, endT, false);
	}
	
	public static Timestamp[] dateRange(String beginD, String endD, String beginT, String endT) {
		return dateRange(beginD, endD, beginT, endT, false);
	}

	public static Timestamp[] dateRange(String beginD, String endD, String beginT, String endT, boolean endAdd1Day) {
		// Both dates are required. If either is blank the times are ignored and the range is the
		// current day.
		if (StringUtils.isEmpty(beginD) || StringUtils.isEmpty(endD)) {
			return DateUtils.oneDay(new Date());
		}
		try {
			Date beginDate = parseDate(beginD);
			Date endDate = parseDate(endD);
			Timestamp[] time = new Timestamp[2];
			// With beginT, only the fields it supplies are overwritten; the other fields keep the
			// values parsed from beginDate.
			if (StringUtils.notEmpty(beginT)) {
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(beginDate);
				setCalendarTime(calendar, beginT, false);
				time[0] = new Timestamp(calendar.getTimeInMillis());
			} else {
				time[0] = new Timestamp(beginDate.getTime());
			}
			// The end is built up from endD's parsed value and then moved forward to just before
			// the boundary.
			Calendar calendar = new GregorianCalendar();//定义一个日历对象
			calendar.setTime(endDate);//设置日历中的时间为endDate
			if (StringUtils.notEmpty(endT)) {
				setCalendarTime(calendar, endT, true);
				// Example: endT "18:30" sets 18:30, leaves seconds at 59, then adds 1 s to give
				// 18:31:00; after the 5 ms subtraction below the end is 18:30:59.995.
				calendar.add(Calendar.SECOND, 1);
				if (endAdd1Day) {
					calendar.add(Calendar.DATE, 1);
				}
			} else {
				// With no endT the end starts at the following day's parsed time, so the range
				// covers all of endD.
				calendar.add(Calendar.DATE, 1);
			}
			// Taking 5 ms off keeps the end just inside the boundary rather than on it.
			calendar.add(Calendar.MILLISECOND, -5);
			time[1] = new Timestamp(calendar.getTimeInMillis());
			return time;
		} catch (Exception e) {
			return DateUtils.oneDay(new Date());
		}
	}

	public static Date parseDate(String date) {
		date = StringUtils.deleteCharacter(date, '-');
		//日期正确性验证: 日期可能没有-分隔如: 20080808
		return DateUtils.parseDate(date, new String[]{"yyyyMMdd"});
	}
	
	/**
	 * Maps the colon-separated parts of a time string, by position, to hour, minute and second.
	 */
	private static int[] timeField = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
	/**
	 * For an end time the fields first become 23:59:59, so a bare hour such as "18" gives
	 * 18:59:59. Empty parts are skipped and keep their prior value. Other parts are converted with
	 * toInt and a default of 0.
	 */
	private static void setCalendarTime(Calendar calendar, String time, boolean end) {
		if (end) {
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
		}
		String[] array = StringUtils.toArray(time, ':');
		for (int index = 0, len = array.length; index < len; index++) {
			String part = array[index];
			if (!StringUtils.isEmpty(part)) {
				int value = TypeConverter.toInt(part, 0);
				int field = timeField[index];
				calendar.set(field, value);
			}
		}
	}
	
}
