package com.mivorio.dev64253.app181423;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the feed provider stores them: UTC text that sorts as it reads.
 */
final class DateUtils {
	private static final String STORED = "yyyy-MM-dd HH:mm:ss";
	private static final String DEFAULT_DATE = "1970-01-01 00:00:00";

	// RFC 822 (RSS 2.0) first, then ISO 8601 (Atom, Dublin Core)
	private static final String[] FEED_FORMATS = {
		"EEE, d MMM yyyy HH:mm:ss z",
		"d MMM yyyy HH:mm:ss z",
		"EEE, d MMM yyyy HH:mm z",
		"d MMM yyyy HH:mm z",
		"yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
		"yyyy-MM-dd'T'HH:mm:ssXXX",
		"yyyy-MM-dd'T'HH:mmXXX",
		"yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd"
	};

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		return format;
	}

	/** The time now, as stored. */
	static String currentDateString() {
		return format(STORED).format(new Date());
	}

	/** A stored date, or null when it is not one. */
	static Date parseDate(String stored) {
		try {
			return format(STORED).parse(stored);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The date of an entry whose feed gives none. */
	static String getDefaultDate() {
		return DEFAULT_DATE;
	}

	/** A feed's date as stored, or the default date when it can't be read. */
	static String convertDate(String feedDate) {
		String text = feedDate.trim();
		for (String pattern : FEED_FORMATS) {
			try {
				return format(STORED).format(format(pattern).parse(text));
			} catch (ParseException e) {
			}
		}
		return DEFAULT_DATE;
	}
}
