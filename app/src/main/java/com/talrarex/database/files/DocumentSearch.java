package com.talrarex.database.files;

import com.talrarex.struts.form.VariableListForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An archive search of one user, who holds the given rights to the searched document class: the
 * index values searched for, the order, the page and whether only the newest versions count.
 * Running it needs the archive's index tables, which this program does not hold yet, so list and
 * count refuse to run.
 */
public class DocumentSearch {

	private final String userName;
	private final int rights;
	private final List<VariableListForm> indexes = new ArrayList<>();
	private final List<String> orders = new ArrayList<>();
	private Integer limit;
	private Integer offset;
	private boolean onlyNewest;

	public DocumentSearch(String userName, int rights) {
		this.userName = userName;
		this.rights = rights;
	}

	public void addIndexes(VariableListForm... indexes) {
		this.indexes.addAll(Arrays.asList(indexes));
	}

	/**
	 * direction 1 sorts descending, 0 ascending.
	 */
	public void addOrder(int direction, String property) {
		orders.add(property + (direction == 1 ? " DESC" : " ASC"));
	}

	public void addLimitOffset(Integer limit, Integer offset) {
		this.limit = limit;
		this.offset = offset;
	}

	public void addOnlyNewestRestriction() {
		onlyNewest = true;
	}

	public List<ExtendedDocumentData> list() {
		throw new UnsupportedOperationException("The archive index tables are not available to search");
	}

	public long count() {
		throw new UnsupportedOperationException("The archive index tables are not available to search");
	}

}
