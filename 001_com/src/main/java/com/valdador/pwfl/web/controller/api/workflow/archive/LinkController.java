/*
 * Exposes an HTTP API under the links path for document sets: reading sets, their indices,
 * document-class connections and protections, changing them, and exporting lists as downloadable
 * files. Read endpoints check rights through AuthorizationHelper, load entities from LinkService,
 * map them to DTOs, sort them in memory with DtoComparator and cut a page with Paginator. Write
 * endpoints build an AuditBuilder first, hand its failure callback to the administration-rights
 * check, and put a success or failure audit into the request attribute named audit. Exports turn a
 * sorted list into an ExportModel of localized columns and stream it to the response. A filtered
 * list can be posted first, kept in a temp-file cache under a UUID, and fetched once by the GET
 * export.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import com.google.common.collect.ImmutableMap;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkDto;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.archive.LinkProtection;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.archive.UpsertLinkConnectionDto;
import com.valdador.pwfl.archive.exception.LinkAlreadyExistsException;
import com.valdador.pwfl.archive.exception.LinkNotFoundException;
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
import com.valdador.pwfl.web.dto.archive.LinkConnectionDto;
import com.valdador.pwfl.web.dto.archive.LinkIndexDto;
import com.valdador.pwfl.web.dto.archive.search.IndexModelDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NoRightsException;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.ui.DivanteColor;
import com.valdador.pwfl.web.ui.DivanteIcon;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.annotation.PostConstruct;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "document sets")
@Slf4j
@RestController
@RequestMapping(value = "links")
public class LinkController {
    /**
     * Gives every endpoint its data and performs every change to sets, indices, connections and
     * protections.
     */
    @Autowired
    private LinkService linkService;
    @Autowired
    private ExportService exportService;
    /**
     * Runs the rights checks before any data is read or written; the lambdas passed to it either
     * throw or build a failure audit.
     */
    @Autowired
    private AuthorizationHelper authorizationHelper;
    /**
     * Turns message keys into localized text for error replies, export titles and column headers.
     */
    @Autowired
    private MessageHelperBean messageHelper;
    /**
     * Used only to look up document classes and their translated names for the class list in
     * getClassesForLinkSearch.
     */
    @Autowired
    private DocumentClassService documentClassService;

    /**
     * Needed only in init to create the export cache.
     */
    @Autowired
    private CacheFactory cacheFactory;

    /**
     * Holds lists posted to exportFilteredLinks until exportLinks reads them back by UUID; stays
     * null until init has run.
     */
    private PlusWorkflowTempFileCache exportCache;

    /**
     * Creates the export cache after injection, because cacheFactory is not yet set while the
     * constructor runs; it uses the system cache id for link exports and a temp-file config built
     * with no options.
     */
    @PostConstruct
    private void init() {
        exportCache = cacheFactory.createTempFileCache(SystemCacheId.LINK_EXPORT_CACHE, TempFileCacheConfig.builder().build());
    }

    /**
     * Lists the sets the service returns for the current user. The whole list is mapped, sorted
     * case-insensitively by orderBy and only then cut into a page, so start=20 and limit=10 page
     * over the full sorted list rather than over unsorted rows. start and limit are optional and
     * reach the paginator as null when absent.
     */
    @ApiOperation(value = "Downloading document sets",
            notes = "Retrieves a list of available document sets for logged-in user")
    @GetMapping
    @ResponseBody
    public CountedResult<LinkDto> getLinksForUser(@ApiParam(value = "Result number from which results are to be returned") @RequestParam(required = false) Integer start,
                                                  @ApiParam(value = "Number of returned results") @RequestParam(required = false) Integer limit,
                                                  @ApiParam(value = "Sort by", defaultValue = "id") @RequestParam(required = false, defaultValue = "id") String orderBy,
                                                  @ApiParam(value = "Sort direction", defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection) {
        // The logged-in user's name selects which sets the service returns.
        List<LinkDto> links = linkService.getLinks(UserContext.current().getUser().getUserName()).stream()
                .map(LinkDto::fromEntity)
                .sorted(DtoComparator.of(LinkDto.class, orderBy, orderDirection).withIgnoreCase(true))
                .collect(Collectors.toList());
        return Paginator.forAll(links)
                .viewPageByOffset(start, limit);
    }

    /**
     * Returns one set to a user with full or partial rights on that set. A missing set becomes an
     * IllegalArgumentException, which handleServiceException answers with 400 and a message that
     * includes the id.
     */
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("{linkId}")
    public LinkDto get(@PathVariable Long linkId) {
        // Right path for one set: system, archive, links, then the set id as a custom node, e.g.
        // id 7 gives the node for set 7.
        String rightLevel = RightTreeBuilder.builder().system().archive().links().custom(linkId).build();
        // The callback runs when the check fails and throws NotFullRightsException with the
        // no-rights message, so the set is never loaded for such a user.
        authorizationHelper.assertFullOrPartRights(rightLevel, () -> {
            throw new NotFullRightsException(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        });

        var link = linkService.get(linkId);
        return Optional.ofNullable(link)
                .map(LinkDto::fromEntity)
                .orElseThrow(() -> new IllegalArgumentException(messageHelper.getMessage("Nie_znaleziono_zestawu_dokumentow", new Object[]{linkId})));
    }

    /**
     * Same set-level rights check as get, then returns the set's indices as search index models in
     * the order the service gives them, with no sorting or paging.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping("search/{id}/indexes")
    @ResponseBody
    public List<IndexModelDto> getIndexesForLinkSearch(@PathVariable Long id) {
        authorizationHelper.assertFullOrPartRights(RightTreeBuilder.builder().system().archive().links().custom(id).build(), () -> {
            throw new NotFullRightsException(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        });
        var links = linkService.getLinkIndicesForLink(id);
        return links.stream().map(IndexModelDto::fromDocumentLinkIndexEntity).toList();
    }

    /**
     * Lists the document classes the set is connected to, each with a flag telling whether the
     * current user holds a right on that class.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping("search/{id}/classes")
    @ResponseBody
    public List<DocumentClassLinkModelDto> getClassesForLinkSearch(@PathVariable Long id) {
        authorizationHelper.assertFullOrPartRights(RightTreeBuilder.builder().system().archive().links().custom(id).build(), () -> {
            throw new NotFullRightsException(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        });
        // Asks the service to load the set's connections and each connection's document class,
        // because the next steps walk both.
        var link = linkService.getLink(id, "connections", "connections.documentClass");
        // An unknown id becomes LinkNotFoundException, which
        // handleNotFoundAndAlreadyExistsException answers with 400.
        if (link == null) {
            throw new LinkNotFoundException(messageHelper.getMessage("Zestaw_dokumentow_nie_istnieje"));
        }
        // Collecting into a Set means a class reached by several connections, e.g. through two
        // different indices, appears only once in the reply.
        var documentClassIds = link.getConnections().stream().map(conn -> conn.getDocumentClass().getId()).collect(Collectors.toSet());
        // The flag is computed for the current user's name against each class node, independently
        // of the set's own protections.
        return getDocumentClassesCheckboxes(documentClassIds, UserContext.current().getUser().getUserName());
    }

    /**
     * Builds one reply row per class id: loads the class, its translated name and the user's right
     * on the class node. The row order follows the Set's iteration order, which this code does not
     * fix.
     */
    private List<DocumentClassLinkModelDto> getDocumentClassesCheckboxes(Set<Long> documentClassIds, String username) {
        return documentClassIds.stream()
                .map(documentClassId -> {
                    var docClass = documentClassService.get(documentClassId);
                    String name = documentClassService.getDocumentClassTranslation(docClass.getId(), TranslatedFieldType.NAME);

                    // Right path for a document class: system, archive, docClasses, then the class
                    // id.
                    var rightLevel = RightTreeBuilder.builder().system().archive().docClasses()
                            .custom(docClass.getId()).build();
                    boolean hasRights;

                    try {
                        // A result of -1 makes hasRights false; any other value, whatever level it
                        // stands for, makes it true.
                        hasRights = Authorization.checkRight(rightLevel, username, false, false) != - 1;
                    } catch (SQLException e) {
                        // A database error is rethrown unchecked, so one failing class ends the
                        // whole request instead of only clearing that row's flag.
                        throw new RuntimeException(e);
                    }

                    return new DocumentClassLinkModelDto(docClass.getId(), name, hasRights);
                }).toList();
    }

    /**
     * Row returned by getClassesForLinkSearch: class id, translated class name and whether the
     * right check for the current user returned anything other than -1.
     */
    record DocumentClassLinkModelDto(Long id, String name, boolean hasRights){}

    /**
     * Admin listing of one set's indices. The failure callback is empty, so nothing is audited for
     * a refused call. Every index gets the set loaded here, then all are mapped, sorted (default
     * key indexOrder) and paged in memory.
     */
    @ApiOperation(value = "(Admin) Downloading document set indices",
            notes = "Retrieves a list of document set indices")
    @GetMapping("/{id}/index")
    @ResponseBody
    public CountedResult<LinkIndexDto> getIndexesForLink(@ApiParam(value = "Result number from which results are to be returned") @RequestParam(required = false) Integer start,
                                                         @ApiParam(value = "Number of returned results") @RequestParam(required = false) Integer limit,
                                                         @ApiParam(value = "Sort by", defaultValue = "indexOrder") @RequestParam(required = false, defaultValue = "indexOrder") String orderBy,
                                                         @ApiParam(value = "Sort direction", defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection,
                                                         @ApiParam(value = "Link id", required = true) @PathVariable Long id) {
        authorizationHelper.assertFullAdministrationRights(() -> { });
        var link = linkService.getLink(id);
        var links = linkService.getLinkIndicesForLink(id);
        // Attaches the one Link loaded above to every index before mapping them to DTOs.
        links.forEach(linkIndex -> linkIndex.setLink(link));
        // withSupport makes the sort key indexTypeName compare by getIndexType values; other keys
        // are resolved by DtoComparator itself.
        List<LinkIndexDto> linksDto = links.stream()
                .map(LinkIndexDto::from)
                .sorted(DtoComparator.of(LinkIndexDto.class, orderBy, orderDirection)
                        .withIgnoreCase(true)
                        .withSupport("indexTypeName", LinkIndexDto::getIndexType))
                .collect(Collectors.toList());
        return Paginator.forAll(linksDto)
                .viewPageByOffset(start, limit);
    }

    /**
     * Adds an index to an existing set, with audit. The builder is created first so that a failed
     * rights check, a missing set or a failing insert can each record a failure.
     */
    @ApiOperation(value = "(Admin) Adding document set index",
            notes = "Adds document set index")
    @PostMapping("/{id}/index")
    @ResponseBody
    public RestResult addIndexForLink(HttpServletRequest request,
                                      @ApiParam(value = "The query contains a JSON object containing index parameters. The definition should include the following field \n" +
                                              "- **indexName** - name of the index\n" +
                                              "- **indexDescription** - description of the index\n" +
                                              "- **indexType** - type of the index (integer, float, string, date, list, dateTime, boolean)\n" +
                                              "- **indexValues** - values of the index",
                                              required = true) @RequestBody LinkIndexDto linkIndexDto,
                                      @ApiParam(value = "Id of the document set", required = true) @PathVariable Long id) {

        // Absent text fields are audited as empty strings through defaultString, e.g. a body
        // without a description gives indexDescription = "".
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("linkId", id);
        auditParams.put("indexName", StringUtils.defaultString(linkIndexDto.getIndexName()));
        auditParams.put("indexDescription", StringUtils.defaultString(linkIndexDto.getIndexDescription()));
        auditParams.put("indexType", StringUtils.defaultString(linkIndexDto.getIndexType()));
        auditParams.put("indexValue", StringUtils.defaultString(linkIndexDto.getIndexValues()));

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_LINK_INDEX)
                .params(auditParams);

        // When the check fails the callback builds a failure audit bound to this request.
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        // The set is looked up by the path id before the DTO is converted; an unknown id is
        // audited as failure and answered with 400.
        Link link = linkService.get(id);
        if (link == null) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw new LinkNotFoundException(messageHelper.getMessage("Zestaw_dokumentow_nie_istnieje"));
        }

        // The path id, not anything in the body, is given to the new entity as its owning set.
        LinkIndex linkIndex = LinkIndexDto.toEntity(linkIndexDto, id);
        // Any insert failure is audited as failure and rethrown unchanged, so the exception
        // handlers still choose the reply status.
        try{
            linkService.addLinkIndex(linkIndex);
        } catch(Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }

        // Reached only when the insert returned normally.
        request.setAttribute("audit", auditBuilder.buildSuccess());

        return new RestResult(true);
    }

    /**
     * Edits an index in place: loads the stored index, records old and new values for the audit,
     * copies the four body fields onto the stored entity and saves it.
     */
    @ApiOperation(value = "(Admin) Editing document set index",
            notes = "Edits document set index")
    @PatchMapping("/{id}/index/{indexId}")
    @ResponseBody
    public RestResult updateIndexForLink(HttpServletRequest request,
                                         @ApiParam(value = "The query contains a JSON object containing index parameters. The definition should include the following fields \n" +
                                                 "- **indexName** - name of the index\n" +
                                                 "- **indexDescription** - description of the index\n" +
                                                 "- **indexType** - type of the index (integer, float, string, date, list, dateTime, boolean)\n" +
                                                 "- **indexValues** - values of the index",
                                         required = true) @RequestBody LinkIndexDto linkIndexDto,
                                         @ApiParam(value = "Id of the document set", required = true) @PathVariable Long id,
                                         @ApiParam(value = "Id of the document set index", required = true) @PathVariable Long indexId) {

        // The map starts with only the set id, so failures before the index is loaded (no rights,
        // missing set, missing index) are audited without field values.
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("linkId", id);

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_EDIT_LINK_INDEX)
                .params(auditParams);

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        Link link = linkService.get(id);
        if (link == null) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw new LinkNotFoundException(messageHelper.getMessage("Zestaw_dokumentow_nie_istnieje"));
        }

        // A missing index is reported with ServiceException, which handleServiceException answers
        // with 400.
        LinkIndex linkIndex = linkService.getLinkIndex(indexId);
        if (linkIndex == null) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw new ServiceException(messageHelper.getMessage("Indeks_zestawu_dokumentow_nie_istnieje"));
        }

        // Name, description and values are audited as old > new, e.g. name Date changed to Issue
        // date gives "Date > Issue date"; the type pair uses a semicolon instead, e.g.
        // "string;date".
        auditParams.put("indexName", linkIndex.getName() + " > " + linkIndexDto.getIndexName());
        auditParams.put("indexDescription", linkIndex.getDescription() + " > " + linkIndexDto.getIndexDescription());
        auditParams.put("indexType", linkIndex.getType() + ";" + linkIndexDto.getIndexType());
        auditParams.put("indexValue", linkIndex.getValues() + " > " + linkIndexDto.getIndexValues());

        // The enlarged map is handed to the builder again before saving, so both the success and
        // the failure audit built below carry the change pairs.
        auditBuilder.params(auditParams);


        // All four fields are taken from the body as they are; nothing here keeps a stored value
        // when the body leaves one out.
        linkIndex.setName(linkIndexDto.getIndexName());
        linkIndex.setDescription(linkIndexDto.getIndexDescription());
        linkIndex.setType(linkIndexDto.getIndexType());
        linkIndex.setValues(linkIndexDto.getIndexValues());
        try{
            linkService.updateLinkIndex(linkIndex);
        } catch(Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }

        request.setAttribute("audit", auditBuilder.buildSuccess());

        return new RestResult(true);
    }

    /**
     * Same data and order as getIndexesForLink but without paging, written as a file in the
     * requested format with columns for translated name, description and type name.
     */
    @ApiOperation(value = "(Admin) Downloading document set indices",
            notes = "Exports a list of document set indices")
    @GetMapping("/{id}/index/export/{extension}")
    @ResponseBody
    public void exportLinksIndexes(HttpServletResponse response,
                                   @ApiParam(value = "Link id", required = true) @PathVariable Long id,
                                   @ApiParam(value = "Extension", required = true) @PathVariable String extension,
                                   @ApiParam(value = "Sort by", defaultValue = "indexOrder") @RequestParam(required = false, defaultValue = "indexOrder") String sortBy,
                                   @ApiParam(value = "Sort direction", defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection)
            throws IOException {

        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        var link = linkService.getLink(id);
        var links = linkService.getLinkIndicesForLink(id);
        links.forEach(linkIndex -> linkIndex.setLink(link));

        List<LinkIndexDto> linksDto = links.stream().map(LinkIndexDto::from)
                .sorted(DtoComparator.of(LinkIndexDto.class, sortBy, sortDirection)
                        .withIgnoreCase(true)
                        .withSupport("indexTypeName", LinkIndexDto::getIndexType))
                .collect(Collectors.toList());

        // Each column receives the whole sorted list plus a getter that yields the cell text;
        // headers are localized text from message keys.
        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create().name(messageHelper.getMessage("Nazwa_indeksu")).data(linksDto).by(LinkIndexDto::getTranslatedIndexName).build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Opis_indeksu")).data(linksDto).by(LinkIndexDto::getIndexDescription).build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Typ_indeksu")).data(linksDto).by(LinkIndexDto::getIndexTypeName).build()
        );

        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Indeksy"))
                .columns(columns)
                .build();

        // The path extension is upper-cased and resolved to an ExportExtension constant, so a
        // value such as csv is looked up as CSV. An unknown value makes valueOf throw
        // IllegalArgumentException before any header is set, and handleServiceException turns it
        // into a 400.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        // Generic binary content type with an attachment disposition; the suggested file name is
        // export followed by the extension the enum reports.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));

        // The export service writes the whole file into the servlet output stream; the method
        // itself returns nothing.
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    /**
     * Creates a set from name, description, icon and color. The new id exists only after the
     * insert, so it is added to the audit params afterwards.
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping
    @ResponseBody
    public RestResult addLink(HttpServletRequest request,
                              @RequestBody LinkDto link) {
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("linkName", StringUtils.defaultString(link.getName()));
        auditParams.put("linkDescr", StringUtils.defaultString(link.getDescription()));
        auditParams.put("icon", StringUtils.defaultString(link.getIconName()));
        auditParams.put("iconColor", StringUtils.defaultString(link.getIconColor()));

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_LINK)
                .params(auditParams);

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        long linkId;
        try{
            // toEntity builds a Link without an id; the service returns the id of the stored set.
            linkId = linkService.addLink(toEntity(link));
        } catch(Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }

        // The id is added and the map handed over again so the success audit names the created
        // set.
        auditParams.put("linkId", linkId);
        auditBuilder.params(auditParams);

        request.setAttribute("audit", auditBuilder.buildSuccess());

        return new RestResult(true);
    }

    /**
     * Connects a set index to a document class index. Only the set id and class id are audited;
     * the two index ids go to the service but not into the audit. No lookup of the set precedes
     * the service call.
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping("/{linkId}/connections")
    @ResponseBody
    public RestResult addLinkConnection(HttpServletRequest request,
                                        @PathVariable Long linkId,
                                        @RequestBody UpsertLinkConnectionDto linkConnection) {
        var auditParams = new HashMap<String, Object>();
        auditParams.put("linkId", linkId);
        auditParams.put("docClassId", linkConnection.getDocumentClassId());

        var auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_LINK_CONNECTION)
                .params(auditParams);

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        try {
            linkService.addLinkConnection(linkId, linkConnection.getLinkIndexId(), linkConnection.getDocumentClassId(),
                    linkConnection.getDocumentClassIndexId());
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
        request.setAttribute("audit", auditBuilder.buildSuccess());

        return new RestResult(true);
    }

    /**
     * Replaces name, description, icon and color of an existing set; old and new values go into
     * the audit as old;new pairs.
     */
    @ApiOperation(value = "(Admin) Updating document set",
            notes = "Updates document set with given id")
    @PatchMapping("{id}")
    @ResponseBody
    public RestResult changeLink(HttpServletRequest request,
                                 @ApiParam(value = "The query contains a JSON object containing document set parameters. The definition should include the following fields\n" +
                                         "- **name** - name of the document set\n" +
                                         "- **description** - description of the set\n" +
                                         "- **iconName** - icon\n" +
                                         "- **iconColor** - color of the icon",
                                         required = true) @RequestBody LinkDto linkDto,
                                 @ApiParam(value = "Link id", required = true) @PathVariable Long id) {
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("linkId", id);

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_LINK)
                .params(auditParams);

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        // The stored set serves only the existence check and the audit; the save uses a fresh
        // entity built from the body.
        Link originalLink = linkService.get(id);
        if (originalLink == null) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw new LinkNotFoundException(messageHelper.getMessage("Zestaw_dokumentow_nie_istnieje"));
        }
        auditParams.put("linkId", id);
        auditParams.put("linkName", originalLink.getName() + ";" + linkDto.getName());
        auditParams.put("linkDescr", originalLink.getDescription() + ";" + linkDto.getDescription());
        // Icon and color are held as enum values and audited by their codes, the old code and the
        // body's code joined with a semicolon.
        auditParams.put("icon", originalLink.getIconName().getCode() + ";" + linkDto.getIconName());
        auditParams.put("iconColor", originalLink.getIconColor().getCode() + ";" + linkDto.getIconColor());
        auditBuilder.params(auditParams);

        // The fresh entity gets the path id so changeLink knows which stored set to overwrite.
        Link link = toEntity(linkDto);
        link.setId(id);
        try{
            linkService.changeLink(link);
        }catch(Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }

        request.setAttribute("audit", auditBuilder.buildSuccess());

        return new RestResult(true);
    }

    /**
     * Deletes a set after copying its current name, description, icon code and color code into the
     * audit, because those values are read before the delete runs.
     */
    @ApiOperation(value = "(Admin) Deleting document set",
            notes = "Deletes document set with given id")
    @DeleteMapping("{id}")
    @ResponseBody
    public RestResult deleteLink(HttpServletRequest request,
                                 @ApiParam(value = "Id of the document set", required = true) @PathVariable Long id) {
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("linkId", id);

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_LINK)
                .params(auditParams);

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        var link = linkService.getLink(id);
        if (link == null) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw new LinkNotFoundException(messageHelper.getMessage("Zestaw_dokumentow_nie_istnieje"));
        }

        auditParams.put("linkName", link.getName());
        auditParams.put("linkDescr", link.getDescription());
        auditParams.put("icon", link.getIconName().getCode());
        auditParams.put("iconColor", link.getIconColor().getCode());
        auditBuilder.params(auditParams);

        try{
            linkService.deleteLink(id);
        }catch(Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }

        request.setAttribute("audit", auditBuilder.buildSuccess());

        return new RestResult(true);
    }

    /**
     * Removes one index. The set id from the path is checked for existence and audited, while only
     * the index id reaches the service. The audit params are an immutable map because nothing is
     * added to them later.
     */
    @ApiOperation(value = "", hidden = true)
    @DeleteMapping("/{linkId}/index/{id}")
    @ResponseBody
    public RestResult deleteLinkIndex(HttpServletRequest request,
                                      @PathVariable Long linkId,
                                      @PathVariable Long id) throws SQLException {

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_LINK_INDEX)
                .params(new ImmutableMap.Builder<String, Object>().put("linkId", linkId).put("indexId", id).build());

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        if(linkService.getLink(linkId) == null) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw new LinkNotFoundException(messageHelper.getMessage("Zestaw_dokumentow_nie_istnieje"));
        }

        try{
            linkService.deleteLinkIndex(id);
        }catch(Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }

        request.setAttribute("audit", auditBuilder.buildSuccess());

        return new RestResult(true);
    }

    /**
     * Lists a set's connections for users with full or partial rights on the set; the failure
     * callback is empty. start defaults to 0 when absent, while limit may be null.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping("/{id}/connections")
    @ResponseBody
    public CountedResult<LinkConnectionDto> getConnectionsForLink(@RequestParam(required = false, defaultValue = "0") Integer start,
                                                                  @RequestParam(required = false) Integer limit,
                                                                  @RequestParam(required = false, defaultValue = "id") String orderBy,
                                                                  @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection,
                                                                  @PathVariable Long id) {
        authorizationHelper.assertFullOrPartRights(RightTreeBuilder.builder().system().archive().links().custom(id).build(), () -> {
        });

        // Asks the service to load each connection with its set, document class, set index and
        // document class index, which the DTO mapping and the sort keys below read.
        List<LinkConnectionDto> connections = linkService.getLinkConnectionsForLink(id, "link", "documentClass", "linkIndex", "documentClassIndex").stream()
                .map(LinkConnectionDto::fromEntity)
                .sorted(DtoComparator.of(LinkConnectionDto.class, orderBy, orderDirection)
                        .withIgnoreCase(true)
                        .withSupport("index", item -> {
                            LinkConnectionDto linkConnection = item;
                            // The added sort keys index, documentClassIndex and documentClass
                            // compare translated names of the related objects; a missing one
                            // counts as the empty string, so the comparison never meets null.
                            return linkConnection.getLinkIndexDto() != null ? linkConnection.getLinkIndexDto().getTranslatedName() : "";
                        })
                        .withSupport("documentClassIndex", item -> {
                            LinkConnectionDto linkConnection = item;
                            return linkConnection.getDocumentClassIndexDto() != null ? linkConnection.getDocumentClassIndexDto().getTranslatedName() : "";
                        })
                        .withSupport("documentClass", item -> {
                            LinkConnectionDto linkConnection = item;
                            return linkConnection.getDocumentClassDto() != null ? linkConnection.getDocumentClassDto().getTranslatedName() : "";
                        })
                )
                .collect(Collectors.toList());
        return Paginator.forAll(connections)
                .viewPageByOffset(start, limit);
    }

    /**
     * Removes a connection by its own id; the set id from the path only appears in the audit.
     */
    @ApiOperation(value = "", hidden = true)
    @DeleteMapping("/{linkId}/connections/{id}")
    @ResponseBody
    public RestResult deleteLinkConnection(HttpServletRequest request,
                                           @PathVariable Long linkId,
                                           @PathVariable Long id) {

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_LINK_CONNECTION)
                .params(new ImmutableMap.Builder<String, Object>().put("linkId", linkId).put("connectionId", id).build());
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        try{
            linkService.deleteLinkConnection(id);
        }catch(Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }

        request.setAttribute("audit", auditBuilder.buildSuccess());

        return new RestResult(true);
    }

    /**
     * Admin-only file export of the same connection list and order as getConnectionsForLink,
     * without paging.
     */
    @GetMapping("/{id}/connections/export/{extension}")
    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    public void exportConnectionsForLink(HttpServletResponse response,
                                         @PathVariable String extension,
                                         @RequestParam(required = false, defaultValue = "id") String orderBy,
                                         @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection,
                                         @PathVariable Long id)
            throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        List<LinkConnectionDto> connections = linkService.getLinkConnectionsForLink(id,
                        "link", "documentClass", "linkIndex", "documentClassIndex").stream()
                .map(LinkConnectionDto::fromEntity)
                .sorted(DtoComparator.of(LinkConnectionDto.class, orderBy, orderDirection)
                        .withIgnoreCase(true)
                        .withSupport("index", item -> {
                            LinkConnectionDto linkConnection = item;
                            return linkConnection.getLinkIndexDto() != null ? linkConnection.getLinkIndexDto().getTranslatedName() : "";
                        })
                        .withSupport("documentClassIndex", item -> {
                            LinkConnectionDto linkConnection = item;
                            return linkConnection.getDocumentClassIndexDto() != null ? linkConnection.getDocumentClassIndexDto().getTranslatedName() : "";
                        })
                        .withSupport("documentClass", item -> {
                            LinkConnectionDto linkConnection = item;
                            return linkConnection.getDocumentClassDto() != null ? linkConnection.getDocumentClassDto().getTranslatedName() : "";
                        })
                )
                .collect(Collectors.toList());

        // Columns are the translated set-index name, document class index name and document class
        // name, each blank when the related object is missing, matching the sort keys above.
        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create().name(messageHelper.getMessage("Nazwa_indeksu")).data(connections).by(linkConnection -> linkConnection.getLinkIndexDto() != null ? linkConnection.getLinkIndexDto().getTranslatedName() : "").build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Indeks")).data(connections).by(linkConnection -> linkConnection.getDocumentClassIndexDto() != null ? linkConnection.getDocumentClassIndexDto().getTranslatedName() : "").build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Klasa_dokumentow")).data(connections).by(linkConnection -> linkConnection.getDocumentClassDto() != null ? linkConnection.getDocumentClassDto().getTranslatedName() : "").build()
        );

        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Powiazania"))
                .columns(columns)
                .build();

        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());

        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));

        exportService.export(model, extensionEnum, response.getOutputStream());
    }


    /**
     * Moves one index up in its set's order; only the index id is handed to the service, and the
     * reply has no body.
     */
    @PostMapping("/{linkId}/index/{linkIndexId}/moveUp")
    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    public void moveUpDocumentLinkIndex(@PathVariable Long linkId,
                                        @PathVariable Long linkIndexId) {

        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        linkService.moveUpDocumentLinkIndex(linkIndexId);
    }

    /**
     * Exports sets either from a list posted earlier through exportFilteredLinks (when id is
     * given) or from the current user's sets sorted by sortBy; the columns are translated name and
     * translated description.
     */
    @ApiOperation(value = "Exporting document sets",
            notes = "Exports a list of available document sets for logged-in user")
    @GetMapping("/export/{extension}")
    @ResponseBody
    public void exportLinks(HttpServletResponse response,
                                    @ApiParam(value = "Extension", required = true) @PathVariable String extension,
                                    @ApiParam(value = "Sort by", defaultValue = "id") @RequestParam(required = false, defaultValue = "id") String sortBy,
                                    @ApiParam(value = "Sort direction", defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
                                    @RequestParam(required = false) UUID id)
            throws IOException {

        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        List<LinkDto> links;

        if (id != null) {
            // A missing cache entry makes orElseThrow throw NoSuchElementException; the entry is
            // invalidated right after reading, so a given id serves one download.
            links = exportCache.getDtoList(id, LinkDto.class).orElseThrow();
            exportCache.invalidate(id);
        } else {
            // Only this branch applies sortBy and sortDirection; a cached list keeps the order in
            // which it was posted.
            links = linkService.getLinks(UserContext.current().getUser().getUserName()).stream()
                    .map(LinkDto::fromEntity)
                    .sorted(DtoComparator.of(LinkDto.class, sortBy, sortDirection).withIgnoreCase(true))
                    .collect(Collectors.toList());
        }

        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create().name(messageHelper.getMessage("Nazwa_zestawu_dokumentow")).data(links).by(LinkDto::getTranslatedName).build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Opis_zestawu_dokumentow")).data(links).by(LinkDto::getTranslatedDescription).build()
        );

        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Zestawy_dokumentow"))
                .columns(columns)
                .build();

        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));

        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    /**
     * Admin listing of the users and groups protecting a set. Here start and limit are required,
     * and the LinkProtection entities are sorted directly without a DTO step, default key
     * userName.
     */
    @ApiOperation(value = "(Admin) Downloading document set protections",
            notes = "Retrieves a list of document set protections")
    @GetMapping("{id}/protections")
    @ResponseBody
    public CountedResult<LinkProtection> getLinkProtections(
            @ApiParam(value = "Link id", required = true) @PathVariable Long id,
            @ApiParam(value = "Result number from which results are to be returned", required = true) @RequestParam Integer start,
            @ApiParam(value = "Number of returned results", required = true) @RequestParam Integer limit,
            @ApiParam(value = "Sort by", defaultValue = "userName") @RequestParam(required = false, defaultValue = "userName") String sortBy,
            @ApiParam(value = "Sort direction", defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {

        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        List<LinkProtection> linkProtections = linkService.getLinkProtections(id).stream()
                .sorted(DtoComparator.of(LinkProtection.class, sortBy, sortDirection)
                        .withIgnoreCase(true))
                .collect(Collectors.toList());

        return Paginator.forAll(linkProtections)
                .viewPageByOffset(start, limit);
    }

    /**
     * Adds a user or group right to an existing set; the audit records the name, the group flag as
     * text (e.g. "true") and the right level as sent in the body.
     */
    @ApiOperation(value = "(Admin) Adding document set index",
            notes = "Adds document set index")
    @PostMapping("{id}/protections")
    @ResponseBody
    public RestResult addLinkProtection(HttpServletRequest request,
                                        @ApiParam(value = "Id of the document set", required = true) @PathVariable Long id,
                                        @ApiParam(value = "The query contains a JSON object containing index parameters. The definition should include the following field \n" +
                                                "- **userName** - name of the resource\n" +
                                                "- **isGroup** - is resource a group",
                                        required = true)@RequestBody LinkProtection protection) {

        HashMap<String, Object> auditParams = new HashMap<>();
        auditParams.put("linkId", id);
        auditParams.put("userName", protection.getUserName());
        auditParams.put("isGroup", protection.getIsGroup().toString());
        auditParams.put("rightLevel", protection.getRightLevel());

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_LINK_PROTECTION)
                .params(auditParams);

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        // The set must exist; otherwise a failure audit is stored and 400 is returned through the
        // not-found handler.
        if(linkService.get(id) == null) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw new LinkNotFoundException(messageHelper.getMessage("Zestaw_dokumentow_nie_istnieje"));
        }

        try{
            linkService.addLinkProtection(id, protection);
        }catch(Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }

        request.setAttribute("audit", auditBuilder.buildSuccess());
        return new RestResult(true);
    }

    /**
     * Removes the right of a named user or group on a set; the name and group flag from the query
     * string go to the service together with the set id.
     */
    @ApiOperation(value = "(Admin) Deleting document set protection",
            notes = "Deletes document set protection")
    @DeleteMapping("{id}/protections")
    @ResponseBody
    public RestResult deleteLinkProtection(HttpServletRequest request,
                                           @ApiParam(value = "Id of the document set", required = true) @PathVariable Long id,
                                           @ApiParam(value = "Name of the resource", required = true) @RequestParam String username,
                                            @ApiParam(value = "Is resource a group", required = true)@RequestParam Boolean isGroup) {
        HashMap<String, Object> auditParams = new HashMap<>();
        auditParams.put("linkId", id);
        // The name is audited under the key userId, whereas addLinkProtection uses userName for
        // the same value.
        auditParams.put("userId", username);
        auditParams.put("isGroup", isGroup.toString());

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_LINK_PROTECTION)
                .params(auditParams);

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        if(linkService.get(id) == null) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw new LinkNotFoundException(messageHelper.getMessage("Zestaw_dokumentow_nie_istnieje"));
        }

        try{
            linkService.deleteLinkProtection(id, username, isGroup);
        }catch(Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }

        request.setAttribute("audit", auditBuilder.buildSuccess());
        return new RestResult(true);
    }

    /**
     * Exports protections with three columns: user or group name, a localized label for the group
     * flag and a localized right level.
     */
    @ApiOperation(value = "(Admin) Downloading document set protections",
            notes = "Exports a list of document set protections")
    @GetMapping("{id}/protections/export/{extension}")
    @ResponseBody
    public void exportLinkProtections(@ApiParam(value = "Link id", required = true) @PathVariable Long id,
                                      HttpServletResponse response,
                                      @ApiParam(value = "Extension", required = true) @PathVariable String extension,
                                      @ApiParam(value = "Sort by", defaultValue = "userName") @RequestParam(required = false, defaultValue = "userName") String sortBy,
                                      @ApiParam(value = "Sort direction", defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection)
            throws IOException {

        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        List<LinkProtection> linkProtections = linkService.getLinkProtections(id).stream()
                .sorted(DtoComparator.of(LinkProtection.class, sortBy, sortDirection)
                        .withIgnoreCase(true))
                .collect(Collectors.toList());


        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create().name(messageHelper.getMessage("Nazwa_uzytkownika_grupy")).data(linkProtections).by(LinkProtection::getUserName).build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Grupa")).data(linkProtections).by(linkProtection ->  messageHelper.getMessage(String.valueOf(linkProtection.getIsGroup()))).build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Poziom_uprawnienia")).data(linkProtections).by(linkProtection -> messageHelper.getMessage(StringUtils.capitalize(linkProtection.getRightLevel()))).build()
        );

        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Uprawnienia"))
                .columns(columns)
                .build();

        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());

        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));

        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    /**
     * First step of a two-step export of a client-chosen list: stores the posted DTOs and returns
     * a URI that the GET export on the same path reads back.
     */
    @PostMapping("/export/{extension}")
    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    public URI exportFilteredLinks(HttpServletRequest request,
                                   @RequestBody List<LinkDto> links,
                                   @PathVariable String extension)
            throws URISyntaxException {

        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        // Cache the posted list and hand back the GET export URI that picks it up by id
        UUID id = exportCache.putDto(links);

        // The cache id is appended as query parameter id: with a query already present it adds
        // &id=..., otherwise ?id=..., so /links/export/csv becomes /links/export/csv?id= followed
        // by the UUID.
        URI redirectUri = URI.create(request.getRequestURI());

        if (redirectUri.getQuery() != null) {
            redirectUri = URI.create(request.getRequestURI() + String.format("&id=%s", id));
        } else {
            redirectUri = URI.create(request.getRequestURI() + String.format("?id=%s", id));
        }

        return redirectUri;
    }

    /**
     * Copies the four editable fields into a new Link, resolving icon and color codes through
     * fromCode; the id is left unset for callers to fill when needed.
     */
    private static Link toEntity(LinkDto dto) {
        Link link = new Link();
        link.setName(dto.getName());
        link.setDescription(dto.getDescription());
        link.setIconName(DivanteIcon.fromCode(dto.getIconName()));
        link.setIconColor(DivanteColor.fromCode(dto.getIconColor()));
        return link;
    }

    /**
     * Answers LinkAlreadyExistsException and LinkNotFoundException from this controller with 400
     * and a RestResult carrying the exception message, logged at info level.
     */
    @ExceptionHandler({LinkAlreadyExistsException.class, LinkNotFoundException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleNotFoundAndAlreadyExistsException(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Same 400 reply for IllegalArgumentException and ServiceException, which covers a missing set
     * in get, a missing index in updateIndexForLink and an unknown export extension.
     */
    @ExceptionHandler({IllegalArgumentException.class, ServiceException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleServiceException(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Answers NoRightsException with 403 and the localized no-rights message, in place of the
     * exception's own message.
     */
    @ExceptionHandler(NoRightsException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ResponseBody
    public RestResult handleNoRightsException(NoRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }
}
