/*
 * Reads, saves and removes the file-name template string of a document class, and allows these
 * operations only for callers with full administration rights. Reading wraps the stored template
 * and the class id in a DTO. Saving trims the request body and deletes the stored template when
 * nothing is left, so an empty or missing body acts as removal.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import com.valdador.pwfl.archive.fileName.FileNameService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.web.dto.archive.FileNameTemplateDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("documents/classes/{documentClassId}/fileNameTemplate")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@Api(tags = "document classes")
public class FileNameController {

    private final AuthorizationHelper authorizationHelper;
    private final FileNameService fileNameService;
    private final MessageHelperBean messageHelper;

    @GetMapping
    @ApiOperation(value = "Fetching the file name template configuration for the document class.",
            notes = "Returns configured file name template for the given document class.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 404, message = "No configuration for the given document class.")
    })
    public FileNameTemplateDto getTemplate(@ApiParam(value = "Document class id", required = true) @PathVariable Long documentClassId) {
        // The callback logs a warning and throws NotFullRightsException, so the lookup below never
        // runs for a refused caller.
        authorizationHelper.assertFullAdministrationRights(() -> {
            log.warn("Brak uprawnień do pobrania szablonu nazwy pliku dla klasy dokumentów {}", documentClassId);
            throw new NotFullRightsException(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        });

        // Whatever the service returns is passed into the DTO unchanged.
        String template = fileNameService.getFileNameTemplateForDocumentClass(documentClassId);
        return FileNameTemplateDto.builder()
                .documentClassId(documentClassId)
                .template(template)
                .build();
    }

    @PostMapping
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    @ApiOperation(value = "Save file name template configuration.",
            notes = "Saves the file name template for the specified document class. " +
                    "The request body content is a String with the template. " +
                    "Empty string removes the template.")
    @ApiResponses({
            @ApiResponse(code = 204, message = "Configuration saved"),
            @ApiResponse(code = 400, message = "Invalid input data")
    })
    public void saveTemplate(@ApiParam(value = "Document class id", required = true) @PathVariable Long documentClassId,
                             @ApiParam("File name template") @RequestBody(required = false) String template) {
        // Same refusal path as getTemplate, with a warning that names the save action.
        authorizationHelper.assertFullAdministrationRights(() -> {
            log.warn("Brak uprawnień do zapisu szablonu nazwy pliku dla klasy dokumentów {}", documentClassId);
            throw new NotFullRightsException(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        });

        // Null becomes an empty string and surrounding whitespace is removed, so "  abc  " is
        // stored as "abc" and "   " becomes "".
        String templateToSave = template != null ? template.trim() : "";
        // A blank result removes the stored template instead of saving an empty one, so the
        // service is never asked to save a blank value.
        if (StringUtils.isBlank(templateToSave)) {
            fileNameService.deleteTemplate(documentClassId);
        } else {
            fileNameService.saveTemplate(documentClassId, templateToSave);
        }
    }
}
