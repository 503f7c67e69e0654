/*
 * Exposes a REST API under /documents for two jobs: administering associations between a parent
 * and a child document class, and browsing the documents that such associations link to a given
 * document. Each administrative endpoint first calls
 * authorizationHelper.assertFullAdministrationRights. The create, update and delete endpoints also
 * build an AuditBuilder, fill its params from the association, and store a success or failure
 * audit entry in the request attribute "audit" around the service call. The browsing endpoints
 * resolve the document's class through DocumentService, delegate to
 * DocumentClassAssociationService, and map results with DocumentClassAssociationMapper. Exception
 * handlers at the end turn the association, rights and service exceptions into 409, 403 and 400
 * responses.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.archive.AssociatedIndexes;
import com.valdador.pwfl.administration.archive.DisplayedIndex;
import com.valdador.pwfl.administration.archive.DocumentClassAssociation;
import com.valdador.pwfl.archive.DocumentClassAssociationService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.exception.DocumentClassAssociationAlreadyExistsException;
import com.valdador.pwfl.archive.exception.DocumentClassAssociationDoesNotExistException;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.archive.AssociatedDocumentsDto;
import com.valdador.pwfl.web.dto.archive.AssociatedIndexesDto;
import com.valdador.pwfl.web.dto.archive.DisplayedIndexDto;
import com.valdador.pwfl.web.dto.archive.DocumentClassAssociationDto;
import com.valdador.pwfl.web.dto.archive.DocumentDto;
import com.valdador.pwfl.web.dto.archive.UpsertDocumentClassAssociationDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.DocumentClassAssociationMapper;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.util.SessionUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/documents")
@AllArgsConstructor(onConstructor = @__(@Autowired), access = AccessLevel.PUBLIC)
@Api(tags = {"document classes"})
@Slf4j
public class DocumentClassAssociationController {

    // Source of association entities and of the associated-document queries used by every endpoint
    // here.
    private final DocumentClassAssociationService documentClassAssociationService;

    // Used only to read a document's class id before any association lookup.
    private final DocumentService documentService;

    // Converts between upsert DTOs, association entities and the DTOs returned to clients.
    private final DocumentClassAssociationMapper documentClassAssociationMapper;

    private final ExportService exportService;

    // Resolves localized texts for export headers, the export title and the 403 message.
    private final MessageHelperBean messageHelper;

    // Guards the admin endpoints; the lambda passed to it differs per endpoint.
    private final AuthorizationHelper authorizationHelper;

    private final Experimental experimental;

    @ApiOperation(value = "(Admin) Downloading document class associations", notes = "Retrieves a list of document class associations")
    @GetMapping("classes/{documentClassId}/associations")
    @ResponseBody
    public CountedResult<DocumentClassAssociationDto> getDocumentClassAssociations(
            @ApiParam(value = "Document class id", required = true) @PathVariable final Long documentClassId,
            @ApiParam(value = "Result number from which results are to be returned", defaultValue = "0") @RequestParam(defaultValue = "0") Integer start,
            @ApiParam(value = "Number of returned results", defaultValue = "20") @RequestParam(defaultValue = "20") Integer limit
    ) {
        // The rights check runs before any data is loaded, with a no-op callback because listing
        // writes no audit entry.
        authorizationHelper.assertFullAdministrationRights(() -> {});

        // Loads every association whose parent is the given class and maps each to a DTO.
        List<DocumentClassAssociationDto> documentClassAssociations = documentClassAssociationService.getDocClassAssociationsForParentDocClass(documentClassId).stream()
                .map(documentClassAssociationMapper::toDocumentClassAssociationDto)
                .collect(Collectors.toList());

        // Pagination happens in memory on the full mapped list, so start and limit do not narrow
        // the service query.
        return Paginator.forAll(documentClassAssociations).viewPageByOffset(start, limit);
    }

    @ApiOperation(value = "(Admin) Downloading document class association", notes = "Retrieves document class association with given id")
    @GetMapping("classes/{documentClassId}/associations/{associationId}")
    @ResponseBody
    public DocumentClassAssociationDto getDocumentClassAssociation(
            @ApiParam(value = "Document class id", required = true) @PathVariable final Long documentClassId,
            @ApiParam(value = "Association id", required = true) @PathVariable final Long associationId
    ) {
        // Same rights check with no audit callback, as a read leaves no audit trail.
        authorizationHelper.assertFullAdministrationRights(() -> {});

        // The association is fetched by its id and mapped straight to the response DTO.
        return documentClassAssociationMapper.toDocumentClassAssociationDto(documentClassAssociationService.get(associationId));
    }

    @ApiOperation(value = "(Admin) Adding document class association", notes = "Adds new document class association")
    @PostMapping("classes/associations")
    @ResponseBody
    public RestResult addDocumentClassAssociation(
            final HttpServletRequest request,
            @ApiParam(value = "The executed query saves document association. The query is a JSON object with the following fields \n" +
                    "  - **id** - id of the association  \n" +
                    "  - **parentClassId** - parent class id (required) \n" +
                    "  - **childClassId** - child class id \n" +
                    "  - **separator** - separator \n" +
                    "  - **associateOnEmptyValues** - join on empty values \n" +
                    "  - **associatedIndexes** - list of indexes to associate \n" +
                    "    - parentIndexId - parent index identifier \n" +
                    "    - childIndexId - child index identifier  \n" +
                    "  - **displayedIndexes** - list of indexes to display\n" +
                    "    - indexId - id of the displayed index", required = true)
            @RequestBody final UpsertDocumentClassAssociationDto upsertDocumentClassAssociationDto
    ) {
        // The audit builder is created and filled before the rights check so that a refused
        // request still gets a failure entry with the association's params.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADMIN_ADD_DOC_CLASS_ASSOCIATION);
        // The upsert DTO is mapped to an entity first, because the audit params are read from the
        // entity's parent and child classes and index lists.
        DocumentClassAssociation documentClassAssociation = documentClassAssociationMapper.toDocumentClassAssociation(upsertDocumentClassAssociationDto);
        auditBuilder.params(buildAddAssociationParams(documentClassAssociation));

        // On refusal, the callback builds the failure audit from the request. If the assertion
        // throws NotFullRightsException, the handler at the end answers 403.
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        // Any exception from creation records a failure audit and is rethrown, so the exception
        // handlers below still choose the HTTP status.
        try {
            documentClassAssociationService.createDocumentClassAssociation(documentClassAssociation);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
        // The success audit is stored only after the service call returns normally.
        request.setAttribute("audit", auditBuilder.buildSuccess());

        return new RestResult(true);
    }

    @ApiOperation(value = "(Admin) Changing document class association", notes = "Changes document class association with given id")
    @PutMapping("classes/associations/{associationId}")
    @ResponseBody
    public RestResult updateDocumentClassAssociation(
            final HttpServletRequest request,
            @ApiParam(value = "The executed query updates document association. The query is a JSON object:\n" +
                    "  - **id** - id of the association  \n" +
                    "  - **parentClassId** - parent class id (required) \n" +
                    "  - **childClassId** - child class id \n" +
                    "  - **separator** - separator \n" +
                    "  - **associateOnEmptyValues** - join on empty values \n" +
                    "  - **associatedIndexes** - list of indexes to associate \n" +
                    "    - parentIndexId - parent index identifier \n" +
                    "    - childIndexId - child index identifier  \n" +
                    "  - **displayedIndexes** - list of indexes to display\n" +
                    "      - indexId - id of the displayed index"
                    ,required = true)
            @RequestBody final UpsertDocumentClassAssociationDto upsertDocumentClassAssociationDto,
            @ApiParam(value = "Association id",required = true) @PathVariable final Long associationId
    ) {

        // Unlike the add endpoint, the rights check runs before anything is loaded, so a refused
        // update's failure audit carries no params.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_ADMIN_UPDATE_DOC_CLASS_ASSOCIATION);
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        // The stored association is read before the update so the audit can record old values next
        // to new ones.
        DocumentClassAssociation associationToUpdate = documentClassAssociationService.get(associationId);
        DocumentClassAssociation updatedDocumentClassAssociation = documentClassAssociationMapper.toDocumentClassAssociation(upsertDocumentClassAssociationDto);
        // Params pair each old value with its new value; see buildUpdateAssociationParams for the
        // formats.
        auditBuilder.params(buildUpdateAssociationParams(associationToUpdate, updatedDocumentClassAssociation));

        // Failures record a failure audit and rethrow for the exception handlers; success is
        // audited only after the update returns.
        try {
            documentClassAssociationService.updateDocumentClassAssociation(associationId, updatedDocumentClassAssociation);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
        request.setAttribute("audit", auditBuilder.buildSuccess());

        return new RestResult(true);
    }

    @ApiOperation(value = "(Admin) Deleting document class association", notes = "Deletes document class association with given id")
    @DeleteMapping("classes/{documentClassId}/associations/{associationId}")
    @ResponseBody
    public RestResult deleteDocumentClassAssociation(
            final HttpServletRequest request,
            @ApiParam(value = "Document class id",required = true) @PathVariable Long documentClassId,
            @ApiParam(value = "Association id", required = true) @PathVariable Long associationId
    ) {
        // A mutable map is used so the association id is known to a failure audit raised by the
        // rights check, and class names can be merged in later.
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("association_id" ,associationId);
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_ADMIN_DELETE_DOC_CLASS_ASSOCIATION)
                .params(auditParams);

        // Checked before loading the association, so a refused delete is audited with only
        // association_id.
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        // Loaded before deletion because the class names must be read while the association still
        // exists.
        DocumentClassAssociation documentClassAssociationToDelete = documentClassAssociationService.get(associationId);

        // Class names join the id in the same map, and the builder is given the combined map
        // again.
        auditParams.putAll(buildDeleteAssociationParams(documentClassAssociationToDelete));
        auditBuilder.params(auditParams);

        // Deletion failures are audited and rethrown; success is audited after the service
        // returns.
        try {
            documentClassAssociationService.deleteDocumentClassAssociationById(associationId);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
        request.setAttribute("audit", auditBuilder.buildSuccess());

        return new RestResult(true);
    }

    @ApiOperation(value = "(Admin) Exporting document class associations", notes = "Exports document class associations")
    @GetMapping(value = "classes/{documentClassId}/associations/export/{extension}")
    @ResponseBody
    public void exportDocumentClassAssociations(
            HttpServletResponse response,
            @ApiParam(value = "Document class id", required = true) @PathVariable Long documentClassId,
            @ApiParam(value = "Extension", required = true) @PathVariable String extension
    ) throws IOException {
        // Export needs full admin rights but records no audit entry.
        authorizationHelper.assertFullAdministrationRights(() -> {});

        // Loads all associations of the parent class with no pagination, so every row is exported.
        List<DocumentClassAssociationDto> documentClassAssociations = documentClassAssociationService.getDocClassAssociationsForParentDocClass(documentClassId).stream()
                .map(documentClassAssociationMapper::toDocumentClassAssociationDto)
                .collect(Collectors.toList());

        // Four columns over the same DTO list: child class name, formatted index pairs, displayed
        // index names and separator. The two index columns format by the lower-cased extension,
        // which only changes delimiters for "pdf".
        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create().name(messageHelper.getMessage("Powiazana_klasa")).data(documentClassAssociations).by(DocumentClassAssociationDto::getChildClassName).build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Powiazane_indeksy")).data(documentClassAssociations).by(dt -> getFormattedAssociatedIndexes(dt.getAssociatedIndexes(), extension.toLowerCase())).build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Wyswietlane_indeksy")).data(documentClassAssociations).by(dt -> getFormattedDisplayedIndexes(dt.getDisplayedIndexes(), extension.toLowerCase())).build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Separator")).data(documentClassAssociations).by(DocumentClassAssociationDto::getSeparator).build()
        );

        // Column headers and the title come from localized message keys.
        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Klasy_powiazane"))
                .columns(columns)
                .build();
        // Enum.valueOf throws IllegalArgumentException for an extension that matches no
        // ExportExtension constant. This happens before any header is set or any output is
        // written.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());

        // The file is sent as a download named export.<ext>, with the suffix taken from the enum
        // rather than from the raw path text.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        // The export is written straight to the servlet output stream, which is why the method
        // returns void.
        exportService.export(model, extensionEnum, response.getOutputStream());

    }

    @ApiOperation(value = "", hidden = true)
    @GetMapping("{documentId}/associations")
    @ResponseBody
    public List<AssociatedDocumentsDto> getDocumentAssociations(
            @PathVariable final Long documentId
    ) {
        // The logged-in user's name is passed to the mapper so document counts and details are
        // computed for that user.
        String userName = SessionUtils.getLoggedUserName();
        // Associations are defined between classes, so the document's class id is needed to find
        // them.
        Long documentClassId = documentService.getDocument(documentId).getDocumentClassId();

        // Parent side: associations in which this document's class is the parent.
        List<DocumentClassAssociation> parentAssociations = documentClassAssociationService.getDocClassAssociationsForParentDocClass(documentClassId);
        // Each parent-side association becomes one DTO describing the documents reachable from
        // this document through it.
        List<AssociatedDocumentsDto> parentAssociationDtos = parentAssociations.stream()
                .map(association -> documentClassAssociationMapper.getParentSideAssociatedDocumentsDto(association, documentId, documentClassId, userName))
                .collect(Collectors.toList());

        // skip child-side associations whose parent class is already reached from the parent side
        List<DocumentClassAssociation> childAssociations = documentClassAssociationService.getDocClassAssociationsForChildDocClass(documentClassId).stream()
                .filter(association -> parentAssociations.stream().noneMatch(parentAssociation -> parentAssociation.getChildClass().getId().equals(association.getParentClass().getId())))
                .collect(Collectors.toList());
        // Child-side DTOs are built with the parent-side DTOs at hand, for the mapper's use.
        List<AssociatedDocumentsDto> childAssociationDtos = childAssociations.stream()
                .map(association -> documentClassAssociationMapper.getChildSideAssociatedDocumentsDto(association, documentId, documentClassId, userName, parentAssociationDtos))
                .collect(Collectors.toList());

        // Parent-side entries come first in the result, and each child-side entry is merged or
        // appended after them in turn.
        List<AssociatedDocumentsDto> associatedDocumentsDtos = new ArrayList<>();
        associatedDocumentsDtos.addAll(parentAssociationDtos);
        // The merge runs one DTO at a time against the growing result, so a later child DTO can
        // match a child DTO appended earlier.
        childAssociationDtos.forEach(dto -> addChildAssociationDtoToResult(parentAssociationDtos, associatedDocumentsDtos, dto));
        // Returned unpaginated, one entry per association that survived merging.
        return associatedDocumentsDtos;
    }

    // Paginated, sorted page of documents in one associated class, each mapped for the current
    // user, with the total count from the service.
    @ApiOperation(value = "", hidden = true)
    @GetMapping("{documentId}/associations/classes/{childDocumentClassId}")
    @ResponseBody
    public CountedResult<DocumentDto> getDocumentClassAssociatedDocumentsByChildClass(
            @PathVariable final Long documentId,
            @PathVariable final Long childDocumentClassId,
            @RequestParam(defaultValue = "0") Integer start,
            @RequestParam(defaultValue = "20") Integer limit,
            @RequestParam(defaultValue = "fileId") String sortBy,
            @RequestParam(defaultValue = "ASC") SortDirection sortDirection
    ) {
        String userName = SessionUtils.getLoggedUserName();
        // The user name goes into the service query as well as the DTO mapping.
        CountedResult<WfDocument> documents = getDocumentDtoCountedResult(documentId, childDocumentClassId, start, limit, sortBy, sortDirection, userName);
        List<DocumentDto> documentDtos = documents.getData().stream().map(doc -> documentClassAssociationMapper.toDocumentDto(doc, userName)).collect(Collectors.toList());
        // The total comes from the service result, not from the page size, so clients can page
        // through everything.
        return new CountedResult<>(documents.getTotal(), documentDtos);
    }

    // Same as the endpoint above but limited to one association, for classes that are linked by
    // more than one association.
    @ApiOperation(value = "", hidden = true)
    @GetMapping("{documentId}/associations/{associationId}/classes/{childDocumentClassId}")
    @ResponseBody
    public CountedResult<DocumentDto> getDocumentClassAssociatedDocumentsByChildClassWithAssociationId(
            @PathVariable final Long documentId,
            @PathVariable final Long childDocumentClassId,
            @PathVariable final Long associationId,
            @RequestParam(defaultValue = "0") Integer start,
            @RequestParam(defaultValue = "20") Integer limit,
            @RequestParam(defaultValue = "fileId") String sortBy,
            @RequestParam(defaultValue = "ASC") SortDirection sortDirection
    ) {
        String userName = SessionUtils.getLoggedUserName();
        // The overload with associationId is chosen here; the path lists the association id before
        // the class id, but the helper takes the class id first.
        CountedResult<WfDocument> documents = getDocumentDtoCountedResult(documentId, childDocumentClassId, associationId, start, limit, sortBy, sortDirection, userName);
        List<DocumentDto> documentDtos = documents.getData().stream().map(doc -> documentClassAssociationMapper.toDocumentDto(doc, userName)).collect(Collectors.toList());
        return new CountedResult<>(documents.getTotal(), documentDtos);
    }

    // Returns only the page's documents, with no total, mapped by DocumentDto.fromDocument instead
    // of the user-aware mapper.
    @ApiOperation(value = "", hidden = true)
    @GetMapping("{documentId}/associations/classes/{childDocumentClassId}/list")
    @ResponseBody
    public List<DocumentDto> getDocumentClassAssociatedDocuments(
            @PathVariable final Long documentId,
            @PathVariable final Long childDocumentClassId,
            @RequestParam(defaultValue = "0") Integer start,
            @RequestParam(defaultValue = "20") Integer limit,
            @RequestParam(defaultValue = "fileId") String sortBy,
            @RequestParam(defaultValue = "ASC") SortDirection sortDirection
    ) {
        // Paging and sorting still apply, so with the defaults only the first 20 documents sorted
        // by fileId ascending come back.
        return getDocumentDtoCountedResult(documentId, childDocumentClassId, start, limit, sortBy, sortDirection, SessionUtils.getLoggedUserName()).getData().stream()
                .map(DocumentDto::fromDocument)
                .collect(Collectors.toList());
    }

    // Resolves the document's class, then asks the service for documents of the child class linked
    // to this document; sortDirection.name() passes the constant name, e.g. "ASC".
    private CountedResult<WfDocument> getDocumentDtoCountedResult(Long documentId, Long childDocumentClassId, Integer start, Integer limit, String sortBy, SortDirection sortDirection, String userName) {
        Long documentClassId = documentService.getDocument(documentId).getDocumentClassId();
        return documentClassAssociationService.getAssociatedDocumentsFromClass(documentClassId, documentId, childDocumentClassId, start, limit, sortBy, sortDirection.name(), userName);
    }

    // Same as the overload above plus an association id, forwarded to the service overload that
    // takes it.
    private CountedResult<WfDocument> getDocumentDtoCountedResult(Long documentId, Long childDocumentClassId, Long associationId, Integer start, Integer limit, String sortBy, SortDirection sortDirection, String userName) {
        Long documentClassId = documentService.getDocument(documentId).getDocumentClassId();
        return documentClassAssociationService.getAssociatedDocumentsFromClass(documentClassId, documentId, childDocumentClassId, associationId, start, limit, sortBy, sortDirection.name(), userName);
    }

    // Merges a child-side DTO into the result. It finds the first DTO already present for the same
    // class but under a different association. If that DTO is also a parent-side entry, the
    // child's count is added to it; otherwise the child DTO is appended. Example: result holds
    // parent entry class 7, association 1, count 3; child DTO class 7, association 2, count 5
    // makes it count 8 and adds no new entry. A child DTO for class 9 finds nothing and is
    // appended.
    private void addChildAssociationDtoToResult(List<AssociatedDocumentsDto> parentAssociations,
                                                List<AssociatedDocumentsDto> associatedDocumentsDtos,
                                                AssociatedDocumentsDto dto) {
        Optional<AssociatedDocumentsDto> associatedDocumentsDto = associatedDocumentsDtos.stream()
                .filter(parentDto -> parentDto.getDocumentClassId().equals(dto.getDocumentClassId()) && !parentDto.getAssociationId().equals(dto.getAssociationId())).findFirst();
        // The second test matches on both class and association id, so a found DTO that was itself
        // appended from the child side does not absorb counts.
        if (associatedDocumentsDto.isPresent() && parentAssociations.stream()
                .anyMatch(parentDto -> parentDto.getDocumentClassId().equals(associatedDocumentsDto.get().getDocumentClassId())
                        && parentDto.getAssociationId().equals(associatedDocumentsDto.get().getAssociationId()))) {
            AssociatedDocumentsDto existingDto = associatedDocumentsDto.get();
            // Mutates the DTO already in the result list in place; it is the same object that
            // parentAssociationDtos holds.
            existingDto.setDocumentsCount(existingDto.getDocumentsCount() + dto.getDocumentsCount());
        } else {
            associatedDocumentsDtos.add(dto);
        }
    }

    // Formats each index pair as "parent -> child". Pairs (A,B),(C,D) give "A -> B;C -> D", and
    // for pdf "A -> B;\nC -> D", so each pair takes its own line. An empty list gives an empty
    // string.
    private String getFormattedAssociatedIndexes(List<AssociatedIndexesDto> associatedIndexes, String fileExtension) {
        String pattern = "%s -> %s";
        String delimiter = ";";

        // The extension has already been lower-cased by the caller, so "PDF" in the URL also
        // matches.
        if (fileExtension.equals("pdf")) {
            delimiter = ";\n";
        }

        return associatedIndexes.stream()
                .map(index -> String.format(pattern, index.getParentIndexName(), index.getChildIndexName()))
                .collect(Collectors.joining(delimiter));
    }

    // Joins displayed index names: "x,y" for most formats, "x, y" for pdf.
    private String getFormattedDisplayedIndexes(List<DisplayedIndexDto> displayedIndexes, String fileExtension) {
        String delimiter = ",";

        if (fileExtension.equals("pdf")) {
            delimiter = ", ";
        }

        return displayedIndexes.stream()
                .map(DisplayedIndexDto::getIndexName)
                .collect(Collectors.joining(delimiter));
    }

    // A LinkedHashMap keeps the audit params in insertion order: base class, associated class,
    // index pairs, displayed indexes, separator.
    private Map<String, Object> buildAddAssociationParams(DocumentClassAssociation documentClassAssociation) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("baseClass", documentClassAssociation.getParentClass().getName());
        params.put("associatedClass", documentClassAssociation.getChildClass().getName());
        params.put("associatedIndexes", buildAssociatedIndexesAuditParam(documentClassAssociation.getAssociatedIndexes()));
        params.put("displayedIndexes", buildDisplayedIndexesAuditParam(documentClassAssociation.getDisplayedChildIndexes()));
        params.put("separator", documentClassAssociation.getSeparator());
        return params;
    }

    // Builds audit params comparing the stored association with the requested one. The base class
    // is taken from the new entity only; the associated class is "old;new".
    private Map<String, Object> buildUpdateAssociationParams(DocumentClassAssociation associationToUpdate, DocumentClassAssociation documentClassAssociation) {
        Map<String, Object> params = new LinkedHashMap<>();

        params.put("baseClass", documentClassAssociation.getParentClass().getName());
        params.put("associatedClass", associationToUpdate.getChildClass().getName() + ";" + documentClassAssociation.getChildClass().getName());
        // Current and old index lists are kept under separate keys rather than merged into one
        // value.
        params.put("associatedIndexes", buildAssociatedIndexesAuditParam(documentClassAssociation.getAssociatedIndexes()));
        params.put("oldAssociatedIndexes", buildAssociatedIndexesAuditParam(associationToUpdate.getAssociatedIndexes()));
        params.put("displayedIndexes", buildDisplayedIndexesAuditParam(documentClassAssociation.getDisplayedChildIndexes()));
        params.put("oldDisplayedIndexes", buildDisplayedIndexesAuditParam(associationToUpdate.getDisplayedChildIndexes()));
        // Null separators become empty strings so the combined value never contains the text
        // "null"; old null and new "|" give " > |".
        String separator = documentClassAssociation.getSeparator() != null ? documentClassAssociation.getSeparator() : "";
        String oldSeparator = associationToUpdate.getSeparator() != null ? associationToUpdate.getSeparator() : "";

        params.put("separator", oldSeparator + " > " + separator);

        return params;
    }

    // Tolerates a null association by writing empty class names; the result is immutable, which is
    // fine because the caller only copies it via putAll.
    private Map<String, Object> buildDeleteAssociationParams(DocumentClassAssociation documentClassAssociation) {
        return ImmutableMap.<String, Object>builder()
                .put("baseClass", documentClassAssociation != null ? documentClassAssociation.getParentClass().getName() : "")
                .put("associatedClass", documentClassAssociation != null ? documentClassAssociation.getChildClass().getName() : "")
                .build();
    }

    // Each pair becomes "parentName,childName", and pairs are joined by ";", e.g. "P1,C1;P2,C2".
    private String buildAssociatedIndexesAuditParam(List<AssociatedIndexes> associatedIndexes) {
        return associatedIndexes.stream()
                .map(associatedIndex -> associatedIndex.getParentIndex().getName() + "," + associatedIndex.getChildIndex().getName())
                .collect(Collectors.joining(";"));
    }

    // Only the names of the displayed indexes are audited, joined by ";".
    private String buildDisplayedIndexesAuditParam(List<DisplayedIndex> displayedIndexes) {
        return displayedIndexes.stream()
                .map(displayedIndex -> displayedIndex.getIndex().getName())
                .collect(Collectors.joining(";"));
    }

    // Both the missing-association and duplicate-association exceptions map to 409, with the
    // exception's own message returned and logged at info level.
    @ExceptionHandler({DocumentClassAssociationDoesNotExistException.class, DocumentClassAssociationAlreadyExistsException.class})
    @ResponseStatus(HttpStatus.CONFLICT)
    @ResponseBody
    public RestResult handleBadRequests(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    // Answers 403 with a fixed localized message; the exception's own message is neither logged
    // nor returned.
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ResponseBody
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

    // Service failures rethrown by the endpoints above end here as 400, carrying the exception
    // message.
    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleServiceException(ServiceException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

}
