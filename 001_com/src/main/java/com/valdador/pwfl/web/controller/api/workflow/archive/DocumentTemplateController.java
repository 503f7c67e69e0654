/*
 * Exposes admin-only REST operations for the document templates of a process: listing with paging,
 * creating, updating, deleting, checking that a template's file is present, and exporting the list
 * as a downloadable file. Every handler begins with the full-administration rights check. The
 * create, update and delete handlers build an audit record and store it as the "audit" request
 * attribute, marked as success or failure. Service exceptions become 400 responses and missing
 * rights become 403, through the handlers at the end of the class.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import com.google.common.collect.ImmutableMap;
import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.archive.NewDocumentTemplateDto;
import com.valdador.pwfl.web.dto.archive.ReadDocumentTemplateDto;
import com.valdador.pwfl.web.dto.archive.UpdateDocumentTemplateDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.DocumentTemplateMapper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Slf4j
@Controller
@RequestMapping("/templates")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class DocumentTemplateController {

    /**
     * Lombok's RequiredArgsConstructor injects all final fields through one autowired constructor.
     */
    private final DocumentTemplateService documentTemplateService;
    private final DocumentTemplateMapper documentTemplateMapper;
    private final ExportService exportService;
    private final MessageHelperBean messageHelper;
    private final FileService fileService;
    private final AuthorizationHelper authorizationHelper;

    /**
     * Returns true or false from the file check, but only for a template that exists and whose
     * process id matches the path; an unknown id or a template of another process raises a
     * ServiceException, which handleBadRequest turns into a 400.
     */
    @RequestMapping(value = "{processDefId}/{id}/validate", method = RequestMethod.GET)
    @ResponseBody
    public boolean validateDocumentTemplate(@PathVariable String processDefId, @PathVariable Long id) {
        // The empty callback passed to the rights check records nothing on refusal, unlike the
        // audited handlers below.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        DocumentTemplateTable documentTemplateTable = documentTemplateService.get(id);
        if (Objects.nonNull(documentTemplateTable) && documentTemplateTable.getProcessId().equals(processDefId)) {
            return fileService.validateFileExistsAndHasRightsToIt(documentTemplateTable.getTemplatePath());
        }
        throw new ServiceException(messageHelper.getMessage("Szablon_nie_istnieje"));
    }


    /**
     * Returns one page of templates together with the total count for the process, so a client can
     * work out how many pages there are.
     */
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CountedResult<ReadDocumentTemplateDto> getDocumentTemplates(
            @RequestParam String processId, @RequestParam Integer start, @RequestParam Integer limit,
            @RequestParam(required = false, defaultValue = "templateName") String sortBy,
            @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection
    ) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        List<ReadDocumentTemplateDto> documentTemplates = documentTemplateService
                .getDocumentTemplatesForProcess(processId, start, limit, sortBy, sortDirection)
                .stream()
                .map(documentTemplateMapper::toReadDocumentTemplateDto)
                .collect(Collectors.toList());

        // The count is taken separately and ignores start and limit, so with 25 templates, start
        // 20 and limit 10 the result holds 5 items and a count of 25.
        long count = documentTemplateService.getDocumentTemplatesCountForProcess(processId);

        return new CountedResult<>(count, documentTemplates);
    }

    /**
     * Responds 201 with a success RestResult, or 400 carrying the exception message when the
     * service or mapper throws IllegalArgumentException.
     */
    @RequestMapping(method = RequestMethod.POST)
    public ResponseEntity<RestResult> create(HttpServletRequest request,
            @RequestBody NewDocumentTemplateDto documentTemplateDto
    ) {
        // The audit is prepared before the rights check so that the check's callback can record a
        // failure against the request.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_DOCUMENT_TEMPLATE)
                .params(createAddTemplateAuditParams(documentTemplateDto));

        // The callback gets the request, so a refused caller can still leave a failure audit
        // behind.
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        try {
            documentTemplateService.addDocumentTemplate(documentTemplateMapper.toEntity(documentTemplateDto));
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(new RestResult(true), HttpStatus.CREATED);
        } catch (IllegalArgumentException e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            return new ResponseEntity<>(new RestResult(false, e.getMessage()), HttpStatus.BAD_REQUEST);
        }
    }

    /**
     * The audit starts with only the submitted name and path. Once the stored template has been
     * loaded, it is replaced by before-and-after values that also include the process id.
     */
    @RequestMapping(method = RequestMethod.PATCH)
    public ResponseEntity<RestResult> update(HttpServletRequest request,
            @RequestBody UpdateDocumentTemplateDto documentTemplateDto
    ) {
        // Kept in a variable so the catch block can use whichever parameter set was in place when
        // the exception was thrown.
        Map<String, Object> params = createInitialUpdateTemplateAuditParams(documentTemplateDto);

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_EDIT_DOCUMENT_TEMPLATE)
                .params(params);

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        try {
            DocumentTemplateTable oldDocumentTemplate = documentTemplateService.get(documentTemplateDto.getId());
            // The Optional stands for a template that was not found; its process id, name and path
            // then fall back to empty strings.
            params = createFullUpdateTemplateAuditParams(Optional.ofNullable(oldDocumentTemplate), documentTemplateDto);

            documentTemplateService.updateDocumentTemplate(documentTemplateMapper.toEntity(documentTemplateDto));
            auditBuilder.params(params);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(new RestResult(true), HttpStatus.OK);
        } catch (IllegalArgumentException e) {
            // If the failure happened before the full parameters were built, the initial name and
            // path are audited instead.
            auditBuilder.params(params);
            request.setAttribute("audit", auditBuilder.buildFailure());
            return new ResponseEntity<>(new RestResult(false, e.getMessage()), HttpStatus.BAD_REQUEST);
        }
    }

    /**
     * Responds 200 after deleting an existing template, or 404 with a localized message when the
     * id is unknown.
     */
    @RequestMapping(method = RequestMethod.DELETE)
    public ResponseEntity<RestResult> delete(HttpServletRequest request, @RequestParam long docTemplateId) {
        // Only the id is known before the lookup, so the first audit parameters carry just that.
        Map<String, Object> params = initDeleteTemplateAuditParams(docTemplateId);

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_DOCUMENT_TEMPLATE)
                .params(params);

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        DocumentTemplateTable documentTemplate = documentTemplateService.get(docTemplateId);
        if (Objects.nonNull(documentTemplate)) {
            documentTemplateService.delete(documentTemplate);
            // The success audit holds the deleted template's process id and id, taken from the
            // entity loaded before deletion.
            auditBuilder.params(createDeleteTemplateAuditParams(documentTemplate));
            request.setAttribute("audit", auditBuilder.buildSuccess());

            return new ResponseEntity<>(new RestResult(true), HttpStatus.OK);
        }

        auditBuilder.params(params);
        request.setAttribute("audit", auditBuilder.buildFailure());

        return new ResponseEntity<>(new RestResult(false, messageHelper.getMessage("Szablon_nie_istnieje")), HttpStatus.NOT_FOUND);
    }

    /**
     * Streams every template of the process as a file in the requested format, sorted the same way
     * as the list endpoint.
     */
    @RequestMapping(method = RequestMethod.GET, value = "export/{extension}")
    public void export(HttpServletResponse response, @PathVariable String extension,
            @RequestParam String processId,
            @RequestParam(required = false, defaultValue = "templateName") String sortBy,
            @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection
    ) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        // Start 0 and limit Integer.MAX_VALUE fetch the whole list in one call instead of one
        // page.
        List<ReadDocumentTemplateDto> documentTemplates = documentTemplateService
                .getDocumentTemplatesForProcess(processId, 0, Integer.MAX_VALUE, sortBy, sortDirection)
                .stream()
                .map(documentTemplateMapper::toReadDocumentTemplateDto)
                .collect(Collectors.toList());

        // Two columns, localized template name and template path, each reading its value from the
        // same DTO list.
        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create().name(messageHelper.getMessage("Nazwa_szablonu")).data(documentTemplates).by(ReadDocumentTemplateDto::getTemplateName).build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Sciezka_szablonu")).data(documentTemplates).by(ReadDocumentTemplateDto::getTemplatePath).build()
        );

        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Szablony_dokumentow"))
                .columns(columns)
                .build();

        // Enum.valueOf needs the exact constant name, so "pdf" is uppercased to "PDF"; a name that
        // matches no constant throws IllegalArgumentException.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());

        // The content type and attachment header have to be set before the output stream is
        // written, because headers cannot change once the response is committed.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));

        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    /**
     * Guava's ImmutableMap rejects null values, so every DTO field defaults to an empty string
     * when it is null or empty.
     */
    private Map<String, Object> createAddTemplateAuditParams(NewDocumentTemplateDto documentTemplate) {
        return ImmutableMap.<String, Object>builder()
                .put("processId", StringUtils.defaultIfEmpty(documentTemplate.getProcessId(), ""))
                .put("templateName", StringUtils.defaultIfEmpty(documentTemplate.getTemplateName(), ""))
                .put("templatePath", StringUtils.defaultIfEmpty(documentTemplate.getTemplatePath(), ""))
                .build();
    }

    private Map<String, Object> createInitialUpdateTemplateAuditParams(UpdateDocumentTemplateDto updateDocumentTemplateDto) {
        return ImmutableMap.<String, Object>builder()
                .put("templateName", StringUtils.defaultIfEmpty(updateDocumentTemplateDto.getTemplateName(), ""))
                .put("templatePath", StringUtils.defaultIfEmpty(updateDocumentTemplateDto.getTemplatePath(), ""))
                .build();
    }

    /**
     * Pairs each stored value with the submitted one as "old; new". For example, stored name
     * "Invoice" and new name "Invoice v2" give "Invoice; Invoice v2", and a missing stored
     * template gives "; Invoice v2".
     */
    private Map<String, Object> createFullUpdateTemplateAuditParams(
            Optional<DocumentTemplateTable> oldDocumentTemplate,
            UpdateDocumentTemplateDto updateDocumentTemplateDto
    ) {
        return ImmutableMap.<String, Object>builder()
                .put("processId", oldDocumentTemplate.map(DocumentTemplateTable::getProcessId).orElse(""))
                .put("templateName", StringUtils.defaultIfEmpty(String.format("%s; %s",
                        oldDocumentTemplate.map(DocumentTemplateTable::getTemplateName).orElse(""),
                        StringUtils.defaultString(updateDocumentTemplateDto.getTemplateName())), ""))
                .put("templatePath", StringUtils.defaultIfEmpty(String.format("%s; %s",
                        oldDocumentTemplate.map(DocumentTemplateTable::getTemplatePath).orElse(""),
                        StringUtils.defaultString(updateDocumentTemplateDto.getTemplatePath())), ""))
                .build();
    }

    /**
     * The id is a primitive long, so it can be put into the map without a null check.
     */
    private Map<String, Object> initDeleteTemplateAuditParams(long docTemplateId) {
        return ImmutableMap.<String, Object>builder()
                .put("docTemplateId", docTemplateId)
                .build();
    }

    private Map<String, Object> createDeleteTemplateAuditParams(DocumentTemplateTable documentTemplate) {
        return ImmutableMap.<String, Object>builder()
                .put("processId", documentTemplate.getProcessId())
                .put("docTemplateId", documentTemplate.getId())
                .build();
    }

    /**
     * Turns a refused rights check thrown from any handler here into a 403 with a localized
     * message.
     */
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ExceptionHandler(NotFullRightsException.class)
    public @ResponseBody RestResult handleNotFullRightsException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

    /**
     * Handles ServiceException only, such as the one from validateDocumentTemplate, and answers
     * 400 with the exception's own message.
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(ServiceException.class)
    public @ResponseBody RestResult handleBadRequest(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

}
