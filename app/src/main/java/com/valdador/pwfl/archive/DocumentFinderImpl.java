package com.valdador.pwfl.archive;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Documents of the archive: a file with its version row, its document class and the expiration its
 * class sets. A document's id is the id of its file; its versions share the newest file. Index
 * values have no table in this build, so searches that filter or sort by them cannot run; without
 * filters a search lists the newest documents of the class.
 */
@Repository
public class DocumentFinderImpl implements DocumentFinder {

	private static final String NO_INDEX_STORAGE = "Index values of documents have no storage in this build";

	private final FileFinder fileFinder;
	private final WfFileVersionDao versionDao;

	@Autowired
	public DocumentFinderImpl(FileFinder fileFinder, WfFileVersionDao versionDao) {
		this.fileFinder = fileFinder;
		this.versionDao = versionDao;
	}

	@Override

	@Transactional(readOnly = true)
	public WfDocument getDocument(Long documentId, Long version) {
		return findByFileId(documentId, version);
	}

	/** The file itself, or with a version number the file of that version of the same document. */
	@Override
	@Transactional(readOnly = true)
	public WfDocument findByFileId(Long fileId, Long version) {
		if (version == null) {
			WfFile file = fileFinder.get(fileId, WfFile.JOIN_DOC_CLASS);
			return file != null ? toDocument(file) : null;
		}
		WfFileVersion fileVersion = versionDao.findOne(DetachedCriteria.forClass(WfFileVersion.class)
				.add(Restrictions.eq("newestFile.id", versionDao.getNewestVersionFileId(fileId)))
				.add(Restrictions.eq("version", version.intValue())));
		return fileVersion != null ? findByFileId(fileVersion.getFile().getId(), null) : null;
	}

	@Override
	@Transactional(readOnly = true)
	public WfDocument findOneByIndexes(Long documentClassId, List<IndexFilter> filters) {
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
		return newest(documentClassId, indexValues == null ? null : indexValues.keySet(), sorters, start, limit, null);
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<WfDocument> findByIndexesForUser(String username, Long documentClassId, Map<Long, Object> indexValues,
			List<Sorter> sorters, Integer start, Integer limit, String... fields) {
		return newest(documentClassId, indexValues == null ? null : indexValues.keySet(), sorters, start, limit, username);
	}

	/** The newest documents of the class, those the user may read when a user is given. */
	private CountedResult<WfDocument> newest(Long documentClassId, Collection<?> filters, List<Sorter> sorters, Integer start,
			Integer limit, String username) {
		if ((filters != null && !filters.isEmpty()) || (sorters != null && !sorters.isEmpty())) {
			throw new UnsupportedOperationException(NO_INDEX_STORAGE);
		}
		DetachedCriteria dc = DetachedCriteria.forClass(WfFile.class).createAlias(WfFile.JOIN_VERSION, "ver")
				.add(Restrictions.eq("documentClass.id", documentClassId))
				.add(Restrictions.eqProperty("ver.newestFile.id", "id"));
		if (username == null) {
			long total = fileFinder.count(dc);
			dc.setProjection(null).setResultTransformer(Criteria.ROOT_ENTITY).addOrder(Order.asc("id"));
			return new CountedResult<>(total, toDocuments(fileFinder.findByCriteria(dc, start, limit)));
		}
		dc.addOrder(Order.asc("id"));
		List<WfFile> files = fileFinder.findByCriteria(dc).stream()
				.filter(file -> Authorization.hasRightsToReadFile(username, file.getId())).collect(Collectors.toList());
		int from = start != null ? Math.min(start, files.size()) : 0;
		int to = limit != null ? Math.min(from + limit, files.size()) : files.size();
		return new CountedResult<>(files.size(), toDocuments(files.subList(from, to)));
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
			counts.add(new ProcessDocumentCount(processId, fileFinder.getDocumentsFromProcessCount(processId)));
		}
		return counts;
	}

	@Override
	@Transactional(readOnly = true)
	public List<ActivityDocumentCount> getDocumentCountForActivities(List<ProcessActivity> activities) {
		List<ActivityDocumentCount> counts = new ArrayList<>();
		for (ProcessActivity activity : activities) {
			counts.add(new ActivityDocumentCount(activity.processId(), activity.activityId(),
					fileFinder.getDocumentsFromActivityCount(activity.processId(), activity.activityId())));
		}
		return counts;
	}

	private List<WfDocument> toDocuments(List<WfFile> files) {
		return files.stream().map(this::toDocument).collect(Collectors.toList());
	}

	private WfDocument toDocument(WfFile file) {
		WfDocument document = new WfDocument();
		document.setId(file.getId());
		document.setFile(file);
		document.setVersion(file.getVersion());
		document.setDocumentClassId(file.getDocumentClass().getId());
		document.setExpirationDate(expirationDate(file));
		document.setExpired(document.getExpirationDate() != null && !document.getExpirationDate().after(new Date()));
		return document;
	}

	/** A day count runs from the file's date; an end day is a date (yyyy-MM-dd). */
	private static Date expirationDate(WfFile file) {
		DocumentClass documentClass = file.getDocumentClass();
		String expiration = documentClass.getExpiration();
		if (StringUtils.isBlank(expiration)) {
			return null;
		}
		if (ExpirationType.DAY_COUNT.getValue().equals(documentClass.getExpirationType()) && file.getFileDate() != null
				&& StringUtils.isNumeric(expiration.trim())) {
			return DateUtils.addDays(file.getFileDate(), Integer.parseInt(expiration.trim()));
		}
		if (ExpirationType.END_DAY.getValue().equals(documentClass.getExpirationType())) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(expiration.trim());
			} catch (ParseException e) {
				return null;
			}
		}
		return null;
	}
}
