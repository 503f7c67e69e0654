/*
 * Stand-in for com.talrarex.PZ.util.PZTools of the PZ module (no part of this program, served by no
 * registry), written from its callers (010_com's PzSeeker, PzSeekerOld): the search of PZ records among
 * the newest documents of a document class (the user name, the owner the configuration names or the
 * administrator, is not checked: all are read).
 * A record is a document: its file id under "fileid" and the values of the indexes asked for under
 * their names. The conditions: each index (or "fileid") with values keeps the documents whose value is
 * one of them ("" stands for any value); the document's date lies within dateFrom and dateTo
 * ("yyyy-MM-dd[ HH:mm:ss]"); the attached records (bAttached) are those whose file ids are the attached
 * keys, the others are the rest; the form's column filters (string: the value contains "from"; date and
 * number: the value lies within "from" and "to"); the group's value, when given. The records are sorted
 * by the group and then by sortBy ("ASC"/"DESC"), and one page of them (iOffset, iLimit; all when iLimit
 * is not positive) is answered with their count.
 */
package com.talrarex.PZ.util;

import com.talrarex.PZ.util.objects.PZResultSet;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.util.FinderFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class PZTools {

	private PZTools() {
	}

	public static PZResultSet getFromDocClass(boolean bAttached, Map<Object, String[]> hmIndecies, String docClassName, String docClassId,
			String userName, String dateFrom, String dateTo, int iOffset, int iLimit, String groupBy, String groupDir, String sortBy,
			String sortDir, String[] filterIdsTab, String[] filterTypesTab, String[] filterFromsTab, String[] filterTosTab,
			String[] attachedKeysTab, String groupValue, int iNoOfConditions, FileConfig fileConfig) throws ParseException {
		List<String> attached = attachedKeysTab == null ? List.of() : Arrays.asList(attachedKeysTab);
		Date from = date(dateFrom);
		Date to = date(dateTo);
		List<Map<String, String>> records = new ArrayList<>();
		for (WfDocument document : FinderFactory.getDocumentFinder()
				.findByIndexes(Long.valueOf(docClassId), new ArrayList<IndexFilter>(), null, null, null).getData()) {
			Map<String, String> record = new HashMap<>();
			record.put("fileid", String.valueOf(document.getFile().getId()));
			boolean matches = attached.contains(record.get("fileid")) == bAttached;
			for (Map.Entry<Object, String[]> condition : hmIndecies.entrySet()) {
				String value = record.get("fileid");
				if (condition.getKey() instanceof DocumentClassIndex) {
					String name = ((DocumentClassIndex) condition.getKey()).getName();
					IndexInfo index = document.getIndexByName(name);
					value = index == null ? null : text(index.getValue());
					record.put(name, value);
				}
				matches &= oneOf(value, condition.getValue());
			}
			Date fileDate = document.getFile().getFileDate();
			matches &= (from == null || !fileDate.before(from)) && (to == null || !fileDate.after(to));
			for (int i = 0; filterIdsTab != null && i < filterIdsTab.length; i++) {
				matches &= filter(record.get(filterIdsTab[i]), filterTypesTab[i], filterFromsTab[i], filterTosTab[i]);
			}
			matches &= StringUtils.isEmpty(groupValue) || StringUtils.isEmpty(groupBy) || groupValue.equals(record.get(groupBy));
			if (matches) {
				records.add(record);
			}
		}
		Comparator<Map<String, String>> order = (a, b) -> 0;
		if (StringUtils.isNotEmpty(groupBy)) {
			order = order.thenComparing(byColumn(groupBy, groupDir));
		}
		if (StringUtils.isNotEmpty(sortBy)) {
			order = order.thenComparing(byColumn(sortBy, sortDir));
		}
		records.sort(order);
		int start = Math.min(Math.max(iOffset, 0), records.size());
		int end = iLimit > 0 ? Math.min(start + iLimit, records.size()) : records.size();
		return new PZResultSet(new ArrayList<>(records.subList(start, end)), records.size());
	}

	private static boolean oneOf(String value, String[] values) {
		if (values.length == 0) {
			return true;
		}
		for (String one : values) {
			if (one.isEmpty() || one.equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static boolean filter(String value, String type, String from, String to) {
		if ("string".equalsIgnoreCase(type)) {
			return StringUtils.isEmpty(from) || StringUtils.containsIgnoreCase(value, from);
		}
		if (value == null) {
			return StringUtils.isEmpty(from) && StringUtils.isEmpty(to);
		}
		Comparator<String> compare = "date".equalsIgnoreCase(type) ? Comparator.naturalOrder()
				: Comparator.comparing(Double::valueOf);
		return (StringUtils.isEmpty(from) || compare.compare(value, from) >= 0) && (StringUtils.isEmpty(to) || compare.compare(value, to) <= 0);
	}

	private static Comparator<Map<String, String>> byColumn(String column, String direction) {
		Comparator<Map<String, String>> order = Comparator.comparing(record -> StringUtils.defaultString(record.get(column)),
				(a, b) -> StringUtils.isNumeric(a) && StringUtils.isNumeric(b) && !a.isEmpty() && !b.isEmpty()
						? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b));
		return "DESC".equalsIgnoreCase(direction) ? order.reversed() : order;
	}

	private static String text(Object value) {
		return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) value) : value == null ? null : value.toString();
	}

	private static Date date(String text) throws ParseException {
		if (StringUtils.isEmpty(text)) {
			return null;
		}
		return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
	}
}
