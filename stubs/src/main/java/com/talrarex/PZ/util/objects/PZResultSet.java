/*
 * Stand-in for com.talrarex.PZ.util.objects.PZResultSet of the PZ module (no part of this program, served
 * by no registry), written from its callers (010_com's PzSeeker, PZTools): one page of the PZ records a
 * search found (each its file id under "fileid" and its indexes' values by their names) and how many it
 * found in all.
 */
package com.talrarex.PZ.util.objects;

import java.util.List;
import java.util.Map;

public class PZResultSet {

	private final List<Map<String, String>> records;
	private final int total;

	public PZResultSet(List<Map<String, String>> records, int total) {
		this.records = records;
		this.total = total;
	}

	public List<Map<String, String>> getRecords() {
		return records;
	}

	public int getTotal() {
		return total;
	}
}
