package com.valdador.pwfl.archive;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.search.GroupIndexFilter;
import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.archive.search.SimpleIndexFilter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Documents of the archive: a file with its version row, its document class and the expiration its
 * class sets, with the index values of its file. A document's id is the id of its file; its
 * versions share the newest file. Searches by index values filter and sort the rows of the class's
 * index table (file id, one column idx000 plus the index id an index); without filters and sorters
 * a search lists the newest documents of the class.
 */
@Primary
@Repository("documentFinder")
public class DocumentFinderImpl implements DocumentFinder {

	/**
	 * Loads files, process and activity document lists, and their counts.
	 */
	private final FileFinder fileFinder;
	/**
	 * Resolves a document's newest file and its numbered versions.
	 */
	private final WfFileVersionDao versionDao;
	/**
	 * Reads a file's index values and converts search values to index types.
	 */
	private final FileService fileService;
	/**
	 * Gives each class's indexes for building documents and column types.
	 */
	private final DocumentClassIndexFinder indexFinder;
	/**
	 * Names the class's index table for the SQL search.
	 */
	private final DocumentClassDao documentClassDao;
	/**
	 * Runs the built SQL, counted and paged or whole.
	 */
	private final SQLFinder sqlFinder;

	@Autowired
	public DocumentFinderImpl(FileFinder fileFinder, WfFileVersionDao versionDao, FileService fileService,
			DocumentClassIndexFinder indexFinder, DocumentClassDao documentClassDao, SQLFinder sqlFinder) {
		this.fileFinder = fileFinder;
		this.versionDao = versionDao;
		this.fileService = fileService;
		this.indexFinder = indexFinder;
		this.documentClassDao = documentClassDao;
		this.sqlFinder = sqlFinder;
	}

	@Override

	@Transactional(readOnly = true)
	public WfDocument getDocument(Long documentId, Long version) {
		// Without a version the id is used directly as a file id.
		if (version == null) {
			return findByFileId(documentId, null);
		}
		// A version is found among the version rows that share the document's newest file. For
		// example, version 2 of a document whose newest file is 9 is the row with newest file 9
		// and version 2, and that row's own file is returned.
		WfFileVersion fileVersion = versionDao.findOne(DetachedCriteria.forClass(WfFileVersion.class)
				.add(Restrictions.eq("newestFile.id", versionDao.getNewestVersionFileId(documentId)))
				.add(Restrictions.eq("version", version.intValue())));
		// A version number with no row gives null.
		return fileVersion != null ? findByFileId(fileVersion.getFile().getId(), null) : null;
	}

	/**
	 * The file itself; the second argument, as the callers give it, is the document class the file
	 * must be of (any class when null).
	 */
	@Override
	@Transactional(readOnly = true)
	public WfDocument findByFileId(Long fileId, Long documentClassId) {
		// The class is joined so that getDocumentClass can be read below.
		WfFile file = fileFinder.get(fileId, WfFile.JOIN_DOC_CLASS);
		// A missing file or a file of another class gives null rather than an exception.
		if (file == null || documentClassId != null && !documentClassId.equals(file.getDocumentClass().getId())) {
			return null;
		}
		return toDocument(file, indexFinder.findByDocumentClass(file.getDocumentClass().getId()));
	}

	@Override
	@Transactional(readOnly = true)
	public WfDocument findOneByIndexes(Long documentClassId, List<IndexFilter> filters) {
		// Both search paths end in file-id order without sorters, so this is the match with the
		// lowest file id.
		List<WfDocument> documents = findByIndexes(documentClassId, null, filters, null, 0, 1);
		return documents.isEmpty() ? null : documents.get(0);
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<WfDocument> findByIndexes(Long documentClassId, List<IndexFilter> filters, List<Sorter> sorters,
			Integer start, Integer limit, String... fields) {
		return newest(documentClassId, filters, sorters, start, limit, null);
	}

	@Override
	@Transactional(readOnly = true)
	public List<WfDocument> findByIndexes(Long documentClassId, List<DocumentClassIndex> indexes, List<IndexFilter> filters,
			List<Sorter> sorters, Integer start, Integer limit, String... fields) {
		// Only the page is returned; the total is dropped.
		return newest(documentClassId, filters, sorters, start, limit, null).getData();
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<WfDocument> findByIndexesForUser(String username, Long documentClassId, List<IndexFilter> filters,
			List<Sorter> sorters, Integer start, Integer limit, String... fields) {
		return newest(documentClassId, filters, sorters, start, limit, username);
	}

	@Override
	@Transactional(readOnly = true)
	public List<WfDocument> findByIndexesForUser(String username, Long documentClassId, List<DocumentClassIndex> indexes,
			List<IndexFilter> filters, List<Sorter> sorters, Integer start, Integer limit, String... fields) {
		return newest(documentClassId, filters, sorters, start, limit, username).getData();
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<WfDocument> findByIndexes(Long documentClassId, Map<Long, Object> indexValues, List<Sorter> sorters,
			Integer start, Integer limit, String... fields) {
		// The value map is first turned into equality filters.
		return newest(documentClassId, filters(documentClassId, indexValues), sorters, start, limit, null);
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<WfDocument> findByIndexesForUser(String username, Long documentClassId, Map<Long, Object> indexValues,
			List<Sorter> sorters, Integer start, Integer limit, String... fields) {
		return newest(documentClassId, filters(documentClassId, indexValues), sorters, start, limit, username);
	}

	/** Equality filters of the given (non-empty) values, parsed by the types of their indexes. */
	private List<IndexFilter> filters(Long documentClassId, Map<Long, Object> indexValues) {
		// A null map gives no filters, so without sorters the plain newest listing runs.
		List<IndexFilter> filters = new ArrayList<>();
		if (indexValues != null) {
			// Each converted entry becomes an equality filter on its index id.
			fileService.convertIndexTypes(indexValues, documentClassId, true).forEach((id, value) -> filters.add(new SimpleIndexFilter(id, value)));
		}
		return filters;
	}

	/** The newest documents of the class, those the user may read when a user is given. */
	private CountedResult<WfDocument> newest(Long documentClassId, List<? extends IndexFilter> filters, List<Sorter> sorters, Integer start,
			Integer limit, String username) {
		// Either non-empty filters or non-empty sorters take the SQL path.
		if ((filters != null && !filters.isEmpty()) || (sorters != null && !sorters.isEmpty())) {
			SQLBuilder builder = byIndexes(documentClassId, filters, sorters);
			if (username == null) {
				// Without a user the SQL finder counts and pages in the database, and only the
				// page's files are then loaded.
				CountedResult<Map<String, Object>> rows = sqlFinder.find(builder, start, limit);
				return new CountedResult<>(rows.getTotal(), toDocuments(files(rows.getData())));
			}
			// With a user every matching row is fetched unpaged, because rights are checked file
			// by file before the page is cut.
			return readable(files(sqlFinder.find(builder)), username, start, limit);
		}
		// A file is listed only when its version row names the file itself as the newest.
		DetachedCriteria dc = DetachedCriteria.forClass(WfFile.class).createAlias(WfFile.JOIN_VERSION, "ver")
				.add(Restrictions.eq("documentClass.id", documentClassId))
				.add(Restrictions.eqProperty("ver.newestFile.id", "id"));
		if (username == null) {
			// The count runs on the criteria first; projection and result transformer are then
			// reset so the same criteria lists whole files, ordered by id.
			long total = fileFinder.count(dc);
			dc.setProjection(null).setResultTransformer(Criteria.ROOT_ENTITY).addOrder(Order.asc("id"));
			return new CountedResult<>(total, toDocuments(fileFinder.findByCriteria(dc, start, limit)));
		}
		dc.addOrder(Order.asc("id"));
		return readable(fileFinder.findByCriteria(dc), username, start, limit);
	}

	private CountedResult<WfDocument> readable(List<WfFile> all, String username, Integer start, Integer limit) {
		// One rights check is made per matching file.
		List<WfFile> files = all.stream()
				.filter(file -> Authorization.hasRightsToReadFile(username, file.getId())).collect(Collectors.toList());
		// For example, 8 readable files with start 5 and limit 10 give from 5 and to 8, so three
		// documents, with a total of 8.
		int from = start != null ? Math.min(start, files.size()) : 0;
		int to = limit != null ? Math.min(from + limit, files.size()) : files.size();
		return new CountedResult<>(files.size(), toDocuments(files.subList(from, to)));
	}

	/**
	 * The newest files of the class whose rows in its index table pass the filters, in the order of
	 * the sorters (index columns, idx000 plus the index id) and then of the file ids.
	 */
	private SQLBuilder byIndexes(Long documentClassId, List<? extends IndexFilter> filters, List<Sorter> sorters) {
		// The join keeps only rows whose file is the newest version of itself.
		SQLBuilder builder = new SQLBuilder("SELECT idx.fileid AS fileid FROM " + documentClassDao.getIndexTable(documentClassId)
				+ " idx JOIN pm_file_versions ver ON ver.fileid = idx.fileid AND ver.newest_fileid = idx.fileid");
		if (filters != null) {
			Map<String, IndexType> types = new HashMap<>();
			// Index types are keyed by column name, so index 42 maps under "idx00042".
			indexFinder.findByDocumentClass(documentClassId).forEach(index -> types.put("idx000" + index.getId(), index.getType()));
			// Values are converted before the filters reach the builder.
			columnValues(filters, types);
			filters.forEach(builder::addFilter);
		}
		if (sorters != null) {
			sorters.forEach(builder::addSorter);
		}
		// The file id sorter is added last, so it breaks ties in the earlier sorters and is the
		// whole order when none is given.
		builder.addSorter(new Sorter("idx.fileid"));
		// The file id column is read as a Long, which files casts back.
		builder.addScalar("fileid", StandardBasicTypes.LONG);
		return builder;
	}

	/** Values of index filters as the columns hold them (FileServiceImpl.columnValue); text and lists stay as given. */
	private static void columnValues(List<? extends IndexFilter> filters, Map<String, IndexType> types) {
		for (IndexFilter filter : filters) {
			// Group filters are walked recursively down to their simple filters.
			if (filter instanceof GroupIndexFilter group && group.getFilters() != null) {
				columnValues(group.getFilters(), types);
			} else if (filter instanceof SimpleIndexFilter simple && types.containsKey(simple.getColumn()) && simple.getValue() != null
					&& !(simple.getValue() instanceof String || simple.getValue() instanceof Object[] || simple.getValue() instanceof Collection)) {
				// The caller's filter objects are changed in place.
				simple.setValue(FileServiceImpl.columnValue(types.get(simple.getColumn()), simple.getValue()));
			}
		}
	}

	private List<WfFile> files(List<Map<String, Object>> rows) {
		// Makes one file lookup per row and keeps the rows' order.
		return rows.stream().map(row -> fileFinder.get((Long) row.get("fileid"), WfFile.JOIN_DOC_CLASS)).collect(Collectors.toList());
	}

	@Override
	@Transactional(readOnly = true)
	public List<WfDocument> getDocumentsFromActivity(String processId, String activityId, String... fields) {
		return toDocuments(fileFinder.getDocumentsFromActivity(processId, activityId, fields));
	}

	@Override
	@Transactional(readOnly = true)
	public List<WfDocument> getDocumentsFromProcess(String processId, String... fields) {
		return toDocuments(fileFinder.getDocumentsFromProcess(processId, fields));
	}

	@Override
	@Transactional(readOnly = true)
	public List<WfDocument> getDocumentsFromProcessAndClass(String processId, String documentClassName, String... fields) {
		return toDocuments(fileFinder.getDocumentsFromProcessAndClass(processId, documentClassName, fields));
	}

	@Override
	@Transactional(readOnly = true)
	public List<WfDocument> getDocumentsFromOpenedActivities(String processId, String... fields) {
		return toDocuments(fileFinder.getDocumentsFromOpenedActivities(processId, fields));
	}

	/** The newest documents whose class sets an expiration that has passed. */
	@Override
	@Transactional(readOnly = true)
	public List<WfDocument> findExpiredDocuments() {
		// Matches the newest files whose class has a day-count or end-day expiration type and a
		// non-empty expiration.
		DetachedCriteria dc = DetachedCriteria.forClass(WfFile.class).createAlias(WfFile.JOIN_VERSION, "ver")
				.createAlias(WfFile.JOIN_DOC_CLASS, "dcl")
				.add(Restrictions.in("dcl.expirationType", ExpirationType.DAY_COUNT.getValue(), ExpirationType.END_DAY.getValue()))
				.add(Property.forName("dcl.expiration").ne(""))
				.add(Restrictions.eqProperty("ver.newestFile.id", "id"));
		return toDocuments(fileFinder.findByCriteria(dc)).stream().filter(WfDocument::isExpired).collect(Collectors.toList());
	}

	@Override
	@Transactional(readOnly = true)
	public List<ProcessDocumentCount> getDocumentCountForProcesses(List<String> processIds) {
		List<ProcessDocumentCount> counts = new ArrayList<>();
		for (String processId : processIds) {
			// Makes one count call per process id.
			counts.add(new ProcessDocumentCount(processId, fileFinder.getDocumentsFromProcessCount(processId)));
		}
		return counts;
	}

	@Override
	@Transactional(readOnly = true)
	public List<ActivityDocumentCount> getDocumentCountForActivities(List<ProcessActivity> activities) {
		List<ActivityDocumentCount> counts = new ArrayList<>();
		for (ProcessActivity activity : activities) {
			// Makes one count call per activity.
			counts.add(new ActivityDocumentCount(activity.processId(), activity.activityId(),
					fileFinder.getDocumentsFromActivityCount(activity.processId(), activity.activityId())));
		}
		return counts;
	}

	/** The indexes of each class are read once. */
	private List<WfDocument> toDocuments(List<WfFile> files) {
		// A per-call cache, so for example 100 files of two classes need only two index lookups.
		Map<Long, List<DocumentClassIndex>> indexes = new HashMap<>();
		return files.stream()
				.map(file -> toDocument(file, indexes.computeIfAbsent(file.getDocumentClass().getId(), indexFinder::findByDocumentClass)))
				.collect(Collectors.toList());
	}

	/** The given indexes are those of the file's class. */
	private WfDocument toDocument(WfFile file, List<DocumentClassIndex> indexes) {
		WfDocument document = new WfDocument();
		// A document's id is its file's id.
		document.setId(file.getId());
		document.setFile(file);
		document.setVersion(file.getVersion());
		document.setDocumentClassId(file.getDocumentClass().getId());
		document.setExpirationDate(expirationDate(file));
		// A document counts as expired once its expiration date is not after now, so a date equal
		// to now is expired.
		document.setExpired(document.getExpirationDate() != null && !document.getExpirationDate().after(new Date()));
		// Values are keyed by index id, and an index without a value gets null.
		Map<Long, Object> values = fileService.getFileIndexes(file.getId(), file.getId());
		for (DocumentClassIndex index : indexes) {
			// Every index of the class gets an IndexInfo even without a value; an index's values
			// text is split on newlines into its option list.
			document.addIndex(new IndexInfo(index.getId(), index.getName(), index.getTranslatedName(), values.get(index.getId()), index.getType(),
					index.getValues() != null ? Arrays.asList(index.getValues().split("\n")) : null, index.getOrderId()));
		}
		return document;
	}

	/** A day count runs from the file's date; an end day is a date (yyyy-MM-dd). */
	private static Date expirationDate(WfFile file) {
		DocumentClass documentClass = file.getDocumentClass();
		String expiration = documentClass.getExpiration();
		// A blank expiration means the document never expires.
		if (StringUtils.isBlank(expiration)) {
			return null;
		}
		// For example, a file date plus an expiration of "30" gives the date 30 days later. A
		// non-numeric count or a missing file date falls through to null.
		if (ExpirationType.DAY_COUNT.getValue().equals(documentClass.getExpirationType()) && file.getFileDate() != null
				&& StringUtils.isNumeric(expiration.trim())) {
			return DateUtils.addDays(file.getFileDate(), Integer.parseInt(expiration.trim()));
		}
		if (ExpirationType.END_DAY.getValue().equals(documentClass.getExpirationType())) {
			try {
				// A new formatter is made per call because SimpleDateFormat is not thread-safe;
				// text it cannot parse gives null.
				return new SimpleDateFormat("yyyy-MM-dd").parse(expiration.trim());
			} catch (ParseException e) {
				return null;
			}
		}
		// Any other expiration type gives no expiration date.
		return null;
	}
}
