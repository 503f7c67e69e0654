package com.talrarex.database.files;

import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.IndexData;
import com.valdador.pwfl.archive.FileServiceImpl;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.search.SimpleIndexFilter;
import com.valdador.pwfl.i18n.MessageHelper;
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
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.DynaActionForm;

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
	private boolean restrictedToFiles;
	private final List<SimpleSQLFilter> fileFilters = new ArrayList<>();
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

	/** Another page: the search runs again for it. */
	public void addLimitOffset(Integer limit, Integer offset) {
		this.limit = limit;
		this.offset = offset;
		this.result = null;
	}

	/** Searches the given class (instead of the class of a DocClassId entry). */
	public void addDocClassRestriction(String documentClassId) {
		this.documentClassId = documentClassId;
	}

	/** Only the given file is found (each call adds one to those allowed). */
	public void addFileIdInRestriction(Long fileId) {
		restrictedToFiles = true;
		fileIds.add(fileId);
	}

	/** Only the given files are found: none when the list is empty. */
	public void addFileIdInRestriction(List<Long> fileIds) {
		restrictedToFiles = true;
		this.fileIds.addAll(fileIds);
	}

	/** The alias of the class's index table in the search, for the orders that name its columns. */
	public String getIndexesTableName() {
		return "idx";
	}

	/**
	 * The search that an archive search form (a DynaActionForm) sets out: its lines the class
	 * (DocClassId) and the indexes' values, its dates, the file's owner (author), version range,
	 * state, check-out dates and user and comment; all versions with showAllVersions, else the
	 * newest. Each of the file's fields the form searches, the date and, with showOrgFileName, the
	 * original name, is added to additionalCols as a column [its property, its label]. The sort
	 * column counts from 1 over the shown (VarShow "on") index lines and then the additional
	 * columns, 0 keeping the search's own order; the order type 1 is descending (displaytag's
	 * codes). The page is pageSize documents from offset, all of them in an export.
	 */
	public static DocumentSearch buildFromDynaForm(DynaActionForm form, String userName, long rights, int sortOrderType,
			int sortColumnNr, int pageSize, int offset, boolean export, List<String[]> additionalCols) {
		return buildFromFields(form.getMap(), userName, rights, sortOrderType, sortColumnNr, pageSize, offset, export, additionalCols);
	}

	/** As buildFromDynaForm, from the form's fields by their names. */
	public static DocumentSearch buildFromFields(Map<String, Object> form, String userName, long rights, int sortOrderType,
			int sortColumnNr, int pageSize, int offset, boolean export, List<String[]> additionalCols) {
		DocumentSearch search = new DocumentSearch(userName, (int) rights);
		List<VariableListForm> lines = new ArrayList<>();
		for (VariableListForm line : (VariableListForm[]) form.get("lines")) {
			if (line == null || line.getVarName() == null) {
				break;
			}
			lines.add(line);
		}
		search.addIndexes(lines.toArray(new VariableListForm[0]));
		String dateStart = field(form, "dateStart");
		String dateFinish = field(form, "dateFinish");
		search.addDates(dateStart, dateFinish, true);
		if (!"on".equals(field(form, "showAllVersions"))) {
			search.addOnlyNewestRestriction();
		}
		if (dateStart != null || dateFinish != null) {
			additionalCols.add(new String[] { "date", MessageHelper.getMessage("Data_dokumentu") });
		}
		search.fileFilter(form, "author", "uploader", FilterOperator.EQ, additionalCols, "owner", "Wlasciciel");
		boolean version = search.fileFilter(form, "versionFrom", "version", FilterOperator.GE, null, null, null);
		version |= search.fileFilter(form, "versionTo", "version", FilterOperator.LE, null, null, null);
		if (version) {
			additionalCols.add(new String[] { "fileVersions.version", MessageHelper.getOptionalMessage("Wersja") });
		}
		search.fileFilter(form, "documentState", "state", FilterOperator.EQ, additionalCols, "state", "Stan_dokumentu");
		boolean checkout = search.fileFilter(form, "checkoutDateFrom", "checkout_date", FilterOperator.GE, null, null, null);
		checkout |= search.fileFilter(form, "checkoutDateTo", "checkout_date", FilterOperator.LE, null, null, null);
		if (checkout) {
			additionalCols.add(new String[] { "fileVersions.checkout_date", MessageHelper.getOptionalMessage("Data_pobrania") });
		}
		search.fileFilter(form, "checkOutUser", "checkout_user", FilterOperator.EQ, additionalCols, "fileVersions.checkout_user", "Pobral");
		search.fileFilter(form, "comment", "file_comment", FilterOperator.EQ, additionalCols, "fileVersions.comment", "Komentarz");
		if ("on".equals(field(form, "showOrgFileName"))) {
			additionalCols.add(new String[] { "org_name", MessageHelper.getMessage("Nazwa_pliku") });
		}
		if (sortColumnNr > 0) {
			List<String> columns = new ArrayList<>();
			lines.stream().filter(line -> line.getVarID() != null && "on".equalsIgnoreCase(line.VarShow))
					.forEach(line -> columns.add("idx.idx000" + Long.valueOf(line.getVarID())));
			additionalCols.forEach(column -> columns.add(COLUMNS.get(column[0])));
			if (sortColumnNr <= columns.size()) {
				search.addOrder(sortOrderType == 1 ? 1 : 0, columns.get(sortColumnNr - 1));
			}
		}
		if (!export && pageSize > 0) {
			search.addLimitOffset(pageSize, offset);
		}
		return search;
	}

	/** The additional columns' properties and the columns of the search they are read from. */
	private static final Map<String, String> COLUMNS = Map.of("date", "pm_files.file_date", "owner", "pm_files.uploader",
			"fileVersions.version", "pm_file_versions.version", "state", "pm_file_versions.state",
			"fileVersions.checkout_date", "pm_file_versions.checkout_date", "fileVersions.checkout_user",
			"pm_file_versions.checkout_user", "fileVersions.comment", "pm_file_versions.file_comment", "org_name", "pm_files.org_name");

	private static String field(Map<String, Object> form, String name) {
		Object value = form.get(name);
		return value != null && StringUtils.isNotBlank(value.toString()) ? value.toString().trim() : null;
	}

	/** The form's field (when filled) searched in the file's column; a column [property, label] added when given. */
	private boolean fileFilter(Map<String, Object> form, String name, String column, FilterOperator operator,
			List<String[]> additionalCols, String property, String label) {
		String value = field(form, name);
		if (value == null) {
			return false;
		}
		Object searched = value;
		if (column.equals("version")) {
			searched = Integer.valueOf(value);
		} else if (column.equals("checkout_date")) {
			searched = parseDate(value, operator == FilterOperator.LE);
		}
		fileFilters.add(new SimpleSQLFilter(column, searched, operator));
		if (additionalCols != null) {
			additionalCols.add(new String[] { property, MessageHelper.getOptionalMessage(label) });
		}
		return true;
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
			document.setDate((Date) row.get("file_date"));
			document.setSDocumentDate(row.get("file_date") != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(row.get("file_date")) : "");
			document.setOwner((String) row.get("owner"));
			document.setOrg_name((String) row.get("org_name"));
			document.setState((String) row.get("state"));
			document.getFileVersions().setVersion(row.get("version") != null ? ((Number) row.get("version")).intValue() : null);
			document.getFileVersions().setCheckout_date((Date) row.get("checkout_date"));
			document.getFileVersions().setCheckout_user((String) row.get("checkout_user"));
			document.getFileVersions().setComment((String) row.get("file_comment"));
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

	public int count() {
		return (int) run().getTotal();
	}

	private String documentClassId() {
		return documentClassId != null ? documentClassId : indexes.stream().filter(index -> DOC_CLASS_ID.equals(index.getVarName()) && index.getVarID() == null)
				.map(VariableListForm::getVarValue).findFirst().orElseThrow(() -> new IllegalArgumentException("No document class to search"));
	}

	private CountedResult<Map<String, Object>> run() {
		if (result != null) {
			return result;
		}
		// the class's rows (idx) with their file (pm_files) and its version (pm_file_versions), as the orders name them
		SQLBuilder builder = new SQLBuilder("SELECT idx.*, pm_files.file_date, pm_files.org_name, pm_files.uploader AS owner,"
				+ " pm_file_versions.version, pm_file_versions.state, pm_file_versions.checkout_date, pm_file_versions.checkout_user,"
				+ " pm_file_versions.file_comment FROM pm_idx000" + Long.valueOf(documentClassId()) + " idx"
				+ " JOIN pm_files ON pm_files.id = idx.fileid" + (restrictedToFiles ? " AND pm_files.id IN (:fileIds)" : "")
				+ (onlyNewest ? " JOIN" : " LEFT JOIN") + " pm_file_versions ON pm_file_versions.fileid = idx.fileid"
				+ (onlyNewest ? " AND pm_file_versions.newest_fileid = idx.fileid" : ""));
		if (restrictedToFiles) {
			builder.setParameterList("fileIds", new ArrayList<>(fileIds.isEmpty() ? List.of(-1L) : fileIds));
		}
		fileFilters.forEach(builder::addFilter);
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
			int to = limit != null && limit > 0 ? Math.min(from + limit, rows.size()) : rows.size();
			result = new CountedResult<>(rows.size(), new ArrayList<>(rows.subList(from, to)));
		} else {
			// a limit of 0 takes all the documents from the offset
			result = FinderFactory.getSQLFinder().find(builder, offset, limit != null && limit > 0 ? limit : null);
		}
		return result;
	}

}
