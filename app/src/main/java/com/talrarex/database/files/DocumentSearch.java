package com.talrarex.database.files;

import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.IndexData;
import com.valdador.pwfl.archive.FileServiceImpl;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.search.SimpleIndexFilter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * An archive search of one user, who holds the given rights to the searched document class: the
 * index values searched for, the order, the page and whether only the newest versions count.
 * The entry named DocClassId gives the class; each entry with an index id (varID) is an index of
 * the class, and one with a value is searched for equal values. It runs on the rows of the class's
 * index table (pm_idx000 plus the class id).
 */
public class DocumentSearch {

	private static final String DOC_CLASS_ID = "DocClassId";

	private final String userName;
	private final int rights;
	private final List<VariableListForm> indexes = new ArrayList<>();
	private final List<Sorter> orders = new ArrayList<>();
	private Integer limit;
	private Integer offset;
	private boolean onlyNewest;
	/** The result of the search: it runs once, on the first list() or count(), when the search is set up. */
	private CountedResult<Map<String, Object>> result;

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
		orders.add(new Sorter(property, direction == 1 ? SortDirection.DESC : SortDirection.ASC));
	}

	public void addLimitOffset(Integer limit, Integer offset) {
		this.limit = limit;
		this.offset = offset;
	}

	public void addOnlyNewestRestriction() {
		onlyNewest = true;
	}

	/** The documents of the page, each with the file id found and the values of the indexes searched. */
	public List<ExtendedDocumentData> list() {
		List<ExtendedDocumentData> documents = new ArrayList<>();
		for (Map<String, Object> row : run().getData()) {
			ExtendedDocumentData document = new ExtendedDocumentData(((Number) row.get("fileid")).longValue());
			for (VariableListForm index : indexes) {
				if (index.getVarID() != null) {
					IndexData data = new IndexData();
					data.setId(Long.valueOf(index.getVarID()));
					data.setName(index.getVarName());
					Object value = row.get("idx000" + index.getVarID());
					data.setValue(value != null ? value.toString() : null);
					document.getAlIndecies().add(data);
				}
			}
			documents.add(document);
		}
		return documents;
	}

	public long count() {
		return run().getTotal();
	}

	private CountedResult<Map<String, Object>> run() {
		if (result != null) {
			return result;
		}
		String documentClassId = indexes.stream().filter(index -> DOC_CLASS_ID.equals(index.getVarName()) && index.getVarID() == null)
				.map(VariableListForm::getVarValue).findFirst().orElseThrow(() -> new IllegalArgumentException("No document class to search"));
		SQLBuilder builder = new SQLBuilder("SELECT idx.* FROM pm_idx000" + Long.valueOf(documentClassId) + " idx"
				+ (onlyNewest ? " JOIN pm_file_versions ver ON ver.fileid = idx.fileid AND ver.newest_fileid = idx.fileid" : ""));
		for (VariableListForm index : indexes) {
			if (index.getVarID() != null && StringUtils.isNotBlank(index.getVarValue())) {
				IndexType type = IndexType.getType(index.getVarType());
				builder.addFilter(new SimpleIndexFilter(Long.valueOf(index.getVarID()),
						FileServiceImpl.columnValue(type, type.parse(index.getVarValue()))));
			}
		}
		builder.getSorters().addAll(orders);
		builder.addSorter(new Sorter("idx.fileid"));
		result = FinderFactory.getSQLFinder().find(builder, offset, limit);
		return result;
	}

}
