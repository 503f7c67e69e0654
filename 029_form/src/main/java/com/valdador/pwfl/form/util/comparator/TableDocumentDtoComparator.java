package com.valdador.pwfl.form.util.comparator;

import com.valdador.pwfl.form.dto.documents.TableDocumentDto;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Oldest first when isHistory is true, newest first otherwise.
 */
public class TableDocumentDtoComparator implements Comparator<TableDocumentDto> {
	private boolean isHistory;

	public TableDocumentDtoComparator(boolean isHistory) {
		this.isHistory = isHistory;
	}

	@Override
	public int compare(TableDocumentDto o1, TableDocumentDto o2) {
		Date date1, date2;
		// Created per call because SimpleDateFormat is not thread-safe.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date1 = dateFormat.parse(o1.getDate());
			date2 = dateFormat.parse(o2.getDate());
			if (this.isHistory) {
				return date1.compareTo(date2);
			}
			return date2.compareTo(date1);
		} catch (ParseException e) {
		}

		// If either date fails to parse, the pair counts as equal.
		return 0;
	}

}
