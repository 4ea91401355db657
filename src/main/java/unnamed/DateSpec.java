package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * date-values that support parsing a custom
 * formatted date-time spec portion
 */
final class DateSpec {
	/** the raw spec text */
	String rawText;
	/** year */
	int year;
	/** month */
	int month;
	/** day */
	int day;
	/** hours (24) */
	int hour;
	/** minutes */
	int minute;
	/** error message */
	public String error;
	public String extra;

	/** relative-spec amount or -1 (no relative) */
	int relativeAmount = -1;

	/** date-builder */
	private Calendar calendar;
	/** one-char value for relative spec char: h, d, m, w, M, y */
	char relativeUnit = ' ';

	/**
	 * creates a date spec
	 */
	DateSpec() {
		// Lenient, so out-of-range fields roll over (day 32 of January becomes 1 February) instead
		// of throwing; Monday start with four minimal days gives ISO 8601 week numbering.
		calendar = new GregorianCalendar(Locale.ENGLISH);
		calendar.setLenient(true);
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setMinimalDaysInFirstWeek(4);
	}

	/**
	 * parses the date spec
	 */
	final void parseDate () {
		// parse Y
		int index, endIdx;
		// A leading dot (index 0) skips the year. With no dot, index is -1 and the whole text
		// stays for the month. Example "24.3.5 10:30" gives year 2024 and leaves "3.5 10:30".
		if ((index = rawText.indexOf('.')) > 0) {
			try {
				// digits before the first dot
				year = Integer.parseInt(rawText.substring(0, index).trim());
				// Two-digit years fall in 20xx: 24 becomes 2024.
				if (year < 100) {
					year += 2000;
				}
			} catch (Exception ex) {
				// A failed field keeps its previous value; a later failure overwrites this
				// message.
				error = Messages.get(268);
			}
		}
		rawText = rawText.substring(index + 1);
		// parse M
		index = rawText.indexOf('.');
		// With a single dot the rest is the month plus an optional " h:m", and day stays as it
		// was.
		if (index == -1) {
			// allow y.m[ h:m]
			if (rawText.length() > 0) {
				String txt = rawText;
				if ((endIdx = txt.indexOf(':')) != -1) {
					// find last space before ':'
					if ((index = txt.lastIndexOf(' ', endIdx)) == -1) {
						txt = "";
					} else {
						txt = txt.substring(0, index).trim();
						rawText = rawText.substring(index);
					}
				}
				if (txt.length() > 0) {
					try {
						month = Integer.parseInt(txt);
					} catch (Exception ex) {
						error = Messages.get(267);
					}
				}
			}
			return;
		}
		String txt = rawText.substring(0, index).trim();
		// Empty text between the dots, as in "2024..5", leaves month unchanged.
		if (index > 0) {
			if (txt.length() > 0) {
				// digits before second dot
				try {
					month = Integer.parseInt(txt);
				} catch (Exception ex) {
					error = Messages.get(267);
				}
			}
		}
		rawText = rawText.substring(index + 1);
		// parse D
		if (rawText.length() > 0) {
			index = rawText.indexOf(':');
			if (index != -1) {
				// find last space before ':'
				endIdx = rawText.lastIndexOf(' ', index);
				// With no space before ':', the day text ends at the ':' itself, so "5:30" gives
				// day 5 and leaves ":30" for parseTime.
				if (endIdx != -1) {
					index = endIdx;
				}
				txt = rawText.substring(0, index);
				rawText = rawText.substring(index).trim();
			} else {
				// only digits
				txt = rawText;
			}
			if ((txt = txt.trim()).length() > 0) {
				try {
					day = Integer.parseInt(txt);
				} catch (Exception ex) {
					error = Messages.get(266);
				}
			}
		}
	}

	/**
	 * parses the time spec
	 */
	final void parseTime () {
		// parse H
		int index;
		// A leading ':' or no ':' leaves hour unchanged. With no ':' the whole text is minutes:
		// "45" gives minute 45.
		if ((index = rawText.indexOf(':')) > 0) {
			try {
				// digits before :
				hour = Integer.parseInt(rawText.substring(0, index).trim());
			} catch (Exception ex) {
				error = Messages.get(265);
			}
		}
		rawText = rawText.substring(index + 1).trim();
		// the minutes end at a blank; a date after the time stays for parseDate
		final int end = rawText.indexOf(' ') == -1 ? rawText.length() : rawText.indexOf(' ');
		final String txt = rawText.substring(0, end);
		rawText = rawText.substring(end).trim();
		if (txt.length() > 0) {
			try {
				minute = Integer.parseInt(txt); // only digits in M
			} catch (Exception ex) {
				error = Messages.get(264);
			}
		}
	}

	/**
	 * converts the date spec to millis.
	 *
	 * @return this spec as milliseconds-timestamp
	 */
	public final long toMillis () {
		calendar.setTimeInMillis(System.currentTimeMillis());
		// A relative spec counts back from now and ignores the absolute fields. "3d" means now
		// minus three days, and 'w' is seven days per unit. An unknown unit leaves the current
		// time.
		if (relativeAmount >= 0) {
			switch (relativeUnit) {
				case 'y':
					calendar.add(Calendar.YEAR, -relativeAmount);
					break;
				case 'M':
					calendar.add(Calendar.MONTH, -relativeAmount);
					break;
				case 'w':
					calendar.add(Calendar.DAY_OF_MONTH, -(7 * relativeAmount));
					break;
				case 'd':
					calendar.add(Calendar.DAY_OF_MONTH, -relativeAmount);
					break;
				case 'h':
					calendar.add(Calendar.HOUR, -relativeAmount);
					break;
				case 'm':
					calendar.add(Calendar.MINUTE, -relativeAmount);
			}
		} else {
			// set the parsed fields
			if (year >= 0) {
				calendar.set(Calendar.YEAR, year);
			}
			if (month >= 0) {
				// Calendar months are zero-based: month 3 becomes Calendar.MARCH (2).
				calendar.set(Calendar.MONTH, month - 1);
			}
			if (day >= 0) {
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
			if (hour >= 0) {
				calendar.set(Calendar.HOUR_OF_DAY, hour);
			}
			if (minute >= 0) {
				calendar.set(Calendar.MINUTE, minute);
			}
		}
		// always null seconds and milliseconds
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * formats a date-specification.
	 *
	 * @return a human-readable output for a date specification
	 */
	public final String getValue () {
		final StringBuilder sb = new StringBuilder();
		if (relativeAmount >= 0) {
			return sb.append(relativeAmount).append(relativeUnit).toString();
		}
		// Both dots are always written and numbers are not padded: year 2024, month 3, no day,
		// 10:05 gives "2024.3. 10:5".
		if (year >= 0 || month >= 0 || day >= 0) {
			if (year >= 0) {
				sb.append(year);
			}
			sb.append('.');
			if (month >= 0) {
				sb.append(month);
			}
			sb.append('.');
			if (day >= 0) {
				sb.append(day);
			}
		}
		if (hour >= 0 || minute >= 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			if (hour >= 0) {
				sb.append(hour);
			}
			sb.append(':');
			if (minute >= 0) {
				sb.append(minute);
			}
		}
		return sb.toString();
	}
}
