/*
 * Manages the archive's document classes: creating, renaming and deleting them together with each
 * class's own index table, index columns, actions, translations, access rights and display order.
 * Creating a class saves the entity first, because its table and its index directory path are both
 * derived from the generated id. Index changes go to the database in two steps: the index entity
 * is saved or deleted, then a native ALTER TABLE adds or drops the matching column in the class
 * table. The per-user lists start from all classes and keep those for which Authorization grants a
 * right level built from the class id, and the process lists narrow that result to the classes
 * attached to a process definition. Translation reads fall back to the class or index entity
 * through ConfigElementTranslations.
 */
package com.valdador.pwfl.archive;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.exception.DocumentClassAlreadyExistException;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.translation.ConfigElementTranslations;
import com.valdador.pwfl.translation.configElements.DocumentClassIndexTranslation;
import com.valdador.pwfl.translation.configElements.DocumentClassTranslation;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.BaseFinderImpl;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.process.ProcessDocumentClass;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The base finder supplies get, getAll and getCountedResult, working on the DAO handed to it in
 * setDao.
 */
@Service("documentClassService")
public class DocumentClassServiceImpl extends BaseFinderImpl<DocumentClass, Long, DocumentClassDao> implements DocumentClassService {

	private static Logger log = Logger.getLogger(DocumentClassServiceImpl.class);
	
	/**
	 * Right levels under this prefix are removed when a class is deleted, while the read checks
	 * below build their levels with the capitalised "System.Archive.DocClasses." form.
	 */
	private final String DOC_CLASS_RIGHT_PREFIX = "system.archive.docclasses.";
	
	@Autowired
	private ArchiveStorageService archiveStorageService;
	
	@Autowired
	private DocumentClassIndexDao indexDao;
	
	@Autowired
	private DocumentClassActionDao actionDao;
	
	@Autowired
	private QueryExecutor queryExecutor;
	
	@Autowired
	private ProcessService processService;

	/**
	 * Setter injection puts the DAO into the base class field, so the inherited finder methods
	 * operate on document classes.
	 */
	@Autowired
	public void setDao(DocumentClassDao dao){
		super.dao = dao;
	}
	
	/**
	 * Runs before creation: a name and a directory known by id or by name are required, and an
	 * existing class with the same name raises ServiceException wrapping
	 * DocumentClassAlreadyExistException.
	 */
	private void validateDocClass(DocumentClass dc){
		if(StringUtils.isEmpty(dc.getName())){
			throw new IllegalArgumentException("Klasa dokumentów musi posiadać nazwę");
		}
		if(dc.getDirectory() == null){
			throw new IllegalArgumentException("Klagesa dokumentów musi być przypisana do katalogu.");
		}
		if(dc.getDirectory().getId() == null 
				&& dc.getDirectory().getDirectoryName() == null){
			throw new IllegalArgumentException("Błędnie zdefiniowany katalog dla klasy dokumentów. "
					+ "Katalog musi posiadać zdefiniowane id lub nazwę.");
		}
		// A directory given only by name is swapped for the stored one from the storage service,
		// so the path derivation and the save see a persisted directory.
		if(dc.getDirectory().getId() == null){
			dc.setDirectory(archiveStorageService.getDirectory(dc.getDirectory().getDirectoryName()));
		}
		DocumentClass existing = getDocumentClass(dc.getName());
		if(existing != null){
			throw new ServiceException(new DocumentClassAlreadyExistException("Klasa o nazwie: "+dc.getName()+" już istnieje"));
		}
	}
	
	/**
	 * Validates, saves to obtain an id, creates the class table for that id, then sets the index
	 * path and updates the entity.
	 */
	@Override
	@Transactional
	public void createDocumentClass(DocumentClass dc) {
		validateDocClass(dc);
		dao.save(dc);
		// The table is keyed by the id that save assigned, so this call must come after dao.save.
		dao.createDocClassTable(dc.getId());
		// należy dodać indexPath
		if(dc.getDirectory() == null){
			throw new IllegalArgumentException("Nie podano katalogu dla klasy dokumenów");
		}
		String path = archiveStorageService.getDirectoryPath(dc.getDirectory());
		// Directory path "/arch", tenant identifier "t1" and id 12 give "/arch/t1_indexDir_12",
		// using the platform separator.
		dc.setIndexPath( path + File.separator + TenancyContext.getTenant().getIdentifier() + "_" + "indexDir_" + dc.getId() );		
		dao.update(dc);
	}

	@Override
	@Transactional
	public void deleteDocumentClass(String name) {
		// Looks the class up by its name field and passes the result straight to delete.
		DocumentClass dc = dao.getByField("name", name);
		delete(dc);
	}

	@Override
	@Transactional
	public void deleteDocumentClass(Long documentClassId) {
		DocumentClass dc = get(documentClassId);
		delete(dc);
	}
	
	
	/**
	 * Reads the file set before the entity is deleted. It then drops the class table, removes
	 * protections and rights for the id, and finally deletes the files from disk.
	 */
	@Transactional
	private void delete(DocumentClass dc){
		Set<WfFile> files = dc.getFiles();
		dao.delete(dc);
		dao.deleteDocClassTable(dc.getId());
		deleteProtections(dc.getId());
		deleteRights(dc.getId());
		deleteFilesFromDisk(files);
	}

	/**
	 * Removes the class's own right level and every level below it. For id 5,
	 * "system.archive.docclasses.5" and "system.archive.docclasses.5.read" match, but
	 * "system.archive.docclasses.50" does not, because of the dot before the wildcard.
	 */
	private void deleteRights(Long id) {
		Query q = queryExecutor.createQuery("delete from Right where level = :exact or level like :level ");
		q.setParameter("exact", DOC_CLASS_RIGHT_PREFIX+id );
		q.setParameter("level", DOC_CLASS_RIGHT_PREFIX+id+".%" );
		q.executeUpdate();
	}


	/**
	 * An HQL bulk delete of every protection that points to the class id.
	 */
	private void deleteProtections(Long documentClassId) {
		Query q = queryExecutor.createQuery("delete from DocumentProtection where documentClass.id=:dcId ");
		q.setParameter("dcId", documentClassId );
		q.executeUpdate();
	}


	/**
	 * Removes each stored file from the local file system by its full path.
	 */
	private void deleteFilesFromDisk(Set<WfFile> files) {
		for(WfFile wfFile : files){
			String path = wfFile.getFullPath();
			File file = new File(path);
			file.delete();
		}
	}

	/**
	 * Binds the index to the loaded class and saves it, so its generated id exists before the
	 * ALTER TABLE adds the column named after that id.
	 */
	@Override
	@Transactional
	public void addIndexToDocumentClass(Long docClassId, DocumentClassIndex index) {
		DocumentClass dc = dao.get(docClassId);
		index.setDocumentClass(dc);
		indexDao.save(index);
		
		log.debug("Indeks id: "+index.getId());
		String query = generateAddIndexQuery( index , docClassId);
		queryExecutor.createSQLQuery(query).executeUpdate();
	}

	@Override
	@Transactional
	public void removeIndexFromDocumentClass(Long docClassId, String indexName) {
		// Matches indexes with this name whose joined documentClass has the given id, and deletes
		// every match.
		DetachedCriteria dc = DetachedCriteria.forClass(DocumentClassIndex.class);
		dc.add(Restrictions.eq("name", indexName));
		dc = dc.createCriteria("documentClass");
		dc.add(Restrictions.idEq(docClassId));
				
		List<DocumentClassIndex> list = indexDao.findByCriteria(dc);
		
		for(DocumentClassIndex documentClassIndex : list){
			indexDao.delete(documentClassIndex);
		}
	} 
	
	/**
	 * Builds "ALTER TABLE pm_idx000<classId> <add-column words> idx000<indexId> <type>". For class
	 * 7 and index 42 of type LONG, this gives table pm_idx0007 and column idx00042 with the
	 * dialect's BIGINT name.
	 */
	private String generateAddIndexQuery(DocumentClassIndex indexTable, Long docClassId){
		/*
		 * ALTER TABLE PM_IdxNNN ADD IdxNNNNNN
		 */
		StringBuilder alterQuery =  new StringBuilder("ALTER TABLE pm_idx000");
		alterQuery.append(docClassId);
		alterQuery.append(' ');
		// The dialect supplies the database's own wording for adding a column.
		alterQuery.append(HibernateUtil.getDialect().getAddColumnString());
		alterQuery.append(" idx000");
		alterQuery.append(indexTable.getId());
		alterQuery.append(' ');
		
		
		if(indexTable.getType() == IndexType.DOUBLE){
			alterQuery.append(HibernateUtil.getDialect().getTypeName( Types.DOUBLE ));
		}else if(indexTable.getType() == IndexType.LONG){
			alterQuery.append(HibernateUtil.getDialect().getTypeName( Types.BIGINT ));
		}else if(indexTable.getType() == IndexType.DATE){
			alterQuery.append(HibernateUtil.getDialect().getTypeName( Types.DATE ));
		}else{
			// Every type other than DOUBLE, LONG and DATE becomes a VARCHAR column whose length
			// comes from the native database implementation.
			long varcharLength = NativeDatabase.getImplementation().getVarcharLength();
			
			alterQuery.append(HibernateUtil.getDialect().getTypeName( Types.VARCHAR, varcharLength, 0, 0 ));
		}
		

		return alterQuery.toString();
	}
	


	@Override
	@Transactional
	public void addActionToDocumentClass(Long docClassId,
			DocumentClassAction action) {
		// Binds the action to the loaded class before saving, so the action row refers to it.
		DocumentClass dc = dao.get(docClassId);
		action.setDocumentClass(dc);
		actionDao.save(action);
	}

	@Transactional
	public void removeActionFromDocumentClass(Long docClassId,
			String actionName) {
		// Uses the same criteria shape as index removal: every action with this name in the given
		// class is deleted.
		DetachedCriteria dc = DetachedCriteria.forClass(DocumentClassAction.class);
		dc.add(Restrictions.eq("name", actionName));
		dc = dc.createCriteria("documentClass");
		dc.add(Restrictions.idEq(docClassId));
				
		List<DocumentClassAction> list = actionDao.findByCriteria(dc);
		
		for(DocumentClassAction action : list){
			actionDao.delete(action);
		}

	}
	
	@Transactional
	@Override
	public String getFullPathForDocClass(Long docClassId){
		// Loads the class with its directory and the directory's device joined, since both are
		// read below.
		DocumentClass dc = get(docClassId, "directory", "directory.device" );
		
		if(dc.getDirectory() != null
				&& dc.getDirectory().getDevice() != null){
			Directory dir = dc.getDirectory();
			// The path comes from the storage service for the class's directory, and
			// getDocumentClassDirectory wraps it in a File.
			String fullPath = archiveStorageService.getDirectoryPath(dir);
			
			log.debug("fullPath: "+fullPath);
			
			return fullPath;
			
		}else{
			// Each missing link, directory or device, is logged at fatal level and reported as a
			// ServiceException naming the id involved.
			if(dc.getDirectory() == null){
				String msg = "Klasa dokumentów o id: "+docClassId+" nie jest przypisana do katalogu";
				log.fatal(msg);
				throw new ServiceException(msg);
			}
			
			if(dc.getDirectory().getDevice() == null){
				String msg = "Katalog o id: "+dc.getDirectory().getId()+" nie jest przypisany do "
						+ "urządzenia";
				log.fatal(msg);
				throw new ServiceException(msg);
					
			}
		}
		
		// The else branch throws in both of its cases, so this line only ends the method for the
		// compiler.
		throw new ServiceException("Nieznany błąd podczas wyznaczania ścieżki do klasy dokumentów");
	}

	@Override
	@Transactional
	public DocumentClass getDocumentClass(String name, String ... joins) {
		// The optional joins name the associations fetched with the class; validateDocClass uses
		// this lookup to detect duplicate names.
		return dao.getByField("name", name, joins);
	}

	@Override
	@Transactional
	public void updateDocumentClass(DocumentClass dc) {
		if(dc.getDirectory() == null){
			throw new IllegalArgumentException("Nie podano katalogu dla klasy dokumenów");
		}
		// The old path is kept so the index files can be moved to the path derived from the
		// current directory.
		String oldIndexPath = dc.getIndexPath();
		
		String path = archiveStorageService.getDirectoryPath(dc.getDirectory());
		
		dc.setIndexPath( path + File.separator + TenancyContext.getTenant().getIdentifier() + "_" + "indexDir_"+dc.getId() );
		
		String newIndexPath = dc.getIndexPath();
		
		if(oldIndexPath != null && oldIndexPath.length() > 0){
			File oldDir = new File(oldIndexPath);
			File newDir = new File(newIndexPath);
			// A missing or empty old directory is not moved, and the class still takes the new
			// path.
			if(oldDir.exists() && oldDir.list() != null && oldDir.list().length > 0){
				try {
					
					boolean test = oldDir.renameTo(newDir);

					if (!test) {
						// A false return from renameTo is turned into an exception, so the catch
						// restores the old path whether the rename failed quietly or threw.
						throw new Exception("Index move/rename failed, source path:"+oldDir.getAbsolutePath()+" destination path: "+newDir.getAbsolutePath());
					}
				} catch (Exception e) {
					log.warn(e,e);
					dc.setIndexPath(oldIndexPath);
				}
				
			}
		}
		
		
		dao.update(dc);
		
	}

	@Override
	@Transactional
	public List<DocumentClass> getDocumentClassesForUser(String userName) {
		// By default the stricter adding right (".release") is required.
		return getDocumentClassesForUser(userName, true);
	}

	@Override
	@Transactional
	public List<DocumentClass> getDocumentClassesForUser(String userName, boolean withAddingRight) {
		List<DocumentClass> list = getAll();
		List<DocumentClass> ret = new ArrayList<DocumentClass>();

		// For class 3, the adding right checks "System.Archive.DocClasses.3.release" and the plain
		// read checks "System.Archive.DocClasses.3.read".
		String rightLevel = (withAddingRight)?  ".release" : ".read" ;
		
		/*
		 * Pobieram uprawnienia dla każdej klasy
		 */
		for(DocumentClass dc : list){
			try {
				int right = Authorization.checkRight("System.Archive.DocClasses."+dc.getId()+rightLevel, userName, false, false );
				
				// Only results 0 and 1 from checkRight count as granted. An SQLException stops the
				// whole listing as a ServiceException.
				if(right == 0 || right == 1){
					ret.add(dc);
				}
			} catch (SQLException e) {
				throw new ServiceException(e);
			}
		}
		
		return ret;
	}

	@Override
	@Transactional
	public File getDocumentClassDirectory(Long docClassId) {
		String path = getFullPathForDocClass(docClassId);
		return new File(path);
		
	}

	/**
	 * The executor's current Hibernate session, used for the pattern deletes, translations and
	 * link-connection criteria.
	 */
	private Session session() {
		return queryExecutor.getSession();
	}

	/** Like addIndexToDocumentClass, and gives the index back as stored. */
	@Override
	@Transactional
	public DocumentClassIndex createDocumentClassIndex(long documentClassId, DocumentClassIndex classIndex) {
		addIndexToDocumentClass(documentClassId, classIndex);
		// Flush sends pending changes to the database, and refresh reloads the index from its
		// stored row before it is returned.
		indexDao.flush();
		indexDao.refresh(classIndex);
		return classIndex;
	}

	/**
	 * The stored index (by the index's own id; by indexID when it has none) takes the name,
	 * description, values and patterns given. Its type stays that of its column.
	 */
	@Override
	@Transactional
	public DocumentClassIndex updateIndexInDocumentClass(Long indexID, DocumentClassIndex index) {
		// When neither id finds an index, the localized error message is given indexID.
		DocumentClassIndex stored = indexDao.get(index.getId() != null ? index.getId() : indexID);
		if (stored == null) {
			throw new ServiceException(MessageHelper.getMessage("Indeks_klasy_dokumentu_nie_istnieje", indexID));
		}
		stored.setName(index.getName());
		stored.setDescription(index.getDescription());
		stored.setValues(index.getValues());
		// Null patterns leave the stored ones untouched. Any non-null list, even an empty one,
		// replaces them: old patterns are deleted through the session, and new ones get a null id
		// so they are inserted fresh, bound to the stored index.
		if (index.getPatterns() != null) {
			stored.getPatterns().forEach(session()::delete);
			stored.getPatterns().clear();
			for (IndexPattern pattern : index.getPatterns()) {
				pattern.setId(null);
				pattern.setIndex(stored);
				stored.getPatterns().add(pattern);
			}
		}
		indexDao.flush();
		return stored;
	}

	@Override
	@Transactional(readOnly = true)
	public List<DocumentClass> getDocumentClassesForUserAndProcess(String userLogin, String processDefId, boolean includeClosed) {
		// includeClosed is passed as withAddingRight, so true requires the release right and false
		// the read right.
		return attachedToProcess(getDocumentClassesForUser(userLogin, includeClosed), processDefId);
	}

	@Override
	@Transactional(readOnly = true)
	public List<DocumentClass> getDocumentClassesForUser(String userLogin, DocumentUploadSource uploadSource) {
		// The upload source's right suffix is appended to ".release", so each source can have its
		// own adding right per class.
		return getDocumentClassesWithRight(userLogin, ".release" + uploadSource.getRightSuffix());
	}

	private List<DocumentClass> getDocumentClassesWithRight(String userLogin, String rightLevel) {
		List<DocumentClass> ret = new ArrayList<DocumentClass>();
		for (DocumentClass dc : getAll()) {
			if (hasRight(userLogin, dc, rightLevel)) {
				ret.add(dc);
			}
		}
		return ret;
	}

	private boolean hasRight(String userLogin, DocumentClass dc, String rightLevel) {
		try {
			int right = Authorization.checkRight("System.Archive.DocClasses." + dc.getId() + rightLevel, userLogin, false, false);
			// The same grant rule as the per-user listing: checkRight results 0 or 1.
			return right == 0 || right == 1;
		} catch (SQLException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	@Transactional(readOnly = true)
	public List<DocumentClass> getDocumentClassesForProcess(String processDefId) {
		// Only classes explicitly attached to the process definition, in the order the process
		// service returns them.
		return processService.getProcessDefDocumentClasses(processDefId).stream().map(ProcessDocumentClass::getDocclass)
				.collect(Collectors.toList());
	}

	/** A process with no classes attached to it takes documents of every class. */
	private List<DocumentClass> attachedToProcess(List<DocumentClass> classes, String processDefId) {
		List<ProcessDocumentClass> attached = processService.getProcessDefDocumentClasses(processDefId);
		if (attached.isEmpty()) {
			return classes;
		}
		// The ids of the attached classes; the filter keeps the input list's order and drops every
		// class not among them.
		Set<Long> ids = attached.stream().map(pdc -> pdc.getDocclass().getId()).collect(Collectors.toSet());
		return classes.stream().filter(dc -> ids.contains(dc.getId())).collect(Collectors.toList());
	}

	@Override
	@Transactional(readOnly = true)
	public List<DocumentClass> getDocumentClassesForUserAndProcess(String userLogin, String processDefId) {
		return attachedToProcess(getDocumentClassesForUser(userLogin, DocumentUploadSource.PROCESS), processDefId);
	}

	/** String values get the replacements of their index's patterns, in turn. */
	@Override
	@Transactional(readOnly = true)
	public Map<Long, Object> executePatterns(Map<Long, Object> ids) {
		// Works on a copy, so the caller's map is unchanged. setValue on the copy's entries is
		// allowed during iteration because the map's structure stays the same.
		Map<Long, Object> result = new HashMap<>(ids);
		for (Map.Entry<Long, Object> entry : result.entrySet()) {
			// Keys are index ids. Only String values are looked up, so non-string values, unknown
			// ids and indexes without patterns pass through unchanged.
			DocumentClassIndex index = entry.getValue() instanceof String ? indexDao.get(entry.getKey()) : null;
			if (index == null || index.getPatterns() == null) {
				continue;
			}
			String value = (String) entry.getValue();
			for (IndexPattern pattern : index.getPatterns()) {
				// Patterns apply in collection order, each to the previous result. A literal
				// pattern "-" with replacement "" turns "12-34" into "1234", while regex patterns
				// go through replaceAll, where "$" in the replacement refers to groups.
				value = Boolean.TRUE.equals(pattern.getIsRegex()) ? value.replaceAll(pattern.getPattern(), pattern.getReplacement())
						: value.replace(pattern.getPattern(), pattern.getReplacement());
			}
			entry.setValue(value);
		}
		return result;
	}

	/** The classes are numbered in their order, and the class changes places with the one before it. */
	@Override
	@Transactional
	public void moveUpDocumentClass(Long id) {
		List<DocumentClass> classes = new ArrayList<>(getAll());
		// Sorts by orderId with nulls last, then by id. Classes A(order 2), B(null) and C(order 1)
		// sort to C, A, B; moving B up gives C, B, A, numbered 1, 2, 3.
		classes.sort(Comparator.comparing(DocumentClass::getOrderId, Comparator.nullsLast(Comparator.naturalOrder()))
				.thenComparing(DocumentClass::getId));
		moveUp(classes, dc -> dc.getId().equals(id), DocumentClass::setOrderId);
	}

	/** The element changes places with the one before it, and the elements are numbered from 1 in their order. */
	private static <T> void moveUp(List<T> list, java.util.function.Predicate<T> which, java.util.function.BiConsumer<T, Long> setOrderId) {
		// Starting at 1 means the first element, or an id not in the list, causes no move, yet the
		// numbering below still runs.
		for (int i = 1; i < list.size(); i++) {
			if (which.test(list.get(i))) {
				// Removing at i and inserting at i - 1 swaps the element with its predecessor.
				list.add(i - 1, list.remove(i));
				break;
			}
		}
		// Every element is renumbered from 1, replacing gaps and null orderIds on the managed
		// entities.
		for (int i = 0; i < list.size(); i++) {
			setOrderId.accept(list.get(i), (long) i + 1);
		}
	}

	/** The index goes, and its column of the class's index table with it. */
	@Override
	@Transactional
	public void deleteDocumentClassIndex(Long id) {
		// The class is joined because its id names the table to alter; an unknown index id does
		// nothing.
		DocumentClassIndex index = indexDao.get(id, DocumentClassIndex.JOIN_DOC_CLASS);
		if (index == null) {
			return;
		}
		Long docClassId = index.getDocumentClass().getId();
		indexDao.delete(index);
		// The flush sends the index row's delete to the database before the column is dropped.
		indexDao.flush();
		// The column name idx000<id> matches the one generateAddIndexQuery gave the index; the
		// table name comes from the DAO.
		queryExecutor.createSQLQuery("ALTER TABLE " + dao.getIndexTable(docClassId) + " DROP COLUMN idx000" + id).executeUpdate();
	}

	@Override
	@Transactional
	public void moveUpDocumentClassIndex(Long id) {
		DocumentClassIndex index = indexDao.get(id, DocumentClassIndex.JOIN_DOC_CLASS);
		if (index == null) {
			return;
		}
		// in their order (orderId, then id)
		List<DocumentClassIndex> indexes = new ArrayList<>(indexDao.findByDocumentClassId(index.getDocumentClass().getId()));
		moveUp(indexes, i -> i.getId().equals(id), DocumentClassIndex::setOrderId);
	}

	/** With field names only those fields are loaded into the translations. */
	@SuppressWarnings("unchecked")
	private <T> List<T> translations(Class<T> type, Locale locale, String... fields) {
		// The Criteria API returns a raw List, hence the unchecked suppression on the method.
		return ConfigElementTranslations.forLocale(type, locale, fields).getExecutableCriteria(session()).list();
	}

	@Override
	@Transactional(readOnly = true)
	public List<DocumentClassTranslation> getDocumentClassTranslationsForLocale(Locale locale, String... fields) {
		return translations(DocumentClassTranslation.class, locale, fields);
	}

	@Override
	@Transactional
	public void deleteDocumentClassTranslationsForLocale(Locale locale) {
		// Loads every class translation for the locale with all fields and deletes each one
		// through the session.
		translations(DocumentClassTranslation.class, locale).forEach(session()::delete);
	}

	@Override
	@Transactional
	public void deleteDocumentClassIndexTranslationsForLocale(Locale locale) {
		translations(DocumentClassIndexTranslation.class, locale).forEach(session()::delete);
	}

	@Override
	@Transactional
	public Long addDocumentClassTranslation(Long documentClassId, DocumentClassTranslation translation) {
		// Binds the translation to the class loaded by id; persist assigns the id that is
		// returned.
		translation.setTranslatedEntity(dao.get(documentClassId));
		session().persist(translation);
		return translation.getId();
	}

	@Override
	@Transactional
	public Long addDocumentClassIndexTranslation(Long indexId, DocumentClassIndexTranslation translation) {
		translation.setTranslatedEntity(indexDao.get(indexId));
		session().persist(translation);
		return translation.getId();
	}

	@Override
	@Transactional
	public void updateDocumentClassTranslation(Long id, String translationValue) {
		ConfigElementTranslations.update(session(), DocumentClassTranslation.class, id, translationValue);
	}

	@Override
	@Transactional
	public void updateDocumentClassIndexTranslation(Long id, String translationValue) {
		ConfigElementTranslations.update(session(), DocumentClassIndexTranslation.class, id, translationValue);
	}

	@Override
	@Transactional
	public void deleteDocumentClassTranslation(Long id) {
		ConfigElementTranslations.delete(session(), DocumentClassTranslation.class, id);
	}

	@Override
	@Transactional
	public void deleteDocumentClassIndexTranslation(Long id) {
		ConfigElementTranslations.delete(session(), DocumentClassIndexTranslation.class, id);
	}

	@Override
	@Transactional(readOnly = true)
	public String getDocumentClassTranslation(Long documentClassId, TranslatedFieldType translatedFieldType) {
		// Uses the locale bound to the current thread by Spring's LocaleContextHolder.
		return getDocumentClassTranslation(documentClassId, translatedFieldType, LocaleContextHolder.getLocale());
	}

	/** The translation for the locale, or the class's own name or description when there is none. */
	@Override
	@Transactional(readOnly = true)
	public String getDocumentClassTranslation(Long documentClassId, TranslatedFieldType translatedFieldType, Locale locale) {
		// The supplier gives the class whose own name or description serves when no translation
		// exists.
		return ConfigElementTranslations.translate(session(), DocumentClassTranslation.class, documentClassId, translatedFieldType, locale,
				() -> dao.get(documentClassId));
	}

	@Override
	@Transactional(readOnly = true)
	public String getDocumentClassIndexTranslation(Long indexId, TranslatedFieldType translatedFieldType) {
		return getDocumentClassIndexTranslation(indexId, translatedFieldType, LocaleContextHolder.getLocale());
	}

	/** The translation for the locale, or the index's own name or description when there is none. */
	@Override
	@Transactional(readOnly = true)
	public String getDocumentClassIndexTranslation(Long indexId, TranslatedFieldType translatedFieldType, Locale locale) {
		return ConfigElementTranslations.translate(session(), DocumentClassIndexTranslation.class, indexId, translatedFieldType, locale,
				() -> indexDao.get(indexId));
	}


	/** An index that a link connects to other classes' indexes can't be edited. */
	@Override
	@Transactional(readOnly = true)
	public void validateDocumentClassIndexCanBeEdited(DocumentClassIndex index) {
		// Projects the link names of connections that use this index; the first name found goes
		// into the error message.
		List<?> links = DetachedCriteria.forClass(LinkConnection.class).createAlias("link", "l")
				.add(Restrictions.eq("documentClassIndex.id", index.getId())).setProjection(Projections.property("l.name"))
				.getExecutableCriteria(session()).list();
		if (!links.isEmpty()) {
			throw new ServiceException(MessageHelper.getMessage("archive.docclass.index.usedinlinkconnection", links.get(0)));
		}
	}

	@Override
	@Transactional
	public void deleteDocumentClassAction(Long id) {
		// An unknown action id is ignored.
		Optional.ofNullable(actionDao.get(id)).ifPresent(actionDao::delete);
	}

	/** The stored action takes the action's settings and stays with its class. */
	@Override
	@Transactional
	public void updateDocumentClassAction(DocumentClassAction action) {
		// Copies the editable settings onto the managed entity; no explicit update call follows,
		// so the changes are written by Hibernate when the transaction commits.
		DocumentClassAction stored = actionDao.get(action.getId());
		stored.setName(action.getName());
		stored.setSource(action.getSource());
		stored.setType(action.getType());
		stored.setValue(action.getValue());
		stored.setValue2(action.getValue2());
		stored.setInvokeForNewVersion(action.getInvokeForNewVersion());
		stored.setIncludeClosed(action.getIncludeClosed());
	}

	/** The filter names the property to sort by, as its callers pass it (see DocumentClassIndexFinderImpl). */
	@Override
	@Transactional(readOnly = true)
	public CountedResult<DocumentClass> getAll(Integer start, Integer limit, String filter, SortDirection sortDirection) {
		// Runs unrestricted class criteria through the base finder's counted paging, with start
		// and limit as the window.
		return getCountedResult(DetachedCriteria.forClass(DocumentClass.class), DocumentClassIndexFinderImpl.sorter(filter, sortDirection),
				start, limit);
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<DocumentClass> getAll(Locale locale, Integer start, Integer limit, String filter, SortDirection sortDirection) {
		// Each class on the page gets its translated name and description for the given locale,
		// which takes two translation lookups per class.
		CountedResult<DocumentClass> result = getAll(start, limit, filter, sortDirection);
		for (DocumentClass dc : result.getData()) {
			dc.setTranslatedName(getDocumentClassTranslation(dc.getId(), TranslatedFieldType.NAME, locale));
			dc.setTranslatedDescription(getDocumentClassTranslation(dc.getId(), TranslatedFieldType.DESCRIPTION, locale));
		}
		return result;
	}

	@Override
	@Transactional(readOnly = true)
	public boolean hasRightsToReadDocumentClass(String login, DocumentClass clazz) {
		// Uses the same grant rule with the ".read" level.
		return hasRight(login, clazz, ".read");
	}
}
