/*
 * Serves client-facing workflow and archive calls: login against the workflow engine or an LDAP
 * domain, listing archive document classes, indexes and a user's tasks, storing files and their
 * index values, describing process and activity definitions as form fields, and creating,
 * advancing and inspecting engine processes. Nearly every public method takes "clientId:user",
 * splits it, checks that the client exists, sets the TenancyContext tenant and clears it in a
 * finally block, so each call runs under its own client. Engine calls connect with the
 * administrator settings and disconnect quietly in finally. Most failures are logged and turned
 * into a return value such as -1, 1, "" or null instead of an exception.
 */
package com.talrarex.services;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.talrarex.database.IndexTable;
import com.talrarex.ldap.LDAPManager;
import com.talrarex.util.Authorization;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.DocumentUpload;
import com.talrarex.util.locale.ProcessLocale;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.FileSaver;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.archiver.ZipArchiverManager;
import com.valdador.pwfl.workflow.cipher.CipherManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.InvalidData;
import org.enhydra.shark.api.client.wfmodel.NotEnabled;
import org.enhydra.shark.api.client.wfmodel.UpdateNotAllowed;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfActivityIterator;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.Condition;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataFields;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.Transition;
import org.enhydra.shark.xpdl.elements.Transitions;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

/**
 * Holds no instance fields, only the static logger. Each call builds its own helpers, services and
 * connections, so nothing carries over between calls except the tenant, and every method that sets
 * the tenant clears it again in a finally block.
 */
public class ReleaseServiceImpl implements IReleaseService
{
	public static final Logger log = Logger.getLogger(ReleaseServiceImpl.class);

	/**
	 * One input field of a task form, built by GetTaskDef from a process data field together with
	 * the activity's and the field's extended attributes. As a non-static inner class, each
	 * instance is tied to an enclosing ReleaseServiceImpl, and its package-private constructor
	 * limits creation to this package. Fields that are never set keep the Java defaults of false,
	 * 0 or null.
	 */
	public class ElementData
	{
		/**
		 * Data field id. GetTaskDef also uses it as the key when matching CHECKINDEX entries.
		 */
		private String id;
		private String name;
		private String description;
		/**
		 * Ordinal of the VARIABLE_SET or VARIABLE_SET_VIEW attribute that produced this field,
		 * counted from 1 in the activity's attribute order. Fields from the same attribute share
		 * it, and fields outside a set keep 0.
		 */
		private int variableSetId;
		private boolean variableSet;
		/**
		 * Left-hand part of a CHECKINDEX line whose right-hand part equals this field's id. It
		 * stays null when the set has no such line.
		 */
		private String checkIndexParent;
		/**
		 * Basic XPDL data type of the field, read from its declared data type.
		 */
		private String type;
		/**
		 * Value of the field's SUBTYPE attribute. ADVANCELISTBOX, in any case, makes ROLEUSERS
		 * options carry the user's real name.
		 */
		private String subType;
		/**
		 * Starts as true for the VIEW attribute variants and is then replaced by the field's
		 * READONLY attribute when that attribute exists.
		 */
		private boolean readOnly;
		private boolean requirement;
		/**
		 * Set only for fields named by a VariableToProcess_HIDDEN attribute.
		 */
		private boolean hidden;
		private boolean valueFromFile; // czy wartości pobrane z pliku tekstowego
		/**
		 * Text of the field's REG_EXPRESSION attribute. It is the empty string when the field has
		 * no extended attributes at all.
		 */
		private String regExpression;
		/**
		 * Options for the field: user names for ROLEUSERS, "user\nreal name" pairs for
		 * ADVANCELISTBOX, the lines of a plain VALUES text, or null.
		 */
		private String[] values;

		/**
		 * Leaves every field at its default; GetTaskDef fills them through the setters.
		 */
		ElementData()
		{

		}

		public boolean isValueFromFile()
		{
			return valueFromFile;
		}

		public void setValueFromFile(boolean valueFromFile)
		{
			this.valueFromFile = valueFromFile;
		}

		public String getCheckIndexParent()
		{
			return checkIndexParent;
		}

		public void setCheckIndexParent(String checkIndexParent)
		{
			this.checkIndexParent = checkIndexParent;
		}

		public int getVariableSetId()
		{
			return variableSetId;
		}

		public void setVariableSetId(int variableSetId)
		{
			this.variableSetId = variableSetId;
		}

		public boolean isVariableSet()
		{
			return variableSet;
		}

		public void setVariableSet(boolean variableSet)
		{
			this.variableSet = variableSet;
		}

		public boolean isHidden()
		{
			return hidden;
		}

		public void setHidden(boolean hidden)
		{
			this.hidden = hidden;
		}

		public boolean isReadOnly()
		{
			return readOnly;
		}

		public void setReadOnly(boolean readOnly)
		{
			this.readOnly = readOnly;
		}

		public boolean isRequirement()
		{
			return requirement;
		}

		public void setRequirement(boolean requirement)
		{
			this.requirement = requirement;
		}

		public String getRegExpression()
		{
			return regExpression;
		}

		public void setRegExpression(String regExpression)
		{
			this.regExpression = regExpression;
		}

		public String getSubType()
		{
			return subType;
		}

		public void setSubType(String subType)
		{
			this.subType = subType;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getType()
		{
			return type;
		}

		public void setType(String type)
		{
			this.type = type;
		}

		/**
		 * Returns the stored array itself, not a copy, so a caller that changes it also changes
		 * this object.
		 */
		public String[] getValues()
		{
			return values;
		}

		/**
		 * Keeps the given array itself, so later changes made by the caller show through.
		 */
		public void setValues(String[] values)
		{
			this.values = values;
		}

		public String getId()
		{
			return id;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public String getDescription()
		{
			return description;
		}

		public void setDescription(String description)
		{
			this.description = description;
		}
	}

	/**
	 * Callers invoke this before their try block. An unknown client therefore fails with
	 * IllegalArgumentException straight to the caller, and no tenant has been set that would need
	 * clearing.
	 */
	private void validateClientId(String clientId)
	{
		if (!Configuration.getInstance().isClientExist(clientId))
		{
			throw new IllegalArgumentException("Client '" + clientId + "' does not exists.");
		}
	}

	/**
	 * Used in finally blocks. Any failure, including a null connection, is caught and logged at
	 * debug level, so it cannot replace the method's own result or exception.
	 */
	private void disconnectQuietly(SharkConnection shConn)
	{
		try
		{
			shConn.disconnect();
		}
		catch (Exception e)
		{
			log.debug(e.getMessage());
		}
	}

	/**
	 * The null check covers calls where the engine connection failed before the administration
	 * interface was obtained.
	 */
	private void disconnectQuietly(ExecutionAdministration ea)
	{
		if (ea == null)
		{
			return;
		}
		try
		{
			ea.disconnect();
		}
		catch (Exception e)
		{
			log.debug(e.getMessage());
		}
	}

	/** The engine setting SchedulerToolAgent.sharkUsername or SchedulerToolAgent.sharkPassword: the engine administrator, quotes taken out. */
	private static String sharkSetting(String name)
	{
		// If the property is missing, getProperty returns null and replaceAll throws
		// NullPointerException. Every caller reads it inside its try, so this ends as a logged
		// failure.
		return Shark.getInstance().getProperties().getProperty("SchedulerToolAgent." + name).replaceAll("[\"]", "");
	}

	/**
	 * Checks a password with the engine for one client. When CaseSensitiveLogin is set to false,
	 * "c1:JSmith" is checked as user "jsmith" of client "c1"; any other setting, or no setting,
	 * keeps the case. Returns the engine's answer, logging success at info level and failure at
	 * warn level.
	 */
	@Override
	public boolean LoginInSystem(String userName, String password)
	{
		// The split is on every colon, so "c1:a:b" yields user "a". A string without a colon makes
		// args[1] throw ArrayIndexOutOfBoundsException before any tenant is set.
		String[] args = userName.split(":");
		String clientId = args[0];
		userName = args[1];
		// Kept outside the try, so a rejected client never reaches setTenant or clear.
		validateClientId(clientId);
		try
		{
			// From here until the finally block, calls run under this client's tenant.
			TenancyContext.setTenant(clientId);
			String sCaseSensitive = Shark.getInstance().getProperties().getProperty("CaseSensitiveLogin");
			if (userName != null)
				if (sCaseSensitive != null && sCaseSensitive.compareToIgnoreCase("false") == 0)
				{
					userName = userName.toLowerCase();
				}
			boolean validateSuccess = Shark.getInstance().validateUser(userName, password);
			if (validateSuccess)
			{
				log.info("Autoryzacja u\u017cytkownika: " + userName + " powiod\u0142a si\u0119.");
			}
			else
			{
				log.warn("Autoryzacja u\u017cytkownika: " + userName + " nie powiod\u0142a si\u0119.");
			}
			return validateSuccess;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Uses the same client and case handling as LoginInSystem, then picks the check by domain.
	 * Null, empty or "Plus Workflow" (any case) become "plusworkflow", which is checked by the
	 * engine. Any other name is looked up in the domain table and checked through LDAP using that
	 * domain's id.
	 */
	@Override
	public boolean LoginInSystemWithDomain(String userName, String password, String domain)
	{
		String[] args = userName.split(":");
		String clientId = args[0];
		userName = args[1];
		validateClientId(clientId);

		try
		{
			TenancyContext.setTenant(clientId);
			String sCaseSensitive = Shark.getInstance().getProperties().getProperty("CaseSensitiveLogin");
			if (userName != null)
				if (sCaseSensitive != null && sCaseSensitive.compareToIgnoreCase("false") == 0)
				{
					userName = userName.toLowerCase();
				}
			boolean validateSuccess = false;
			if ((domain == null) || (domain.compareToIgnoreCase("Plus Workflow") == 0)
					|| (domain.compareToIgnoreCase("") == 0))
			{
				domain = "plusworkflow";
			}

			// compareTo is case-sensitive here, so only the exact text "plusworkflow" takes the
			// engine path. "PlusWorkflow" goes to the domain lookup.
			if (domain.compareTo("plusworkflow") == 0)
			
			{
				validateSuccess = Shark.getInstance().validateUser(userName, password);
			}
			else
			{
				DBManagement dbm = new DBManagement();
				LDAPManager ldap = new LDAPManager();
				DomainTable domainObj = dbm.getDomainByName(domain);
				// LDAP receives the domain's id converted to a string, not the domain's name.
				validateSuccess = ldap.AuthorizeUserInDomain(userName, password, domainObj.getId().toString());
			}
			if (validateSuccess)
			{
				log.info("Autoryzacja u\u017cytkownika: " + userName + " w domenie: " + domain + " powiod\u0142a si\u0119.");
			}
			else
			{
				log.warn("Autoryzacja u\u017cytkownika: " + userName + " w domenie: " + domain + " nie powiod\u0142a si\u0119.");
			}
			return validateSuccess;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Lists the distinct domain names from the domain table. It takes no user and sets no tenant.
	 */
	@Override
	public String[] GetAllDomains()
	{
		log.debug("GetAllDomains:");
		DBManagement dbm = new DBManagement();
		ArrayList alDomains = dbm.GetAllDomains();
		HashMap<String, String> hmDomain = new HashMap<String, String>();
		ArrayList alNewDomain = new ArrayList();
		for (int i = 0; i < alDomains.size(); i++)
		{
			DomainTable domain = (DomainTable) alDomains.get(i);
			// The map's keys do the de-duplication: two rows named "corp" give one entry.
			if (!hmDomain.containsKey(domain.getDomainName()))
			{
				alNewDomain.add(domain);
				hmDomain.put(domain.getDomainName(), "true");
			}
		}
		// Order follows HashMap iteration, not table order, so callers cannot rely on it.
		Object[] objDomains = hmDomain.keySet().toArray();
		String[] asDomains = new String[objDomains.length];
		for (int i = 0; i < objDomains.length; i++)
		{
			asDomains[i] = (String) objDomains[i];
		}
		return asDomains;
	}

	/**
	 * Returns "id;name" for each archive document class the user may see; for example, class 7
	 * named "Invoices" gives "7;Invoices". A class is kept when CheckRight on
	 * "System.Archive.DocClasses.<id>" returns 0 or 1, and any other result drops it. A null class
	 * list gives an empty array.
	 */
	@Override
	public String[] GetArchiveDocClass(String userName)
	{
		String[] args = userName.split(":");
		String clientId = args[0];
		userName = args[1];
		validateClientId(clientId);

		try
		{
			TenancyContext.setTenant(clientId);
			log.debug("GetArchiveDocClass:" + userName);
			DocumentClassService dcs = ServiceFactory.getDocumentClassService();
			DBManagement dbm = new DBManagement();
			List<DocumentClass> alArchiveDocClass = dcs.getAll(new String[0]);
			List<DocumentClass> alOutDocClasses = new ArrayList<DocumentClass>();
			DocumentClass docClassTable1 = null;
			if (alArchiveDocClass != null)
			{
				for (DocumentClass docClassTable : alArchiveDocClass)
				{
					docClassTable1 = docClassTable;
					// When the first call does not return 0, CheckRight is called a second time to
					// test for 1.
					if ((Authorization.CheckRight("System.Archive.DocClasses." + docClassTable.getId(), userName, false) == 0)
							|| (Authorization.CheckRight("System.Archive.DocClasses." + docClassTable.getId(), userName, false)) == 1)
					{
						alOutDocClasses.add(docClassTable);
					}
				}
			}
			String[] docClasses = new String[alOutDocClasses.size()];
			for (int i = 0; i < alOutDocClasses.size(); i++)
			{
				DocumentClass docClassTable = alOutDocClasses.get(i);
				docClasses[i] = docClassTable.getId() + ";" + docClassTable.getName();
			}
			return docClasses;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Returns "indexId;indexName" for each index of the given document class, or null when the
	 * database layer returns no list. The user name is used only for logging.
	 */
	@Override
	public String[] GetArchiveDocClassIndecies(String userName, String docClassId)
	{
		String[] args = userName.split(":");
		String clientId = args[0];
		userName = args[1];
		validateClientId(clientId);

		try
		{
			TenancyContext.setTenant(clientId);
			Date dt = new Date();
			// Pushes a per-call label onto the log4j NDC so this call's log lines can be told
			// apart. The finally block pops it and removes the thread's NDC stack.
			NDC.push("GetArchiveDocClassIndecies_" + dt.toLocaleString());
			log.debug("GetArchiveDocClassIndecies:" + userName + ":" + docClassId);
			ArrayList alArchiveDocClassIndecies = null;
			String[] docClassesIndecies = null;

			DBManagement dbm = new DBManagement();
			alArchiveDocClassIndecies = dbm.GetAllIndecies(docClassId);
			if (alArchiveDocClassIndecies != null)
			{
				docClassesIndecies = new String[alArchiveDocClassIndecies.size()];
				for (int i = 0; i < alArchiveDocClassIndecies.size(); i++)
				{
					IndexTable indexTable = (IndexTable) alArchiveDocClassIndecies.get(i);
					docClassesIndecies[i] = indexTable.getId() + ";" + indexTable.getIndexName();
				}
			}
			if (docClassesIndecies != null)
			{
				log.debug("docClassesIndecies:" + docClassesIndecies + ":" + docClassesIndecies.length);
			}
			else
			{
				log.debug("docClassesIndecies null");
			}
			log.debug("GetArchiveDocClassIndecies OK");
			return docClassesIndecies;
		}
		finally
		{
			NDC.pop();
			NDC.remove();
			TenancyContext.clear();
		}
	}

	/**
	 * Saves index values and allows a new version by passing true for asNewVersionIfPossible.
	 */
	@Override
	public int SaveIndeciesInArchive(String userName, String docClassId, String fileId, String[] asIndicies)
	{
		return this.SaveIndeciesInArchive(userName, docClassId, fileId, asIndicies, true);
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any case. Null or any other text means no new
	 * version.
	 */
	@Override
	public int SaveIndeciesInArchiveVersion(String userName, String docClassId, String fileId, String[] asIndicies,
			String sNewVersionIfPossible)
	{
		return this.SaveIndeciesInArchive(userName, docClassId, fileId, asIndicies, Boolean.valueOf(sNewVersionIfPossible));
	}

	/**
	 * Parses "indexId;value" strings into a map, writes them to the file's indexes, refreshes the
	 * document's full-text index entry and runs the class's actions for NEW_DOCUMENT_IN_ARCHIVE.
	 * Returns 0 on success and -1 after logging any exception, such as a non-numeric id. A null
	 * array writes an empty map.
	 */
	@Override
	public int SaveIndeciesInArchive(String userName, String docClassId, String fileId, String[] asIndicies,
			boolean asNewVersionIfPossible)
	{
		String[] args = userName.split(":");
		String clientId = args[0];
		userName = args[1];
		validateClientId(clientId);
		try
		{
			TenancyContext.setTenant(clientId);

			Map<Long, Object> documentFormIdxs = new HashMap<Long, Object>();

			try
			{
				if (asIndicies != null)
					for (int i = 0; i < asIndicies.length; i++)
					{
						String sIndex = asIndicies[i];
						String sIndexId = "";
						String[] sSet = sIndex.split(";");
						// The value is everything after the first semicolon. So "12;A;B" stores
						// "A;B" under id 12, and "12" alone stores "".
						sIndexId = sSet[0];
						String sIndexValue = "";
						if (sIndex.contains(";"))
						{
							sIndexValue = sIndex.substring(sIndex.indexOf(";") + 1);
						}
						log.debug("Index: " + sIndexId + " Value: " + sIndexValue);
						// Keyed by id, so a repeated id keeps the later value.
						documentFormIdxs.put(Long.valueOf(sIndexId), sIndexValue);
					}
				FileService fs = ServiceFactory.getFileService();
				Long fId = Long.valueOf(fileId);
				// Written before the document is read, so the search update and the actions below
				// come after the index change.
				fs.changeFileIndexes(fId, documentFormIdxs, asNewVersionIfPossible);
				DocumentService ds = ServiceFactory.getDocumentService();
				// The document is fetched by the file id.
				WfDocument doc = ds.getDocument(fId);
				
				DocumentClass dc = ServiceFactory.getDocumentClassService().get(doc.getDocumentClassId());
				// The document class is loaded because the full-text index update needs it.
				DocumentUpload.setFullIndexSearch(fId, doc.getId(),dc);
				
				ServiceFactory.getDocumentClassActionService().executeArchiveActions(doc,
						DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE);
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
				return -1;
			}
			return 0;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Uses the same parsing and steps as SaveIndeciesInArchive, with two differences: the indexes
	 * are changed without the version flag, and the full-text entry is built together with the
	 * given OCR text.
	 */
	@Override
	public int SaveIndeciesInArchiveOCR(String userName, String docClassId, String fileId, String[] asIndicies,
			String sOCRContent)
	{
		String[] args = userName.split(":");
		String clientId = args[0];
		userName = args[1];
		validateClientId(clientId);
		try
		{
			TenancyContext.setTenant(clientId);

			Map<Long, Object> documentFormIdxs = new HashMap<Long, Object>();

			try
			{
				if (asIndicies != null)
					for (int i = 0; i < asIndicies.length; i++)
					{
						String sIndex = asIndicies[i];
						String sIndexId = "";
						String[] sSet = sIndex.split(";");
						sIndexId = sSet[0];
						String sIndexValue = "";
						if (sIndex.contains(";"))
						{
							sIndexValue = sIndex.substring(sIndex.indexOf(";") + 1);
						}
						log.debug("Index: " + sIndexId + " Value: " + sIndexValue);
						documentFormIdxs.put(Long.valueOf(sIndexId), sIndexValue);
					}
				FileService fs = ServiceFactory.getFileService();
				Long fId = Long.valueOf(fileId);
				// Uses the overload without the new-version flag.
				fs.changeFileIndexes(fId, documentFormIdxs);
				
				DocumentService ds = ServiceFactory.getDocumentService();
				WfDocument doc = ds.getDocument(fId);
				DocumentClass dc = ServiceFactory.getDocumentClassService().get(doc.getDocumentClassId());
				// The OCR text goes into the search entry alongside the index values.
				DocumentUpload.setFullIndexSearchWithOCR(fId, doc.getId(), dc, sOCRContent);
				
				ServiceFactory.getDocumentClassActionService().executeArchiveActions(doc,
						DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE);
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
				return -1;
			}
			return 0;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Stores a new file in the given document class and returns its id as an int, or -1 when any
	 * step fails (the failure is logged). The name, description and user go into a
	 * DocumentDefinition, and the content is read from the in-memory bytes.
	 */
	@Override
	public int SaveDocumentInArchive(String userName, String docClassId, String sFilePath, String sSize,
			String sPageCount, String sDescription, String sOCRContent, byte[] abFile)
	{
		String[] args = userName.split(":");
		String clientId = args[0];
		userName = args[1];
		validateClientId(clientId);

		try
		{
			TenancyContext.setTenant(clientId);
			// Stays -1 when saving fails.
			Long lFileId = new Long(-1);
			try
			{
				// Keeps the text after the last slash or backslash: "C:\scan\a.pdf" gives "a.pdf"
				// and "docs/b.tif" gives "b.tif". A bare "c.png" stays whole, because -1 + 1 is 0.
				String sFileName = sFilePath.substring(Math.max(sFilePath.lastIndexOf('/'), sFilePath.lastIndexOf('\\')) + 1);
				InputStream is = new ByteArrayInputStream(abFile);
				FileService fs = (FileService) SpringContext.getBean(FileService.class);
				FileSaver saver = fs.getFileSaver();
				DocumentDefinition fd = new DocumentDefinition();
				fd.setDocumentClassId(new Long(docClassId));
				fd.setFileName(sFileName);
				fd.setDescription(sDescription);
				fd.setUserName(userName);
				fd.setInputStream(is);
				lFileId = saver.addFile(fd).getId();
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
			// intValue keeps only the low 32 bits, so an id outside the int range would not come
			// back as stored.
			return lFileId.intValue();
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Lets callers send the bytes as a short array, then delegates. The cast keeps the low 8 bits:
	 * 65 stays 65, 255 becomes -1 (the same byte 0xFF) and 256 becomes 0. Any exception, including
	 * an unknown client from the delegate or a null array, is logged and gives -1.
	 */
	@Override
	public int SaveDocumentInArchiveShort(String userName, String docClassId, String sFilePath, String sSize,
			String sPageCount, String sDescription, String sOCRContent, short[] abFile)
	{
		int iFileId = -1;
		try
		{
			byte[] bytes = new byte[abFile.length];
			for (int i = 0; i < abFile.length; i++)
				bytes[i] = (byte) abFile[i];
			iFileId = this.SaveDocumentInArchive(userName, docClassId, sFilePath, sSize, sPageCount, sDescription,
					sOCRContent, bytes);
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
		return iFileId;
	}

	/**
	 * Appends a chunk to an already stored file and returns the file id, or -1 after logging a
	 * failure. The stored content is unpacked and decrypted into a temporary file, the chunk is
	 * appended, and the result is encrypted, packed and written over the original. The file
	 * record's size is updated as well. Chunks must arrive in order, since each one is placed
	 * after what is already stored.
	 */
	@Override
	public int SaveDocumentInArchiveShortPart(String userName, String sFileId, short[] abFile)
	{
		String[] args = userName.split(":");
		String clientId = args[0];
		userName = args[1];
		validateClientId(clientId);

		try
		{
			TenancyContext.setTenant(clientId);
			InputStream is = null;
			InputStream fis = null;
			OutputStream fos = null;
			File tempFile = null;
			try
			{
				byte[] bytes = new byte[abFile.length];
				// Uses the same low-8-bit conversion as SaveDocumentInArchiveShort.
				for (int i = 0; i < abFile.length; i++)
					bytes[i] = (byte) abFile[i];
				is = new ByteArrayInputStream(bytes);
				FileService fs = (FileService) SpringContext.getBean(FileService.class);
				// The documentClass association is requested with the file because the encryption
				// and packing below need it.
				WfFile wfFile = fs.getFile(Long.valueOf(sFileId), new String[] { "documentClass" });
				File file = new File(wfFile.getFullPath());
				fis = new FileInputStream(file);
				// Uncompressing wraps the raw stream first and decryption wraps the result, the
				// reverse of the write path, so the copy below reads plain content.
				fis = ZipArchiverManager.uncompress(fis, wfFile);// unpacking
				// if needed
				fis = CipherManager.decryptFile(fis, wfFile);// decrypting if
				// needed

				tempFile = new File(wfFile.getFullPath() + "temp");
				// The temporary file sits next to the stored one with a "temp" suffix on its path
				// and is deleted in the finally block.
				fos = new FileOutputStream(tempFile);
				IOUtils.copy(fis, fos);
				// close streams
				fis.close();
				// Both streams are closed before the temporary file is reopened for appending, so
				// the append starts after all of the plain content.
				fos.close();

				// The second argument opens the file in append mode; without it the chunk would
				// replace the existing content.
				fos = new FileOutputStream(tempFile, true);
				IOUtils.copy(is, fos);
				fos.close();

				fis = new FileInputStream(tempFile);
				// Encrypts and then compresses, mirroring the read order, using the document class
				// settings.
				fis = CipherManager.encryptFile(fis, wfFile.getDocumentClass(), wfFile);// encrypting
				// if
				// needed
				fis = ZipArchiverManager.compress(fis, wfFile.getDocumentClass(), wfFile);// packing
				// if
				// needed

				fos = new FileOutputStream(file);
				// The size is taken from available() on the final stream before its bytes are
				// copied. The record is updated before the original file is overwritten.
				wfFile.setSize(Long.valueOf(fis.available()));
				fs.updateFile(wfFile);
				IOUtils.copy(fis, fos);
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
				return -1;
			}
			finally
			{
				// closeQuietly and deleteQuietly accept null, so this cleanup also works when the
				// failure came before a stream or the temporary file existed.
				IOUtils.closeQuietly(fis);
				IOUtils.closeQuietly(fos);
				IOUtils.closeQuietly(is);
				FileUtils.deleteQuietly(tempFile);
			}
			// sFileId was already parsed successfully above, so this conversion returns the same
			// number.
			return Integer.valueOf(sFileId);
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Lists the user's work items as "processId;activityId;processName;activityName", ordered by
	 * activation time ascending, using a direct query on the engine tables. Returns null after a
	 * SQL error and an empty array when the user has no assignments.
	 */
	@Override
	public String[] GetTasksForUser(String userName)
	{
		String[] args = userName.split(":");
		String clientId = args[0];
		userName = args[1];
		validateClientId(clientId);

		try
		{
			TenancyContext.setTenant(clientId);
			log.debug("GetTasksForUser:" + userName);
			ArrayList<String> alTasks = new ArrayList<String>();
			// Joins each assignment to its process and activity. The resource id is bound as a
			// parameter rather than concatenated into the query.
			String sQuerry = "select processes.id as procid, processes.name as procname, processes.description as procdescr, "
					+ "assignmentstable.activityid as activid, activities.name as actname, "
					+ "activities.activated as actstarttime ,assignmentstable.activityprocessid, assignmentstable.resourceid, assignmentstable.isaccepted "
					+ "from processes, assignmentstable, activities " + "where " + "processes.id = assignmentstable.activityprocessid "
					+ "and activities.id = assignmentstable.activityid " + "and assignmentstable.resourceid = ?"
					+ " ORDER BY actstarttime";

			Connection con = null;
			PreparedStatement st = null;
			try
			{
				con = DBManagement.ConnectToDB();
				st = con.prepareStatement(sQuerry);
				st.setString(1, userName);
				ResultSet rs = st.executeQuery();
				log.debug(sQuerry);
				while (rs.next())
				{
					String sTask = "";
					String assgid = rs.getString("activid");
					String procid = rs.getString("procid");
					String procname = rs.getString("procname");
					String actname = rs.getString("actname");
					log.debug("assgid:" + assgid + "    procid:" + procid);
					sTask = procid + ";" + assgid + ";" + procname + ";" + actname;
					alTasks.add(sTask);
				}
			}
			catch(SQLException e)
			{
				log.error(e.getMessage(), e);
				return null;
			}
			finally
			{
				// Closing the statement also closes its result set. The connection is released
				// through DBManagement whether or not the query failed.
				try{if(st!=null){st.close();}} catch(SQLException sqle) {
					log.error(sqle.getMessage(), sqle);
				}
				DBManagement.CloseConnection(con);
			}
			String[] asTasks = new String[alTasks.size()];
			for (int i = 0; i < alTasks.size(); i++)
			{
				String sTask = alTasks.get(i);
				asTasks[i] = sTask;
			}
			return asTasks;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Looks up the package that holds a process definition, under the default database's tenant
	 * rather than a client's. Returns null after logging any failure.
	 */
	@Override
	public String GetPackageId(String processDefinitionId)
	{
		try
		{
			TenancyContext.setTenant(Configuration.getInstance().getDefaultDatabase());
			try
			{
				String packageId = SharkFunctions.getPackageManager().getPackageIdByProcessDefinitionId(processDefinitionId);
				return packageId;
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
			return null;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Lists the activities of a process definition that the user may perform, as a flat array of
	 * id followed by name; two permitted activities give four entries such as [A1, Review, A2,
	 * Approve]. An activity counts when the user is among the users of its performer role, or when
	 * the user name is "admin" in any case. Returns null after logging any failure, including an
	 * unknown definition.
	 */
	@Override
	public String[] GetTaskDefsForUser(String userName, String procDefId)
	{
		String[] args = userName.split(":");
		String clientId = args[0];
		userName = args[1];
		validateClientId(clientId);
		try
		{
			TenancyContext.setTenant(clientId);
			org.enhydra.shark.xpdl.elements.Package pack = null;
			HashMap<String, String> hmActInfo = null;
			UsersManagement usersManagement = null;
			try
			{
				pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId(procDefId);
				if (pack == null)
				{
					throw new Exception("Pakiet pusty!");
				}
				hmActInfo = new HashMap<String, String>();
				usersManagement = new UsersManagement(pack.getId());
				WorkflowProcess wp = pack.getWorkflowProcess(procDefId);
				Activities activities = wp.getActivities();
				for (int i = 0; i < activities.size(); i++)
				{
					Activity activity = (Activity) activities.get(i);
					String packageId = pack.getId();
					String roleId = activity.getPerformer();
					Role role = ServiceFactory.getRoleService().getRole(packageId, procDefId, roleId);
					ArrayList<String> allUsersForRole = usersManagement.GetAllUsersForRole(role.getId());
					if (allUsersForRole.contains(userName) || (userName.compareToIgnoreCase("admin") == 0))
					{
						hmActInfo.put(activity.getId(), activity.getName());
					}
				}

				// Pairs fill even and odd slots. i moves twice per key, so result[i - 1] is the id
				// just written. Pair order follows HashMap iteration.
				String[] result = new String[hmActInfo.size() * 2];
				Set<String> ksActIds = hmActInfo.keySet();
				Iterator<String> itrActIds = ksActIds.iterator();
				int i = 0;
				while (itrActIds.hasNext())
				{
					result[i] = itrActIds.next();
					i++;
					result[i] = hmActInfo.get(result[i - 1]);
					i++;
				}
				return result;
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
			return null;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Gives the same flat id/name output for every workflow process in every package, keeping
	 * those whose allowed users include the user, or all of them when the user name is "admin" in
	 * any case.
	 */
	@Override
	public String[] GetProcessDefsForUser(String userName)
	{
		String[] args = userName.split(":");
		String clientId = args[0];
		userName = args[1];
		validateClientId(clientId);
		try
		{
			TenancyContext.setTenant(clientId);
			org.enhydra.shark.xpdl.elements.Package pack = null;
			HashMap<String, String> hmProcInfo = null;
			UsersManagement usersManagement = null;
			Connection con = null;
			Statement st = null;
			try
			{
				usersManagement = new UsersManagement();
				hmProcInfo = new HashMap<String, String>();
				List<WorkflowProcess> processes = SharkFunctions.getPackageManager().getAllWorkflowProcesses();
				for (WorkflowProcess wp : processes)
				{
					ArrayList<String> allUsersForProcess = usersManagement.GetAllUsersForProcess(wp.getId());
					if (allUsersForProcess.contains(userName) || (userName.compareToIgnoreCase("admin") == 0))
					{
						hmProcInfo.put(wp.getId(), wp.getName());
					}
				}
				String[] result = new String[hmProcInfo.size() * 2];
				Set<String> ksProcIds = hmProcInfo.keySet();
				Iterator<String> itrProcIds = ksProcIds.iterator();
				int i = 0;
				while (itrProcIds.hasNext())
				{
					result[i] = itrProcIds.next();
					i++;
					result[i] = hmProcInfo.get(result[i - 1]);
					i++;
				}
				return result;
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
			return null;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Describes the fields of one activity's form. The user must be in the activity's performer
	 * role or be "admin" in any case; otherwise an exception is thrown and caught, giving null.
	 * Fields come from the activity's VariableToProcess_VIEW, _UPDATE and _HIDDEN, VARIABLE_SET
	 * and VARIABLE_SET_VIEW attributes, in attribute order and then line order. Names that are not
	 * data fields of the process are skipped, and a field named by two attributes appears twice.
	 */
	@Override
	public ElementData[] GetTaskDef(String userName, String procDefId, String actDefId)
	{
		String[] args = userName.split(":");
		String clientId = args[0];
		userName = args[1];
		validateClientId(clientId);
		try
		{
			TenancyContext.setTenant(clientId);
			org.enhydra.shark.xpdl.elements.Package pack = null;
			WorkflowProcess workflowProcess = null;
			Activity activity = null;
			DataFields dataFields = null;
			ExtendedAttributes extendedAttributes = null;

			UsersManagement usersManagement = null;
			DBManagement dbManagement = null;
			UserGroupAdministration userGroupAdministration = null;

			ArrayList<ElementData> alElementData = null;
			ElementData[] tabElementData = null;
			int variableSetId = 0;
			try
			{
				pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId(procDefId);
				if (pack == null) {
					throw new Exception("Pakiet pusty!");
				}
				usersManagement = new UsersManagement(pack.getId());
				dbManagement = new DBManagement();
				userGroupAdministration = Shark.getInstance().getAdminInterface().getUserGroupAdministration();

				workflowProcess = pack.getWorkflowProcess(procDefId);
				activity = workflowProcess.getActivity(actDefId);
				String packageId = pack.getId();
				String roleId = activity.getPerformer();
				Role role = ServiceFactory.getRoleService().getRole(packageId, procDefId, roleId);
				ArrayList<String> allUsersForRole = usersManagement.GetAllUsersForRole(role.getId());
				// This permission check uses the performer's role only. The ROLEUSERS expansion
				// below reuses roleId and role for other roles afterwards.
				if (!allUsersForRole.contains(userName) && userName.compareToIgnoreCase("admin") != 0)
				{
					throw new Exception("Uzytkownik: " + userName + " nie moze pobrac definicji zadania: " + actDefId);
				}
				alElementData = new ArrayList<ElementData>();
				dataFields = workflowProcess.getDataFields();
				extendedAttributes = activity.getExtendedAttributes();

				if ((extendedAttributes != null) && (extendedAttributes.size() > 0))
				{
					for (int i = 0; i < extendedAttributes.size(); i++)
					{
						ExtendedAttribute extendedAttribute = (ExtendedAttribute) extendedAttributes.get(i);
						String extendedAttributeName = extendedAttribute.getName();
						String extendedAttributeValue = extendedAttribute.getVValue();
						// Attribute names compare case-insensitively. Attributes with other names
						// are ignored.
						if ((extendedAttributeName.compareToIgnoreCase("VariableToProcess_VIEW") == 0
								|| extendedAttributeName.compareToIgnoreCase("VariableToProcess_UPDATE") == 0
								|| extendedAttributeName.compareToIgnoreCase("VariableToProcess_HIDDEN") == 0
								|| extendedAttributeName.compareToIgnoreCase("VARIABLE_SET") == 0 || extendedAttributeName
									.compareToIgnoreCase("VARIABLE_SET_VIEW") == 0))
						{
							// Values are split on "\n" only; each line is either a variable name
							// or a directive.
							String[] extendedAttributeValueTab = extendedAttributeValue.split("\n");
							ArrayList<String> alVariableNames = new ArrayList<String>();
							HashMap<String, String> hmCheckIndex = new HashMap<String, String>();

							if ((extendedAttributeName.compareToIgnoreCase("VARIABLE_SET") != 0)
									&& (extendedAttributeName.compareToIgnoreCase("VARIABLE_SET_VIEW") != 0))
							{
								// Single-variable attributes name their field on the first line.
								// Any further lines are the role=, group= and ou= entries read for
								// ROLEUSERS below.
								alVariableNames.add(extendedAttributeValueTab[0]);
							}
							else
							{
								// Each set attribute gets the next number, so the first set is 1
								// and the second is 2.
								variableSetId += 1;
								String sCheck = "CHECKINDEX";
								String sOnAddNewSet = "ONADDNEWSET";
								String sVerification = "VERIFICATION";
								for (int eav = 0; eav < extendedAttributeValueTab.length; eav++)
								{
									if (extendedAttributeValueTab[eav].startsWith(sCheck))
									{
										// Drops "CHECKINDEX" and one separator character, then
										// maps the right side to the left: "CHECKINDEX:P=>C" gives
										// field C the parent P. A line without "=>" throws, and
										// the whole call returns null.
										String checkIndexTMP = extendedAttributeValueTab[eav].substring(sCheck.length() + 1);
										String[] checkIndexTabTMP = checkIndexTMP.split("=>");
										hmCheckIndex.put(checkIndexTabTMP[1], checkIndexTabTMP[0]);
									}
									else if (!extendedAttributeValueTab[eav].startsWith(sOnAddNewSet)
											&& !extendedAttributeValueTab[eav].startsWith(sVerification))
									{
										// The prefix tests above are case-sensitive. Lines
										// starting with ONADDNEWSET or VERIFICATION are not field
										// names, and every other line is one.
										alVariableNames.add(extendedAttributeValueTab[eav]);
									}
								}
							}

							for (int varNum = 0; varNum < alVariableNames.size(); varNum++)
							{
								// Looked up by the line text as a data field id; a miss yields
								// null and the name is skipped.
								DataField dataField = dataFields.getDataField(((String) alVariableNames.get(varNum)));
								if (dataField != null)
								{
									ElementData elementData = new ElementData();
									elementData.setId(dataField.getId());
									elementData.setName(dataField.getName());
									elementData.setDescription(dataField.getDescription());
									elementData.setType(dataField.getDataType().getDataTypes().getBasicType().getType());

									// The VIEW variants mark the field read-only before the
									// field's own attributes are applied.
									if ((extendedAttributeName.compareToIgnoreCase("VariableToProcess_VIEW") == 0)
											|| (extendedAttributeName.compareToIgnoreCase("VARIABLE_SET_VIEW") == 0))
									{
										elementData.setReadOnly(true);
									}
									if (extendedAttributeName.compareToIgnoreCase("VariableToProcess_HIDDEN") == 0)
									{
										elementData.setHidden(true);
									}

									if ((extendedAttributeName.compareToIgnoreCase("VARIABLE_SET") == 0)
											|| (extendedAttributeName.compareToIgnoreCase("VARIABLE_SET_VIEW") == 0))
									{
										// Both set attributes mark the field as a set member and
										// stamp it with the current set number.
										elementData.setVariableSet(true);
										elementData.setVariableSetId(variableSetId);
										if (hmCheckIndex.containsKey(elementData.getId()))
										{
											elementData.setCheckIndexParent((String) hmCheckIndex.get(elementData.getId()));
										}
									}

									ExtendedAttributes dataFieldExtendedAttributes = dataField.getExtendedAttributes();
									if ((dataFieldExtendedAttributes != null) && (dataFieldExtendedAttributes.size() > 0))
									{
										// SUBTYPE is read before VALUES so that the ADVANCELISTBOX
										// test below sees it.
										if (dataFieldExtendedAttributes.containsElement("SUBTYPE"))
										{
											ExtendedAttribute dataFieldExtendedAttribute = dataFieldExtendedAttributes
													.getFirstExtendedAttributeForName("SUBTYPE");
											String sSubType = dataFieldExtendedAttribute.getVValue();
											elementData.setSubType(sSubType);
										}

										if (dataFieldExtendedAttributes.containsElement("READONLY"))
										{
											ExtendedAttribute dataFieldExtendedAttribute = dataFieldExtendedAttributes
													.getFirstExtendedAttributeForName("READONLY");
											String sReadOnly = dataFieldExtendedAttribute.getVValue();
											// "true" or "yes", in any case, gives true. Any other
											// value gives false, even for a VIEW field.
											if ((sReadOnly.compareToIgnoreCase("true") == 0)
													|| (sReadOnly.compareToIgnoreCase("yes") == 0))
											{
												elementData.setReadOnly(true);
											}
											else
											{
												elementData.setReadOnly(false);
											}
										}

										if (dataFieldExtendedAttributes.containsElement("REQUIREMENT"))
										{
											ExtendedAttribute dataFieldExtendedAttribute = dataFieldExtendedAttributes
													.getFirstExtendedAttributeForName("REQUIREMENT");
											String sRequirement = dataFieldExtendedAttribute.getVValue();
											if ((sRequirement.compareToIgnoreCase("true") == 0)
													|| (sRequirement.compareToIgnoreCase("yes") == 0))
											{
												elementData.setRequirement(true);
											}
											else
											{
												elementData.setRequirement(false);
											}
										}

										if (dataFieldExtendedAttributes.containsElement("REG_EXPRESSION"))
										{
											ExtendedAttribute dataFieldExtendedAttribute = dataFieldExtendedAttributes
													.getFirstExtendedAttributeForName("REG_EXPRESSION");
											String sRegExpression = dataFieldExtendedAttribute.getVValue();
											elementData.setRegExpression(sRegExpression);
										}

										if (dataFieldExtendedAttributes.containsElement("VALUES"))
										{
											ExtendedAttribute dataFieldExtendedAttribute = dataFieldExtendedAttributes
													.getFirstExtendedAttributeForName("VALUES");
											String sValues = dataFieldExtendedAttribute.getVValue();
											// ROLEUSERS is expanded only for single-variable
											// attributes. In a set attribute it falls to the last
											// branch, and the option list becomes ["ROLEUSERS"].
											if ((sValues.compareToIgnoreCase("ROLEUSERS") == 0)
													&& (extendedAttributeName.compareToIgnoreCase("VARIABLE_SET") != 0)
													&& (extendedAttributeName.compareToIgnoreCase("VARIABLE_SET_VIEW") != 0))
											{
												ArrayList<String> alUserIds = new ArrayList<String>();
												// Starts at the second line, because the first one
												// is the variable name. Each line is "kind=id", and
												// kinds other than role, group and ou are ignored.
												for (int z = 1; z < extendedAttributeValueTab.length; z++)
												{
													String[] sExtAttrValTMP = extendedAttributeValueTab[z].split("=");
													if (sExtAttrValTMP[0].compareToIgnoreCase("role") == 0)
													{
														// roleId and role are reused here, after the
														// permission check above has already used them.
														roleId = sExtAttrValTMP[1];
														role = ServiceFactory.getRoleService().getRole(packageId, procDefId, roleId);
														ArrayList<String> alRoleUsers = usersManagement.GetAllUsersForRole(role.getId());
														for (int ru = 0; ru < alRoleUsers.size(); ru++)
														{
															// Users already collected are skipped, so the list
															// keeps first-appearance order across all role,
															// group and ou entries.
															if (!alUserIds.contains(alRoleUsers.get(ru)))
															{
																alUserIds.add(alRoleUsers.get(ru));
															}
														}
													}
													else if (sExtAttrValTMP[0].compareToIgnoreCase("group") == 0)
													{
														String groupId = sExtAttrValTMP[1];
														ArrayList<String> alGroupUsers = usersManagement.GetAllUsersForGroup(groupId);
														for (int gu = 0; gu < alGroupUsers.size(); gu++)
														{
															if (!alUserIds.contains(alGroupUsers.get(gu)))
															{
																alUserIds.add(alGroupUsers.get(gu));
															}
														}
													}
													else if (sExtAttrValTMP[0].compareToIgnoreCase("ou") == 0)
													{
														String organizationalUnitId = sExtAttrValTMP[1];
														List<String> positionOrganizationalUnitIds = new ArrayList<String>();
														positionOrganizationalUnitIds.add(organizationalUnitId);
														PositionFinder ps = FinderFactory.getPositionFinder();
														// Finds the positions whose organizational unit has
														// this id, fetching each position's user in the same
														// query. Positions without a user add nothing. The
														// "ou" alias is a criteria name, separate from the
														// "ou" entry kind.
														DetachedCriteria dc = DetachedCriteria.forClass(Position.class);
														dc.createAlias("organizationalUnit", "ou");
														dc.setFetchMode("user", FetchMode.JOIN);
														dc.add(Restrictions.eq("ou.id", organizationalUnitId));
														List<Position> positions = ps.findByCriteria(dc);
														for (Position p : positions)
														{
															if (p.getUser() != null && !alUserIds.contains(p.getUser().getUserName()))
															{
																alUserIds.add(p.getUser().getUserName());
															}
														}
													}
												}

												// Reads the field directly; a null subtype never
												// matches. With ADVANCELISTBOX, user "u1" becomes
												// "u1\n" followed by the real name the engine
												// returns.
												if ("ADVANCELISTBOX".equalsIgnoreCase(elementData.subType))
												{
													String[] tabValuesTMP = new String[alUserIds.size()];
													for (int alb = 0; alb < alUserIds.size(); alb++)
													{
														tabValuesTMP[alb] = alUserIds.get(alb)
																+ "\n"
																+ userGroupAdministration.getUserRealName(alUserIds.get(alb));
													}
													elementData.setValues(tabValuesTMP);
												}
												else
												{
													String[] tabValuesTMP = new String[alUserIds.size()];
													for (int lb = 0; lb < alUserIds.size(); lb++)
													{
														tabValuesTMP[lb] = alUserIds.get(lb);
													}
													elementData.setValues(tabValuesTMP);
												}

											}
											else if (sValues.startsWith("<") && sValues.endsWith(">"))
											{
												elementData.setValueFromFile(true);
											}
											else
											{
												// Otherwise each line of the attribute is one
												// option.
												String[] tabValuesTMP = sValues.split("\n");
												elementData.setValues(tabValuesTMP);
											}
										}
									}
									else
									{
										// Fields with no attributes of their own get empty strings
										// for regex and subtype instead of null, and no options.
										elementData.setReadOnly(false);
										elementData.setRequirement(false);
										elementData.setRegExpression("");
										elementData.setSubType("");
										elementData.setValues(null);
									}
									alElementData.add(elementData);
								}
							}
						}
					}
				}
				tabElementData = new ElementData[alElementData.size()];
				for (int k = 0; k < alElementData.size(); k++)
				{
					tabElementData[k] = (ElementData) alElementData.get(k);
				}
				return tabElementData;
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
			return null;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Creates and starts a process for sProcessDefId and returns 0, or -1 after logging any
	 * failure. The package comes from sPackageId, or from the definition when that id finds none.
	 * Caller values are applied over the default variables and converted to each variable's
	 * current type, then stored in the engine and the database before start().
	 */
	@Override
	public int CreateProcess(String sUserName, String sPackageId, String sProcessDefId, String[] hmVariables)
	{
		String[] args = sUserName.split(":");
		String clientId = args[0];
		sUserName = args[1];
		validateClientId(clientId);
		try
		{
			TenancyContext.setTenant(clientId);
			int iRet = -1;
			WfProcess shProcess = null;
			String sProcNameMask = "";

			// Runs outside the inner try, so a failing lookup here propagates to the caller after
			// the tenant is cleared.
			org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager().getPackage(sPackageId);
			if (pack == null)
			{
				pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId(sProcessDefId);
			}

			log.debug("ok");
			SharkConnection shConn = Shark.getInstance().getSharkConnection();
			String sProcName = "";
			log.debug("Creating process......" + sPackageId + " " + sProcessDefId);
			try
			{
				// Connects with the engine administrator settings, not as sUserName. The user name
				// is used only for the default variables.
				shConn.connect(sharkSetting("sharkUsername"), sharkSetting("sharkPassword"), "KlientTestowy", "");
				// The process is created with sPackageId as given, even when pack was found
				// through the fallback.
				shProcess = shConn.createProcess(sPackageId, sProcessDefId);
				log.debug("Creating process OK ..." + sPackageId + " " + sProcessDefId);
				WorkflowProcess wp = pack.getWorkflowProcess(sProcessDefId);
				// Variable setup and start() run only when the definition is found in the package.
				if (wp != null)
				{
					Tools tool = new Tools();
					HashMap hmIndecies = tool.GetMappingForStringArray(hmVariables);
					// Runs before process_context() is read, so the map below holds the defaults
					// and a caller value replaces one of them.
					Tools.SetDefaultVariablesForCreateProcess(sUserName, shProcess, sProcessDefId, pack);
					Map processContextMap = shProcess.process_context();
					Iterator iterProcessVariable = processContextMap.keySet().iterator();
					log.debug("processContextMap.keySet():" + processContextMap.keySet().size());
					log.debug("Uzupe\u0142nienie danych dla procesu :" + sProcName + "......");
					while (iterProcessVariable.hasNext())
					{
						
						String sVariableValue = "";
						String sVariableName = (String) (iterProcessVariable.next());
						String sIndexId = (String) hmIndecies.get(sVariableName);
						// Only variables that the caller mapped to a non-empty value change; all
						// others keep their current value.
						if ((sIndexId != null) && (sIndexId.compareTo("") != 0))
						{
							sVariableValue = sIndexId;
							log.debug("sVariableName:" + sVariableName + " sVariableValue:" + sVariableValue);
							log.debug("Odczyt zmiennej dla procesu :" + sProcName + "| sVariableName:" + sVariableName
									+ " sVariableValue:" + sVariableValue);
							// The conversion is chosen by the runtime type of the current value,
							// and a null value falls to the last branch, where the text is stored
							// as is. Float and Long are parsed without cleanup, so bad text throws
							// and ends the call with -1.
							Object c = processContextMap.get(sVariableName);
							if (c instanceof Double){
								try{
									log.debug("double1:"+sVariableValue);
									// Drops backslashes, turns commas into dots and drops spaces,
									// so "1 234,5" becomes 1234.5. Text that still fails to parse
									// gives 0.0.
									sVariableValue = sVariableValue.replaceAll("[\\\\]","");
									sVariableValue = sVariableValue.replaceAll("[,]",".");
									sVariableValue = sVariableValue.replaceAll("[ ]","");
									log.debug("double2:"+sVariableValue);
									Double d = new Double(sVariableValue);
									log.debug("double:"+d);
									if(d == null){d = new Double("0"); }
									c = d;
								}catch(Exception e){
									c = new Double("0");
									log.error(e.getMessage(), e);}
							}
							else if (c instanceof Float)
								c = Float.valueOf(sVariableValue);
							else if (c instanceof Long)
								c = new Long(sVariableValue);
							else if (c instanceof Boolean){
								// For a Boolean variable, "TAK" or "on" in any case gives true,
								// and any other text gives false.
								if(sVariableValue==null){sVariableValue="NIE";}
								if(sVariableValue.compareToIgnoreCase("TAK")==0||sVariableValue.compareToIgnoreCase("on")==0){
									c = Boolean.valueOf("true");
								}else{
									c = Boolean.valueOf("false");
								}		
							}
							else if (c instanceof Date) {
								// Text is parsed with Date.parse. Empty or unparseable text gives
								// the epoch, Date(0).
								try {
									if(sVariableValue!=null&&sVariableValue.compareToIgnoreCase("")!=0){
										Date dt = new Date(Date.parse(sVariableValue));
										c =  dt; 
									} else {
										Date dt = new Date(0);
										c =  dt; 
									}						 
									
								} catch (Exception e) {
									Date dt = new Date(0);
									c =  dt; 
									log.debug("ERROR:"+e.getMessage());
								}
							} else {
								c = sVariableValue;
							}

							
							log.debug("Ustawienie contextu dla procesu :" + sProcName);
							
							try{
								// A failing put is logged and skipped, so the loop continues with
								// the next variable.
								processContextMap.put(sVariableName,c);
							}catch(Exception e){log.debug("ERROR:"+e.getMessage());}
							
							log.debug("Ustawienie contextu dla procesu :" + sProcName + "  OK");
						}
						log.debug("sVariableName: " + sVariableName + " sVariableValue:" + sVariableValue);
						
					}

					// The whole map is written back once, after the loop and before start().
					shProcess.set_process_context(processContextMap);
					log.debug("Ustawienie contextu zmiennej DocIds dla procesu :" + sProcName + "    OK");
					DBManagement dbm = new DBManagement();
					// The same values are also saved to the application database.
					dbm.SaveVariableValuesToDB(pack, shProcess, processContextMap);
					// A locale entry is created from the process key, the process name and the
					// definition id.
					ProcessLocale.createProcessLocale(shProcess.key(), shProcess.name(), sProcessDefId);
					log.debug("Starting process:" + sProcName);
					shProcess.start();
					log.debug("Starting process:" + sProcName + " successful");
				}
				iRet = 0;
			}
			catch (BaseException e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (NotConnected e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (NotEnabled e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (InvalidData e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (UpdateNotAllowed e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (Exception e)
			{
				log.debug("Error in Creating process:" + e.getMessage() + " :" + sProcName);
				log.error(e.getMessage(), e);
			}
			finally
			{
				// Always disconnects, whether or not creation succeeded.
				disconnectQuietly(shConn);
			}
			return iRet;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Follows the same steps and return values as the four-argument CreateProcess. When
	 * bCompliteFirstActivity is true, it then finishes every activity that is open but not started
	 * right after start().
	 */
	@Override
	public int CreateProcess(String sUserName, String sPackageId, String sProcessDefId, String[] hmVariables,
			boolean bCompliteFirstActivity)
	{
		String[] args = sUserName.split(":");
		String clientId = args[0];
		sUserName = args[1];
		validateClientId(clientId);
		try
		{
			TenancyContext.setTenant(clientId);
			int iRet = -1;
			WfProcess shProcess = null;
			String sProcNameMask = "";

			org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager().getPackage(sPackageId);
			if (pack == null)
			{
				pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId(sProcessDefId);
			}

			log.debug("ok");
			SharkConnection shConn = Shark.getInstance().getSharkConnection();
			String sProcName = "";
			log.debug("Creating process......" + sPackageId + " " + sProcessDefId);
			try
			{
				shConn.connect(sharkSetting("sharkUsername"), sharkSetting("sharkPassword"), "KlientTestowy", "");
				shProcess = shConn.createProcess(sPackageId, sProcessDefId);
				log.debug("Creating process OK ..." + sPackageId + " " + sProcessDefId);
				WorkflowProcess wp = pack.getWorkflowProcess(sProcessDefId);
				if (wp != null)
				{
					Tools tool = new Tools();
					HashMap hmIndecies = tool.GetMappingForStringArray(hmVariables);
					Tools.SetDefaultVariablesForCreateProcess(sUserName, shProcess, sProcessDefId, pack);
					Map processContextMap = shProcess.process_context();
					Iterator iterProcessVariable = processContextMap.keySet().iterator();
					log.debug("processContextMap.keySet():" + processContextMap.keySet().size());
					log.debug("Uzupe\u0142nienie danych dla procesu :" + sProcName + "......");
					while (iterProcessVariable.hasNext())
					{
						
						String sVariableValue = "";
						String sVariableName = (String) (iterProcessVariable.next());
						String sIndexId = (String) hmIndecies.get(sVariableName);
						if ((sIndexId != null) && (sIndexId.compareTo("") != 0))
						{
							sVariableValue = sIndexId;
							log.debug("sVariableName:" + sVariableName + " sVariableValue:" + sVariableValue);
							log.debug("Odczyt zmiennej dla procesu :" + sProcName + "| sVariableName:" + sVariableName
									+ " sVariableValue:" + sVariableValue);
							Object c = processContextMap.get(sVariableName);
							// Uses the same conversions as the four-argument CreateProcess: a
							// cleaned-up double, "TAK" or "on" for true, and the epoch for empty
							// dates.
							if (c instanceof Double){
								try{
									log.debug("double1:"+sVariableValue);
									sVariableValue = sVariableValue.replaceAll("[\\\\]","");
									sVariableValue = sVariableValue.replaceAll("[,]",".");
									sVariableValue = sVariableValue.replaceAll("[ ]","");
									log.debug("double2:"+sVariableValue);
									Double d = new Double(sVariableValue);
									log.debug("double:"+d);
									if(d == null){d = new Double("0"); }
									c = d;
								}catch(Exception e){
									c = new Double("0");
									log.error(e.getMessage(), e);}
							}
							else if (c instanceof Float)
								c = Float.valueOf(sVariableValue);
							else if (c instanceof Long)
								c = new Long(sVariableValue);
							else if (c instanceof Boolean){
								if(sVariableValue==null){sVariableValue="NIE";}
								if(sVariableValue.compareToIgnoreCase("TAK")==0||sVariableValue.compareToIgnoreCase("on")==0){
									c = Boolean.valueOf("true");
								}else{
									c = Boolean.valueOf("false");
								}		
							}
							else if (c instanceof Date) {
								try {
									if(sVariableValue!=null&&sVariableValue.compareToIgnoreCase("")!=0){
										Date dt = new Date(Date.parse(sVariableValue));
										c =  dt; 
									} else {
										Date dt = new Date(0);
										c =  dt; 
									}						 
									
								} catch (Exception e) {
									Date dt = new Date(0);
									c =  dt; 
									log.debug("ERROR:"+e.getMessage());
								}
							} else {
								c = sVariableValue;
							}

							
							log.debug("Ustawienie contextu dla procesu :" + sProcName);
							
							try{
								processContextMap.put(sVariableName,c);
							}catch(Exception e){log.debug("ERROR:"+e.getMessage());}
							
							log.debug("Ustawienie contextu dla procesu :" + sProcName + "  OK");
						}
						log.debug("sVariableName: " + sVariableName + " sVariableValue:" + sVariableValue);
						
					}

					shProcess.set_process_context(processContextMap);
					log.debug("Ustawienie contextu zmiennej DocIds dla procesu :" + sProcName + "    OK");
					DBManagement dbm = new DBManagement();
					dbm.SaveVariableValuesToDB(pack, shProcess, processContextMap);
					ProcessLocale.createProcessLocale(shProcess.key(), shProcess.name(), sProcessDefId);
					log.debug("Starting process:" + sProcName);
					shProcess.start();
					log.debug("Starting process:" + sProcName + " successful");					
					// Runs only after start(), because the activities to finish exist only once
					// the process runs.
					if (bCompliteFirstActivity)
					{
						log.debug("Zakonczenie uruchomionych zadan");
						WfActivityIterator oActivityIterator = shProcess
								.get_activities_in_state("open.not_running.not_started");
						WfActivity oActivity = null;
						// The count is read once, and the loop then takes that many activities
						// from the iterator.
						int nActivity = oActivityIterator.how_many();
						log.debug("Liczba zadan do zakonczenia:" + nActivity);						
						Connection con = null;
						try {
							con = DBManagement.ConnectToDB();
							for (int i = 0; i < nActivity; i++)
							{
								oActivity = (WfActivity) oActivityIterator.get_next_object();
								log.debug("Zakonczenie zadania: " + oActivity.key());
								// Before complete(), the activity's row has its state column set
								// directly to the fixed value 1000001, matched by the activity
								// key.
								String sQuerry = "update activities set state = 1000001 where id = '" + oActivity.key() + "'";
								Statement st = null;								
								try{
									st = con.createStatement();
									log.debug(sQuerry);
									int nResult = st.executeUpdate(sQuerry);
									log.debug("Zmienionych rekord\u00f3w: " + nResult);
								}catch(Exception e){
									// An update failure is only logged; complete() still runs for
									// that activity.
									log.error(e.getMessage(), e);						
								}finally{
									try{if(st!=null){st.close();}} catch(SQLException sqle) {
										log.error(sqle.getMessage(), sqle);
									}
								}							
								// complete() runs for every counted activity, each after its row
								// update.
								oActivity.complete();
							}
						}
						finally {
							// The database connection is opened once for all activities and closed
							// after the last one.
							DBManagement.CloseConnection(con);
						}
					}
				}
				iRet = 0;
			}
			catch (BaseException e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (NotConnected e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (NotEnabled e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (InvalidData e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (UpdateNotAllowed e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (Exception e)
			{
				log.debug("Error in Creating process:" + e.getMessage() + " :" + sProcName);
				log.error(e.getMessage(), e);
			}
			finally
			{
				disconnectQuietly(shConn);
			}
			return iRet;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Runs the same creation and start steps as CreateProcess but returns the new process key
	 * instead of a status. An empty string means creation itself failed.
	 */
	@Override
	public String testingCreateProcess(String sUserName, String sPackageId, String sProcessDefId, String[] hmVariables)
	{
		String[] args = sUserName.split(":");
		String clientId = args[0];
		sUserName = args[1];
		validateClientId(clientId);
		try
		{
			TenancyContext.setTenant(clientId);
			String sRet = "";
			WfProcess shProcess = null;
			String sProcNameMask = "";

			org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager().getPackage(sPackageId);
			if (pack == null)
			{
				pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId(sProcessDefId);
			}

			log.debug("ok");
			SharkConnection shConn = Shark.getInstance().getSharkConnection();
			String sProcName = "";
			log.debug("Creating process......" + sPackageId + " " + sProcessDefId);
			try
			{
				shConn.connect(sharkSetting("sharkUsername"), sharkSetting("sharkPassword"), "KlientTestowy", "");
				shProcess = shConn.createProcess(sPackageId, sProcessDefId);
				log.debug("Process ID " + shProcess.key());
				// Recorded right after creation, so the key is still returned when a later step
				// fails.
				sRet = shProcess.key();
				log.debug("Creating process OK ..." + sPackageId + " " + sProcessDefId);
				WorkflowProcess wp = pack.getWorkflowProcess(sProcessDefId);
				if (wp != null)
				{
					Tools tool = new Tools();
					HashMap hmIndecies = tool.GetMappingForStringArray(hmVariables);
					Tools.SetDefaultVariablesForCreateProcess(sUserName, shProcess, sProcessDefId, pack);
					Map processContextMap = shProcess.process_context();
					Iterator iterProcessVariable = processContextMap.keySet().iterator();
					log.debug("processContextMap.keySet():" + processContextMap.keySet().size());
					log.debug("Uzupe\u0142nienie danych dla procesu :" + sProcName + "......");
					while (iterProcessVariable.hasNext())
					{
						
						String sVariableValue = "";
						String sVariableName = (String) (iterProcessVariable.next());
						String sIndexId = (String) hmIndecies.get(sVariableName);
						if ((sIndexId != null) && (sIndexId.compareTo("") != 0))
						{
							sVariableValue = sIndexId;
							log.debug("sVariableName:" + sVariableName + " sVariableValue:" + sVariableValue);
							log.debug("Odczyt zmiennej dla procesu :" + sProcName + "| sVariableName:" + sVariableName
									+ " sVariableValue:" + sVariableValue);
							Object c = processContextMap.get(sVariableName);
							if (c instanceof Double){
								try{
									log.debug("double1:"+sVariableValue);
									sVariableValue = sVariableValue.replaceAll("[\\\\]","");
									sVariableValue = sVariableValue.replaceAll("[,]",".");
									sVariableValue = sVariableValue.replaceAll("[ ]","");
									log.debug("double2:"+sVariableValue);
									Double d = new Double(sVariableValue);
									log.debug("double:"+d);
									if(d == null){d = new Double("0"); }
									c = d;
								}catch(Exception e){
									c = new Double("0");
									log.error(e.getMessage(), e);}
							}
							else if (c instanceof Float)
								c = Float.valueOf(sVariableValue);
							else if (c instanceof Long)
								c = new Long(sVariableValue);
							else if (c instanceof Boolean){
								if(sVariableValue==null){sVariableValue="NIE";}
								if(sVariableValue.compareToIgnoreCase("TAK")==0||sVariableValue.compareToIgnoreCase("on")==0){
									c = Boolean.valueOf("true");
								}else{
									c = Boolean.valueOf("false");
								}		
							}
							else if (c instanceof Date) {
								try {
									if(sVariableValue!=null&&sVariableValue.compareToIgnoreCase("")!=0){
										Date dt = new Date(Date.parse(sVariableValue));
										c =  dt; 
									} else {
										Date dt = new Date(0);
										c =  dt; 
									}						 
									
								} catch (Exception e) {
									Date dt = new Date(0);
									c =  dt; 
									log.debug("ERROR:"+e.getMessage());
								}
							} else {
								c = sVariableValue;
							}

							
							log.debug("Ustawienie contextu dla procesu :" + sProcName);
							
							try{
								processContextMap.put(sVariableName,c);
							}catch(Exception e){log.debug("ERROR:"+e.getMessage());}
							
							log.debug("Ustawienie contextu dla procesu :" + sProcName + "  OK");
						}
						log.debug("sVariableName: " + sVariableName + " sVariableValue:" + sVariableValue);
						
					}

					shProcess.set_process_context(processContextMap);
					log.debug("Ustawienie contextu zmiennej DocIds dla procesu :" + sProcName + "    OK");
					DBManagement dbm = new DBManagement();
					dbm.SaveVariableValuesToDB(pack, shProcess, processContextMap);
					ProcessLocale.createProcessLocale(shProcess.key(), shProcess.name(), sProcessDefId);
					log.debug("Starting process:" + sProcName);
					shProcess.start();
					log.debug("Starting process:" + sProcName + " successful");
				}
			}
			catch (BaseException e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (NotConnected e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (NotEnabled e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (InvalidData e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (UpdateNotAllowed e)
			{
				log.debug("Error in Creating process" + e.getMessage());
				log.error(e.getMessage(), e);
			}
			catch (Exception e)
			{
				log.debug("Error in Creating process:" + e.getMessage() + " :" + sProcName);
				log.error(e.getMessage(), e);
			}
			finally
			{
				disconnectQuietly(shConn);
			}
			return sRet;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Starts every not-started activity of process sProcId and returns the keys of all running
	 * activities, each followed by a space, such as "a1 a2 ". Returns "" after any failure, which
	 * is logged at debug level only.
	 */
	@Override
	public String testingGetActivityID(String sUserName, String sPackageId, String sProcId)
	{
		String[] args = sUserName.split(":");
		String clientId = args[0];
		sUserName = args[1];
		validateClientId(clientId);
		try
		{
			TenancyContext.setTenant(clientId);
			WfProcess shProcess = null;
			SharkConnection shConn = Shark.getInstance().getSharkConnection();
			ExecutionAdministration ea = null;

			try
			{
				shConn.connect(sharkSetting("sharkUsername"), sharkSetting("sharkPassword"), "KlientTestowy", "");
				ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
				// Reads the same administrator values that sharkSetting gives, this time for the
				// administration interface.
				String username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername")
						.replaceAll("[\"]", "");
				String password = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword")
						.replaceAll("[\"]", "");

				ea.connect(username, password, "KlientTestowy", null);
				shProcess = ea.getProcess(sProcId);
				WfActivity oActivity = null;
				WfActivityIterator oActivityIterator = shProcess
						.get_activities_in_state("open.not_running.not_started");
				oActivity = null;
				log.debug("STATE_OPEN_NOT_RUNNING_NOT_STARTED: " + oActivityIterator.how_many()
						+ " zostana wystartowane");
				int iCnt = oActivityIterator.how_many();
				for (int z = 0; z < iCnt; z++)
				{
					oActivity = (WfActivity) oActivityIterator.get_next_object();
					log.debug("uruchamiam zadanie: " + oActivity.key());
					// Moves the activities to "open.running" one by one, so the running list below
					// includes them along with activities that were already running.
					oActivity.change_state("open.running");
				}
				// A fresh query taken after the state changes.
				oActivityIterator = shProcess.get_activities_in_state("open.running");
				log.debug("STATE_OPEN_RUNNING:" + oActivityIterator.how_many());
				iCnt = oActivityIterator.how_many();
				String sRet = "";
				for (int z = 0; z < iCnt; z++)
				{
					oActivity = (WfActivity) oActivityIterator.get_next_object();
					log.debug("zadanie: " + oActivity.key());
					sRet += oActivity.key().toString() + " ";
				}
				return sRet;
			}
			catch (Exception e)
			{
				log.debug(e.getMessage());
			}
			finally
			{
				disconnectQuietly(ea);
				disconnectQuietly(shConn);
			}

			return "";
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Describes each transition of a process definition as "from;to;condition;EOL;" and
	 * concatenates them, giving for example "A;B;x>1;EOL;A;C;x<=1;EOL;". Returns "" after any
	 * failure.
	 */
	@Override
	public String testingGetConditions(String sUserName, String sPackageId, String sProcessDefId)
	{
		String[] args = sUserName.split(":");
		String clientId = args[0];
		sUserName = args[1];
		validateClientId(clientId);
		try
		{
			TenancyContext.setTenant(clientId);
			String sRet = "";
			WfProcess shProcess = null;
			org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager().getPackage(sPackageId);
			if (pack == null)
			{
				pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId(sProcessDefId);
			}
			SharkConnection shConn = Shark.getInstance().getSharkConnection();
			ExecutionAdministration ea = null;

			try
			{
				shConn.connect(sharkSetting("sharkUsername"), sharkSetting("sharkPassword"), "KlientTestowy", "");
				ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
				String username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername")
						.replaceAll("[\"]", "");
				String password = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword")
						.replaceAll("[\"]", "");

				ea.connect(username, password, "KlientTestowy", null);
				WorkflowProcess wp = pack.getWorkflowProcess(sProcessDefId);
				Transitions transitions = wp.getTransitions();
				for (int i = 0; i < transitions.size(); i++)
				{
					Transition trans = (Transition) transitions.get(i);

					Condition cCond = trans.getCondition();
					// toValue() gives the condition text. Transitions appear in definition order.
					sRet += trans.getFrom() + ";" + trans.getTo() + ";" + cCond.toValue() + ";EOL;";
				}
				return sRet;
			}
			catch (Exception e)
			{
				log.debug(e.getMessage());
			}
			finally
			{
				disconnectQuietly(ea);
				disconnectQuietly(shConn);
			}

			return "";
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Completes the user's assignment for one activity after applying "name=value" pairs to the
	 * process context. Returns 0 on success and 1 after a failure, which is logged at debug level.
	 */
	@Override
	public int testingAcceptActivity(String userName, String packageId, String processDefId, String processId,
			String activityId, String[] ssVariables)
	{
		String[] args = userName.split(":");
		String clientId = args[0];
		userName = args[1];
		validateClientId(clientId);
		try
		{
			TenancyContext.setTenant(clientId);
			SharkConnection shConn = Shark.getInstance().getSharkConnection();
			ExecutionAdministration ea = null;
			try
			{
				shConn.connect(sharkSetting("sharkUsername"), sharkSetting("sharkPassword"), "KlientTestowy", "");
				ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
				String username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername")
						.replaceAll("[\"]", "");
				String password = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword")
						.replaceAll("[\"]", "");
				ea.connect(username, password, "KlientTestowy", null);

				WfAssignment wfAssignment = ea.getAssignment(processId, activityId, userName);
				WfActivity wfActivity = wfAssignment.activity();
				Map processContextMap = wfActivity.process_context();
				Map activityDBContextMap = new HashMap();
				activityDBContextMap = wfActivity.process_context();

				for (int i = 0; i < ssVariables.length; i++)
				{
					// Splits at the first "=", so "a=b=c" sets a to "b=c". A pair without "="
					// makes substring throw, and the call returns 1.
					String sName = ssVariables[i].substring(0, ssVariables[i].indexOf("="));
					String sValue = ssVariables[i].substring(ssVariables[i].indexOf("=") + 1);
					log.debug("parametr " + sName + " = " + sValue);
					Object c = processContextMap.get(sName);
					// Tools.SetObjectValue receives the current value so it can convert the text
					// to that value's type.
					c = Tools.SetObjectValue(c, sValue);
					processContextMap.put(sName, c);

				}

				// The results are set before complete(), so the activity finishes with the new
				// values.
				wfActivity.set_result(processContextMap);
				wfActivity.complete();
				return 0;
			}
			catch (Exception e)
			{
				log.debug(e.getMessage());
			}
			finally
			{
				disconnectQuietly(ea);
				disconnectQuietly(shConn);
			}
			return 1;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Returns the state string of the activity assigned to the user in the given process, or null
	 * after a failure.
	 */
	@Override
	public String testingGetActivityState(String sUserName, String sPackageId, String sProcessId, String sActivityId)
	{
		String[] args = sUserName.split(":");
		String clientId = args[0];
		sUserName = args[1];
		validateClientId(clientId);
		try
		{
			TenancyContext.setTenant(clientId);
			SharkConnection shConn = Shark.getInstance().getSharkConnection();
			ExecutionAdministration ea = null;
			try
			{
				shConn.connect(sharkSetting("sharkUsername"), sharkSetting("sharkPassword"), "KlientTestowy", "");
				ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
				String username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername")
						.replaceAll("[\"]", "");
				String password = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword")
						.replaceAll("[\"]", "");
				ea.connect(username, password, "KlientTestowy", null);
				// The assignment is found by process, activity and the user taken from the split
				// name.
				WfAssignment wfAssignment = ea.getAssignment(sProcessId, sActivityId, sUserName);
				WfActivity wfActivity = wfAssignment.activity();
				String sActivityState = wfActivity.state();
				return sActivityState;
			}
			catch (Exception e)
			{
				log.debug(e.getMessage());
			}
			finally
			{
				disconnectQuietly(ea);
				disconnectQuietly(shConn);
			}
			return null;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Returns the engine's state string for the process, or null after a failure.
	 */
	@Override
	public String testingGetProcessState(String sUserName, String sPackageId, String sProcessId)
	{
		String[] args = sUserName.split(":");
		String clientId = args[0];
		sUserName = args[1];
		validateClientId(clientId);
		try
		{
			TenancyContext.setTenant(clientId);
			SharkConnection shConn = Shark.getInstance().getSharkConnection();
			ExecutionAdministration ea = null;
			try
			{
				shConn.connect(sharkSetting("sharkUsername"), sharkSetting("sharkPassword"), "KlientTestowy", "");
				ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
				String username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername")
						.replaceAll("[\"]", "");
				String password = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword")
						.replaceAll("[\"]", "");
				WfProcess shProcess = null;
				ea.connect(username, password, "KlientTestowy", null);
				shProcess = ea.getProcess(sProcessId);
				return shProcess.state();
			}
			catch (Exception e)
			{
				log.debug(e.getMessage());
			}
			finally
			{
				disconnectQuietly(ea);
				disconnectQuietly(shConn);
			}
			return null;
		}
		finally
		{
			TenancyContext.clear();
		}
	}

	/**
	 * Maps each index name, across all document classes of the client, to a type description and
	 * returns "name;description" strings in HashMap order. A list index is described as "list:"
	 * followed by each value and a colon, such as "list:A:B:". There is no catch, so any failure
	 * reaches the caller after the tenant is cleared.
	 */
	@Override
	public String[] GetIndexesMetaData(String userName)
	{
		String[] args = userName.split(":");
		String clientId = args[0];
		userName = args[1];
		validateClientId(clientId);
		try
		{
			TenancyContext.setTenant(clientId);
			DBManagement dbm = new DBManagement();
			Map<String,String> map = new HashMap<String,String>();
			DocumentClassService dcs =  ServiceFactory.getDocumentClassService();
			List<DocumentClass>  docClasses = dcs.getAll(new String[0]);
			for (DocumentClass docClassTable : docClasses)
			{
				List<IndexTable> indexes = DBManagement.GetAllIndecies(docClassTable.getId().toString());
				for (IndexTable indexTable : indexes)
				{
					String name = indexTable.getIndexName();
					String type = indexTable.getIndexType();
					if(type.compareToIgnoreCase("list")==0){
						type = type+":";
						for (String val : indexTable.getValues())
						{
							type = type+val+":";
						}
					}
					// When a later class gives a different description, it is appended together
					// with that class's id: "number" in class 1 followed by "text" in class 2
					// gives "number;2:text". The comparison uses the accumulated text, so a third
					// class with "number" gives "number;2:text;3:number".
					if(map.containsKey(name)&&!type.equals(map.get(name))){
						type = map.get(name)+";"+docClassTable.getId()+":"+type;
					}
					// Replaces the entry with either the combined description or the equal one.
					map.put(name, type);
				}
			}
			List<String> result = new ArrayList<String>(map.size());
			for (String name : map.keySet())
			{
				result.add(name+";"+map.get(name));
			}
			return result.toArray(new String[result.size()]);
		}
		finally
		{
			TenancyContext.clear();
		}
	}
}
