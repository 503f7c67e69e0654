/*
 * Exposes the document-class REST API under "documents": listing and paging classes for the
 * logged-in user, exporting them to a file, reading single classes, answering per-class right
 * checks, and letting administrators create, update, reorder and delete classes. Reads go through
 * DocumentClassService, are turned into DTOs by DocumentClassMapper and then sorted with
 * DtoComparator and paged with Paginator. Export either rebuilds the list or takes a list a client
 * posted earlier, which is held in a temp-file cache under a UUID and read once. The create,
 * update, delete and move-up endpoints first assert full administration rights, then call the
 * service, and leave the audit record as the request attribute "audit". IllegalArgumentException
 * and ServiceException become 400 responses, and NotFullRightsException becomes 401, through the
 * handlers at the end of the class.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import com.google.common.collect.ImmutableMap;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.cuf.archive.exception.DocumentClassNotFound;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.archive.CipherAlgorithm;
import com.valdador.pwfl.archive.CipherMode;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentUploadSource;
import com.valdador.pwfl.archive.ExpirationType;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowTempFileCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.TempFileCacheConfig;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.archive.CipherAlgorithmDto;
import com.valdador.pwfl.web.dto.archive.CipherModeDto;
import com.valdador.pwfl.web.dto.archive.CreateDocumentClassDto;
import com.valdador.pwfl.web.dto.archive.DocumentClassDto;
import com.valdador.pwfl.web.dto.archive.ExpirationTypeDto;
import com.valdador.pwfl.web.dto.archive.ReadDocumentClassDto;
import com.valdador.pwfl.web.dto.archive.UpdateDocumentClassDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.DocumentClassMapper;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.util.SessionUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.annotation.PostConstruct;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Spring builds the controller through the Lombok-generated constructor that takes every final
 * field, so the services below are set once and shared by all requests.
 */
@Slf4j
@RestController
@RequestMapping("documents")
@Api(tags = "document classes")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class DocumentClassController {

    /**
     * Supplies the class lists, single-class lookups, translations and the create, update, delete
     * and reorder operations that the endpoints delegate to.
     */
    private final DocumentClassService documentClassService;
    private final DocumentClassMapper documentClassMapper;
    private final ExportService exportService;
    private final FileService fileService;
    private final AuthorizationHelper authorizationHelper;
    private final MessageHelperBean messageHelper;
    private final CacheFactory cacheFactory;

    /**
     * Not final because it can only be built after injection, in init; it holds client-posted
     * export lists between the POST and the GET export calls.
     */
    private PlusWorkflowTempFileCache exportCache;

    /**
     * Runs once after construction, when cacheFactory is available, and creates the export cache
     * under DOCUMENT_CLASS_EXPORT_CACHE with the builder's default settings.
     */
    @PostConstruct
    private void init() {
        this.exportCache = cacheFactory.createTempFileCache(SystemCacheId.DOCUMENT_CLASS_EXPORT_CACHE, TempFileCacheConfig.builder()
                .build());
    }

    /**
     * Returns the user's classes as entity objects widened with translated name and description,
     * filtered by the upload-right kind given in rightType, which defaults to ALL.
     */
    @GetMapping(value = "classes")
    @ApiOperation(value = "Downloading document classes",
            notes = "The answer contains a list of document classes to which the logged-in user has permissions")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")})
    public List<DocumentClass> getDocumentClasses(@RequestParam(required = false, defaultValue = "ALL") @ApiParam(value = "Type of rights to add documents to the system: \n" +
            "            - **ALL** - to process or archive\n" +
            "            - **PROCESS** - to process\n" +
            "            - **ARCHIVE** - to archive") DocumentUploadSource rightType) {
        // The user name comes from the session, so the result depends only on who is logged in and
        // the chosen right type, never on a user named in the request.
        List<DocumentClass> docClasses = documentClassService.getDocumentClassesForUser(SessionUtils.getLoggedUserName(), rightType);
        return docClasses.stream()
                .map(documentClass -> {
                    // The entity is copied property by property into the subclass, so every field
                    // DocumentClass exposes is kept and the two translation fields can be added
                    // beside them.
                    TranslatedDocumentClass translatedDocumentClass = new TranslatedDocumentClass();
                    BeanUtils.copyProperties(documentClass, translatedDocumentClass);

                    // Each class costs two translation lookups, one for NAME and one for
                    // DESCRIPTION, made by its id.
                    String translatedName = documentClassService.getDocumentClassTranslation(documentClass.getId(), TranslatedFieldType.NAME);
                    translatedDocumentClass.setNameTranslated(translatedName);

                    String translatedDescription = documentClassService.getDocumentClassTranslation(documentClass.getId(), TranslatedFieldType.DESCRIPTION);
                    translatedDocumentClass.setDescriptionTranslated(translatedDescription);

                    return translatedDocumentClass;
                }).collect(Collectors.toList());
    }

    /**
     * Returns one page of classes as read DTOs; withAddingRight narrows the list to classes the
     * user may add to, and the whole list is sorted before paging so page order stays the same
     * between calls.
     */
    @GetMapping("classes/all")
    @ApiOperation(value = "Downloading document classes",
            notes = "Retrieves a list of available document classes for logged-in user")
    @ApiResponses({@ApiResponse(code = 200, message = "OK")})
    public CountedResult<ReadDocumentClassDto> getAllDocumentClasses(@RequestParam(required = false, defaultValue = "false") @ApiParam(value = "Class with adding rights", defaultValue = "false") boolean withAddingRight,
                                                                     @RequestParam(required = false) @ApiParam(value = "Result number from which results are to be returned") Integer start,
                                                                     @RequestParam(required = false) @ApiParam(value = "Number of returned results") Integer limit,
                                                                     @RequestParam(required = false, defaultValue = "orderId") @ApiParam(value = "Sort by", defaultValue = "orderId") String sortBy,
                                                                     @RequestParam(required = false, defaultValue = "ASC") @ApiParam(value = "Sort direction", defaultValue = "ASC", allowableValues = "ASC,DESC") SortDirection sortDirection) {
        // sortBy names a DTO property and is compared ignoring case; with the defaults, the list
        // is ordered by orderId ascending.
        List<ReadDocumentClassDto> documentClasses = documentClassService.getDocumentClassesForUser(SessionUtils.getLoggedUserName(), withAddingRight).stream()
                .map(documentClassMapper::toReadDocumentClassDto)
                .sorted(DtoComparator.of(ReadDocumentClassDto.class, sortBy, sortDirection).withIgnoreCase(true))
                .collect(Collectors.toList());
        // start is an offset into the sorted list and limit is a page size, so start=20 with
        // limit=10 asks for the 21st to 30th entries.
        return Paginator.forAll(documentClasses)
                .viewPageByOffset(start, limit);
    }

    /**
     * Streams an export file straight to the response; with an id it exports a list posted
     * earlier, and without one it exports all the user's classes in the requested order.
     */
    @GetMapping("classes/export/{extension}")
    @ApiOperation(value = "Exporting document classes",
            notes = "Export document classes for logged-in user")
    @ApiResponses({@ApiResponse(code = 200, message = "OK")})
    public void exportDocumentClasses(HttpServletResponse response,
                                      @ApiParam(value = "Extension", required = true) @PathVariable String extension,
                                      @RequestParam(required = false, defaultValue = "orderId") @ApiParam(value = "Sort by", defaultValue = "orderId") String sortBy,
                                      @RequestParam(required = false, defaultValue = "ASC") @ApiParam(value = "Sort direction", defaultValue = "ASC", allowableValues = "ASC,DESC") SortDirection sortDirection,
                                      @RequestParam(required = false) UUID id) throws IOException {
        List<ReadDocumentClassDto> documentClasses;
        // When an id is given, sortBy and sortDirection are ignored and the posted list keeps the
        // order the client sent.
        if (id != null) {
            documentClasses = exportCache.getDtoList(id, ReadDocumentClassDto.class)
                    .orElseThrow();
            // The entry is dropped right after it is read, so each posted list can be downloaded
            // once, and a second GET with the same id finds nothing and orElseThrow throws.
            exportCache.invalidate(id);
        } else {
            // Same query, mapping and sort as getAllDocumentClasses with withAddingRight false,
            // but without paging, so the file holds every row.
            documentClasses = documentClassService
                    .getDocumentClassesForUser(SessionUtils.getLoggedUserName(), false).stream()
                    .map(documentClassMapper::toReadDocumentClassDto)
                    .sorted(DtoComparator.of(ReadDocumentClassDto.class, sortBy, sortDirection).withIgnoreCase(true))
                    .collect(Collectors.toList());
        }

        // The two columns read the same list by translated name and by translated description, so
        // row i of both columns describes the same class; headers and title come from message
        // keys.
        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Nazwa_klasy"))
                        .data(documentClasses)
                        .by(ReadDocumentClassDto::getTranslatedName)
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Opis_klasy"))
                        .data(documentClasses)
                        .by(ReadDocumentClassDto::getTranslatedDescription)
                        .build());
        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Klasy_dokumentow"))
                .columns(columns).build();
        // The path segment is upper-cased before the enum lookup, so "csv" is looked up as CSV; an
        // unknown value throws IllegalArgumentException here, before any header is set, and the
        // handler turns it into a 400.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        // A generic binary type plus an attachment disposition makes the browser save the bytes as
        // a file named "export." followed by the extension the enum reports.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    /**
     * First step of a filtered export: stores the client's list and returns the URI the client
     * should GET to download it, with no rights check of its own.
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping("classes/export/{extension}")
    public URI exportFilteredDocumentClasses(HttpServletRequest request,
                                             @RequestBody List<ReadDocumentClassDto> documentClasses,
                                             @PathVariable String extension) throws URISyntaxException {
        // The cache assigns a fresh UUID for the stored list, and that UUID is the only handle the
        // later GET has to it.
        UUID id = exportCache.putDto(documentClasses);
        URI redirectUri = URI.create(request.getRequestURI());
        // The id is added as "&id=" when the URI already has a query and as "?id=" otherwise, so a
        // path of /documents/classes/export/csv becomes /documents/classes/export/csv?id=<uuid>.
        if (redirectUri.getQuery() != null) {
            redirectUri = URI.create(request.getRequestURI() + String.format("&id=%s", id));
        } else {
            redirectUri = URI.create(request.getRequestURI() + String.format("?id=%s", id));
        }
        return redirectUri;
    }

    /**
     * Read endpoint for a single class that needs only full or partial rights on that class,
     * unlike getDocumentClass, which needs full administration rights.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping("classes/{documentClassId}/basic")
    public ReadDocumentClassDto getDocumentClassBasic(@PathVariable Long documentClassId) {
        // Builds the right key for this one class under system, archive and document classes; the
        // print, modify and delete checks below extend the same path by one more step.
        String rightLevel = RightTreeBuilder.builder()
                .system()
                .archive()
                .docClasses()
                .custom(documentClassId)
                .build();
        // The lambda runs only when the check fails, and it throws, so the lookup below is reached
        // only by users with some right on the class.
        authorizationHelper.assertFullOrPartRights(rightLevel, () -> {
            throw new NotFullRightsException(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        });

        // A missing class returns null here and is turned into an IllegalArgumentException, which
        // the handler reports as a 400 with the translated message.
        DocumentClass documentClass = documentClassService.get(documentClassId);
        if (documentClass == null) {
            throw new IllegalArgumentException(messageHelper.getMessage("Nie_znaleziono_klasy_dokumentow", documentClassId));
        }

        return documentClassMapper.toReadDocumentClassDto(documentClass);
    }

    /**
     * Full administrative view of a class, with its directory and that directory's device named in
     * the service call so the mapper can fill the full DTO.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping(value = "classes/{documentClassId}")
    public DocumentClassDto getDocumentClass(@PathVariable Long documentClassId) throws DocumentClassNotFound {
        authorizationHelper.assertFullAdministrationRights(() -> {
            throw new NotFullRightsException(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        });
        DocumentClass documentClass = documentClassService.get(documentClassId, "directory", "directory.device");
        if (documentClass == null) {
            throw new IllegalArgumentException(messageHelper.getMessage("Nie_znaleziono_klasy_dokumentow", documentClassId));
        }
        return documentClassMapper.toDocumentClassDto(documentClass);
    }

    /**
     * Changes the stored order of classes even though it is mapped to GET; the admin check comes
     * first so the order never changes without full rights.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping(value = "classes/{documentClassId}/moveUp")
    public void moveUpDocumentClass(@PathVariable Long documentClassId) {
        authorizationHelper.assertFullAdministrationRights(() -> {
            throw new NotFullRightsException(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        });
        documentClassService.moveUpDocumentClass(documentClassId);
    }

    /**
     * Answers whether the logged-in user may print documents of the class; checkRight returning 0
     * is read as granted and any other value as not granted.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping(value = "classes/{documentClassId}/rights/print")
    public boolean hasPrintRights(@PathVariable long documentClassId) {
        try {
            return Authorization.checkRight(RightTreeBuilder.builder()
                    .system()
                    .archive()
                    .docClasses()
                    .custom(documentClassId)
                    .printing()
                    .build(), UserContext.current().getUser().getUserName(), false, false) == 0;
        } catch (SQLException e) {
            // Database errors become ServiceException, which handleBadRequests turns into a 400
            // with the error message rather than a bare false.
            throw new ServiceException(e);
        }
    }

    /**
     * Same check as hasPrintRights with the modify node at the end of the right path.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping(value = "classes/{documentClassId}/rights/modify")
    public boolean hasModifyRights(@PathVariable long documentClassId) {
        try {
            return Authorization.checkRight(RightTreeBuilder.builder()
                    .system()
                    .archive()
                    .docClasses()
                    .custom(documentClassId)
                    .modify()
                    .build(), UserContext.current().getUser().getUserName(), false, false) == 0;
        } catch (SQLException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Same check as hasPrintRights with the delete node at the end of the right path.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping(value = "classes/{documentClassId}/rights/delete")
    public boolean hasDeleteRights(@PathVariable long documentClassId) {
        try {
            return Authorization.checkRight(RightTreeBuilder.builder()
                    .system()
                    .archive()
                    .docClasses()
                    .custom(documentClassId)
                    .delete()
                    .build(), UserContext.current().getUser().getUserName(), false, false) == 0;
        } catch (SQLException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Lists every ExpirationType constant in enum order as DTOs; no rights are checked and the
     * result does not depend on the user.
     */
    @GetMapping("expirationTypes")
    @ApiOperation(value = "Downloading available expiration types",
            notes = "Retrieves a list of available expiration types for document class")
    @ApiResponses({@ApiResponse(code = 200, message = "OK")})
    public List<ExpirationTypeDto> getExpirationTypes() {
        return Arrays.asList(ExpirationType.values()).stream()
                .map(ExpirationTypeDto::from)
                .collect(Collectors.toList());
    }

    /**
     * Lists every CipherAlgorithm constant in enum order, for the encryption settings of a class.
     */
    @GetMapping("cipherAlgorithms")
    @ApiOperation(value = "Downloading available cipher algorithms",
            notes = "Retrieves a list of available cipher alhorithms for document class")
    @ApiResponses({@ApiResponse(code = 200, message = "OK")})
    public List<CipherAlgorithmDto> getCipherAlgorithms() {
        return Arrays.asList(CipherAlgorithm.values()).stream()
                .map(CipherAlgorithmDto::from)
                .collect(Collectors.toList());
    }

    /**
     * Lists every CipherMode constant in enum order.
     */
    @GetMapping(value = "cipherModes")
    @ApiOperation(value = "", hidden = true)
    public List<CipherModeDto> getCipherModes() {
        return Arrays.stream(CipherMode.values())
                .map(CipherModeDto::from)
                .collect(Collectors.toList());
    }

    /**
     * Creates a class from the DTO, logs the denial when rights are missing, and leaves the audit
     * record in the request instead of writing it here.
     */
    @PostMapping(value = "classes")
    @ApiOperation(value = "", hidden = true)
    public RestResult createDocumentClass(HttpServletRequest request, @RequestBody CreateDocumentClassDto createDocumentClassDto) {
        authorizationHelper.assertFullAdministrationRights(() -> {
            log.info("Nie można dodać klasy dokumentu z powodu braku uprawnień");
            throw new NotFullRightsException(messageHelper.getMessage("Brak_uprawnien_aby_dodac_klase_dokumentow"));
        });

        // The builder is started before the create but filled only afterwards, because the audit
        // needs the id the new class receives.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_ADD_DOCCLASS);

        DocumentClass documentClass = documentClassMapper.toEntity(createDocumentClassDto);
        documentClassService.createDocumentClass(documentClass);

        // The new id is found again by the class name after the create, so this step depends on
        // the name matching exactly one stored class.
        auditBuilder.params(createAddDocClassAuditParams(createDocumentClassDto,
                documentClassService.getDocumentClass(documentClass.getName()).getId()));

        // buildSuccess is reached only when no earlier step threw, so a failed create leaves no
        // success audit in the request.
        request.setAttribute("audit", auditBuilder.buildSuccess());
        return new RestResult(true);
    }

    /**
     * Updates a class from the DTO and records every audited field as a pair of old and new
     * values.
     */
    @PatchMapping(value = "classes/{documentClassId}")
    @ApiOperation(value = "", hidden = true)
    public void updateDocumentClass(HttpServletRequest request,
                                    @PathVariable Long documentClassId,
                                    @RequestBody UpdateDocumentClassDto updateDocumentClassDto) {
        authorizationHelper.assertFullAdministrationRights(() -> {
            log.info("Nie można zmienić klasy dokumentu z powodu braku uprawnień");
            throw new NotFullRightsException(messageHelper.getMessage("Brak_uprawnien_aby_zmienic_klase_dokumentow"));
        });

        // The current state is loaded before the update, with its directory, so the audit can show
        // the previous values; loading it after the update would log the new values on both sides.
        DocumentClass documentClassToUpdate = documentClassService.get(documentClassId, "directory");

        // The mapper builds a fresh entity from the DTO and the path id, and the service stores
        // that entity in place of the current one.
        documentClassService.updateDocumentClass(documentClassMapper.toEntity(updateDocumentClassDto, documentClassId));

        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_UPDATE_DOCCLASS);
        // Uses the entity loaded before the update and the incoming DTO, so each audit entry
        // compares old and new.
        auditBuilder.params(createUpdateDocClassAuditParams(documentClassToUpdate, updateDocumentClassDto));

        request.setAttribute("audit", auditBuilder.buildSuccess());
    }

    /**
     * Deletes a class after the admin check; the audit records only the id, because nothing else
     * about the deleted class is read.
     */
    @DeleteMapping("classes/{documentClassId}")
    @ApiOperation(value = "", hidden = true)
    public RestResult deleteDocumentClass(HttpServletRequest request,
                                          @PathVariable Long documentClassId) {
        authorizationHelper.assertFullAdministrationRights(() -> {
            log.info("Nie można usunąć klasy dokumentu z powodu braku uprawnień");
            throw new NotFullRightsException(messageHelper.getMessage("Brak_uprawnien_aby_usunac_klase_dokumentow"));
        });

        documentClassService.deleteDocumentClass(documentClassId);

        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_DOCCLASS);
        auditBuilder.params(ImmutableMap.of("docClassId", documentClassId));
        request.setAttribute("audit", auditBuilder.buildSuccess());

        return new RestResult(true);
    }

    /**
     * Answers whether at least one of the given classes has a non-empty index directory on disk,
     * stopping at the first one found.
     */
    @GetMapping(value = "classes/haveFiles")
    @ApiOperation(value = "", hidden = true)
    public boolean doDocumentClassesHaveFiles(@RequestParam List<String> documentClassesIds) {
        for (String id : documentClassesIds) {
            // A non-numeric id throws NumberFormatException, a subclass of
            // IllegalArgumentException, so the handler answers 400.
            DocumentClass documentClass = documentClassService.get(Long.valueOf(id));
            // Unknown classes and classes with no index path are skipped, so an empty id list, or
            // one made only of such classes, yields false.
            if (documentClass == null || StringUtils.isBlank(documentClass.getIndexPath())) {
                continue;
            }
            File documentClassIndexDirectory = new File(documentClass.getIndexPath());
            // listFiles returns null when the path is not a readable directory, so both checks are
            // needed before reading the length.
            File[] indexFiles = documentClassIndexDirectory.listFiles();
            if (documentClassIndexDirectory.exists() && indexFiles != null && indexFiles.length > 0) {
                return true;
            }

        }
        // Reached only when no class had a non-empty index directory.
        return false;
    }

    /**
     * Returns the service's count of stored files without a GUID for one class, with no rights
     * check here.
     */
    @GetMapping(value = "classes/filesWithoutGuidCount")
    @ApiOperation(value = "", hidden = true)
    public long filesWithoutGuidCount(@RequestParam Long documentClassId) {
        return fileService.countFilesWithoutGuid(documentClassId);
    }

    /**
     * Builds the audit parameters for a new class; Guava's ImmutableMap rejects null values, which
     * is why optional text fields are replaced with empty strings.
     */
    private Map<String, Object> createAddDocClassAuditParams(CreateDocumentClassDto createDocumentClassDto, Long docClassId) {
        String dayCountExpiration = "";
        String endDayExpiration = "";
        String periodExpiration = "";
        ExpirationType expirationType = createDocumentClassDto.getExpirationType();
        // A missing or non-positive key length is logged as empty, so 256 is logged as "256" while
        // 0 or null is logged as "".
        String keyLength = createDocumentClassDto.getKeyLength() != null && createDocumentClassDto.getKeyLength() > 0
                ? createDocumentClassDto.getKeyLength().toString()
                : "";

        // A type with no expiration value is treated as no expiration at all, so all three
        // expiration entries stay empty.
        if (createDocumentClassDto.getExpiration() == null) {
            expirationType = null;
        }

        // Only the entry matching the type gets the value; for example DAY_COUNT with "30" gives
        // docclassExpiretion "30" and empty strings in the other two.
        if (expirationType != null) {
            dayCountExpiration = expirationType.equals(ExpirationType.DAY_COUNT)
                    ? createDocumentClassDto.getExpiration()
                    : "";
            endDayExpiration = expirationType.equals(ExpirationType.END_DAY)
                    ? createDocumentClassDto.getExpiration()
                    : "";
            periodExpiration = expirationType.equals(ExpirationType.PERIOD)
                    ? createDocumentClassDto.getExpiration()
                    : "";
        }

        // When no expiration type is left, expireDocumentType is logged as "on"; the key names,
        // including their spelling, are part of the audit record and are kept as they are.
        return ImmutableMap.<String, Object>builder()
                .put("docClassId", docClassId)
                .put("docclassName", StringUtils.defaultString(createDocumentClassDto.getName()))
                .put("docclassDescr", StringUtils.defaultString(createDocumentClassDto.getDescription()))
                .put("maxFileSize", Objects.nonNull(createDocumentClassDto.getMaxFileSizeMb()) ? createDocumentClassDto.getMaxFileSizeMb() : "")
                .put("expireDocumentType", Objects.nonNull(expirationType) ? expirationType : "on")
                .put("docclassExpiretion", dayCountExpiration)
                .put("docclassExpiretion2", endDayExpiration)
                .put("docclassExpiretion3", periodExpiration)
                .put("directoryName", createDocumentClassDto.getDirectoryId())
                .put("docclassComperssing", createDocumentClassDto.isCompressing())
                .put("docclassShowByLink", createDocumentClassDto.isShowByLink())
                .put("docclassEncoding", createDocumentClassDto.isEncoding())
                .put("cipherAlgorithm", Objects.nonNull(createDocumentClassDto.getCipherAlgorithm()) ? createDocumentClassDto.getCipherAlgorithm().name() : "")
                .put("keyLenght", keyLength)
                .put("docclassIndexing", createDocumentClassDto.isIndexing())
                .put("icon", createDocumentClassDto.getIconName())
                .put("iconColor", createDocumentClassDto.getIconColor())
                .put("allowedExtensions", StringUtils.defaultString(createDocumentClassDto.getAllowedExtensions()))
                .put("blockedExtensions", StringUtils.defaultString(createDocumentClassDto.getBlockedExtensions()))
                .build();
    }

    /**
     * Builds the update audit, where each entry joins the old and new values with ";" or " > ".
     */
    private Map<String, Object> createUpdateDocClassAuditParams(DocumentClass oldDocumentClass, UpdateDocumentClassDto updateDocumentClassDto) {
        // The stored class holds the expiration type as the enum's value form, so it is compared
        // with getValue() rather than with the constant.
        String oldDayCountExpiration = oldDocumentClass.getExpirationType().equals(ExpirationType.DAY_COUNT.getValue())
                ? oldDocumentClass.getExpiration()
                : "";
        String oldEndDayExpiration = oldDocumentClass.getExpirationType().equals(ExpirationType.END_DAY.getValue())
                ? oldDocumentClass.getExpiration()
                : "";
        String oldPeriodExpiration = oldDocumentClass.getExpirationType().equals(ExpirationType.PERIOD.getValue())
                ? oldDocumentClass.getExpiration()
                : "";

        String dayCountExpiration = "";
        String endDayExpiration = "";
        String periodExpiration = "";
        ExpirationType expirationType = updateDocumentClassDto.getExpirationType();
        if (updateDocumentClassDto.getExpiration() == null) {
            expirationType = null;
        }

        if (expirationType != null) {
            dayCountExpiration = expirationType.equals(ExpirationType.DAY_COUNT)
                    ? updateDocumentClassDto.getExpiration()
                    : "";
            endDayExpiration = expirationType.equals(ExpirationType.END_DAY)
                    ? updateDocumentClassDto.getExpiration()
                    : "";
            periodExpiration = expirationType.equals(ExpirationType.PERIOD)
                    ? updateDocumentClassDto.getExpiration()
                    : "";
        }

        // The stored size is divided by 1024 so it can be logged next to the DTO's megabyte value;
        // a stored 2048 is logged as 2, and a null size as empty.
        Long oldMaxFileSize = Objects.nonNull(oldDocumentClass.getMaxFileSize())
                ? oldDocumentClass.getMaxFileSize() / 1024L
                : null;

        // The old algorithm is logged only when encryption was on, so an algorithm left set on an
        // unencrypted class shows as empty.
        String oldCipherAlgorithm = oldDocumentClass.getCipherAlgorithm() != null && oldDocumentClass.isEncoding()
                ? oldDocumentClass.getCipherAlgorithm()
                : "";
        String cipherAlgorithm = Objects.nonNull(updateDocumentClassDto.getCipherAlgorithm())
                ? updateDocumentClassDto.getCipherAlgorithm().name()
                : "";
        // A key length of 0 is logged as empty on both sides, so a change from 0 to 128 is logged
        // as " > 128".
        String oldKeyLength = !oldDocumentClass.getKeyLength().equals(0L) ? oldDocumentClass.getKeyLength().toString() : "";
        String keyLength = !updateDocumentClassDto.getKeyLength().equals(0L) ? updateDocumentClassDto.getKeyLength().toString() : "";
        // Values the DTO may leave unset are logged as "" or "on", so a cleared expiration shows
        // as, for example, "DAY_COUNT;on".
        return ImmutableMap.<String, Object>builder()
                .put("docclassId", oldDocumentClass.getId())
                .put("docclassName", oldDocumentClass.getName() + ";" + StringUtils.defaultString(updateDocumentClassDto.getName()))
                .put("docclassDescr", Objects.toString(oldDocumentClass.getDescription(), "") + ";"
                        + StringUtils.defaultString(updateDocumentClassDto.getDescription()))
                .put("maxFileSize", Objects.toString(oldMaxFileSize, "") + " > " + Objects.toString(updateDocumentClassDto.getMaxFileSizeMb(), ""))
                .put("expireDocumentType", oldDocumentClass.getExpirationType() + ";" + Objects.toString(expirationType, "on"))
                .put("docclassExpiretion", oldDayCountExpiration + " > " + dayCountExpiration)
                .put("docclassExpiretion2", oldEndDayExpiration + " > " + endDayExpiration)
                .put("docclassExpiretion3", oldPeriodExpiration + " > " + periodExpiration)
                .put("directoryName", oldDocumentClass.getDirectory().getId() + " > " + updateDocumentClassDto.getDirectoryId())
                .put("docclassComperssing", oldDocumentClass.isCompressing() + ";" + updateDocumentClassDto.isCompressing())
                .put("docclassShowByLink", oldDocumentClass.isShowByLink() + ";" + updateDocumentClassDto.isShowByLink())
                .put("docclassEncoding", oldDocumentClass.isEncoding() + ";" + updateDocumentClassDto.isEncoding())
                .put("cipherAlgorithm", oldCipherAlgorithm + " > " + cipherAlgorithm)
                .put("keyLenght", oldKeyLength + " > " + keyLength)
                .put("docclassIndexing", oldDocumentClass.isIndexing() + ";" + updateDocumentClassDto.isIndexing())
                .put("logicalConnection", oldDocumentClass.getLogicalConnection() + " > " + updateDocumentClassDto.getLogicalConnection())
                .put("icon", oldDocumentClass.getIconName().getCode() + ";" + updateDocumentClassDto.getIconName())
                .put("iconColor", oldDocumentClass.getIconColor().getCode() + ";" + updateDocumentClassDto.getIconColor())
                .put("allowedExtensions", StringUtils.defaultString(oldDocumentClass.getAllowedExtensions()) + ";"
                        + StringUtils.defaultString(updateDocumentClassDto.getAllowedExtensions()))
                .put("blockedExtensions", StringUtils.defaultString(oldDocumentClass.getBlockedExtensions()) + ";"
                        + StringUtils.defaultString(updateDocumentClassDto.getBlockedExtensions()))
                .build();
    }


    /**
     * Turns argument and service errors from any endpoint here into a 400 whose body is a failed
     * RestResult carrying the exception message.
     */
    @ExceptionHandler({IllegalArgumentException.class, ServiceException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public RestResult handleBadRequests(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Turns failed rights checks into a 401 with the translated message raised by the failing
     * check.
     */
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    public RestResult handleUnauthorizedRequests(NotFullRightsException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Response type for getDocumentClasses that adds translated name and description to every
     * DocumentClass property copied in.
     */
    @Getter
    @Setter
    private class TranslatedDocumentClass extends DocumentClass {
        /**
         * Filled from the NAME translation lookup, while the entity's own name is left as copied.
         */
        private String nameTranslated;
        private String descriptionTranslated;
    }

}
