/*
 * REST endpoints for acting on files found through a document class search: check in, check out
 * with download, undo check out, delete, and change indexes. Every handler first requires the
 * "newDocumentSearchResults" experimental feature and throws ServiceException without it. It then
 * checks rights and delegates the work to DocumentSearchService. Check-in, check-out and undo use
 * Authorization.hasRightsToModifyFile with the current user name. Delete and index changes assert
 * a right-tree path through AuthorizationHelper. Only check-in writes audit records.
 */
package com.valdador.pwfl.web.controller.api.documents.classes;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.document.DocumentSearchCheckInFileForm;
import com.valdador.pwfl.archive.document.DocumentSearchService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.io.DownloadResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/documents/classes/{documentClassId}/search/actions")
@AllArgsConstructor(onConstructor = @__(@Autowired), access = AccessLevel.PUBLIC)
public class DocumentClassesSearchController {

    private final AuthorizationHelper        authorizationHelper;
    private final DocumentSearchService      documentSearchService;
    private final Experimental               experimental;
    private final FileService                fileService;

    @PostMapping("{documentId}/checkIn/{fileId}")
    public RestResult checkInDocumentClassDocument(HttpServletRequest request,
                                                   @PathVariable Long documentClassId,
                                                   @PathVariable Long fileId,
                                                   @PathVariable String documentId,
                                                   @ModelAttribute DocumentSearchCheckInFileForm checkInFileForm) throws IOException {

        // The parameters are gathered before the feature check, so even a rejected call is audited
        // with the class, file, comment and document id. The documentId path value is used only
        // here; the service call identifies the file by class and file id.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                          .param("docclassId", documentClassId)
                          .param("fileId", fileId)
                          .param("comment", checkInFileForm.getComment())
                          .param("documentId", documentId);
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_CHECK_IN_DOCUMENT_FROM_ARCHIVE)
                                                .params(auditParamsBuilder.build());
        // This check sits outside the try block, so it writes its own failure audit; the catch
        // below would not see this exception.
        if (!experimental.hasFeature("newDocumentSearchResults")) {
            auditBuilder.buildFailure(request);
            throw new ServiceException("Experimental feature");
        }
        // Any exception, including the missing-rights one, produces a failure audit and is
        // rethrown unchanged. Success is audited only after checkInFile returns. Rethrowing the
        // broad Exception compiles under the IOException clause because Java's precise rethrow
        // narrows it to what the try block can throw.
        try {
            if (!Authorization.hasRightsToModifyFile(UserContext.current().getUser().getUserName(), documentClassId)) {
                throw new NotFullRightsException();
            }
            documentSearchService.checkInFile(documentClassId, fileId, checkInFileForm);
            auditBuilder.buildSuccess(request);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
        return new RestResult(true);
    }

    /**
     * Unlike check-in, undo writes no audit record.
     */
    @GetMapping("checkOut/{fileId}/undo")
    public RestResult undoCheckOutDocumentClassDocument(@PathVariable Long documentClassId,
                                                        @PathVariable Long fileId) throws IOException {
        if (!experimental.hasFeature("newDocumentSearchResults")) {
            throw new ServiceException("Experimental feature");
        }
        // Rights are judged per user name and document class, not per file, so any file id in the
        // class is accepted once this passes.
        boolean hasRightsToModifyFile = Authorization.hasRightsToModifyFile(UserContext.current()
            .getUser().getUserName(), documentClassId);
        if (!hasRightsToModifyFile) {
            throw new NotFullRightsException();
        }
        else {
            documentSearchService.undoCheckOutFile(documentClassId, fileId);
            return new RestResult(true);
        }
    }

    @GetMapping("checkOut/{fileId}")
    public DownloadResource checkOutDocumentClassDocument(@PathVariable Long documentClassId,
                                                          @PathVariable Long fileId) throws IOException {
        if (!experimental.hasFeature("newDocumentSearchResults")) {
            throw new ServiceException("Experimental feature");
        }
        boolean hasRightsToModifyFile = Authorization.hasRightsToModifyFile(UserContext.current()
            .getUser().getUserName(), documentClassId);
        if (!hasRightsToModifyFile) {
            throw new NotFullRightsException();
        }
        else {
            // The service check-out runs before the content stream is opened. The returned WfFile
            // supplies only the download file name.
            WfFile wfFile = documentSearchService.checkOutFile(documentClassId, fileId);
            // The stream is not closed here; it is handed to DownloadResource with a length taken
            // from available() on the freshly opened stream.
            InputStream inputStream = fileService.getFileInputStream(fileId);
            return new DownloadResource(wfFile.getFileName(), inputStream.available(), inputStream);
        }
    }

    @DeleteMapping("{fileId}")
    public RestResult deleteDocumentClassDocument(@PathVariable Long documentClassId, @PathVariable Long fileId) {
        if (!experimental.hasFeature("newDocumentSearchResults")) {
            throw new ServiceException("Experimental feature");
        }
        // The right path runs system, archive, document classes, this class id, then delete. The
        // check goes through AuthorizationHelper instead of the user-name check used above.
        String rightsPath = RightTreeBuilder.builder().system().archive().docClasses().custom(documentClassId).delete().build();
        authorizationHelper.assertFullRights(rightsPath, () -> {});
        documentSearchService.deleteFile(documentClassId, fileId);
        return new RestResult(true);
    }

    /**
     * Here documentId binds as a Long, while the check-in path binds it as a String. The JSON
     * body's object keys are converted to Long map keys, and the values stay untyped Objects for
     * the service.
     */
    @PostMapping("{documentId}/indexes")
    public RestResult changeDocumentIndexes(@PathVariable Long documentClassId,
                                            @PathVariable Long documentId,
                                            @RequestBody Map<Long, Object> indexes) {
        if (!experimental.hasFeature("newDocumentSearchResults")) {
            throw new ServiceException("Experimental feature");
        }
        // The same right path as for delete is built, but it ends in the modify right.
        String rightsPath = RightTreeBuilder.builder().system().archive().docClasses().custom(documentClassId).modify().build();
        authorizationHelper.assertFullRights(rightsPath, () -> {});
        documentSearchService.changeFileIndexes(documentClassId, documentId, indexes);
        return new RestResult(true);
    }
}
