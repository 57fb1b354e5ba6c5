/*
 * Two static date helpers: one turns an age in years into a date that many years before now, the
 * other formats a Date with a SimpleDateFormat pattern.
 */
package com.pelrotia.recruit.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期操作工具;
 * 
 * 
 */
public class DateUtils {

	public DateUtils() {
	}

	/**
	 * 将年龄字符串转换成对应的出生日期
	 * 
	 * @param ageStr
	 * @return
	 */
	public static Date strToDate(String ageStr) {
		Calendar calendar = Calendar.getInstance();
		// A null or empty age returns the current moment. Non-numeric text throws
		// NumberFormatException. Otherwise the year becomes the current year minus the age,
		// keeping today's month, day and time.
		if (!TextUtils.isEmpty(ageStr)) {
			int currentYear = calendar.get(Calendar.YEAR);
			int age = Integer.parseInt(ageStr);
			calendar.set(Calendar.YEAR, currentYear - age);
		}
		return calendar.getTime();
	}
	
	public static String dateToStr(String style, Date date) {
		// A new formatter is built on each call, using the default locale.
		SimpleDateFormat formatter = new SimpleDateFormat(style);
		return formatter.format(date);
	}
	
}
