package com.valdador.pwfl.archive;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.exception.DocumentClassAlreadyExistException;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.util.BaseFinderImpl;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.util.exception.ServiceException;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("documentClassService")
public class DocumentClassServiceImpl extends BaseFinderImpl<DocumentClass, Long, DocumentClassDao> implements DocumentClassService {

	private static Logger log = Logger.getLogger(DocumentClassServiceImpl.class);
	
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
	public void setDao(DocumentClassDao dao){
		super.dao = dao;
	}
	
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
		if(dc.getDirectory().getId() == null){
			dc.setDirectory(archiveStorageService.getDirectory(dc.getDirectory().getDirectoryName()));
		}
		DocumentClass existing = getDocumentClass(dc.getName());
		if(existing != null){
			throw new ServiceException(new DocumentClassAlreadyExistException("Klasa o nazwie: "+dc.getName()+" już istnieje"));
		}
	}
	
	@Override
	@Transactional
	public void createDocumentClass(DocumentClass dc) {
		validateDocClass(dc);
		dao.save(dc);
		dao.createDocClassTable(dc.getId());
		// należy dodać indexPath
		if(dc.getDirectory() == null){
			throw new IllegalArgumentException("Nie podano katalogu dla klasy dokumenów");
		}
		String path = archiveStorageService.getDirectoryPath(dc.getDirectory());
		dc.setIndexPath( path + File.separator + TenancyContext.getTenant().getIdentifier() + "_" + "indexDir_" + dc.getId() );		
		dao.update(dc);
	}

	@Override
	@Transactional
	public void deleteDocumentClass(String name) {
		DocumentClass dc = dao.getByField("name", name);
		delete(dc);
	}

	@Override
	@Transactional
	public void deleteDocumentClass(Long documentClassId) {
		DocumentClass dc = get(documentClassId);
		delete(dc);
	}
	
	
	@Transactional
	private void delete(DocumentClass dc){
		Set<WfFile> files = dc.getFiles();
		dao.delete(dc);
		dao.deleteDocClassTable(dc.getId());
		deleteProtections(dc.getId());
		deleteRights(dc.getId());
		deleteFilesFromDisk(files);
	}

	private void deleteRights(Long id) {
		Query q = queryExecutor.createQuery("delete from Right where level like :level ");
		q.setParameter("level", DOC_CLASS_RIGHT_PREFIX+id+"%" );
		q.executeUpdate();
	}


	private void deleteProtections(Long documentClassId) {
		Query q = queryExecutor.createQuery("delete from DocumentProtection where documentClass.id=:dcId ");
		q.setParameter("dcId", documentClassId );
		q.executeUpdate();
	}


	private void deleteFilesFromDisk(Set<WfFile> files) {
		for(WfFile wfFile : files){
			String path = wfFile.getFullPath();
			File file = new File(path);
			file.delete();
		}
	}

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
		DetachedCriteria dc = DetachedCriteria.forClass(DocumentClassIndex.class);
		dc.add(Restrictions.eq("name", indexName));
		dc = dc.createCriteria("documentClass");
		dc.add(Restrictions.idEq(docClassId));
				
		List<DocumentClassIndex> list = indexDao.findByCriteria(dc);
		
		for(DocumentClassIndex documentClassIndex : list){
			indexDao.delete(documentClassIndex);
		}
	} 
	
	private String generateAddIndexQuery(DocumentClassIndex indexTable, Long docClassId){
		/*
		 * ALTER TABLE PM_IdxNNN ADD IdxNNNNNN
		 */
		StringBuilder alterQuery =  new StringBuilder("ALTER TABLE pm_idx000");
		alterQuery.append(docClassId);
		alterQuery.append(' ');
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
			int varcharLength = NativeDatabase.getImplementation().getVarcharLength();
			
			alterQuery.append(HibernateUtil.getDialect().getTypeName( Types.VARCHAR, varcharLength, 0, 0 ));
		}
		

		return alterQuery.toString();
	}
	


	@Override
	@Transactional
	public void addActionToDocumentClass(Long docClassId,
			DocumentClassAction action) {
		DocumentClass dc = dao.get(docClassId);
		action.setDocumentClass(dc);
		actionDao.save(action);
	}

	@Transactional
	@Override
	public void removeActionFromDocumentClass(Long docClassId,
			String actionName) {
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
		DocumentClass dc = get(docClassId, "directory", "directory.device" );
		
		if(dc.getDirectory() != null
				&& dc.getDirectory().getDevice() != null){
			Directory dir = dc.getDirectory();
			String fullPath = archiveStorageService.getDirectoryPath(dir);
			
			log.debug("fullPath: "+fullPath);
			
			return fullPath;
			
		}else{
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
		
		throw new ServiceException("Nieznany błąd podczas wyznaczania ścieżki do klasy dokumentów");
	}

	@Override
	@Transactional
	public DocumentClass getDocumentClass(String name, String ... joins) {
		return dao.getByField("name", name, joins);
	}

	@Override
	@Transactional
	public void updateDocumentClass(DocumentClass dc) {
		if(dc.getDirectory() == null){
			throw new IllegalArgumentException("Nie podano katalogu dla klasy dokumenów");
		}
		String oldIndexPath = dc.getIndexPath();
		
		String path = archiveStorageService.getDirectoryPath(dc.getDirectory());
		
		dc.setIndexPath( path + File.separator + TenancyContext.getTenant().getIdentifier() + "_" + "indexDir_"+dc.getId() );
		
		String newIndexPath = dc.getIndexPath();
		
		if(oldIndexPath != null && oldIndexPath.length() > 0){
			File oldDir = new File(oldIndexPath);
			File newDir = new File(newIndexPath);
			if(oldDir.exists() && oldDir.list() != null && oldDir.list().length > 0){
				try {
					
					boolean test = oldDir.renameTo(newDir);

					if (!test) {
						throw new Exception("Index move/rename failed, source path:"+oldDir.getAbsolutePath()+" destination path: "+newDir.getAbsolutePath());
					}
				} catch (Exception e) {
					log.warn(e,e);
				}
				
			}
		}
		
		
		dao.update(dc);
		
	}

	@Override
	@Transactional
	public List<DocumentClass> getDocumentClassesForUser(String userName) {
		return getDocumentClassesForUser(userName, true);
	}

	@Override
	@Transactional
	public List<DocumentClass> getDocumentClassesForUser(String userName, boolean withAddingRight) {
		List<DocumentClass> list = getAll();
		List<DocumentClass> ret = new ArrayList<DocumentClass>();

		String rightLevel = (withAddingRight)?  ".release" : ".read" ;
		
		/*
		 * Pobieram uprawnienia dla każdej klasy
		 */
		for(DocumentClass dc : list){
			try {
				int right = Authorization.checkRight("System.Archive.DocClasses."+dc.getId()+rightLevel, userName, false, false );
				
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
		File file = new File(path);
		return file;
		
	}
}
