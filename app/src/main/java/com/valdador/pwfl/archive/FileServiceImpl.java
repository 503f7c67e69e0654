package com.valdador.pwfl.archive;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.support.WrappedCheckedException;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.activity.ActivityDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Files of the archive: the file rows, their version rows, their links to processes and activities
 * (activity documents) and their content on disk (the file's full path). Each file has its row of
 * index values (fileid) in the index table of its document class, one column a class index; the
 * conversions of index maps work from the document class's indexes.
 */
@Service("fileService")
public class FileServiceImpl implements FileService {

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private final WfFileDao fileDao;
	private final WfFileVersionDao versionDao;
	private final SessionFactory sessionFactory;
	private final ObjectProvider<FileSaver> fileSaver;
	private final DocumentClassDao documentClassDao;
	private final DocumentClassIndexDao indexDao;
	private final DocumentClassService documentClassService;

	@Autowired
	public FileServiceImpl(WfFileDao fileDao, WfFileVersionDao versionDao, SessionFactory sessionFactory,
			ObjectProvider<FileSaver> fileSaver, DocumentClassDao documentClassDao, DocumentClassIndexDao indexDao,
			DocumentClassService documentClassService) {
		this.fileDao = fileDao;
		this.versionDao = versionDao;
		this.sessionFactory = sessionFactory;
		this.fileSaver = fileSaver;
		this.documentClassDao = documentClassDao;
		this.indexDao = indexDao;
		this.documentClassService = documentClassService;
	}

	@Override
	@Transactional(readOnly = true)
	public WfFile getFile(Long fileId, String... fields) {
		return fileDao.get(fileId, fields);
	}

	@Override
	@Transactional
	public void updateFile(WfFile file) {
		fileDao.update(file);
	}

	/**
	 * Removes the file's row (its version row and activity documents go with it), its row of index
	 * values and its content on disk.
	 */
	@Override
	@Transactional
	public void deleteFile(Long fileId) {
		WfFile file = fileDao.get(fileId);
		if (file == null) {
			return;
		}
		String path = file.getFullPath();
		sessionFactory.getCurrentSession().createNativeQuery("DELETE FROM " + documentClassDao.getIndexTable(file.getDocumentClass().getId())
				+ " WHERE fileid = :fileId").setParameter("fileId", fileId, StandardBasicTypes.LONG).executeUpdate();
		fileDao.delete(file);
		fileDao.flush();
		if (path != null) {
			new File(path).delete();
		}
	}

	/** The second argument is the process the file is detached from (its callers pass the process id). */
	@Override
	@Transactional
	public void detachFileFromProcess(Long fileId, String processId) {
		detach(List.of(fileId), processId, null);
	}

	@Override
	@Transactional
	public void detachFileFromActivity(Long fileId, String processId, String activityId) {
		detach(List.of(fileId), processId, activityId);
	}

	@Override
	@Transactional
	public void detachFilesFromActivity(List<Long> fileIds, String processId, String activityId) {
		detach(fileIds, processId, activityId);
	}

	private void detach(List<Long> fileIds, String processId, String activityId) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityDocument.class)
				.createAlias(ActivityDocument.JOIN_PROCESS, "proc")
				.add(Restrictions.in("file.id", fileIds))
				.add(Restrictions.eq("proc.processId", processId));
		if (activityId != null) {
			dc.createAlias(ActivityDocument.JOIN_ACTIVITY, "act").add(Restrictions.eq("act.activityId", activityId));
		}
		Session session = sessionFactory.getCurrentSession();
		@SuppressWarnings("unchecked")
		List<ActivityDocument> documents = dc.getExecutableCriteria(session).list();
		for (ActivityDocument document : documents) {
			if (document.getFile().getActivityDocuments() != null) {
				document.getFile().getActivityDocuments().remove(document);
			}
			if (document.getVersion() != null && document.getVersion().getActivityDocuments() != null) {
				document.getVersion().getActivityDocuments().remove(document);
			}
			session.delete(document);
		}
	}

	@Override
	@Transactional(readOnly = true)
	public WfFileVersion getVersionForFile(Long fileId) {
		return versionDao.findOneByProperty("file.id", fileId);
	}

	@Override
	@Transactional(readOnly = true)
	public WfFileVersion getFileVersion(Long versionId) {
		return versionDao.get(versionId);
	}

	@Override
	@Transactional
	public void changeFileIndexes(Long fileId, Map<Long, Object> indexes) {
		changeFileIndexes(fileId, indexes, false);
	}

	@Override
	@Transactional
	public void changeFileIndexes(Long fileId, Map<Long, Object> indexes, boolean useActualVersionID) {
		changeFileIndexesWithResult(fileId, indexes, false, useActualVersionID);
	}

	@Override
	@Transactional
	public boolean changeFileIndexesWithResult(Long fileId, Map<Long, Object> indexes, boolean forceVersioning) {
		return changeFileIndexesWithResult(fileId, indexes, forceVersioning, false);
	}

	/**
	 * The values (text parsed by the index type, after the index's patterns) go to the file's row,
	 * made when the file has none; indexes not given keep their values. With forceVersioning a
	 * change goes to a new version of the document, the content checked in again. Returns whether
	 * anything was written.
	 */
	@Override
	@Transactional
	public boolean changeFileIndexesWithResult(Long fileId, Map<Long, Object> indexes, boolean forceVersioning,
			boolean useActualVersionID) {
		WfFile file = fileDao.get(useActualVersionID ? versionDao.getNewestVersionFileId(fileId) : fileId);
		long documentClassId = file.getDocumentClass().getId();
		List<DocumentClassIndex> classIndexes = indexDao.findByDocumentClassId(documentClassId);
		Map<Long, Object> values = convertIndexTypes(documentClassService.executePatterns(indexes), classIndexes, false);
		Map<Long, Object> stored = indexValues(file.getId(), documentClassId, classIndexes);
		List<DocumentClassIndex> changed = new ArrayList<>();
		for (DocumentClassIndex index : classIndexes) {
			if (values.containsKey(index.getId()) && (stored == null || !Objects.equals(columnValue(index.getType(),
					values.get(index.getId())), columnValue(index.getType(), stored.get(index.getId()))))) {
				changed.add(index);
			}
		}
		if (stored != null && changed.isEmpty()) {
			return false;
		}
		if (forceVersioning && stored != null) {
			file = fileDao.get(checkInAgain(file));
		}
		String table = documentClassDao.getIndexTable(documentClassId);
		String sql = stored != null
				? "UPDATE " + table + " SET " + changed.stream().map(index -> "idx000" + index.getId() + " = :v" + index.getId())
						.collect(Collectors.joining(", ")) + " WHERE fileid = :fileId"
				: "INSERT INTO " + table + " (fileid" + changed.stream().map(index -> ", idx000" + index.getId()).collect(Collectors.joining())
						+ ") VALUES (:fileId" + changed.stream().map(index -> ", :v" + index.getId()).collect(Collectors.joining()) + ")";
		NativeQuery<?> query = sessionFactory.getCurrentSession().createNativeQuery(sql)
				.setParameter("fileId", file.getId(), StandardBasicTypes.LONG);
		for (DocumentClassIndex index : changed) {
			query.setParameter("v" + index.getId(), columnValue(index.getType(), values.get(index.getId())), columnType(index.getType()));
		}
		query.executeUpdate();
		return true;
	}

	/** The file's content checked in as a new version of its document; the id of the new file. */
	private Long checkInAgain(WfFile file) {
		DocumentDefinition definition = new DocumentDefinition();
		definition.setFileName(file.getFileName());
		definition.setDescription(file.getDescription());
		definition.setDocumentClassId(file.getDocumentClass().getId());
		definition.setUserName(SessionUtils.getLoggedUserNameOrUnknown());
		try (InputStream in = getFileInputStream(file.getId())) {
			definition.setInputStream(in);
			return getFileSaver().checkIn(definition, file.getId(), null);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new WrappedCheckedException(e);
		}
	}

	/** The values of the file's row by index id, typed by their indexes; null when the file has no row. */
	private Map<Long, Object> indexValues(Long fileId, long documentClassId, List<DocumentClassIndex> classIndexes) {
		@SuppressWarnings("unchecked")
		Map<String, Object> row = (Map<String, Object>) sessionFactory.getCurrentSession()
				.createNativeQuery("SELECT * FROM " + documentClassDao.getIndexTable(documentClassId) + " WHERE fileid = :fileId")
				.setParameter("fileId", fileId, StandardBasicTypes.LONG)
				.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE).uniqueResult();
		if (row == null) {
			return null;
		}
		Map<Long, Object> values = new LinkedHashMap<>();
		for (DocumentClassIndex index : classIndexes) {
			values.put(index.getId(), indexValue(index.getType(), row.get("idx000" + index.getId())));
		}
		return values;
	}

	/**
	 * A value as the index's column holds it (DocumentClassServiceImpl makes the columns): LONG a
	 * bigint, DOUBLE a double, DATE a date; the other types are text, a date and time as
	 * yyyy-MM-dd HH:mm:ss.
	 */
	public static Object columnValue(IndexType type, Object value) {
		if (value == null) {
			return null;
		}
		switch (type) {
		case LONG:
			return ((Number) value).longValue();
		case DOUBLE:
			return ((Number) value).doubleValue();
		case DATE:
			return new java.sql.Date(value instanceof LocalDate date ? date.toDate().getTime() : ((Date) value).getTime());
		case DATETIME:
			return value instanceof LocalDateTime time ? time.toString(DATE_TIME_PATTERN)
					: value instanceof Date date ? new LocalDateTime(date).toString(DATE_TIME_PATTERN) : value.toString();
		default:
			return value.toString();
		}
	}

	private static Type columnType(IndexType type) {
		return type == IndexType.LONG ? StandardBasicTypes.LONG : type == IndexType.DOUBLE ? StandardBasicTypes.DOUBLE
				: type == IndexType.DATE ? StandardBasicTypes.DATE : StandardBasicTypes.STRING;
	}

	/** A column's value typed by its index: a number as Long or Double, a date as it is, text parsed by the index type. */
	private static Object indexValue(IndexType type, Object column) {
		if (column instanceof Number number && type == IndexType.DOUBLE) {
			return number.doubleValue();
		}
		if (column instanceof Number number) {
			return number.longValue();
		}
		return column instanceof String text ? type.parse(text) : column;
	}

	@Override
	@Transactional(readOnly = true)
	public Map<Long, Object> convertIndexTypes(Map<Long, Object> indexValues, long documentClassId) {
		return convertIndexTypes(indexValues, documentClassId, false);
	}

	/**
	 * Values given as text are parsed by the type of their index; indexes the class does not have
	 * are left out, and with skipEmpty so are empty values.
	 */
	@Override
	@Transactional(readOnly = true)
	public Map<Long, Object> convertIndexTypes(Map<Long, Object> indexValues, long documentClassId, boolean skipEmpty) {
		return convertIndexTypes(indexValues, indexDao.findByDocumentClassId(documentClassId), skipEmpty);
	}

	/** As convertIndexTypes above, with the indexes of the class given. */
	static Map<Long, Object> convertIndexTypes(Map<Long, Object> indexValues, List<DocumentClassIndex> classIndexes, boolean skipEmpty) {
		Map<Long, Object> result = new LinkedHashMap<>();
		for (DocumentClassIndex index : classIndexes) {
			if (!indexValues.containsKey(index.getId())) {
				continue;
			}
			Object value = indexValues.get(index.getId());
			if (value instanceof String) {
				value = index.getType().parse((String) value);
			}
			if (!skipEmpty || (value != null && StringUtils.isNotBlank(value.toString()))) {
				result.put(index.getId(), value);
			}
		}
		return result;
	}

	@Override
	@Transactional(readOnly = true)
	public Map<Long, Object> convertIndexNames(Map<String, Object> indexValues, long documentClassId) {
		return rekey(indexValues, indexDao.findByDocumentClassId(documentClassId), DocumentClassIndex::getName, DocumentClassIndex::getId);
	}

	@Override
	@Transactional(readOnly = true)
	public Map<String, Object> convertIndexIds(Map<Long, Object> indexValues, long documentClassId) {
		return rekey(indexValues, indexDao.findByDocumentClassId(documentClassId), DocumentClassIndex::getId, DocumentClassIndex::getName);
	}

	private static <F, T> Map<T, Object> rekey(Map<F, Object> values, List<DocumentClassIndex> classIndexes,
			Function<DocumentClassIndex, F> from, Function<DocumentClassIndex, T> to) {
		Map<T, Object> result = new LinkedHashMap<>();
		for (DocumentClassIndex index : classIndexes) {
			if (values.containsKey(from.apply(index))) {
				result.put(to.apply(index), values.get(from.apply(index)));
			}
		}
		return result;
	}

	/** The file's index values by index name. */
	@Override
	@Transactional(readOnly = true)
	public Map<String, Object> getIndexData(long fileId, long processInstanceId) {
		WfFile file = fileDao.get(fileId);
		long documentClassId = file.getDocumentClass().getId();
		List<DocumentClassIndex> classIndexes = indexDao.findByDocumentClassId(documentClassId);
		Map<Long, Object> values = indexValues(fileId, documentClassId, classIndexes);
		return rekey(values != null ? values : new LinkedHashMap<>(), classIndexes, DocumentClassIndex::getId, DocumentClassIndex::getName);
	}

	/** Marks the file's version as being edited by the user. */
	@Override
	@Transactional
	public void checkOut(Long fileId, String userName) {
		WfFileVersion version = getVersionForFile(fileId);
		version.setState(WfFileVersion.State.STATE_EDIT.toString());
		version.setCheckOutUserName(userName);
		version.setCheckOutDate(new Date());
		versionDao.update(version);
	}

	@Override
	@Transactional
	public void cancelCheckOut(Long fileId) {
		WfFileVersion version = getVersionForFile(fileId);
		version.setState(WfFileVersion.State.STATE_READY.toString());
		version.setCheckOutUserName(null);
		version.setCheckOutDate(null);
		versionDao.update(version);
	}

	@Override
	public Long checkIn(DocumentDefinition definition, Long fileId, String userName) throws Exception {
		return getFileSaver().checkIn(definition, fileId, userName);
	}

	@Override
	public FileSaver getFileSaver() {
		return fileSaver.getObject();
	}

	/** The index values of the given version, or of the newest file when that version has no row; empty when neither has. */
	@Override
	@Transactional(readOnly = true)
	public Map<Long, Object> getFileIndexes(Long newestFileId, Long currentVersionId) {
		long documentClassId = fileDao.get(newestFileId).getDocumentClass().getId();
		List<DocumentClassIndex> classIndexes = indexDao.findByDocumentClassId(documentClassId);
		Map<Long, Object> values = indexValues(currentVersionId, documentClassId, classIndexes);
		if (values == null && !newestFileId.equals(currentVersionId)) {
			values = indexValues(newestFileId, documentClassId, classIndexes);
		}
		return values != null ? values : new LinkedHashMap<>();
	}

	/** What the user may do with the file, by the rights of the program's authorisation. */
	@Override
	@Transactional(readOnly = true)
	public List<FileAction> getFileActions(String username, WfFile file) {
		List<FileAction> actions = new ArrayList<>();
		Long documentClassId = file.getDocumentClass().getId();
		if (Authorization.hasRightsToReadFile(username, file.getId())) {
			actions.add(FileAction.SHOW);
		}
		@SuppressWarnings("unchecked")
		List<ActivityDocument> documents = DetachedCriteria.forClass(ActivityDocument.class).add(Restrictions.eq("file.id", file.getId()))
				.getExecutableCriteria(sessionFactory.getCurrentSession()).list();
		if (documents.stream().anyMatch(document -> Authorization.hasRightsToDetachDocument(document, username, documentClassId))) {
			actions.add(FileAction.DETACH);
		}
		if (Authorization.hasRightsToModifyFile(username, documentClassId)) {
			actions.add(FileAction.CHANGE);
		}
		return actions;
	}

	@Override
	@Transactional(readOnly = true)
	public InputStream getFileInputStream(Long fileId) {
		try {
			return new FileInputStream(fileDao.get(fileId).getFullPath());
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The file exists in the archive and on disk, and the logged user may read it. */
	@Override
	@Transactional(readOnly = true)
	public boolean validateFileExistsAndHasRightsToIt(String fileId) {
		if (!StringUtils.isNumeric(fileId)) {
			return false;
		}
		WfFile file = fileDao.get(Long.valueOf(fileId));
		return file != null && new File(file.getFullPath()).canRead()
				&& Authorization.hasRightsToReadFile(SessionUtils.getLoggedUserName(), file.getId());
	}

	@Override
	@Transactional(readOnly = true)
	public long countFilesWithoutGuid(Long documentClassId) {
		return fileDao.countByCriteria(DetachedCriteria.forClass(WfFile.class)
				.add(Restrictions.eq("documentClass.id", documentClassId)).add(Restrictions.isNull("guid")));
	}

	@Override
	@Transactional(readOnly = true)
	public Long getNewestVersionFileId(Long fileId) {
		return versionDao.getNewestVersionFileId(fileId);
	}
}
