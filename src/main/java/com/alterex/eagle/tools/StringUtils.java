package com.alterex.eagle.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Calendar;

public class StringUtils {

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Also counts a blank string and the text "null", which the server sends for missing values.
	 */
	public static boolean isEmptyString(String str) {
		return isEmpty(str) || str.trim().length() == 0 || "null".equals(str);
	}

	/**
	 * True when no string is null and all are equal. A single string is only checked for null:
	 * isEquals("0", a, b) asks whether a and b are both "0".
	 */
	public static boolean isEquals(String... strs) {
		if (strs == null || strs.length == 0 || strs[0] == null) {
			return false;
		}
		for (String str : strs) {
			if (!strs[0].equals(str)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when str contains both parts, for example a local avatar path that holds
	 * "/data/avatar/" and the user's id.
	 */
	public static boolean contains(String str, String part1, String part2) {
		return str != null && part1 != null && part2 != null && str.contains(part1) && str.contains(part2);
	}

	/**
	 * The MD5 of the UTF-8 bytes, as 32 lower-case hex digits; null for null.
	 */
	public static String getMD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Joins the parts of a dotted version without the dots: {"1", "2", "10"} gives "1210".
	 */
	public static String ArrayToString(String[] strs) {
		StringBuilder sb = new StringBuilder();
		for (String str : strs) {
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * A progress fraction as a whole percentage: 0.456f gives "46%".
	 */
	public static CharSequence decimal2Percent(Object decimal) {
		NumberFormat format = NumberFormat.getPercentInstance();
		format.setMaximumFractionDigits(0);
		return format.format(((Number) decimal).doubleValue());
	}

	/**
	 * Picks the fee of the time window that holds the current time. Window i runs from starts[i]
	 * to ends[i] ("HH:mm", "24:00" allowed) and may pass midnight ("22:00" to "08:00"); the first
	 * window that holds now wins. Returns "" when no window does or a time cannot be read.
	 */
	public static String getCurrTimeFee(String[] starts, String[] ends, String[] fees) {
		Calendar now = Calendar.getInstance();
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		for (int i = 0; i < starts.length && i < ends.length && i < fees.length; i++) {
			int start = toMinutes(starts[i]);
			int end = toMinutes(ends[i]);
			if (start < 0 || end < 0) {
				continue;
			}
			boolean in = start <= end ? minutes >= start && minutes < end : minutes >= start || minutes < end;
			if (in) {
				return fees[i] == null ? "" : fees[i];
			}
		}
		return "";
	}

	/**
	 * "08:30" gives 510; -1 for text that is not a time.
	 */
	private static int toMinutes(String time) {
		if (isEmpty(time)) {
			return -1;
		}
		String[] parts = time.trim().split(":");
		try {
			int minutes = Integer.parseInt(parts[0]) * 60;
			if (parts.length > 1) {
				minutes += Integer.parseInt(parts[1]);
			}
			return minutes;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

}
