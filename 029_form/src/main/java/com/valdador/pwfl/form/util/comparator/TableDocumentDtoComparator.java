/*
 * Orders table document DTOs by their date strings, parsed with the pattern yyyy-MM-dd HH:mm:ss.
 * With the history flag set the oldest come first, otherwise the newest.
 */
package com.valdador.pwfl.form.util.comparator;

import com.valdador.pwfl.form.dto.documents.TableDocumentDto;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class TableDocumentDtoComparator implements Comparator<TableDocumentDto> {
	private boolean isHistory;

	public TableDocumentDtoComparator(boolean isHistory) {
		this.isHistory = isHistory;
	}

	@Override
	public int compare(TableDocumentDto o1, TableDocumentDto o2) {
		Date date1, date2;
		// A new formatter is built on each call because SimpleDateFormat keeps mutable state and
		// is not thread-safe.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		date1 = parseDate(dateFormat, o1.getDate());
		date2 = parseDate(dateFormat, o2.getDate());
		// Dates that fail to parse sort after all parseable ones.
		if (date1 == null || date2 == null) {
			return date1 == null ? (date2 == null ? 0 : 1) : -1;
		}
		if (this.isHistory) {
			return date1.compareTo(date2);
		}
		// The arguments are swapped to reverse the order: a later date1 gives a negative result,
		// so it sorts first.
		return date2.compareTo(date1);
	}

	private static Date parseDate(DateFormat dateFormat, String value) {
		try {
			return dateFormat.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

}
