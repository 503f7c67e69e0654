/*
 * Serves the Word add-in operations: login validation, document version listing, saving a new
 * version, check-out or cancel, and tracking a user's opened files. Login goes to the Shark
 * workflow core for the plusworkflow domain and to LDAP for any other domain. File work goes
 * through the archive FileService, and version lookup uses a Hibernate criteria query. Each "X"
 * method hands off to "XWithDomain" with an empty domain. Most methods catch exceptions, log them
 * and return null, false or -1 instead of throwing.
 */
package com.talrarex.services;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.talrarex.database.files.DocumentVersionInfo;
import com.talrarex.database.files.DocumentVersions;
import com.talrarex.database.files.OpenedFile;
import com.talrarex.database.files.OpenedFilesManager;
import com.talrarex.ini.INIFile;
import com.talrarex.ldap.LDAPManager;
import com.talrarex.util.PlusWorkflow;
import com.talrarex.util.Tools;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.WfFileVersion;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.ComponentFactory;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class WordAddInServiceImpl implements IWordAddInService {
	public static Logger log = Logger.getLogger(WordAddInServiceImpl.class);

	@Override
	public boolean ValidateLogin(String userName, String password) {
		log.trace("************ ValidateLogin(userName="+userName+", password) ************");
		return ValidateLoginWithDomain(userName, password, null);
	}

	/**
	 * Returns true only when the chosen backend accepts the credentials. Any exception, including
	 * one from configuring Shark or looking up the domain, is logged and gives false.
	 */
	@Override
	public boolean ValidateLoginWithDomain(String userName, String password, String domain) {
		log.trace("************ ValidateLoginWithDomain(userName="+userName+", password, domain="+domain+") ************");
		boolean validateSuccess = false;
		try {
			log.info("ValidateLoginWithDomain:" + userName + " " + domain);
			InitializeShark();//inicjalizacja bazy, czyli sharka
			// gdy nie podano domeny, jest rowna Plus Workflow lub jest pusta, to niech domena bedzie rowna plusworkflow
			if (domain == null || domain.compareToIgnoreCase("Plus Workflow") == 0 || domain.compareToIgnoreCase("") == 0) {
				domain = "plusworkflow";
			}
			// This comparison is case-sensitive, so "PlusWorkflow" is not caught here and goes
			// down the LDAP branch.
			if (domain.compareTo("plusworkflow") == 0) {
				validateSuccess = Shark.getInstance().validateUser(userName, password); //tutaj ValidateLogin wykorzystuje jadro sharka
			} else {
				// The domain name is looked up in the database, and its id is passed to LDAP as a
				// string.
				DBManagement dbm = new DBManagement();
				LDAPManager ldap = new LDAPManager();
				DomainTable domainObj = dbm.getDomainByName(domain);
				validateSuccess = ldap.AuthorizeUserInDomain(userName, password, domainObj.getId().toString());
			}
			log.info("validateSuccess: " + validateSuccess);
			return validateSuccess;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Configures Shark only when PlusWorkflow reports that the system is not configured yet.
	 * Without this, Shark.getInstance() in the caller would run against an unconfigured core.
	 */
	private void InitializeShark() {
		log.trace("************ InitializeShark() ************");
		if (!PlusWorkflow.isSystemConfigured()) {
			log.info("InitializeShark:");
			// The path is relative to the process working directory.
			String sINIFile = "..//conf//releaseConfig.ini";
			String sConfFile = "";
			File f = new File(sINIFile);
			INIFile objINI = null;
			if ( f.exists() ) {
				objINI = new INIFile(sINIFile);
				sConfFile = objINI.getStringProperty("Files", "SharkConfFile");
			}
			// If the INI file is absent, sConfFile keeps its empty initial value and is passed as
			// is.
			Shark.configure(sConfFile);
		}
	}

	@Override
	public DocumentVersions GetAllDocumentVersions(String userName, String password, String fileId) {
		log.trace("************ GetAllDocumentVersions(userName="+userName+", password, fileId="+fileId+") ************");
		return GetAllDocumentVersionsWithDomain(userName, password, "", fileId);
	}

	/**
	 * The result depends only on fileId. It is null when the id is empty or not numeric, when the
	 * file is unknown, or when no versions exist.
	 */
	@Override
	public DocumentVersions GetAllDocumentVersionsWithDomain(String userName, String password, String domain, String fileId) {
		log.trace("************ GetAllDocumentVersionsWithDomain(userName="+userName+", password, domain="+domain+", fileId="+fileId+") ************");
		DocumentVersions versions = null;
		try {
			versions = GetDocumentVersions(fileId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return versions;
	}

	/**
	 * Checks in the given bytes as a new version of the file sFileId, recorded under userName with
	 * sComment. Returns the id that checkIn gives, or -1 if checkIn throws.
	 */
	@Override
	public int SaveAsNewVersion(String userName, String password, String sFileId, String sFileName, String sPageCount,
			String sDescription, String sOCRContent, String sComment, byte[] bytes) {
		log.trace("************ SaveAsNewVersion(userName="+userName+", password, sFileId="+sFileId+", sFileName="+sFileName+
		", sPageCount="+sPageCount+", sDescription="+sDescription+", sOCRContent="+sOCRContent+", sComment="+sComment+", byte[]) ************");
		FileService fs = ServiceFactory.getFileService();
		// This parsing and the ByteArrayInputStream run outside the try, so a non-numeric sFileId
		// or null bytes throw to the caller.
		Long parentFileId = Long.valueOf(sFileId);
		DocumentDefinition dd = new DocumentDefinition();
		dd.setFileName(sFileName);
		dd.setDescription(sDescription);
		InputStream is = new ByteArrayInputStream(bytes);
		dd.setInputStream(is);
		dd.setUserName(userName);
		try {
			return fs.checkIn(dd, parentFileId, sComment).intValue();
		} catch (Exception e) {
			log.error(e,e);
		}
		return -1;
	}

	/**
	 * The extra try is what turns those early parse or null-bytes exceptions into -1.
	 */
	@Override
	public int SaveAsNewVersionWithDomain(String userName, String password, String domain, String sFileId, String sFileName,
			String sPageCount, String sDescription, String sOCRContent, String sComment, byte[] bytes) {
		log.trace("************ SaveAsNewVersionWithDomain(userName="+userName+", password, domain="+domain+", sFileId="+sFileId+
		", sFileName="+sFileName+", sPageCount="+sPageCount+", sDescription="+sDescription+", sOCRContent="+sOCRContent+
		", sComment="+sComment+", byte[]) ************");
		int newFileId = -1;
		try {
            newFileId = SaveAsNewVersion(userName, password, sFileId, sFileName, sPageCount, sDescription, sOCRContent, sComment, bytes);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return newFileId;
	}

	@Override
	public OpenedFile GetOpenedFileInfo(String userName, String password) {
		log.trace("************ GetOpenedFileInfo(userName="+userName+", password) ************");
	return GetOpenedFileInfoWithDomain(userName, password, ""); }

	/**
	 * Returns the last file OpenedFilesManager recorded as opened by userName, or null on error.
	 */
	@Override
	public OpenedFile GetOpenedFileInfoWithDomain(String userName, String password, String domain) {
		log.trace("************ GetOpenedFileInfoWithDomain(userName="+userName+", password, domain="+domain+") ************");
		OpenedFile openedFile = null;
		try {
			openedFile = OpenedFilesManager.getLastOpenedFileForUser(userName);
		} catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
		return openedFile;
	}
	
	@Override
	public boolean CloseOpenedFile(String userName, String password, String sFileId, String sSessionId) {
		log.trace("************ CloseOpenedFile(userName="+userName+", password, sFileId="+sFileId+", sSessionId="+sSessionId+") ************");
		return CloseOpenedFileWithDomain(userName, password, "", sFileId, sSessionId); }
	
	/**
	 * Returns true when the record for this file, user and session was removed without an
	 * exception, and false for a non-numeric sFileId or a failed delete.
	 */
	@Override
	public boolean CloseOpenedFileWithDomain(String userName, String password, String domain, String sFileId, String sSessionId) {
		log.trace("************ CloseOpenedFileWithDomain(userName="+userName+", password, domain="+domain+
		", sFileId="+sFileId+", sSessionId="+sSessionId+") ************");
		boolean bResult = false;
		try {
			OpenedFilesManager.deleteOpenedFileWhenClose(Long.valueOf(sFileId), userName, sSessionId);
			bResult = true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return bResult;
	}
	
	@Override
	public boolean CheckInOut(String userName, String password, String sFileId, boolean bCheckOut) {
		log.trace("************ CheckInOut(userName="+userName+", password, sFileId="+sFileId+", bCheckOut="+bCheckOut+") ************");
		return CheckInOutWithDomain(userName, password, "", sFileId, bCheckOut); }
	
	/**
	 * With bCheckOut true, it checks the file out only if its version is in STATE_READY and
	 * returns true only then. With bCheckOut false, it returns true unless an exception occurs,
	 * cancelling the check-out only when the state is STATE_EDIT.
	 */
	@Override
	public boolean CheckInOutWithDomain(String userName, String password, String domain, String sFileId, boolean bCheckOut)
	{
		log.trace("************ CheckInOutWithDomain(userName="+userName+", password, domain="+domain+", sFileId="+sFileId+", bCheckOut="+bCheckOut+") ************");
		boolean bResult = false;
		String sState = "";
		String sFullUserName = "";
		try
		{
			// A blank id gives false through the catch below.
			if (StringUtils.isBlank(sFileId)) throw new Exception("Nie podano fileId: " + sFileId);
			Long fileId = Long.valueOf(sFileId);
			FileService fs = ServiceFactory.getFileService();
			// The file is loaded with "version" so that getVersion().getState() can be read next.
			WfFile file = fs.getFile(fileId, "version");
			if (file == null) throw new Exception("W systemie nie istnieje dokument o identyfikatorze " + sFileId);
            sState = file.getVersion().getState();
			// A domain "corp" and user "user1" give "corp/user1"; with an empty domain, the name
			// is used as is.
			if (!Tools.isNullOrEmpty(domain))
				sFullUserName = domain + "/" + userName;
			else
				sFullUserName = userName;
			if (bCheckOut)
			{
				log.info("Proba pobrania pliku o identyfikatorze " + sFileId + " do edycji");
				// Comparing against the enum's toString while ignoring case lets a stored state
				// string match regardless of case.
				if( sState.equalsIgnoreCase( WfFileVersion.State.STATE_READY.toString() ) )
				{
	                fs.checkOut(fileId, sFullUserName);
					log.info("Pobrano dokument o identyfikatorze pliku " + sFileId + " do edycji");
					bResult = true;
				}
				else
				{
					log.warn("Dokument o identyfikatorze pliku " + sFileId + " jest juz w edycji");
				}
			}
			else
			{
				log.info("Proba anulowania zmian dla pliku o identyfikatorze " + sFileId);
				// Cancelling an unedited file counts as success, so bResult is set before the
				// state test.
				bResult = true;
				if( sState.equalsIgnoreCase( WfFileVersion.State.STATE_EDIT.toString() ) )
				{
					fs.cancelCheckOut(fileId);
					bResult = true;
					log.info("Anulowano zmiany dla dokumentu o identyfikatorze pliku " + sFileId);
				}
			}
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
	}
		return bResult; }
		
	/**
	 * CheckOutWithDomain returns false for every input without calling the file service. Check-out
	 * through this service goes through CheckInOut.
	 */
	public boolean CheckOut(String userName, String password, String sFileId) {
		log.trace("************ CheckOut(userName="+userName+", password, sFileId="+sFileId+") ************");
		return CheckOutWithDomain(userName, password, "", sFileId); }
	
	public boolean CheckOutWithDomain(String userName, String password, String domain, String sFileId) {
		log.trace("************ CheckOutWithDomain(userName="+userName+", password, domain="+domain+
		", sFileId="+sFileId+") ************");
		return false;
	}
	
	/**
	 * Builds the version list for a file. It rejects an empty id or an unknown file, fetches every
	 * version in the file's chain, and maps each one to a DocumentVersionInfo. Any failure,
	 * including an empty version list, is logged and gives null rather than an empty result.
	 */
	private static DocumentVersions GetDocumentVersions(String sFileId) {
		DocumentVersions versions = null;
		DocumentVersionInfo[] docTab = null;
		List<WfFileVersion> fileVersions = null;
		WfFile file = null;
		Long fileId = null;
		List<DocumentVersionInfo> tempList = null;
		int tabCounter = 0;
		FileService fs = ServiceFactory.getFileService();
		try
		{
			//pobranie wersji dokumentu
			if (Tools.isNullOrEmpty(sFileId)) throw new Exception("Nie podano identyfikatora pliku");
			fileId = Long.valueOf(sFileId);
            file = fs.getFile(fileId);
			if (file == null) throw new Exception("Plik o identyfikatorze " + sFileId + " nie istnieje w systemie");
			fileVersions = GetAllVersionsOfFile(fileId);
			if (fileVersions == null || fileVersions.size() == 0)
			{
				throw new Exception("Brak wersji dla dokumentu o identyfikatorze pliku " + sFileId);
			}
			//wypelnienie obiektu
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			tempList = new ArrayList<DocumentVersionInfo>();
			// Walking backwards reverses the query order. For example, [v1, v2, v3] becomes [v3,
			// v2, v1].
			for (int i = fileVersions.size() - 1; i >= 0; --i)
			{
				WfFileVersion fileVersion = fileVersions.get(i);
				Long thisFileId = fileVersion.getFile().getId();
                DocumentVersionInfo doc = new DocumentVersionInfo();
                doc.setComment(fileVersion.getComment());
                doc.setDescr(fileVersion.getFile().getDescription());
                doc.setFileId(thisFileId);
                doc.setOrgDocName(fileVersion.getFile().getFileName());
                doc.setState(fileVersion.getState());
                // The upload date, description, name and uploader come from the version's own
                // file, not from the file passed in.
                doc.setUploadDate(sdf.format(fileVersion.getFile().getFileDate()));
                doc.setUploader(fileVersion.getFile().getUploader());
                doc.setVersion(String.valueOf(fileVersion.getVersion()));
				tempList.add(doc);
			}
			//przepisanie listy do tablicy
			docTab = new DocumentVersionInfo[tempList.size()];
			Iterator<DocumentVersionInfo> it = tempList.iterator();
			while (it.hasNext())
			{
				docTab[tabCounter] = it.next();
				++tabCounter;
			}
			versions = new DocumentVersions();
			versions.setVersions(docTab);
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
		return versions;
	}
	
	/**
	 * Finds the version record of the given file, takes its newest file id, and returns all
	 * versions that point to that same newest file. Returns null on any exception, which the
	 * caller turns into a "no versions" error.
	 */
	private static List<WfFileVersion> GetAllVersionsOfFile(Long fileId) {
		log.trace("************ GetAllVersionsOfFile(fileId="+String.valueOf(fileId)+") ************");
		try {
			log.info("Pobieranie wszystkich wersji pliku o identyfikatorze: " + fileId.toString());
			FileService fs = ServiceFactory.getFileService();
			WfFileVersion v = fs.getVersionForFile(fileId);
		    // Querying by the newest file id, not by fileId itself, returns the whole chain
		    // whichever version's file id is passed in.
		    Long newestFileId = v.getNewestFile().getId();
			DetachedCriteria dc = DetachedCriteria.forClass(WfFileVersion.class);
			// The JOIN fetch loads each version's file in the same query, so the getFile() calls
			// in GetDocumentVersions need no extra loads.
			dc.setFetchMode("file", FetchMode.JOIN);
			dc.add(Restrictions.eq("newestFile.id", newestFileId));
			QueryExecutor qe = ComponentFactory.getQueryExecutor();
			return qe.findByCriteria(dc);
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
}
