/*
 * Serves the administration HTTP API under /datasources for data source declarations, the types
 * they are built on, file export and import of declarations, and trial runs of unsaved
 * declarations. Declarations are read and written through DataSourceService, and the component
 * registry decides which declaration types are usable, so a declaration whose type is not
 * registered is dropped from listings. Endpoints that change state record an audit object in the
 * request attribute "audit", as a failure or a success depending on the path taken. Export is a
 * two-call sequence: an export request stores a JSON stream in a temp-file cache and returns its
 * UUID, and a later download request fetches it by that UUID. Every endpoint except the two
 * chooser endpoints first asserts full administration rights, and a NotFullRightsException is
 * turned into a 403 response by the handler at the end.
 */
package com.valdador.pwfl.web.controller.api.administration.datasources;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowTempFileCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.TempFileStream;
import com.valdador.pwfl.cache.config.TempFileCacheConfig;
import com.valdador.pwfl.component.exception.InvalidComponentException;
import com.valdador.pwfl.datasource.DataSourceCacheExpiredException;
import com.valdador.pwfl.datasource.DataSourceDeclarationDto;
import com.valdador.pwfl.datasource.DataSourceDefinitionDto;
import com.valdador.pwfl.datasource.DataSourceDto;
import com.valdador.pwfl.datasource.DataSourceInstance;
import com.valdador.pwfl.datasource.DataSourceOperation;
import com.valdador.pwfl.datasource.DataSourceService;
import com.valdador.pwfl.datasource.DataSourceValidateException;
import com.valdador.pwfl.datasource.InvocableDataSource;
import com.valdador.pwfl.datasource.TemporaryDataSourceExecutor;
import com.valdador.pwfl.datasource.dao.DataSourceCategory;
import com.valdador.pwfl.datasource.dao.DataSourceDeclaration;
import com.valdador.pwfl.datasource.declaration.DataSourceReader;
import com.valdador.pwfl.datasource.rest.CountedResultDto;
import com.valdador.pwfl.datasource.rest.DataSourceChooserOptionDto;
import com.valdador.pwfl.datasource.rest.DataSourceChooserParameterDto;
import com.valdador.pwfl.datasource.rest.DataSourceExportDto;
import com.valdador.pwfl.datasource.rest.DataSourceTree;
import com.valdador.pwfl.datasource.rest.DataSourceTypeDto;
import com.valdador.pwfl.datasource.rest.SortDto;
import com.valdador.pwfl.datasource.rest.TemporaryDataSource;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.plugin.modules.dataSourceConfigurationTransfer.DataSourceConfigurationTransferService;
import com.valdador.pwfl.plugin.modules.dataSourceConfigurationTransfer.DataSourceImportResult;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.LogicOperator;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.hibernate.GroupHibernateFilter;
import com.valdador.pwfl.search.hibernate.SimpleHibernateFilter;
import com.valdador.pwfl.util.PaginatedList;
import com.valdador.pwfl.util.exception.NotFoundException;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.EntityRestResult;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.io.DownloadResource;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;

import javax.annotation.PostConstruct;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;

/**
 * Request-scoped state is not kept in fields, so a single instance can serve concurrent requests;
 * the only mutable field is the export cache, which is set once after construction.
 */
@Slf4j
@Controller
@RequestMapping("/datasources")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class DataSourceController {

    /**
     * Looks up data source components by type id; callers here treat a null from getDataSource as
     * "type not registered".
     */
    private final WorkflowComponentRegistry registry;
    private final DataSourceService dataSourceService;
    private final DataSourceReader reader;
    private final TemporaryDataSourceExecutor temporaryDataSourceExecutor;
    private final MessageHelperBean messageHelper;
    private final AuthorizationHelper authorizationHelper;
    private final DataSourceConfigurationTransferService configurationTransferService;
    private final CacheFactory cacheFactory;

    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Holds the exported JSON files between the export call and the download call; it stays null
     * until initialize runs.
     */
    private PlusWorkflowTempFileCache exportCache;

    /**
     * Runs after dependency injection because cacheFactory is only available then; it creates the
     * export cache under its system id with the default builder settings.
     */
    @PostConstruct
    private void initialize() {
        this.exportCache = cacheFactory.createTempFileCache(
                SystemCacheId.DATA_SOURCE_EXPORT_CACHE,
                TempFileCacheConfig.builder().build()
        );
    }

    /**
     * Lists declarations for the admin grid. Filtering by operation and by text runs in the
     * database, while the registry check and the paging run in memory afterwards. Because of this,
     * the returned total is the count left after the registry check, not the raw database count.
     */
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CountedResult<DataSourceDeclarationDto> getDataSources(
            @RequestParam(value = "operations", required = false) List<String> rawOperations,
            @RequestParam(required = false) String query,
            @RequestParam(required = false) Integer start,
            @RequestParam(required = false) Integer limit,
            SortDto sort) {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        // With no sort supplied by the client, results are ordered by name.
        Sorter sorter = sort.getSorter();
        if (sorter == null) {
            sorter = new Sorter("name");
        }
        GroupHibernateFilter filters = new GroupHibernateFilter(LogicOperator.AND);
        // Each requested operation is upper-cased before DataSourceOperation.valueOf, so "read"
        // and "READ" both work; an unknown name throws IllegalArgumentException.
        if (!CollectionUtils.isEmpty(rawOperations)) {
            List<DataSourceOperation> operations = rawOperations.stream()
                    .map(operation -> DataSourceOperation.valueOf(operation.toUpperCase()))
                    .collect(Collectors.toList());
            // A declaration matches when it has no fixed operation or when its operation is one of
            // the requested ones; declarations with no fixed operation are checked against their
            // type further down.
            GroupHibernateFilter operationsFilter = new GroupHibernateFilter(LogicOperator.OR);
            operationsFilter.addFilter(new SimpleHibernateFilter("operation", null, FilterOperator.ISNULL));
            operationsFilter.addFilter(new SimpleHibernateFilter("operation", operations, FilterOperator.IN));
            filters.addFilter(operationsFilter);
        }
        if (StringUtils.isNotBlank(query)) {
            // The text query is wrapped in % on both sides and matched case-insensitively against
            // id, name or description, so any one of the three is enough.
            GroupHibernateFilter queryFilters = new GroupHibernateFilter(LogicOperator.OR);
            queryFilters.addFilter(new SimpleHibernateFilter("id", "%" + query + "%", FilterOperator.ILIKE));
            queryFilters.addFilter(new SimpleHibernateFilter("name", "%" + query + "%", FilterOperator.ILIKE));
            queryFilters.addFilter(new SimpleHibernateFilter("description", "%" + query + "%", FilterOperator.ILIKE));
            filters.addFilter(queryFilters);
        }

        // Everything that matches is fetched starting at offset 0 with a null limit, because the
        // registry filter below can drop rows and the page has to be cut after that.
        CountedResult<DataSourceDeclaration> declarations = dataSourceService.getDeclarations(filters, Pagination.create(sorter, 0, null));
        // Keep only declarations of registered types that support one of the requested operations
        List<DataSourceDeclarationDto> dtos = declarations.getData().stream()
                .filter(declaration -> {
                    // Declarations whose type has no registered component are hidden.
                    InvocableDataSource dataSource = registry.getDataSource(declaration.getType());
                    if (dataSource == null) {
                        return false;
                    } else {
                        // A fixed operation has already passed the database filter, so the
                        // declaration is kept.
                        if (declaration.getOperation() != null) {
                            return true;
                        }
                        // For a declaration with no fixed operation, its type's operation set
                        // decides. Example: type operations [READ, WRITE] with request ["write"]
                        // is kept, with request ["delete"] it is dropped, and with no request it
                        // is kept. A type with an empty operation set is always kept.
                        if (!CollectionUtils.isEmpty(dataSource.getOperations())) {
                            if (CollectionUtils.isEmpty(rawOperations)) {
                                return true;
                            }
                            for (String operation : rawOperations) {
                                if (dataSource.getOperations().contains(DataSourceOperation.valueOf(operation.toUpperCase()))) {
                                    return true;
                                }
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .map(DataSourceDeclarationDto::new)
                .collect(Collectors.toList());
        // PaginatedList slices the filtered list using limit and start.
        return new CountedResult<>(dtos.size(), new PaginatedList<>(dtos, limit).getRange(start));
    }

    /**
     * Builds the options for a chooser field: data sources that can be read, each with its
     * string-typed output parameters. Unlike the admin endpoints, it does not check administration
     * rights.
     */
    @RequestMapping(value = "chooserOptions", method = RequestMethod.GET)
    @Transactional(readOnly = true)
    public @ResponseBody
    List<DataSourceChooserOptionDto> getChooserOptions() {
        Sorter sorter = new Sorter("name");
        // Only declarations without an operation or with the READ operation qualify.
        GroupHibernateFilter operationFilter = new GroupHibernateFilter(LogicOperator.OR);
        operationFilter.addFilter(new SimpleHibernateFilter("operation", null, FilterOperator.ISNULL));
        operationFilter.addFilter(new SimpleHibernateFilter("operation", DataSourceOperation.READ, FilterOperator.EQ));
        CountedResult<DataSourceDeclaration> declarations =
                dataSourceService.getDeclarations(operationFilter, Pagination.create(sorter, 0, null));
        List<DataSourceChooserOptionDto> options = new ArrayList<>();

        for (DataSourceDeclaration declaration : declarations.getData()) {
            InvocableDataSource dataSource = registry.getDataSource(declaration.getType());
            // Skips unregistered types, and also skips declarations without a fixed operation
            // whose type declares operations, so a multi-operation type only appears when a
            // declaration pins it to READ.
            if (dataSource == null || declaration.getOperation() == null && !CollectionUtils.isEmpty(dataSource.getOperations())) {
                continue;
            }
            // The instance is needed for its output parameters; a declaration that cannot be
            // resolved to one is left out.
            DataSourceInstance instance = dataSourceService.getDataSource(declaration.getId());
            if (instance == null) {
                continue;
            }
            // Only parameters whose type is exactly "string" can feed a chooser.
            List<DataSourceChooserParameterDto> parameters = instance.getOutputParameters().stream()
                    .filter(parameter -> "string".equals(parameter.getType()))
                    .map(DataSourceChooserParameterDto::new).toList();
            options.add(new DataSourceChooserOptionDto(declaration.getId(), declaration.getName(), parameters));
        }

        return options;
    }

    /**
     * Returns the values of one output parameter for the chooser, optionally narrowed by value;
     * all of the work is done by the service.
     */
    @RequestMapping(value = "{id}/chooserValues", method = RequestMethod.GET)
    @Transactional(readOnly = true)
    public @ResponseBody
    List<String> getChooserValues(@PathVariable String id, @RequestParam String outputParameter, @RequestParam(required = false) String value) {
        return dataSourceService.getChooserValues(id, outputParameter, value);
    }

    /**
     * Combines the stored declaration with the input and output parameters of the resolved
     * instance, so the editor sees both the configuration and its parameter signature.
     */
    @RequestMapping(value = "{id}", method = RequestMethod.GET)
    @Transactional
    public @ResponseBody
    DataSourceDto getDataSource(@PathVariable String id) {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        DataSourceDeclaration declaration = dataSourceService.getDeclaration(id);
        DataSourceInstance instance = dataSourceService.getDataSource(id);
        return new DataSourceDto(new DataSourceDeclarationDto(declaration),
                instance.getInputParameters(),
                instance.getOutputParameters());
    }

    /**
     * Builds the tree view from every declaration whose type id equals the id of a registered
     * component; DataSourceTree also receives the registry itself.
     */
    @RequestMapping(value = "tree", method = RequestMethod.GET)
    public @ResponseBody
    DataSourceTree getDataSources() {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        List<InvocableDataSource> components = registry.getDataSources();
        List<DataSourceDeclaration> declarations = dataSourceService.getDeclarations();
        List<DataSourceDeclarationDto> dtos = declarations.stream()
                .filter(declaration -> components.stream().anyMatch(component -> component.getId().equals(declaration.getType())))
                .map(DataSourceDeclarationDto::new)
                .collect(Collectors.toList());
        return new DataSourceTree(dtos, registry);
    }

    /**
     * Returns a single declaration by id without resolving its instance or parameters.
     */
    @RequestMapping(value = "declaration/{id}", method = RequestMethod.GET)
    public @ResponseBody
    DataSourceDeclarationDto read(@PathVariable String id) {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        return new DataSourceDeclarationDto(dataSourceService.getDeclaration(id));
    }

    /**
     * Creates a declaration from the submitted form. Every return path stores one audit result in
     * the request. Validation problems come back as a failed RestResult, while unexpected
     * exceptions are audited and then rethrown.
     */
    @RequestMapping(value = "declaration/create", method = RequestMethod.POST)
    public @ResponseBody
    RestResult create(String form, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_CREATE_DATASOURCE);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder();

        // The lambda given to the rights check builds a failure audit against the request.
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        try {
            DataSourceDeclaration dataSourcedeclaration = reader.readDataSource(form);
            // Audit parameters are taken right after parsing, so that every failure audit below
            // carries the declaration's fields; if parsing itself throws, the failure audit has no
            // parameters.
            auditParamsBuilder.params(paramsFromDeclaration(dataSourcedeclaration));
            // The type has to be registered before the declaration is stored, otherwise it could
            // never be invoked or listed.
            if (registry.getDataSource(dataSourcedeclaration.getType()) == null) {
                request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
                return new RestResult(false, messageHelper.getMessage("datasources-type-notexists", new Object[]{dataSourcedeclaration.getType()}));
            }
            final String id = dataSourcedeclaration.getId();
            // Ids are unique, so an existing declaration with the same id rejects the create
            // instead of overwriting it.
            if (dataSourceExists(id)) {
                request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
                return new RestResult(false, messageHelper.getMessage("Zrodlo_danych_istnieje", new Object[]{id}));
            } else {
                try {
                    dataSourceService.addDeclaration(dataSourcedeclaration);
                } catch (DataSourceValidateException e) {
                    request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
                    return new RestResult(false, e.getMessage());
                }
                request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
                return new RestResult(true, messageHelper.getMessage("Pomyslnie_utworzono_zrodlo_danych"));
            }
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    /**
     * A declaration exists when getDeclaration returns non-null for the id.
     */
    private boolean dataSourceExists(String id) {
        return dataSourceService.getDeclaration(id) != null;
    }

    /**
     * Updates an existing declaration from the form and audits each field as an old/new pair. The
     * error handling follows create: validation failures are returned, and other exceptions are
     * audited and rethrown.
     */
    @RequestMapping(value = "declaration/update", method = RequestMethod.POST)
    public @ResponseBody
    RestResult save(String form, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_UPDATE_DATASOURCE);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder();

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        try {
            DataSourceDeclaration declarationToSave = reader.readDataSource(form);
            // The id is recorded before the stored declaration is loaded, so it is present in any
            // failure audit raised after this point.
            auditParamsBuilder.param("id", declarationToSave.getId());

            // The stored copy is loaded before updateDeclaration so that the audit can show values
            // from before the change.
            DataSourceDeclaration oldDeclaration = dataSourceService.getDeclaration(declarationToSave.getId());
            auditParamsBuilder.params(paramsFromDeclaration(oldDeclaration, declarationToSave));
            try {
                dataSourceService.updateDeclaration(declarationToSave);
            } catch (DataSourceValidateException e) {
                request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
                return new RestResult(false, e.getMessage());
            }
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return new RestResult(true, messageHelper.getMessage("Pomyslnie_zapisano_zrodlo_danych"));
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    /**
     * Deletes by id; the audit parameters are built up front, so success and failure audits both
     * carry the id.
     */
    @RequestMapping(value = "declaration/{id}", method = RequestMethod.DELETE)
    public @ResponseBody
    void delete(@PathVariable String id, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_DATASOURCE)
                .params(new AuditParamsBuilder().param("id", id).build());

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        try {
            // The declaration entity is loaded first because removeDeclaration takes the entity,
            // not the id.
            dataSourceService.removeDeclaration(dataSourceService.getDeclaration(id));
            request.setAttribute("audit", auditBuilder.buildSuccess());
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    /**
     * Lists the registered data source types for the type picker. Deprecated types are excluded,
     * the list is filtered by text and ordered by name ignoring case, and it is then paged in
     * memory with start and limit.
     */
    @RequestMapping(value = "definitions", method = RequestMethod.GET)
    public @ResponseBody
    List<DataSourceTypeDto> getTypes(
            @RequestParam(required = false) String query,
            @RequestParam(required = false) Integer start,
            @RequestParam(required = false) Integer limit
    ) {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        List<InvocableDataSource> components = registry.getDataSources().stream()
                .filter(component -> !component.isDeprecated())
                .filter(component -> isDataSourceMatchesQuery(component, query))
                .sorted((c1, c2) -> c1.getName().compareToIgnoreCase(c2.getName()))
                .collect(Collectors.toList());
        return new PaginatedList<>(components.stream().map(dataSource ->
                        new DataSourceTypeDto(dataSource.getId(), dataSource.getName(), dataSource.getDescription()))
                .collect(Collectors.toList()), limit).getRange(start);
    }

    /**
     * Matches when the query is blank, or when it is a case-insensitive substring of the id, the
     * name or the description; for example, "SQL" matches a type named "Sql query".
     */
    private boolean isDataSourceMatchesQuery(InvocableDataSource dataSource, String query) {
        if (StringUtils.isBlank(query)) {
            return true;
        }
        if (dataSource.getId().toLowerCase().contains(query.toLowerCase())) {
            return true;
        }
        if (dataSource.getName().toLowerCase().contains(query.toLowerCase())) {
            return true;
        }
        if (dataSource.getDescription().toLowerCase().contains(query.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Returns the full definition of one registered type; for an unknown id the body is empty
     * rather than an error.
     */
    @RequestMapping(value = "definition/{id}", method = RequestMethod.GET)
    public @ResponseBody
    DataSourceDefinitionDto getType(@PathVariable String id) {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        InvocableDataSource component = registry.getDataSource(id);
        if (component == null) {
            return null;
        }
        return new DataSourceDefinitionDto(component);
    }

    /**
     * Exports every declaration: the service renders the stream, and the client receives only a
     * UUID to pass to the download endpoint.
     */
    @Transactional
    @RequestMapping(value = "declarations/export/all", method = RequestMethod.POST)
    public @ResponseBody
    String exportDeclarations() throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        InputStream is = configurationTransferService.exportDeclarations();
        return putInCache(is);
    }

    /**
     * Exports a selection. A resource flagged as a definition expands to all declarations that
     * getDeclarations returns for its id, and any other resource is one declaration. For example,
     * [{id:"a", definition:true}, {id:"b"}] exports everything listed under "a" plus declaration
     * "b"; a declaration reached both ways appears twice.
     */
    @Transactional
    @RequestMapping(value = "declarations/export", method = RequestMethod.POST)
    public @ResponseBody
    String exportDeclarations(@RequestBody List<DataSourceExportDto> exportResources) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        List<DataSourceDeclarationDto> declarations = exportResources.stream()
                .flatMap(resource -> {
                    if (resource.isDefinition()) {
                        return dataSourceService.getDeclarations(resource.getId()).stream().map(DataSourceDeclarationDto::new);
                    }
                    DataSourceDeclaration declaration = dataSourceService.getDeclaration(resource.getId());
                    return Stream.of(new DataSourceDeclarationDto(declaration));
                })
                .toList();
        InputStream is = configurationTransferService.exportDeclarations(declarations);
        return putInCache(is);
    }

    /**
     * Every entry is stored under the file name "datasources.json", and its cache key is returned
     * as a UUID string.
     */
    private String putInCache(InputStream inputStream) {
        return exportCache.put("datasources.json", inputStream).toString();
    }

    /**
     * Second step of an export: it resolves the UUID from an export call to the cached stream.
     */
    @RequestMapping(value = "declarations/download/{uuid}", method = RequestMethod.GET)
    public @ResponseBody
    DownloadResource download(@PathVariable String uuid) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        // A malformed UUID string throws IllegalArgumentException here; a well-formed key with no
        // cache entry ends in NotFoundException.
        UUID id = UUID.fromString(uuid);
        TempFileStream tempFileStream = exportCache.getStream(id, true)
                .orElseThrow(() -> new NotFoundException(uuid));
        return new DownloadResource(tempFileStream);
    }

    /**
     * Imports declarations from an uploaded JSON file. overwrite is passed through to the transfer
     * service, and the counts it reports go into both the user message and the audit.
     */
    @ResponseBody
    @Transactional
    @RequestMapping(value = "declarations/import", method = RequestMethod.POST)
    public RestResult importDeclarations(@RequestParam("file") MultipartFile file, @RequestParam(value = "overwrite", required = false) boolean overwrite, HttpServletRequest request) throws JsonProcessingException {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_IMPORT_DATASOURCE);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder();

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        try {
            // The whole upload is read into memory as UTF-8 before parsing.
            String json = IOUtils.toString(file.getInputStream(), StandardCharsets.UTF_8.name());
            List<DataSourceDeclaration> declarations = reader.readDataSources(json);
            log.info("Read {} datasources from file", declarations.size());
            DataSourceImportResult importResult = configurationTransferService.importDeclaration(declarations, overwrite);
            String message = messageHelper.getMessage("datasources-import-success", new Object[]{importResult.getNumberOfImportedSources()});
            // With overwrite on, a second message with the overwritten count is appended after a
            // "[br]" marker.
            if (overwrite) {
                message = message + "[br]" + messageHelper.getMessage("datasources-overwrite-success", new Object[]{importResult.getNumberOfOverwrittenSources()});
            }
            auditParamsBuilder.param("imported", importResult.getNumberOfImportedSources());
            auditParamsBuilder.param("overwritten", importResult.getNumberOfOverwrittenSources());
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());

            return new RestResult(true, message);
        } catch (InvalidComponentException | IOException e) {
            log.error(e.getMessage(), e);
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            return new RestResult(false, messageHelper.getMessage("datasources-import-invalid-file"));
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    /**
     * Runs a declaration that has not been saved and returns the executor's TemporaryDataSource.
     * The uuid path variable of the other temporary endpoints refers to a run started here.
     */
    @RequestMapping(value = "temporary/create", method = RequestMethod.POST)
    public @ResponseBody
    EntityRestResult<TemporaryDataSource> cacheAndGetParameters(@RequestParam String form) {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        try {
            DataSourceDeclaration declaration = reader.readDataSource(form);
            EntityRestResult<TemporaryDataSource> result = new EntityRestResult<>(true);
            result.setEntity(temporaryDataSourceExecutor.executeDataSource(declaration));
            return result;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new EntityRestResult<>(false, messageHelper.getMessage("datasources-execute-exception"));
        }
    }

    /**
     * Applies a modifying operation to a temporary run. The operation name is upper-cased before
     * lookup, and an unknown name falls into the generic catch.
     */
    @RequestMapping(value = "temporary/{uuid}/{operation}", method = RequestMethod.POST)
    public @ResponseBody
    RestResult executeDataSourceModification(@PathVariable String uuid, @PathVariable String operation,
                                             @RequestBody MultiValueMap<String, String> parameters) {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        String message = "";
        try {
            // toSingleValueMap keeps only the first value of each parameter name.
            temporaryDataSourceExecutor.executeDataSourceModification(uuid, DataSourceOperation.valueOf(operation.toUpperCase()), parameters.toSingleValueMap());
            return new RestResult(true, message);
        } catch (DataSourceCacheExpiredException e) {
            message = messageHelper.getMessage("datasources-cache-expired");
            log.info(e.getMessage());
        } catch (Exception e) {
            // The message for other failures is the generic "unknown error" text followed by the
            // exception's own message.
            message = messageHelper.getMessage("Nieznany_blad") + "<br>" + e.getMessage();
            log.error(e.getMessage(), e);
        }
        return new RestResult(false, message);
    }

    /**
     * Returns one page of rows from a temporary run for the preview grid. Errors are returned as
     * an unsuccessful empty result instead of being thrown.
     */
    @RequestMapping(value = "temporary/{uuid}/data", method = RequestMethod.GET)
    public @ResponseBody
    CountedResultDto<Map<String, Object>> getDataSourceData(@PathVariable String uuid, @RequestParam Integer start, @RequestParam Integer limit, SortDto sort) {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        // Without a sort property the executor is not called; an empty unsuccessful result is
        // returned with a message saying no output parameters are defined.
        if (sort.getProperty() == null) {
            return new CountedResultDto<>(0L, Lists.newArrayList(), false,
                    messageHelper.getMessage("Brak_zdefiniowanych_parametrow_wyjsciowych"));
        }
        String message = "";
        try {
            // start and limit are required request parameters here, and they are passed directly
            // to the pagination together with the client's sorter.
            CountedResult<Map<String, Object>> result = temporaryDataSourceExecutor.getDataSourceData(uuid,
                    Pagination.create(sort.getSorter(), start, limit));
            return new CountedResultDto<>(result.getTotal(), result.getData(), true, message);
        } catch (DataSourceCacheExpiredException e) {
            message = messageHelper.getMessage("datasources-cache-expired");
            log.info(e.getMessage());
        } catch (Exception e) {
            message = messageHelper.getMessage("Nieznany_blad") + "<br>" + e.getMessage();
            log.error(e.getMessage(), e);
        }
        return new CountedResultDto<>(0L, Lists.newArrayList(), false, message);
    }

    /**
     * Removes a temporary run and reports success unless the executor throws.
     */
    @RequestMapping(value = "temporary/{uuid}/remove", method = RequestMethod.DELETE)
    public @ResponseBody
    RestResult removeTemporarySourceData(@PathVariable String uuid) {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        temporaryDataSourceExecutor.removeDataSource(uuid);
        return new RestResult(true, "");
    }

    /**
     * Turns a failed rights assertion from any endpoint of this controller into a 403 response
     * with a localized message.
     */
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(value = HttpStatus.FORBIDDEN)
    public @ResponseBody
    RestResult handleNotFullRightsException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

    /**
     * Flattens the audited fields of a new declaration into a map; operation and category become
     * their names, or "" when absent.
     */
    private Map<String, Object> paramsFromDeclaration(DataSourceDeclaration declaration) {
        return new AuditParamsBuilder()
                .param("type", declaration.getType())
                .param("operation", getOperationName(declaration))
                .param("category", getCategoryName(declaration))
                .param("name", declaration.getName())
                .param("description", declaration.getDescription())
                .param("replaceSemicolons", declaration.getReplaceSemicolonsChar())
                .param("cache", declaration.getAllowCache())
                .param("cacheExpiration", declaration.getCacheExpirationDelaySec())
                .build();
    }

    /**
     * Same fields as the single-declaration variant, but each one is recorded as an old value and
     * a new value for update audits.
     */
    private Map<String, Object> paramsFromDeclaration(DataSourceDeclaration oldDeclaration, DataSourceDeclaration newDeclaration) {
        return new AuditParamsBuilder()
                .param("type", oldDeclaration.getType(), newDeclaration.getType())
                .param("operation", getOperationName(oldDeclaration), getOperationName(newDeclaration))
                .param("category", getCategoryName(oldDeclaration), getCategoryName(newDeclaration))
                .param("name", oldDeclaration.getName(), newDeclaration.getName())
                .param("description", oldDeclaration.getDescription(), newDeclaration.getDescription())
                .param("replaceSemicolons", oldDeclaration.getReplaceSemicolonsChar(), newDeclaration.getReplaceSemicolonsChar())
                .param("cache", oldDeclaration.getAllowCache(), newDeclaration.getAllowCache())
                .param("cacheExpiration", oldDeclaration.getCacheExpirationDelaySec(), newDeclaration.getCacheExpirationDelaySec())
                .build();
    }

    /**
     * Returns the enum constant's name, for example "READ", or "" when the declaration has no
     * fixed operation.
     */
    private String getOperationName(DataSourceDeclaration declaration) {
        return Optional.ofNullable(declaration.getOperation())
                .map(DataSourceOperation::name)
                .orElse("");
    }

    /**
     * Returns the category's name, or "" when the declaration has no category.
     */
    private String getCategoryName(DataSourceDeclaration declaration) {
        return Optional.ofNullable(declaration.getCategory())
                .map(DataSourceCategory::getName)
                .orElse("");
    }

}
