/*
 * Exposes two REST endpoints under documents/indexes: one reads a document's index values, the
 * other replaces a file's index values. The read path first asserts full modify rights on the
 * document class, then loads the document and checks that it belongs to the requested class before
 * returning its indexes. The write path flattens the posted index list into an id-to-value map,
 * applies it inside the file-modify access check, and records an audit entry for success or
 * failure. Exceptions thrown here are mapped to HTTP responses by the package's controller advice.
 */
package com.valdador.pwfl.web.controller.api.documents;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.exception.DocumentClassNotFoundException;
import com.valdador.pwfl.archive.exception.DocumentNotFoundException;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@RestController
@RequestMapping("documents/indexes")
@Api(hidden = true)
public class DocumentIndexesController {

    private final AuthorizationHelper authorizationHelper;
    private final Experimental experimental;
    private final FileService fileService;
    private final DocumentService documentService;
    private final MessageHelperBean messageHelper;

    @GetMapping("{documentClassId}/{documentId}")
    public List<IndexInfo> getDocumentIndexes(@PathVariable Long documentClassId, @PathVariable Long documentId) {
        // The rights path ends in the modify right of this particular document class, so even
        // reading indexes is checked against modify rights.
        String rightsPath = RightTreeBuilder.builder()
                .system()
                .archive()
                .docClasses()
                .custom(documentClassId)
                .modify()
                .build();

        // The empty callback means only the assertion itself matters, and it runs before any
        // document lookup.
        authorizationHelper.assertFullRights(rightsPath, () -> {});

        // A null from the service becomes DocumentNotFoundException, which the advice turns into a
        // 404 with this localized message.
        WfDocument document = Optional.ofNullable(documentService.getDocument(documentId, documentClassId))
                .orElseThrow(() -> new DocumentNotFoundException(messageHelper.getMessage("Dokument_nie_istnieje")));
        // The lookup already takes the class id, but the loaded document's class is compared
        // again, and a mismatch yields DocumentClassNotFoundException (404).
        if (!document.getDocumentClassId().equals(documentClassId)) {
           throw new DocumentClassNotFoundException(messageHelper.getMessage("Podano_nieprawdlowe_id_klasy_dokumentow"));
        }

        return document.getIndexes();
    }

    @PostMapping("{fileId}")
    public RestResult changeDocumentIndexes(HttpServletRequest request,
            @PathVariable Long fileId, @RequestBody List<IndexInfo> indexes) {
        // The audit params carry only the file id, not the index values.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("fileId", fileId);
        AuditBuilder auditBuilder = AuditBuilder
                .getInstance()
                .type(AuditTypes.AUDIT_EDIT_DOCUMENT_INDEXES)
                .params(auditParamsBuilder.build());
        try {
            // Duplicate ids collapse to the last value posted: [{id 3, value a}, {id 3, value b}]
            // yields {3=b}. Null values are kept, since HashMap accepts them.
            Map<Long, Object> indexInfoMap = new HashMap<>();
            indexes.forEach(index -> indexInfoMap.put(index.getId(), index.getValue()));
            // The change is passed as a callback so the access check wraps it. The null return
            // only satisfies the callback's value-returning shape.
            authorizationHelper.ensureFileModifyAccess(fileId, () -> {
                fileService.changeFileIndexes(fileId, indexInfoMap);
                return null;
            });
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }
}
