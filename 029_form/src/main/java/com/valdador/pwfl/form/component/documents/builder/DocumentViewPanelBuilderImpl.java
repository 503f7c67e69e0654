/*
 * Builds the view panel for one document shown at a given tab index. The panel gets an id, a fetch
 * link, at most one preview-link provider URL (OneDrive first, then Google Docs) and an iframe
 * element. init loads the list of XSS-prone content types once after injection. shouldHaveSandbox
 * compares that list with the file context loaded through DocumentHookCache to decide whether the
 * iframe is sandboxed. The sandbox decision reads the current user from UserContext, so build
 * needs a user bound to the calling thread.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.administration.archive.DocumentHookCache;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.form.component.documents.DocumentViewPanel;
import com.valdador.pwfl.form.service.DocumentsService;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Tag;
import com.valdador.pwfl.form.util.object.AutoEl;
import com.valdador.pwfl.form.util.object.CSSStyle;
import com.valdador.pwfl.form.util.object.Document;
import com.valdador.pwfl.security.XSSContentTypeProvider;
import com.valdador.pwfl.workflow.support.OpenedFileContext;

import java.util.List;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Builder("documentViewPanelBuilder")
public class DocumentViewPanelBuilderImpl implements DocumentViewPanelBuilder {

    private static final String FILE_ID_PARAM_NAME = "fileId";
    private static final String PROCESS_RIGHT_KEY_PARAM_NAME = "processRightKey";
    private static final String ONE_DRIVE_DOCUMENT_LINK_PROVIDER_URL = "api/form/documents/generatePreviewInOneDriveLink";
    private static final String GOOGLE_DOCS_DOCUMENT_LINK_PROVIDER_URL = "api/form/documents/generatePreviewInGoogleDocsLink";

    @Autowired
    private XSSContentTypeProvider xssContentTypeProvider;

    /**
     * Content types that get a sandboxed iframe when the file context gives no explicit sandbox
     * choice; filled once by init and only read afterwards.
     */
    private List<String> xssProneContentTypes;

    @Autowired
    private DocumentsService documentsService;

    @Autowired
    private DocumentHookCache documentHookCache;

    @PostConstruct
    private void init() {
        xssProneContentTypes = xssContentTypeProvider.getXSSProneContentTypes();
    }

    @Override
    public DocumentViewPanel build(Document document, int index, String processId, String activityId,
            String processRightKey) {
        DocumentViewPanel panel = new DocumentViewPanel();
        panel.setId(buildId(index));
        panel.setBorder(false);
        panel.setClosable(true);
        // The fetch link carries the file id, the instance ids and the right key as query
        // parameters.
        panel.setDocumentLink(buildDocumentLink(document, processId, activityId, processRightKey));
        panel.setOneDriveDocumentLinkProviderUrl(buildOneDriveDocumentLinkProviderUrl(document, processRightKey));
        // The Google Docs provider URL is only computed when the OneDrive one came back blank, so
        // a panel never carries both.
        if (StringUtils.isBlank(panel.getOneDriveDocumentLinkProviderUrl())) {
            panel.setGoogleDocsDocumentLinkProviderUrl(buildGoogleDriveDocumentLinkProviderUrl(document, processRightKey));
        }
        panel.setFileId(document.getFileId());
        boolean shouldHaveSandboxAttribute = shouldHaveSandbox(document, processId, activityId);
        AutoEl sandboxTag = new AutoEl();
        sandboxTag.setTag(Tag.IFRAME);
        // With the sandbox attribute set to just "allow-same-origin", the HTML sandbox still
        // blocks scripts, forms and popups but keeps the frame's origin; null leaves the iframe
        // without a sandbox attribute.
        sandboxTag.setSandbox(shouldHaveSandboxAttribute ? "allow-same-origin" : null);
        CSSStyle style = new CSSStyle();
        style.setWidth("100%");
        style.setHeight("100%");
        style.setBorder("none");
        sandboxTag.setStyle(style);
        panel.setAutoEl(sandboxTag);
        return panel;
    }

    private String buildId(int index) {
        // Example: index 0 gives "tab_id_0" and index 3 gives "tab_id_3".
        return "tab_id_" + index;
    }

    private String buildDocumentLink(Document document, String processId, String activityId, String processRightKey) {
        // Values are concatenated as given, so a null processId appears as the text "null".
        // Example: fileId 42, processId p1, activityId a1 and key k give
        // "api/documents/get/<encoded
        // name>?fileId=42&processId=p1&activityId=a1&processRightKey=k".
        return "api/documents/get/" + document.getNameEncoded() + "?" + FILE_ID_PARAM_NAME + "=" + document.getFileId()
                + "&processId=" + processId
                + "&activityId=" + activityId
                + "&" + PROCESS_RIGHT_KEY_PARAM_NAME + "=" + processRightKey;
    }

    private String buildOneDriveDocumentLinkProviderUrl(Document document, String processRightKey) {
        // Both the per-document Office 365 flag and isMSOfficeDocument on the name must hold;
        // otherwise the empty string makes build fall through to the Google Docs check.
        if (document.isAllowDisplayByOffice365() && documentsService.isMSOfficeDocument(document.getName())) {
            return ONE_DRIVE_DOCUMENT_LINK_PROVIDER_URL + "?" + FILE_ID_PARAM_NAME + "=" + document.getFileId() + "&" + PROCESS_RIGHT_KEY_PARAM_NAME + "=" + processRightKey;
        }
        return "";
    }

    private String buildGoogleDriveDocumentLinkProviderUrl(Document document, String processRightKey) {
        // Requires the Google Docs flag together with the same isMSOfficeDocument test on the
        // name; an empty string leaves the panel without any provider URL.
        if (document.isAllowDisplayByGoogleDocs() && documentsService.isMSOfficeDocument(document.getName())) {
            return GOOGLE_DOCS_DOCUMENT_LINK_PROVIDER_URL + "?" + FILE_ID_PARAM_NAME + "=" + document.getFileId() + "&" + PROCESS_RIGHT_KEY_PARAM_NAME + "=" + processRightKey;
        }
        return "";
    }

    private boolean shouldHaveSandbox(Document document, String processId, String activityId) {
        // The username is part of the cache key, so the decision is made per user as well as per
        // file and activity.
        String username = UserContext.current().getUser().getUserName();

        OpenedFileContext viewFileContext = null;
        try {
            viewFileContext = documentHookCache.getOrLoad(new DocumentHookCache.Key(document.getFileId(), username, processId, activityId));
            // An explicit sandbox flag on the file context wins over the content-type check.
            if (viewFileContext.getSandbox() != null) {
                return viewFileContext.getSandbox();
            }
            // No explicit decision from the file context, so decide by the content type
            String targetMimeType = viewFileContext.getMimeType();
            // The match uses exact string equality, so a mime type carrying extra parameters only
            // matches if it is listed in that exact form.
            return xssProneContentTypes.stream()
                    .anyMatch(type -> type.equals(targetMimeType));
        } catch (Exception e) {
            log.error("Couldn't resolve if file is save to display in iframe. Sandbox will be enabled.");
            log.error(e.getMessage(), e);
            return true;
        } finally {
            // Runs on every path once a context was obtained, so the context's input stream is
            // closed whether the answer came from the flag, the mime type or an exception;
            // closeQuietly ignores errors during close.
            if (viewFileContext != null) {
                IOUtils.closeQuietly(viewFileContext.getInputStream());
            }
        }
    }

}
