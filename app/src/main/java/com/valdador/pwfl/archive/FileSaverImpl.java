package com.valdador.pwfl.archive;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.archive.exception.FileSizeLimitExceededException;
import com.valdador.pwfl.archive.util.AddFileResultMeta;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.workflow.activity.ActivityDocument;
import com.valdador.pwfl.workflow.process.EngineEntities;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stores files in the archive: the content goes to the directory of the document class under a
 * name of its own (the file's guid), the rows to pm_files and pm_file_versions; files are
 * attached to processes and activities through their activity documents. Each file gets its row
 * of index values (FileService.changeFileIndexes), a new version the values of the one before
 * with the given ones over them; a new version is found by the file name within the document class.
 */
@Service("fileSaver")
public class FileSaverImpl implements FileSaver {

	private final WfFileDao fileDao;
	private final WfFileVersionDao versionDao;
	private final ArchiveStorageService archiveStorageService;
	private final SessionFactory sessionFactory;
	private final FileService fileService;
	private final UserFinder userFinder;

	@Autowired
	public FileSaverImpl(WfFileDao fileDao, WfFileVersionDao versionDao, ArchiveStorageService archiveStorageService,
			SessionFactory sessionFactory, FileService fileService, UserFinder userFinder) {
		this.fileDao = fileDao;
		this.versionDao = versionDao;
		this.archiveStorageService = archiveStorageService;
		this.sessionFactory = sessionFactory;
		this.fileService = fileService;
		this.userFinder = userFinder;
	}

	private Session session() {
		return sessionFactory.getCurrentSession();
	}

	@Override
	@Transactional
	public WfFile addFile(DocumentDefinition definition) {
		return addFileWithMetaResult(definition).getFile();
	}

	/**
	 * With saveAsNewVersion, a file of the same name in the document class gets the content as its
	 * new version; otherwise a new file is added. With a process id the file is attached to the
	 * process (and the activity, when given).
	 */
	@Override
	@Transactional
	public AddFileResultMeta addFileWithMetaResult(DocumentDefinition definition) {
		WfFile previous = definition.isSaveAsNewVersion() ? newestFileNamed(definition.getDocumentClassId(), definition.getFileName()) : null;
		WfFile file;
		if (previous != null) {
			file = fileDao.get(checkIn(definition, previous.getId(), null));
		} else {
			file = store(definition, session().get(DocumentClass.class, definition.getDocumentClassId()));
			WfFileVersion version = new WfFileVersion(file);
			file.setVersion(version);
			fileDao.save(file);
			fileService.changeFileIndexes(file.getId(), definition.getIndexes() != null ? definition.getIndexes() : new HashMap<>());
			attach(file, definition);
		}
		return AddFileResultMeta.builder().file(file).savedAsNewVersion(previous != null).build();
	}

	private WfFile newestFileNamed(Long documentClassId, String fileName) {
		return fileDao.findOne(DetachedCriteria.forClass(WfFile.class).createAlias(WfFile.JOIN_VERSION, "v")
				.add(Restrictions.eq("documentClass.id", documentClassId)).add(Restrictions.eq("fileName", fileName))
				.add(Restrictions.eqProperty("v.newestFile.id", "id")));
	}

	/** A new file row (not yet saved) with the content written to the class's directory. */
	private WfFile store(DocumentDefinition definition, DocumentClass documentClass) {
		WfFile file = new WfFile();
		file.setDocumentClass(documentClass);
		file.setFileName(definition.getFileName());
		file.setDescription(definition.getDescription());
		file.setUploader(definition.getUserName());
		file.setFileDate(new Date());
		file.setGuid(UUID.randomUUID());
		file.setPath(archiveStorageService.getDirectoryPath(documentClass.getDirectory()));
		file.setSystemFileName(file.getGuid().toString());
		Path target = Paths.get(file.getFullPath());
		try {
			Files.createDirectories(target.getParent());
			file.setSize(Files.copy(definition.getInputStream(), target));
			// the class's limit is kept in kB
			if (documentClass.getMaxFileSize() != null && documentClass.getMaxFileSize() > 0
					&& file.getSize() > documentClass.getMaxFileSize() * 1024) {
				Files.delete(target);
				throw new FileSizeLimitExceededException(definition.getFileName());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}

	private void attach(WfFile file, DocumentDefinition definition) {
		if (StringUtils.isNotBlank(definition.getProcessId())) {
			attachFileToProcess(file.getId(), definition.getProcessId(), definition.getActivityId(), definition.getUserName());
		}
	}

	/**
	 * The content becomes the newest version of the document of the given file (the third
	 * argument is the comment of the version, as its callers pass it); attachments of that file
	 * move to the new version. Returns the id of the new file.
	 */
	@Override
	@Transactional
	public Long checkIn(DocumentDefinition definition, Long fileId, String comment) throws FileSizeLimitExceededException {
		WfFile parent = fileDao.get(fileId);
		WfFileVersion parentVersion = parent.getVersion();
		if (definition.getDescription() == null) {
			definition.setDescription(parent.getDescription());
		}
		WfFile file = store(definition, parent.getDocumentClass());
		WfFileVersion version = new WfFileVersion(file);
		version.setParentFile(parent);
		version.setVersion(parentVersion.getVersion() + 1);
		version.setComment(comment);
		file.setVersion(version);
		fileDao.save(file);
		Map<Long, Object> indexes = new HashMap<>(fileService.getFileIndexes(parent.getId(), parent.getId()));
		if (definition.getIndexes() != null) {
			indexes.putAll(definition.getIndexes());
		}
		fileService.changeFileIndexes(file.getId(), indexes);
		for (WfFileVersion older : versionDao.findByProperty("newestFile.id", parentVersion.getNewestFile().getId(), null, null)) {
			older.setNewestFile(file);
		}
		parentVersion.setState(WfFileVersion.State.STATE_READY.toString());
		parentVersion.setCheckOutUserName(null);
		parentVersion.setCheckOutDate(null);
		parentVersion.setReplaceDate(new Date());
		updateAttachedFileToProcess(parent.getId(), version.getId(), definition.getUserName());
		attach(file, definition);
		return file.getId();
	}

	@Override
	@Transactional
	public WfFile attachFileToProcess(Long fileId, String processId, String activityId, String userName) {
		return attachFileToProcess(fileId, processId, activityId, userName, false);
	}

	/**
	 * Attaches the file to the process, and to the activity when given, unless it is attached
	 * there already. With removeSnapshot the other versions of the document are detached from the
	 * process first.
	 */
	@Override
	@Transactional
	public WfFile attachFileToProcess(Long fileId, String processId, String activityId, String userName, boolean removeSnapshot) {
		WfFile file = fileDao.get(fileId);
		Session session = session();
		DetachedCriteria attached = DetachedCriteria.forClass(ActivityDocument.class).createAlias(ActivityDocument.JOIN_PROCESS, "p")
				.add(Restrictions.eq("p.processId", processId));
		if (removeSnapshot) {
			@SuppressWarnings("unchecked")
			List<ActivityDocument> snapshots = DetachedCriteria.forClass(ActivityDocument.class)
					.createAlias(ActivityDocument.JOIN_PROCESS, "p").createAlias(ActivityDocument.JOIN_VERSION, "v")
					.add(Restrictions.eq("p.processId", processId)).add(Restrictions.ne("file.id", fileId))
					.add(Restrictions.eq("v.newestFile.id", file.getVersion().getNewestFile().getId()))
					.getExecutableCriteria(session).list();
			snapshots.forEach(session::delete);
		}
		attached.add(Restrictions.eq("file.id", fileId));
		if (activityId == null) {
			attached.add(Restrictions.isNull(ActivityDocument.JOIN_ACTIVITY));
		} else {
			attached.createAlias(ActivityDocument.JOIN_ACTIVITY, "a").add(Restrictions.eq("a.activityId", activityId));
		}
		if (!attached.getExecutableCriteria(session).list().isEmpty()) {
			return file;
		}
		ActivityDocument document = new ActivityDocument();
		document.setProcess(EngineEntities.process(session, processId));
		if (activityId != null) {
			document.setActivity(EngineEntities.activity(session, activityId));
		}
		document.setFile(file);
		document.setVersion(file.getVersion());
		document.setUser(userFinder.findByUserName(userName));
		document.setDate(new Date());
		document.setAddedHere(true);
		session.persist(document);
		file.addActivityDocument(document);
		return file;
	}

	/** The attachments of the file move to the file of the given version, in the user's name. */
	@Override
	@Transactional
	public WfFile updateAttachedFileToProcess(Long fileId, Long versionId, String userName) {
		WfFileVersion version = versionDao.get(versionId);
		@SuppressWarnings("unchecked")
		List<ActivityDocument> documents = DetachedCriteria.forClass(ActivityDocument.class).add(Restrictions.eq("file.id", fileId))
				.getExecutableCriteria(session()).list();
		User user = documents.isEmpty() ? null : userFinder.findByUserName(userName);
		for (ActivityDocument document : documents) {
			document.setFile(version.getFile());
			document.setVersion(version);
			if (user != null) {
				document.setUser(user);
			}
			document.setDate(new Date());
		}
		return version.getFile();
	}
}
