/*
 * Parses dates in three text patterns and in ten-digit epoch-second strings, and formats dates
 * with the first pattern. parse tries the patterns in order and returns the first match.
 */
package com.elvovik.peoplbrain.deserializer;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PeoplbrainDateFormat extends DateFormat {
	private DateFormat formats[] = new DateFormat[]{
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"),// iso format
		new SimpleDateFormat("yyyy-MM-dd")
	};

	public PeoplbrainDateFormat() {
		this.setCalendar(Calendar.getInstance());
    this.setNumberFormat(NumberFormat.getIntegerInstance());
		// Only the pattern with the literal Z is read in UTC; the other two use the default time
		// zone.
		formats[1].setTimeZone(TimeZone.getTimeZone("UTC"));

	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo,
			FieldPosition fieldPosition) {
		return formats[0].format(date, toAppendTo, fieldPosition);
	}

	@Override
	public Date parse(String source, ParsePosition pos) {
    // Exactly ten digits count as seconds. They are multiplied by 1000 into milliseconds and
    // re-rendered as text so the first pattern can read them.
    if(source != null && source.matches("\\d+") && source.length() == 10){
      source = formats[0].format(new Date(Long.parseLong(source)*1000));
    }
		for (int i = 0, len = formats.length-1; i < len; i++) {
			Date tmp = formats[i].parse(source, pos);
			if (tmp != null) {
				return tmp;
			}
			// A failed attempt leaves the index and error index set, so both are reset before the
			// next pattern is tried from the same position.
			pos.setIndex(0);
			pos.setErrorIndex(-1);
		}
		return formats[formats.length-1].parse(source, pos);
	}
}
