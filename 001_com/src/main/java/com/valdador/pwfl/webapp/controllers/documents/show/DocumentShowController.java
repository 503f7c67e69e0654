/*
 * Prepares the documentShowFile.jsp view, which shows a stored file, either by file id or by a
 * shared link guid. The id-based paths check login, read rights on the file or its newest version,
 * and an optional pluggable extra rights check. They then fill request attributes: ids, an escaped
 * file name, the external preview flags and the iframe sandbox flag. The link path lets
 * AuthorizationHelper decide access and sets fewer attributes. Both paths get the sandbox flag
 * from getSandBoxParameter, which uses the DocumentHookCache context and the XSS-prone content
 * type list loaded once at startup.
 */
package com.valdador.pwfl.webapp.controllers.documents.show;

import com.talrarex.util.Authorization;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.valdador.pwfl.administration.archive.DocumentHookCache;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentSearchCache;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentViewExternalSource;
import com.valdador.pwfl.archive.DocumentViewsService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.form.service.DocumentsService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.security.XSSContentTypeProvider;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.DocumentByLinkAccessResult;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewDto;
import com.valdador.pwfl.workflow.support.AdditionalFileRights;
import com.valdador.pwfl.workflow.support.OpenedFileContext;

import java.util.List;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.naming.NoPermissionException;
import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@Controller
@RequestMapping("documents")
public class DocumentShowController {

	private final FileService fileService;
	private final MessageHelperBean messageHelper;
	private final DocumentSearchCache documentSearchCache;
	private final DocumentsService documentsService;
	private final DocumentService documentService;
	private final XSSContentTypeProvider xssContentTypeProvider;
	private final DocumentHookCache documentHookCache;
	private final AuthorizationHelper authorizationHelper;
	/**
	 * Not final, because it is filled in init after injection and is only read after that.
	 */
	private List<String> xssProneContentTypes;

	@PostConstruct
	protected void init() {
		// Runs once after the constructor has injected the provider, so every request reuses the
		// same list.
		xssProneContentTypes = xssContentTypeProvider.getXSSProneContentTypes();
	}

	@RequestMapping("{fileId}/show.do")
	public String show(@PathVariable Long fileId, @RequestParam(required = false) String processId,
					   @RequestParam(required = false) String activityId,
					   @RequestParam(required = false) String processRightKey,
					   HttpServletRequest request) throws NoPermissionException {

		return executeShow(fileId, processId, activityId, processRightKey, request);
	}

	@RequestMapping("showForActivity.do")
	public String showDecoded(@RequestParam String fileName, @RequestParam String processId,
					   		  @RequestParam String activityId,
					   		  @RequestParam(required = false) String processRightKey,
					   		  HttpServletRequest request) throws NoPermissionException {
		// The value returned by Tools.decodeStringBase64 must be a decimal number, or
		// Long.parseLong throws NumberFormatException before any rights check runs.
		return executeShow(Long.parseLong(Tools.decodeStringBase64(fileName)), processId, activityId, processRightKey, request);
	}

	@NotNull
	private String executeShow(Long fileId, String processId, String activityId,  String processRightKey, HttpServletRequest request) throws NoPermissionException {
		String userName = SessionUtils.getLoggedUserName();
		// When AUTHORIZE_USER_FOR_FILE is off, an anonymous request goes on with a null userName,
		// and the rights checks below receive that null.
		final boolean authorizeUserForFile = SystemProperties.getBoolean(DefinedSystemParameter.AUTHORIZE_USER_FOR_FILE);
		if(authorizeUserForFile && userName == null) {
			log.info("Nieautoryzowana próba dostępu do pliku o id: " + fileId);
			return "redirect:/LoginManual.do";
		}
		// Requests documentClass and version with the file, because both are read right below.
		WfFile wfFile = fileService.getFile(fileId, "documentClass", "version");
		DocumentClass docClass = wfFile.getDocumentClass();
		// A file with no document class skips every check and returns the view without setting any
		// attributes, so success stays unset.
		if(docClass != null) {
			// The search cache is checked first. Authorization is asked only when the cache has no
			// entry for this user and file, because || short-circuits.
			boolean hasRights =
					documentSearchCache.containsFileIdForUser(userName, fileId)
					|| Authorization.hasRightsToReadFile(userName, fileId, processRightKey);

			Long newestVersionFileId = wfFile.getVersion().getNewestFile().getId();
			boolean hasRightsToNewestVersion =
					documentSearchCache.containsFileIdForUser(userName, newestVersionFileId)
					|| Authorization.hasRightsToReadFile(userName, newestVersionFileId, processRightKey);

			if (hasRights || hasRightsToNewestVersion) {
				try {
					// A false result throws NoPermissionException, which the catch below does not
					// list, so it leaves the method unchanged. Only reflection and wrong-type
					// failures are turned into the generic error message.
					boolean condition = checkAdditionalRights(userName,fileId, processId);
					if(!condition) {
						throw new NoPermissionException(messageHelper.getMessage("Nie_masz_dostepu_do_tego_pliku"));
					}
				} catch (IllegalArgumentException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
					log.error("Podana klasa w pliku konfiguracyjnym do sprawdzania dodatkowych uprawnień musi implementować interfejs AdditionalFileRights");
					throw new NoPermissionException(messageHelper.getMessage("Wystapil_nieoczekiwany_blad"));
				}

				long fileSize = wfFile.getSize();
				String fileName = wfFile.getSystemFileName();
				String orgFileName = wfFile.getFileName();
				log.info("Wczytano plik - id: " + fileId + " fileName: " + fileName + " orgFileName: " + orgFileName + " size: "
						+ fileSize);
				boolean oneDrivePreviewAvailable = false;
				boolean googleDocsPreviewAvailable = false;
				// Sprawdzamy czy dokument moze byc wyswietlony w ramach onedrive lub google docs.
				if (documentsService.isMSOfficeDocument(orgFileName)) {
					DocumentViewsService documentViewsService =
							SpringContext.getBean(DocumentViewsService.class);
					DocumentViewDto document = DocumentViewDto.builder()
							.fileId(fileId)
							.fileName(fileName)
							.documentClassId(docClass.getId())
							.build();

					// Both definition ids come from the runtime processId and activityId, which
					// may be null when the file is opened from the archive.
					String procDefId = SharkFunctions.getProcessDefId(processId);
					String actDefId = SharkFunctions.getActivityDefId(processId, activityId);
					// OneDrive is checked first. Google Docs is checked only when OneDrive is
					// refused, so at most one of the two flags becomes true.
					if (documentViewsService.checkAllowExternalPreviewInGlobalDocumentViewsSettings(
							procDefId, actDefId, document, DocumentViewExternalSource.ONE_DRIVE)) {
						oneDrivePreviewAvailable = true;
					} else if (documentViewsService.checkAllowExternalPreviewInGlobalDocumentViewsSettings(
							procDefId, actDefId, document, DocumentViewExternalSource.GOOGLE_DOCS)) {
						googleDocsPreviewAvailable = true;
					}
				}

				request.setAttribute("success", true);
				request.setAttribute("fileId", fileId);
				request.setAttribute("documentId", documentService.getDocument(fileId).getId());
				request.setAttribute("documentClassId", docClass.getId());
				// The escaped name from getOriginalFileName is stored, not the raw name.
				request.setAttribute("originalFilename", getOriginalFileName(orgFileName));
				request.setAttribute("processId", processId);
				request.setAttribute("activityId", activityId);
				request.setAttribute("sandbox", getSandBoxParameter(wfFile, processId, activityId));
				request.setAttribute("oneDrivePreviewAvailable", oneDrivePreviewAvailable);
				request.setAttribute("googleDocsPreviewAvailable", googleDocsPreviewAvailable);
			} else {
				log.info("Brak praw do wyświetlenia dokumentu - użytkownik: " + userName);
				// The view gets success false and a localized message instead of an exception,
				// unlike the additional-rights failure above.
				request.setAttribute("success", false);
				request.setAttribute("errorMessage", messageHelper.getMessage("Brak_uprawnien"));
			}
		}
		return "/documents/documentShowFile.jsp";
	}

	@GetMapping
	@RequestMapping("showByLink.do")
	public String show(@RequestParam("guid") UUID guid, HttpServletRequest request) throws NoPermissionException {
		String userName = SessionUtils.getLoggedUserName();
		// Access to the link, and the file it points to, are both decided inside
		// AuthorizationHelper. A failed result carries the message key shown to the user.
		DocumentByLinkAccessResult accessResult = authorizationHelper
				.validateDocumentByLinkAccess(guid, userName);

		if (!accessResult.isSuccess()) {
			request.setAttribute("success", false);
			request.setAttribute("errorMessage", messageHelper.getMessage(accessResult.getMessageKey()));
			return "/documents/documentShowFile.jsp";
		}

		WfFile wfFile = accessResult.getFile();

		String orgFileName = wfFile.getFileName();
		// No fileId or documentId is set here. The view gets the guid and the showByLink flag, so
		// later requests identify the file by its link.
		request.setAttribute("success", true);
		request.setAttribute("guid", guid);
		request.setAttribute("originalFilename", getOriginalFileName(orgFileName));
		// With no process or activity here, the cache key holds only the file id and the current
		// user name.
		request.setAttribute("sandbox", getSandBoxParameter(wfFile, null, null));
		request.setAttribute("showByLink", true);

		return "/documents/documentShowFile.jsp";
	}

	private boolean getSandBoxParameter(WfFile wfFile, String processId, String activityId) {
		// The user name for the cache key comes from UserContext, not from the session lookup the
		// callers use, and is null when no context is active.
		String username = UserContext.isActive() ? UserContext.current().getUser().getUserName(): null;
		OpenedFileContext viewFileContext = null;

		try {
			viewFileContext = documentHookCache.getOrLoad(new DocumentHookCache.Key(wfFile.getId(), username, processId, activityId));
			// An explicit sandbox value from the file context wins. The content type list is used
			// only when that value is null.
			if (viewFileContext.getSandbox() != null) {
				return viewFileContext.getSandbox();
			}

			String targetMimeType = viewFileContext.getMimeType();
			// Exact, case-sensitive match. For example, if the list holds "text/html", a file of
			// that type gets true and "image/png" gets false.
			return xssProneContentTypes.stream().anyMatch(type -> type.equals(targetMimeType));

		} catch (Exception e) {
			log.error("Couldn't resolve if file is save to display in iframe. Sandbox will be enabled.");
			log.error(e.getMessage(), e);

			// Any failure, including a null context or list, turns the sandbox on rather than off.
			return true;
		} finally {
			if (viewFileContext != null) {
				// The cache hands back a context with an open stream even though only metadata is
				// read here, so the stream is always closed quietly.
				IOUtils.closeQuietly(viewFileContext.getInputStream());
			}
		}
	}

	private String getOriginalFileName(String orgFileName) {
		// Slashes and backslashes in the name become underscores before escaping, so the escapes
		// the escaper adds stay. For example, "a/b" becomes "a_b" and "a"b" becomes "a\"b".
		return StringEscapeUtils.escapeEcmaScript(orgFileName.replaceAll("/", "_").replaceAll("\\\\", "_"));
	}
	
	private boolean checkAdditionalRights(String username, Long fileId, String processId) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		// An empty or unset ADDITIONAL_FILE_RIGHTS setting means no extra check, and every request
		// passes.
		String additionalFileRights = SystemProperties.getString(DefinedSystemParameter.ADDITIONAL_FILE_RIGHTS);
		if(StringUtils.isEmpty(additionalFileRights)) {
			return true;
		}
		// The call place tells the plugin where the file was opened. An empty or null processId,
		// for example "", gives "archive", and any other value gives "process".
		String callPlace = "process";
		if(StringUtils.isEmpty(processId)) {
			callPlace = "archive";
		}
		// The class is loaded and a new instance is made with its no-argument constructor on every
		// call, so the plugin must not depend on keeping state between requests.
		Class<?> cls = Class.forName(additionalFileRights);
		if(!AdditionalFileRights.class.isAssignableFrom(cls)) {
			// Thrown without a message so that the caller's catch logs the required-interface
			// error.
			throw new IllegalArgumentException();
		}
		AdditionalFileRights additionalRights = (AdditionalFileRights) cls.newInstance();
		return additionalRights.checkAdditionalRights(username, fileId.toString(), callPlace);
	}

}
