/*
 * Static date helpers built on Calendar and SimpleDateFormat in the default locale and time zone.
 * They format and parse dates, shift or overwrite day, hour and minute fields, test whether two
 * dates fall on the same day, name the weekday in Chinese, measure differences in a chosen unit
 * and render second counts as hours and minutes. getInitialTime combines reviseTime and setTime to
 * move a time to the next half-hour or full-hour mark.
 */
package com.alterex.eagle.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	/**
	 * 获取format之后的时间字符串
	 * 
	 * @param format
	 *            时间格式
	 * @param date
	 *            要format的时间
	 * @return
	 */
	public static String getFormat(String format, Date date) {
		// A new formatter is built on every call, so threads never share one; an invalid pattern
		// throws IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * 在传入时间的基础上增减天、小时、分钟
	 * 
	 * @param day
	 *            要修改天
	 * @param hour
	 *            要修改的小时
	 * @param minute
	 *            要修改的分钟
	 * 
	 * @return 修改之后的时间
	 */
	public static Date reviseTime(int day, int hour, int minute, Date date) {
		Calendar cale = Calendar.getInstance();
		cale.setTime(date);
		// Fields are added in day, hour, minute order and Calendar carries any overflow, so adding
		// 90 minutes to 23:00 gives 00:30 the next day.
		if (day != 0)
			cale.add(Calendar.DATE, day);
		if (hour != 0)
			cale.add(Calendar.HOUR_OF_DAY, hour);
		if (minute != 0)
			cale.add(Calendar.MINUTE, minute);
		return cale.getTime();
	}

	/**
	 * 根据传入参数修改时间
	 * 
	 * @param day
	 * @param hour
	 * @param minute
	 * @param date
	 * @return
	 */
	public static Date setTime(int day, int hour, int minute, Date date) {
		Calendar cale = Calendar.getInstance();
		cale.setTime(date);
		// A zero argument leaves that field unchanged, so day 0 or hour 0 cannot be set directly;
		// minute 25 with hour 0 forces hour 0, and minute 61 forces minute 0. Seconds are always
		// zeroed, while milliseconds are kept.
		if (day != 0)
			cale.set(Calendar.DATE, day);
		if (hour != 0)
			cale.set(Calendar.HOUR_OF_DAY, hour);
		else if (minute == 25) {
			cale.set(Calendar.HOUR_OF_DAY, 0);
		}
		if (minute != 0 && minute != 61) {
			cale.set(Calendar.MINUTE, minute);
		} else if (minute == 61) {
			cale.set(Calendar.MINUTE, 0);
		}
		cale.set(Calendar.SECOND, 0);
		return cale.getTime();
	}

	/**
	 * 判断传入的时间是否不是今天
	 * 
	 * @param date
	 *            目标时间
	 * @return 不是今天返回true，是今天返回false
	 */
	public static boolean isNotToday(Date date) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		int year1 = ca.get(Calendar.YEAR);
		int month1 = ca.get(Calendar.MONTH) + 1;
		int day1 = ca.get(Calendar.DAY_OF_MONTH);

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int year2 = cal.get(Calendar.YEAR);
		int month2 = cal.get(Calendar.MONTH) + 1;
		int day2 = cal.get(Calendar.DAY_OF_MONTH);

		// Compares calendar fields rather than a 24-hour span, so 23:59 yesterday counts as not
		// today even one minute before now.
		return year1 != year2 || month1 != month2 || day1 != day2;
	}

	/**
	 * 判断两个时间是否同一天
	 * 
	 * @param date
	 * @param endDate
	 * @return
	 */
	public static boolean isAndToday(Date date, Date endDate) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		int year1 = ca.get(Calendar.YEAR);
		int month1 = ca.get(Calendar.MONTH) + 1;
		int day1 = ca.get(Calendar.DAY_OF_MONTH);

		Calendar cal = Calendar.getInstance();
		cal.setTime(endDate);
		int year2 = cal.get(Calendar.YEAR);
		int month2 = cal.get(Calendar.MONTH) + 1;
		int day2 = cal.get(Calendar.DAY_OF_MONTH);

		// Same field comparison as isNotToday, applied to the two arguments instead of the current
		// time.
		return year1 == year2 && month1 == month2 && day1 == day2;
	}

	/**
	 * 字符串转date
	 * 
	 * @param format
	 * @param s
	 * @return
	 */
	public static Date parseString(String format, String s) {
		Date result = null;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			// Returns null when the text does not match the pattern; the ParseException is only
			// printed.
			result = sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将date改成calendar
	 * 
	 * @param date
	 * @return
	 */
	public static Calendar getCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * 取后面一个时间
	 * 
	 * @param date
	 * @return
	 */
	public static Date getMaxDate(Date date) {
		Date newDate = new Date();
		long newDateTime = newDate.getTime();
		long dateTime = date.getTime();
		// Returns the later of now and date; when they are equal, date is returned.
		return newDateTime > dateTime ? newDate : date;
	}

	/**
	 * 将正常时间转成date
	 * 
	 * @param date
	 * @return date类型的时间
	 */
	public static Date TimeAndDate(Long date) {
		// The Long is unboxed, so a null argument throws NullPointerException.
		return new Date(date);
	}

	public static String getWhatDay(Date date) {
		Calendar cal = getCalendar(date);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		String whatDay = "";
		// Maps Calendar's Sunday-first DAY_OF_WEEK constants to Chinese weekday names.
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			whatDay = "星期日";
			break;
		case Calendar.MONDAY:
			whatDay = "星期一";
			break;
		case Calendar.TUESDAY:
			whatDay = "星期二";
			break;
		case Calendar.WEDNESDAY:
			whatDay = "星期三";
			break;
		case Calendar.THURSDAY:
			whatDay = "星期四";
			break;
		case Calendar.FRIDAY:
			whatDay = "星期五";
			break;
		case Calendar.SATURDAY:
			whatDay = "星期六";
			break;
		default:
			break;
		}
		return whatDay;
	}

	/**
	 * 获取初始时间，向前取<0：0><30：30>，向后取<0：31><30：61>
	 * 
	 * @param date
	 * @return
	 */
	@SuppressWarnings("unused")
	public static Date getInitialTime(Date date) {
		Date retDate;

		// At minute 30 or later: one hour is added, then minute 61 sets the minute to 0, so 10:45
		// becomes 11:00:00. Otherwise the minute is set to 30, so 10:12 becomes 10:30:00; the hour
		// stays because setTime skips a zero hour.
		if (TimeUtils.getCalendar(date).get(Calendar.MINUTE) >= 30) {
			retDate = TimeUtils.reviseTime(0, 1, -0, date);
			retDate = TimeUtils.setTime(0, 0, 61, retDate);
		} else {
			retDate = TimeUtils.setTime(0, 0, 30, date);
		}
		return retDate;
	}

	/**
	 * 求两个时间的时间差，混合单位处理方式
	 * @param sDate
	 * @param eDate
	 * @param type , 1-年， 2-月， 5-天，10-小时，12-分钟， 13-秒钟，14- 毫秒。
	 * @return
	 */
	public static Long dateDiff(Date sDate, Date eDate, int type) {
	  Calendar calst = Calendar.getInstance();
	  Calendar caled = Calendar.getInstance();

	    calst.setTime(sDate);
	    caled.setTime(eDate);

	    // eDate minus sDate, so the result is negative when eDate is earlier.
	    long diffMill = caled.getTime().getTime() - calst.getTime().getTime();

	  long rtn = 0;

	  switch (type) {
	      // Years and months use fixed 365- and 30-day lengths, and integer division truncates
	      // toward zero, so 90 minutes with type 10 gives 1. Unknown types give 0.
	      case Calendar.YEAR:  rtn = diffMill/1000/60/60/24/365; break;
	      case Calendar.MONTH:  rtn = diffMill / (1000L * 60 * 60 * 24 * 30 );break;
	      case Calendar.DATE:  rtn = diffMill/1000/60/60/24; break;
	      case Calendar.HOUR: rtn = diffMill/1000/3600;     break;
	      case Calendar.MINUTE: rtn = diffMill/1000/60;       break;
	      case Calendar.SECOND: rtn = diffMill/1000;          break;
	      case Calendar.MILLISECOND: rtn = diffMill;               break;
	      default: rtn = 0;
	  }

	  return rtn;

	}

	/**
	 * 将时间秒数转换成显示成时分
	 * 
	 * @param time
	 * @return
	 */
	public static String secToTime(int time) {
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		// Under an hour only minutes are shown: 125 gives "02分" and 3725 gives "01时02分"; leftover
		// seconds are dropped, and more than 99 hours returns the fixed "99:59:59".
		if (time <= 0) {
			return "00时00分";
		} else {
			minute = time / 60;
			if (minute < 60) {
				timeStr = unitFormat(minute) + "分";
			} else {
				hour = minute / 60;
				if (hour > 99)
					return "99:59:59";
				minute = minute % 60;
				second = time - hour * 3600 - minute * 60;
				timeStr = unitFormat(hour) + "时" + unitFormat(minute) + "分";
			}

		}
		return timeStr;
	}

	public static String unitFormat(int i) {
		String retStr = null;
		// Pads 0 to 9 to two digits (7 gives "07"); negative numbers and numbers from 10 up are
		// returned unchanged.
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}
}
