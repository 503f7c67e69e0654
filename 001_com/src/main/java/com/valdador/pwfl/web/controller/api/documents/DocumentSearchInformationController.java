/*
 * Serves basic and extended information about one document, addressed by class, document and file
 * ids in the path. Each endpoint first checks that the current user may read, then delegates to
 * DocumentSearchInformationService. A denied check throws NotFullRightsException, which the
 * package advice maps to 403.
 */
package com.valdador.pwfl.web.controller.api.documents;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.archive.document.DocumentSearchInformationService;
import com.valdador.pwfl.archive.document.dto.DocumentData;
import com.valdador.pwfl.archive.document.dto.ExtendedDocumentData;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;

import io.swagger.annotations.Api;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@AllArgsConstructor(onConstructor = @__(@Autowired))
@RestController
@RequestMapping(value = "/documents/{documentClassId}/info/{documentId}/{fileId}")
@Api(hidden = true)
public class DocumentSearchInformationController {

    private final DocumentSearchInformationService documentSearchInformationService;

    @GetMapping
    public DocumentData getDocumentInfo(@PathVariable Long documentClassId, @PathVariable Long fileId, @PathVariable Long documentId) {

        // The read check here uses the document id with the current user's name, and fileId from
        // the path is not used by this method.
        boolean hasRightsToReadFile = Authorization.hasRightsToReadFile(UserContext.current().getUser().getUserName(), documentId);
        if (!hasRightsToReadFile) {
            throw new NotFullRightsException();
        }
        // Only the class and document ids reach the service.
        return documentSearchInformationService.getDocumentData(documentClassId, documentId);
    }

    @GetMapping("extended")
    public ExtendedDocumentData getExtendedDocumentInfo(@PathVariable Long documentClassId, @PathVariable Long documentId
            , @PathVariable Long fileId) {

        // Here the read check uses the file id, and all three path ids are then passed to the
        // service.
        boolean hasRightsToReadFile = Authorization.hasRightsToReadFile(UserContext.current().getUser().getUserName(), fileId);
        if (!hasRightsToReadFile) {
            throw new NotFullRightsException();
        }

        return documentSearchInformationService.getExtendedDocumentData(documentClassId, documentId, fileId);
    }
}
