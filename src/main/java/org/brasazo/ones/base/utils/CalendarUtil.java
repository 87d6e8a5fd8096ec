/*
 * Static date helpers on java.util.Calendar, using the device's default time zone and locale. They
 * give the current year, month and day as numbers, the weekday of a given date or of a month's
 * first day, and the number of days in a month. Month arguments and results are 1-based (3 =
 * March). Weekday results use Calendar's numbering, from 1 = Sunday to 7 = Saturday.
 */
package org.brasazo.ones.base.utils;

import android.annotation.SuppressLint;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 常用的几个日期方法封装
 * 
 */
@SuppressLint("SimpleDateFormat")
public class CalendarUtil {

	/**
	 * @param year
	 * @param month
	 * @return 该月第一天是星期几
	 */
	public static int getTheFirstDayOfWeek(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		// Calendar.MONTH is 0-based, so month 3 (March) is stored as 2; the other fields start
		// from the current time.
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DATE, 1);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * @return 得到年
	 */
	public static int getYear() {
		Calendar sDateCalendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
		return Integer.parseInt(dateFormat.format(sDateCalendar.getTime()));
	}

	/**
	 * @return 得到月
	 */
	public static int getMonth() {
		Calendar sDateCalendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
		// "MM" formats March as "03", which parses to 3, so the result is 1-based, unlike
		// Calendar.MONTH.
		return Integer.parseInt(dateFormat.format(sDateCalendar.getTime()));
	}

	/**
	 * @return 得到日
	 */
	public static int getDate() {
		Calendar sDateCalendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
		return Integer.parseInt(dateFormat.format(sDateCalendar.getTime()));
	}

	/**
	 * 根据传入的year、month、day(指定某一天)，计算出这天是是周日~周六
	 * 
	 * @param year
	 *            * (已知年份)
	 * @param month
	 *            * (已知月)
	 * @param day
	 *            * (已知月中的某一天)
	 */
	public static int getWeek(int year, int month, int day) {
		// The deprecated java.sql.Date constructor takes years since 1900 and a 0-based month, so
		// (2024, 3, 15) becomes new Date(124, 2, 15).
		Date date = new Date(year - 1900, month - 1, day);
		Calendar today = Calendar.getInstance();
		today.setTime(date);
		return today.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * @param year
	 * @param month
	 * @return 返回某个月的最后一天
	 */
	public static int getMonthMaxDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("dd");
		c.set(Calendar.YEAR, year);
		// month is deliberately not reduced by 1, so the 0-based field points at the following
		// month. For (2024, 2) this is March 1, and one day back gives Feb 29, returning 29. For
		// month 12 the lenient calendar rolls over to January 1 of the next year, so the result is
		// Dec 31.
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DATE, 1);
		c.add(Calendar.DATE, -1);// 到下月的第一天，减去一天就是这个月的最后一天
		return Integer.parseInt(format.format(c.getTime()));
	}
}
