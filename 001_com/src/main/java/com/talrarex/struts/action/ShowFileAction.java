/*
 * Serves one stored file, named by a Base64-encoded id, either as a view page or as a raw
 * download. The id is decoded and the file record is loaded with its document class and version.
 * Read rights on this file or on its newest version are checked, then an optional
 * additional-rights class named in system configuration. With no "applet" parameter it fills
 * request attributes and forwards to "showFile"; otherwise the content goes through unpacking,
 * decryption, read-event handling and Word property injection and is written to the response.
 * Refusals and caught failures set "message" and "messageType" and forward to "showFileMessage".
 */
package com.talrarex.struts.action;

import com.talrarex.util.Authorization;
import com.talrarex.util.HttpHeaders;
import com.talrarex.util.MimeTypeResolver;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.valdador.pwfl.administration.archive.DocumentClassAssociation;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAssociationService;
import com.valdador.pwfl.archive.DocumentSearchCache;
import com.valdador.pwfl.archive.DocumentViewExternalSource;
import com.valdador.pwfl.archive.DocumentViewsService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.security.XSSContentTypeProvider;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.archiver.ZipArchiverManager;
import com.valdador.pwfl.workflow.cipher.CipherManager;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewDto;
import com.valdador.pwfl.workflow.support.AdditionalFileRights;
import com.valdador.pwfl.workflow.support.MSWordFileCustomProperties;
import com.valdador.pwfl.workflow.support.OpenedFileContext;
import com.valdador.pwfl.workflow.support.ReadFileEventManager;
import com.valdador.pwfl.workflow.support.exception.ReadFileEventException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Akcja wyświetla wybrany plik - otwiera go w innej masce.
 * Przyjmuje przy tym parametr <code> fileName </code> - fileName zawiera
 * zakodowany w Base64 id rzeczywisty (w tabeli FILES)
 */
public class ShowFileAction extends Action {

	private static final Logger log = LoggerFactory.getLogger(ShowFileAction.class);
	
	/**
	 * Fallback encoded id, read only when the request has no usable "fileName" parameter; it is
	 * Base64-decoded exactly like the parameter.
	 */
	public String  m_sFileId = null;
	/**
	 * Resolved from the Spring context when the action instance is constructed, so the bean must
	 * exist by then.
	 */
	private final XSSContentTypeProvider xssContentTypeProvider =
			SpringContext.getBean( XSSContentTypeProvider.class );
	/**
	 * Read once per action instance and shared by two checks: an exact match against the MIME type
	 * resolved from the name in execute, and a case-insensitive match against the response content
	 * type in setupResponseHeader.
	 */
	private final List<String> xssProneContentTypes = xssContentTypeProvider.getXSSProneContentTypes();

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping
	 * , org.apache.struts.action.ActionForm,
	 * javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
		
		// A non-numeric decoded id makes new Long or Long.valueOf throw NumberFormatException,
		// which the catch below reports as a missing document; read-event errors show their own
		// message; any other exception gives the generic error page.
		try {
			//wczytanie informacji
			log.info("*********************ShowFileAction******************");
			
			// getSession(false) creates no session; the "username" attribute drives every rights
			// check and the page size lookup.
			HttpSession session = request.getSession(false);
			String userName=(String)session.getAttribute("username");
			
			String fileId = null;
			
			//dekodowanie
			String encodedFileId = request.getParameter("fileName");  //gets the parameter named "fileName" 
			// The request parameter wins; the field is consulted only when the parameter is null,
			// empty or whitespace.
			if (StringUtils.isBlank(encodedFileId)) {
				// Double negation: this branch runs when the fallback field is blank too, so there
				// is no id at all.
				if(!StringUtils.isNotBlank(m_sFileId)) {
					log.info("Brak parametru fileId");
					request.setAttribute("message", MessageHelper.getMessage("Dokument_nie_istnieje")+"!");
					request.setAttribute("messageType", "error");
					return mapping.findForward("showFileMessage");
				} 
				
				//bezpośredni strzał
				log.info("Pobieram zewnętrzne id o pliku:"+m_sFileId);

				fileId = m_sFileId;
	
				//mamy prawdziwy identyfikator piiku (z tabeli FILES)
				fileId=Tools.decodeStringBase64(fileId);
				
	
			} else {
				
				fileId=Tools.decodeStringBase64(encodedFileId);
			}
			// A null result from the decoder is treated as a decoding failure and reported as a
			// missing document.
			if(fileId==null){
				log.warn("Błąd podczas dekodowania fileId");
				request.setAttribute("message", MessageHelper.getMessage("Dokument_nie_istnieje")+"!");
				request.setAttribute("messageType", "error");
				return mapping.findForward("showFileMessage");
			}
			
			// Both ids are optional; an empty processId makes the additional-rights check run with
			// call place "archive" instead of "process".
			String processId = request.getParameter("processId");
			String activityId = request.getParameter("activityId");
			
			FileService fs = ServiceFactory.getFileService();
			// The "documentClass" and "version" associations are named here because both are read
			// right below.
			WfFile fsFile=fs.getFile(new Long(fileId), new String[]{"documentClass","version"});
			DocumentClass docClass = fsFile.getDocumentClass();
			// With no document class every check and all output are skipped, and execution falls
			// through to the final "showFile" forward with none of the view attributes set.
			if (docClass != null)
			{
				String processRightKey = request.getParameter("key");
				// Read rights hold if the user's document search cache already lists this file id,
				// or if the authorization check passes with the optional process key.
				boolean hasRights = SpringContext.getBean(DocumentSearchCache.class).containsFileIdForUser(userName, Long.valueOf(fileId)) ||
						Authorization.hasRightsToReadFile(userName, Long.valueOf(fileId), processRightKey);

				// uprawnienia do najnowszej wersji pliku
				Long newestVersionFileId = fsFile.getVersion().getNewestFile().getId();
				// The same two-way check is repeated for the newest file of this file's version
				// chain.
				boolean hasRightsToNewestVersion = SpringContext.getBean(DocumentSearchCache.class).containsFileIdForUser(userName, newestVersionFileId) ||
						Authorization.hasRightsToReadFile(userName, newestVersionFileId, processRightKey);

				// Access is refused only when both checks fail; a user who may read the newest
				// version may also open an older one.
				if (!hasRights && !hasRightsToNewestVersion)
				{
					log.info("Brak praw do wyświetlenia dokumentu - użytkownik: "+userName);
					request.setAttribute("message", MessageHelper.getMessage("Brak_uprawnien"));
					request.setAttribute("messageType", "warning");
					return mapping.findForward("showFileMessage");
				}
				
				try
				{
					// A configured class that does not implement AdditionalFileRights surfaces as
					// IllegalArgumentException and an unknown class name as
					// ClassNotFoundException; InstantiationException and IllegalAccessException
					// reach the generic catch at the end.
					boolean allowed = checkAdditionalRights(userName, fileId, processId);
					if(!allowed)
					{
						request.setAttribute("message", MessageHelper.getMessage("Nie_masz_dostepu_do_tego_pliku")+".");
						request.setAttribute("messageType", "warning");
						return mapping.findForward("showFileMessage");
					}
				}
				catch(IllegalArgumentException e)
				{
					log.error("Podana klasa w pliku konfiguracyjnym do sprawdzania " +
							"dodatkowych uprawnień musi implementować interfejs AdditionalFileRights");
					request.setAttribute("message", MessageHelper.getMessage("Wystapil_nieoczekiwany_blad")+"!");
					request.setAttribute("messageType", "error");
					return mapping.findForward("showFileMessage");
				}
				catch(ClassNotFoundException e)
				{
					log.error("Podana klasa w pliku konfiguracyjnym do sprawdzania " +
							"dodatkowych uprawnień nie istnieje. Najprawdopodobniej podana jest błędna "+
							"ścieżka lub nazwa klasy.");
					request.setAttribute("message", MessageHelper.getMessage("Wystapil_nieoczekiwany_blad")+"!");
					request.setAttribute("messageType", "error");
					return mapping.findForward("showFileMessage");
				}
				
				//jeśli nie jestem w appletcie
				String applet=request.getParameter("applet");
				
				log.info("Pobieram info o pliku o ID:"+fileId);
				
				if(fsFile!=null) {
					Long  fileSize=fsFile.getSize();
					String fileName=fsFile.getSystemFileName();
					String orgFileName=fsFile.getFileName();
					// Resolved from the original file name; used only for the "sandboxed" view
					// attribute.
					String mimeType = MimeTypeResolver.resolve(fsFile.getFileName());
					String userAgent=request.getHeader("User-Agent");
						
					String sExtension = "";
					// The extension is the text after the last dot: "report.final.PDF" gives
					// "PDF", later lowercased to "pdf"; a name without a dot gives the whole name.
					// The length check matters because "." splits into an empty array.
					String []sExt = orgFileName.split("[.]");
					if(sExt.length > 0)
						sExtension = sExt[sExt.length -1];
					
					log.info("Wczytano plik - id: "+fileId+" fileName: "+fileName+" orgFileName: "+orgFileName+" size: "+fileSize);
					
					String sPath = fsFile.getPath();
					if(!sPath.endsWith("/"))
						sPath += "/";
					// Location on disk read by the streaming branch.
					String filePath = fsFile.getFullPath();
					
					if (applet==null) {
						
						log.info("Wyświetlam plik (applet == null)");
						
						request.setAttribute("fileId", fileId);				//id pliku z tabeli FILES
                        // The name is escaped for a JavaScript string, then slashes and
                        // backslashes become underscores and single quotes are escaped again:
                        // "a/b's.txt" becomes "a\/b\'s.txt", then "a__b_'s.txt", and finally
                        // "a__b_\'s.txt".
                        request.setAttribute("originalFilename", StringEscapeUtils.escapeEcmaScript(orgFileName).replaceAll("/", "_").replaceAll("\\\\", "_").replace("'", "\\'") );
						request.setAttribute("extension", sExtension.toLowerCase());
						// Looked up by the file id used as document id; forced to false below when
						// the user name is blank.
						boolean buildAssociatedDocumentsTab = isBuildAssociatedDocumentsPanel(Long.valueOf(fileId));
						UserSettingsService userSettingsService = ServiceFactory.getUserSettingsService();
						boolean oneDrivePreviewAvailable = false;
						boolean googleDocsPreviewAvailable = false;

						Experimental experimental = SpringContext.getBean(Experimental.class);
						// Preview settings are queried only if at least one experimental preview
						// feature is on; OneDrive is checked first, so at most one of the two
						// flags becomes true.
						if (experimental.hasFeature(ExperimentalFeature.OFFICE_365_PREVIEW)
								||	experimental.hasFeature(ExperimentalFeature.GOOGLE_PREVIEW)) {
							DocumentViewsService documentViewsService = SpringContext.getBean(DocumentViewsService.class);
							DocumentViewDto document = DocumentViewDto.builder()
									.fileId(Long.valueOf(fileId))
									.fileName(fileName)
									.documentClassId(docClass.getId())
									.build();
							// Definition ids are derived from the instance ids for the global
							// document view settings check.
							String procDefId = SharkFunctions.getProcessDefId(processId);
							String actDefId = SharkFunctions.getActivityDefId(processId, activityId);

							if (experimental.hasFeature(ExperimentalFeature.OFFICE_365_PREVIEW)
								&& documentViewsService.checkAllowExternalPreviewInGlobalDocumentViewsSettings(procDefId, actDefId, document, DocumentViewExternalSource.ONE_DRIVE)) {
								oneDrivePreviewAvailable = true;
								log.debug("One drive preview for fileId " + fileId + " available.");
							} else if (experimental.hasFeature(ExperimentalFeature.GOOGLE_PREVIEW)
									&& documentViewsService.checkAllowExternalPreviewInGlobalDocumentViewsSettings(procDefId, actDefId, document, DocumentViewExternalSource.GOOGLE_DOCS)) {
								googleDocsPreviewAvailable = true;
								log.debug("Google Docs preview for fileId " + fileId + " available.");
							}
						}

						
						// The page size falls back to "20" when the user is unknown or has no
						// stored setting.
						String pageSize="";
						if(StringUtils.isNotBlank(userName))
							pageSize = userSettingsService.getSetting(userName, UserSettingsService.UserSetting.PAGE_SIZE);
						else buildAssociatedDocumentsTab = false;
						pageSize = StringUtils.isNotBlank(pageSize) ? pageSize : "20";
						
						request.setAttribute("pageSize", pageSize);
						request.setAttribute("processId", processId);
						request.setAttribute("activityId", activityId);
						
						request.setAttribute("processRightKey", processRightKey);
						request.setAttribute("docClassId", docClass.getId().toString());
						
						request.setAttribute("isBuildAssociatedDocumentsTab", buildAssociatedDocumentsTab);


                        // Exact, case-sensitive comparison of the name-based MIME type with the
                        // XSS-prone list.
                        request.setAttribute("sandboxed", xssProneContentTypes.stream().anyMatch(type -> type.equals(mimeType)));
						request.setAttribute("oneDrivePreviewAvailable", oneDrivePreviewAvailable);
						request.setAttribute("googleDocsPreviewAvailable", googleDocsPreviewAvailable);
						return mapping.findForward("showFile");						
					} else {
						
						log.info("Pobieranie do zmiany (applet == true)"); // wymaga dostępności do plików!
						
						// Streaming branch: the file is opened straight from the full path, so the
						// disk location must be readable by this process.
						File file = new File(filePath);
										
						InputStream fileInputStream = new FileInputStream(file);
						// Keeps the original stream so the finally block closes it even after the
						// wrappers below replace the variable.
						final InputStream rawFileInputStream = fileInputStream;
						try {

							// Each step wraps the stream produced by the previous one; the order
							// decides which transformation is undone first.
							fileInputStream = ZipArchiverManager.uncompress(fileInputStream, fsFile);
							fileInputStream = CipherManager.decryptFile(fileInputStream, fsFile);
						
							// Content type derived from the file on disk, passed to the read-event
							// handlers.
							String sMimeType = Tools.MIMETYPES_FILE_TYPE_MAP.getContentType(file);
							// Handlers may throw ReadFileEventException, whose message the outer
							// catch shows to the user; the returned context supplies both the
							// stream and the extension used for the headers.
							OpenedFileContext fileContext = ReadFileEventManager.execute(fileInputStream, fsFile, sMimeType, processId, activityId, userName);
							fileInputStream = fileContext.getInputStream();

							fileInputStream = MSWordFileCustomProperties.addProperties(fileInputStream, fsFile);
						
							OutputStream outputStream = response.getOutputStream();
						
							// Characters that Windows forbids in file names become underscores. For
							// example "a:b?.pdf" becomes "a_b_.pdf". The length, which only a PDF is
							// given, is the full size of its final content, read into memory first.
							int contentLength = 0;
							if (fileContext.getExtension().compareToIgnoreCase("pdf") == 0) {
								byte[] content = IOUtils.toByteArray(fileInputStream);
								fileInputStream.close();
								fileInputStream = new ByteArrayInputStream(content);
								contentLength = content.length;
							}
							// Headers use the extension from the read-event context, not the one
							// parsed from the original name.
							setupResponseHeader(response, fileContext.getExtension(), orgFileName.replaceAll("[<>:\"/\\\\|?*]", "_"), contentLength);
						
							// Old Internet Explorer versions 7 and 8 get a public Cache-Control
							// header.
							if(userAgent != null && (userAgent.contains("MSIE 8.0") || userAgent.contains("MSIE 7.0"))) 						
								response.setHeader("Cache-Control","public");

							// now write the data
							int value = 0;
							// Copies one byte per read call until the stream reports end of data
							// with -1.
							while((value = fileInputStream.read()) != -1) {
								outputStream.write(value);
							}
							// flush and close the stream
							outputStream.flush();
							outputStream.close();
							fileInputStream.close();
							if(fileContext.getInputStream() != null)
							{
								fileContext.getInputStream().close();
							}
							// A null forward tells Struts the response is already written and no
							// view should be rendered.
							return null;
						} finally {
							rawFileInputStream.close();
						}
					}	
				}
			}
			
		} catch(ReadFileEventException rfee) {
			log.warn(rfee.getMessage());
			
			response.setContentType("text/plain");
			request.setAttribute("message", rfee.getMessage());
			request.setAttribute("messageType", "error");
			return mapping.findForward("showFileMessage"); 
			
			
		} catch(NumberFormatException e) {
			log.info("Przesłany parametr jest niepoprawny!");
			request.setAttribute("message", MessageHelper.getMessage("Dokument_nie_istnieje")+"!");
			request.setAttribute("messageType", "error");
			return mapping.findForward("showFileMessage");
		} catch(Exception e) {
			log.error(e.getLocalizedMessage(), e);
			request.setAttribute("message", MessageHelper.getMessage("Wystapil_nieoczekiwany_blad")+"!");				
			request.setAttribute("messageType", "error");			
			return mapping.findForward("showFileMessage");
		}
		
		// Reached only when the file has no document class, or when the file record is null inside
		// that branch.
		return mapping.findForward("showFile");
	}
	
	
	/**
	 * Maps a known extension to a content type; unknown ones get a generic binary type with ASCII
	 * encoding. The length is set only for PDF, so the 0 passed for other types is never used.
	 * After the parameters are stripped ("text/html;charset=ASCII" becomes "text/html"), a type on
	 * the XSS-prone list adds a sandbox Content-Security-Policy and nosniff. The download name is
	 * the base name of the cleaned original plus the given extension, so "report.docx" with
	 * extension "pdf" is sent as "report.pdf".
	 */
	private void setupResponseHeader(HttpServletResponse response, String extension, String orgFileName, int fileSize)
	{
		if (extension.compareToIgnoreCase("pdf")==0) {
			response.setContentLength(fileSize);
			response.setContentType("application/pdf");
			response.addHeader("Accept-Header", String.valueOf(fileSize));
		} else if (extension.compareToIgnoreCase("xml")==0){
			response.setContentType("application/xhtml+xml");
		} else if (extension.compareToIgnoreCase("doc")==0){
			response.setContentType("application/msword"); //set for ms word files
		} else if (extension.compareToIgnoreCase("txt")==0){
			response.setContentType("text/plain");
		} else if (extension.compareToIgnoreCase("html")==0){
			response.setContentType("text/html");
		} else if (extension.compareToIgnoreCase("jpeg")==0){
			response.setContentType("image/jpeg");
		} else if (extension.compareToIgnoreCase("jpg")==0){
			response.setContentType("image/jpeg");
		} else if (extension.compareToIgnoreCase("xls")==0){
			response.setContentType("application/vnd.ms-excel");
		} else if (extension.compareToIgnoreCase("rtf")==0){
			response.setContentType("application/rtf");
		} else 			
		{
			response.setContentType("APPLICATION/OCTET-STREAM");
			response.setCharacterEncoding("ASCII");
		}
		// substringBefore returns the whole string when there is no ";", and trim removes
		// surrounding spaces before the case-insensitive comparison.
		final String contentType = StringUtils.trim(StringUtils.substringBefore(response.getContentType(), ";"));
		if (contentType != null && xssProneContentTypes.stream().anyMatch(type -> type.equalsIgnoreCase(contentType))) {
			response.setHeader("Content-Security-Policy", "sandbox");
			response.setHeader("X-Content-Type-Options", "nosniff");
		}
		response.setHeader("Content-Disposition", HttpHeaders.getContentDisposition( FilenameUtils.getBaseName(orgFileName) + "." + extension, false));	
	}	

	/**
	 * Returns true when no additional-rights class is configured. Otherwise the named class is
	 * loaded and a new instance is created on each call, and its answer is returned; call place is
	 * "archive" when processId is empty, else "process". The three checked exceptions are rethrown
	 * unchanged for execute to handle.
	 */
	private boolean checkAdditionalRights(String username, String fileId, String processId) 
			throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		boolean allow = true;
		String additionalFileRights = SystemProperties.getString(DefinedSystemParameter.ADDITIONAL_FILE_RIGHTS);

		String callPlace = "process";
		if(StringUtils.isEmpty(processId))
		{
			callPlace = "archive";
		}
		
		if(!StringUtils.isEmpty(additionalFileRights))
		{			
			Class<?> cls;
			try
			{
				cls = Class.forName(additionalFileRights);
				// A class that exists but does not implement the interface is rejected before
				// instantiation.
				if(!AdditionalFileRights.class.isAssignableFrom(cls))
					throw new IllegalArgumentException();
				
				AdditionalFileRights rights = (AdditionalFileRights)cls.newInstance();
				allow = rights.checkAdditionalRights(username, fileId, callPlace);
			}
			catch (ClassNotFoundException e)
			{
				throw e;
			}
			catch (InstantiationException e)
			{
				throw e;
			}
			catch (IllegalAccessException e)
			{
				throw e;
			}
		}
		return allow;
	}

	/**
	 * True when the document's class takes part in at least one class association, either as
	 * parent or as child. Both lookups ask for every row from offset 0 up to Integer.MAX_VALUE,
	 * and they run inside one Hibernate transaction; the id passed in is the file id, looked up as
	 * a document id.
	 */
	private boolean isBuildAssociatedDocumentsPanel(final Long documentId) {
		return (Boolean) TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateCallable<Object>) session -> {
            DocumentClassAssociationService documentClassAssociationService =
                    SpringContext.getBean(DocumentClassAssociationService.class);
            final Long documentClassId = ServiceFactory.getDocumentService().getDocument(documentId).getDocumentClassId();
            final List<DocumentClassAssociation> parentAssociations = documentClassAssociationService.findByProperty("parentClass.id",
                    documentClassId, 0, Integer.MAX_VALUE);

            final List<DocumentClassAssociation> childAssociations = documentClassAssociationService.findByProperty("childClass.id",
                    documentClassId, 0, Integer.MAX_VALUE);
            return !parentAssociations.isEmpty() || !childAssociations.isEmpty();
        });
	}
}
