/*
 * Serves the page that shows one archived document file, and only when the
 * "newDocumentSearchResults" feature is on. It loads the file with its class and version, then
 * grants access if the user may read either this file or the newest file of its version chain.
 * Each of those is checked in the search cache first, then through an authorization check. An
 * optional extra-rights class, named in a system parameter, can still refuse access. On success it
 * fills request attributes for the JSP: ids, a script-escaped original name, a sandbox flag and
 * the external preview flags. A file with no document class returns null.
 */
package com.valdador.pwfl.webapp.controllers.documents;

import com.talrarex.util.Authorization;
import com.talrarex.util.MimeTypeResolver;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentSearchCache;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentViewExternalSource;
import com.valdador.pwfl.archive.DocumentViewsService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.form.service.DocumentsService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.security.XSSContentTypeProvider;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewDto;
import com.valdador.pwfl.workflow.support.AdditionalFileRights;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.naming.NoPermissionException;
import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("documents/{fileId}")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class DocumentShowController {

    private static final Logger log = LoggerFactory.getLogger(DocumentShowController.class);

    private final Experimental experimental;
    private final FileService fileService;
    private final MessageHelperBean messageHelper;
    private final DocumentSearchCache documentSearchCache;
    private final DocumentsService documentsService;
    private final DocumentService documentService;
    private final XSSContentTypeProvider xssContentTypeProvider;
    /**
     * Not final, so it is left out of the generated constructor and filled by init once injection
     * is done; show reads it on every request.
     */
    private List<String> xssProneContentTypes;

    @PostConstruct
    protected void init() {
        xssProneContentTypes = xssContentTypeProvider.getXSSProneContentTypes();
    }

    @RequestMapping("show.do")
    public String show(@PathVariable Long fileId,
                       @RequestParam(required = false) String processId,
                       @RequestParam(required = false) String activityId,
                       @RequestParam(required = false) String processRightKey,
                       HttpServletRequest request) throws NoPermissionException {
        // The whole endpoint is gated; without the flag every call fails with a ServiceException
        // before any lookup.
        if (!experimental.hasFeature("newDocumentSearchResults")) {
            throw new ServiceException("Experimental feature");
        }

        String userName = SessionUtils.getLoggedUserName();
        WfFile wfFile = fileService.getFile(fileId, "documentClass", "version");

        DocumentClass docClass = wfFile.getDocumentClass();
        if (docClass != null) {
            boolean hasRights = documentSearchCache.containsFileIdForUser(userName, fileId)
                    || Authorization.hasRightsToReadFile(userName, fileId, processRightKey);
            // Requires the file to have a version with a newest file, because both values are read
            // here without a null check.
            Long newestVersionFileId = wfFile.getVersion().getNewestFile().getId();
            boolean hasRightsToNewestVersion = documentSearchCache.containsFileIdForUser(userName, newestVersionFileId)
                    || Authorization.hasRightsToReadFile(userName, newestVersionFileId, processRightKey);
            // Either file is enough. For example, if file 10 is an old version the user can't
            // read, but its newest file 12 is readable, the request goes on.
            if (!hasRights && !hasRightsToNewestVersion) {
                log.info("Brak praw do wy\u015bwietlenia dokumentu - u\u017cytkownik: " + userName);
                throw new NoPermissionException(messageHelper.getMessage("Brak_uprawnien"));
            } else {
                try {
                    // Runs only after the basic read check has passed, so a configured class can
                    // only narrow access, never widen it.
                    boolean condition = checkAdditionalRights(userName, fileId, processId);
                    if (!condition) {
                        throw new NoPermissionException(messageHelper.getMessage("Nie_masz_dostepu_do_tego_pliku"));
                    }
                } catch (IllegalArgumentException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                    log.error("Podana klasa w pliku konfiguracyjnym do sprawdzania dodatkowych uprawnie\u0144 musi implementowa\u0107 interfejs AdditionalFileRights");
                    throw new NoPermissionException(messageHelper.getMessage("Wystapil_nieoczekiwany_blad"));
                }

                long fileSize = wfFile.getSize();
                String fileName = wfFile.getSystemFileName();
                String orgFileName = wfFile.getFileName();
                // The MIME type comes from the original upload name. The system file name is used
                // for the MS Office check below.
                String mimeType = MimeTypeResolver.resolve(wfFile.getFileName());

                log.info("Wczytano plik - id: " + fileId + " fileName: " + fileName
                        + " orgFileName: " + orgFileName + " size: " + fileSize);
                boolean oneDrivePreviewAvailable = false;
                boolean googleDocsPreviewAvailable = false;
                Experimental experimental = (Experimental)SpringContext.getBean(Experimental.class);
                // External preview is considered only when at least one of the two preview
                // features is on and the stored file is an MS Office document. Otherwise both
                // flags stay false.
                if ((experimental.hasFeature(ExperimentalFeature.OFFICE_365_PREVIEW) ||
                        experimental.hasFeature(ExperimentalFeature.GOOGLE_PREVIEW)) && documentsService.isMSOfficeDocument(fileName)) {
                    DocumentViewsService documentViewsService = (DocumentViewsService) SpringContext.getBean(DocumentViewsService.class);
                    DocumentViewDto document = DocumentViewDto.builder()
                            .fileId(fileId)
                            .fileName(fileName)
                            .documentClassId(docClass.getId())
                            .build();
                    String procDefId = SharkFunctions.getProcessDefId(processId);
                    String actDefId = SharkFunctions.getActivityDefId(processId, activityId);
                    // OneDrive is tried first, and Google Docs only when OneDrive is not allowed,
                    // so at most one preview flag ends up true.
                    if (documentViewsService.checkAllowExternalPreviewInGlobalDocumentViewsSettings(
                            procDefId, actDefId, document, DocumentViewExternalSource.ONE_DRIVE)) {
                        oneDrivePreviewAvailable = true;
                    } else if (documentViewsService.checkAllowExternalPreviewInGlobalDocumentViewsSettings(
                            procDefId, actDefId, document, DocumentViewExternalSource.GOOGLE_DOCS)) {
                        googleDocsPreviewAvailable = true;
                    }
                }
                request.setAttribute("fileId", fileId);
                // The document id is looked up separately from the file id, and both are passed to
                // the page.
                request.setAttribute("documentId", documentService.getDocument(fileId).getId());
                request.setAttribute("documentClassId", docClass.getId());
                // The original name is escaped for embedding in script, and any slash or backslash
                // in the name becomes an underscore before escaping.
                request.setAttribute("originalFilename", StringEscapeUtils.escapeEcmaScript(orgFileName.replaceAll("/", "_").replaceAll("\\\\", "_")));
                // True only when the resolved MIME type exactly equals an entry in the XSS-prone
                // list; the page can then show the content sandboxed.
                request.setAttribute("sandbox", xssProneContentTypes.stream().anyMatch(type -> type.equals(mimeType)));
                request.setAttribute("oneDrivePreviewAvailable", oneDrivePreviewAvailable);
                request.setAttribute("googleDocsPreviewAvailable", googleDocsPreviewAvailable);
                return "/documents/documentShowFile.jsp";
            }
        }
        // Reached only when the file has no document class, so no view is named and no access
        // check runs.
        return null;
    }

    /**
     * Returns true when no class is configured. Otherwise it loads the named class by reflection
     * on every call and delegates to it. The call place is "archive" when processId is null or
     * empty, and "process" otherwise. A class that doesn't implement AdditionalFileRights raises
     * IllegalArgumentException, which show catches.
     */
    private boolean checkAdditionalRights(String username, Long fileId, String processId) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        String additionalFileRights = SystemProperties.getString(DefinedSystemParameter.ADDITIONAL_FILE_RIGHTS);
        if (StringUtils.isEmpty(additionalFileRights)) {
            return true;
        } else {
            String callPlace = "process";
            if (StringUtils.isEmpty(processId)) {
                callPlace = "archive";
            }

            Class<?> cls = Class.forName(additionalFileRights);
            if (!AdditionalFileRights.class.isAssignableFrom(cls)) {
                throw new IllegalArgumentException();
            } else {
                // A new instance is made for each request through the no-argument constructor, so
                // the configured class keeps no state between checks.
                AdditionalFileRights sfc = (AdditionalFileRights) cls.newInstance();
                // The file id is passed as text, for example 42L becomes "42".
                return sfc.checkAdditionalRights(username, fileId.toString(), callPlace);
            }
        }
    }
}
