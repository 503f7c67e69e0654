package com.talrarex.database.files;

import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.IndexData;
import com.valdador.pwfl.archive.FileServiceImpl;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.search.SimpleIndexFilter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SimpleSQLFilter;
import com.valdador.pwfl.util.FinderFactory;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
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
	private static final String RANGE = "range";

	private final String userName;
	private final int rights;
	private final List<VariableListForm> indexes = new ArrayList<>();
	private final List<Sorter> orders = new ArrayList<>();
	private final List<Long> fileIds = new ArrayList<>();
	private String documentClassId;
	private Timestamp fromDate;
	private Timestamp endDate;
	private boolean queryingDocuments = true;
	private boolean queryingDocumentsCount = true;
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

	/** Searches the given class (instead of the class of a DocClassId entry). */
	public void addDocClassRestriction(String documentClassId) {
		this.documentClassId = documentClassId;
	}

	/** Only the given file is found (each call adds one to those allowed). */
	public void addFileIdInRestriction(Long fileId) {
		fileIds.add(fileId);
	}

	public void addOnlyNewestRestriction() {
		onlyNewest = true;
	}

	/**
	 * Restricts the search to the files dated from fromDate to endDate (yyyy-MM-dd, optionally with
	 * HH:mm or HH:mm:ss); a blank bound is open. With wholeEndDay, an end date without a time takes
	 * in all of its day.
	 */
	public void addDates(String fromDate, String endDate, boolean wholeEndDay) {
		this.fromDate = StringUtils.isNotBlank(fromDate) ? parseDate(fromDate, false) : null;
		this.endDate = StringUtils.isNotBlank(endDate) ? parseDate(endDate, wholeEndDay) : null;
	}

	private static Timestamp parseDate(String date, boolean endOfDay) {
		String text = date.trim();
		if (text.length() == 10) {
			return Timestamp.valueOf(text + (endOfDay ? " 23:59:59.999" : " 00:00:00"));
		}
		return Timestamp.valueOf(text.length() == 16 ? text + ":00" : text);
	}

	/** With false, the search only counts: no page of documents is read. */
	public void setQueryingDocuments(boolean queryingDocuments) {
		this.queryingDocuments = queryingDocuments;
	}

	/** With false, the search only lists its page: the total is not counted. */
	public void setQueryingDocumentsCount(boolean queryingDocumentsCount) {
		this.queryingDocumentsCount = queryingDocumentsCount;
	}

	/** The documents of the page, each with the file id found and the values of the indexes searched. */
	public List<ExtendedDocumentData> list() {
		List<ExtendedDocumentData> documents = new ArrayList<>();
		long documentClassId = Long.parseLong(documentClassId());
		for (Map<String, Object> row : run().getData()) {
			Object expiration = row.get("expiretion_date");
			Object expired = row.get("expired");
			// a document is known by its file's id (as WfDocument's id and DocumentService name it)
			long fileId = ((Number) row.get("fileid")).longValue();
			ExtendedDocumentData document = new ExtendedDocumentData(fileId, fileId, documentClassId,
					expiration != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expiration) : "",
					expired != null ? ((Number) expired).intValue() : 0);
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

	private String documentClassId() {
		return documentClassId != null ? documentClassId : indexes.stream().filter(index -> DOC_CLASS_ID.equals(index.getVarName()) && index.getVarID() == null)
				.map(VariableListForm::getVarValue).findFirst().orElseThrow(() -> new IllegalArgumentException("No document class to search"));
	}

	private CountedResult<Map<String, Object>> run() {
		if (result != null) {
			return result;
		}
		// the class's rows with their file's date, under the alias idx that the filters and orders name
		SQLBuilder builder = new SQLBuilder("SELECT idx.* FROM (SELECT i.*, f.file_date FROM pm_idx000" + Long.valueOf(documentClassId()) + " i"
				+ " JOIN pm_files f ON f.id = i.fileid"
				+ (onlyNewest ? " JOIN pm_file_versions ver ON ver.fileid = i.fileid AND ver.newest_fileid = i.fileid" : "") + ") idx");
		for (VariableListForm index : indexes) {
			if (index.getVarID() == null) {
				continue;
			}
			IndexType type = IndexType.getType(index.getVarType());
			Long indexId = Long.valueOf(index.getVarID());
			if (RANGE.equalsIgnoreCase(index.getSearchMode())) {
				if (StringUtils.isNotBlank(index.getVarValue())) {
					builder.addFilter(new SimpleIndexFilter(indexId, FileServiceImpl.columnValue(type, type.parse(index.getVarValue())), FilterOperator.GE));
				}
				if (StringUtils.isNotBlank(index.getVarValue2())) {
					builder.addFilter(new SimpleIndexFilter(indexId, FileServiceImpl.columnValue(type, type.parse(index.getVarValue2())), FilterOperator.LE));
				}
			} else if (StringUtils.isNotBlank(index.getVarValue())) {
				builder.addFilter(new SimpleIndexFilter(indexId, FileServiceImpl.columnValue(type, type.parse(index.getVarValue()))));
			}
		}
		if (!fileIds.isEmpty()) {
			builder.addFilter(new SimpleSQLFilter("fileid", fileIds, FilterOperator.IN));
		}
		if (fromDate != null) {
			builder.addFilter(new SimpleSQLFilter("file_date", fromDate, FilterOperator.GE));
		}
		if (endDate != null) {
			builder.addFilter(new SimpleSQLFilter("file_date", endDate, FilterOperator.LE));
		}
		builder.getSorters().addAll(orders);
		builder.addSorter(new Sorter("idx.fileid"));
		if (!queryingDocuments) {
			// the total alone: one row is read with it
			result = new CountedResult<>(FinderFactory.getSQLFinder().find(builder, 0, 1).getTotal(), new ArrayList<>());
		} else if (!queryingDocumentsCount) {
			List<Map<String, Object>> rows = FinderFactory.getSQLFinder().find(builder);
			int from = Math.min(offset != null ? Math.max(offset, 0) : 0, rows.size());
			int to = limit != null && limit >= 0 ? Math.min(from + limit, rows.size()) : rows.size();
			result = new CountedResult<>(rows.size(), new ArrayList<>(rows.subList(from, to)));
		} else {
			result = FinderFactory.getSQLFinder().find(builder, offset, limit);
		}
		return result;
	}

}
