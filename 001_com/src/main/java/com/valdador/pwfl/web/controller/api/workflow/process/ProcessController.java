/*
 * Serves the REST endpoints under /processes for reading, creating, deleting and aborting workflow
 * processes and for listing and exporting process types. Create, delete and abort each build a
 * rights path with RightTreeBuilder, check it through AuthorizationHelper and record an audit
 * entry for success or failure. Type exports work in two steps: the POST caches a list in
 * exportCache and returns the GET address with an id, and the GET reads that list once and drops
 * it; without an id, the GET filters and sorts the user's types from a query. exportCache is the
 * only state kept between requests, and it exists only after init runs. The exception handlers at
 * the end turn NoRightsException, IllegalArgumentException and ServiceException thrown by these
 * handlers into 403, 400 and 500 responses carrying a RestResponse.
 */
package com.valdador.pwfl.web.controller.api.workflow.process;

import com.google.common.collect.ImmutableMap;
import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.util.Authorization;
import com.talrarex.util.CoreTools;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.substitution.SubstitutionHook;
import com.valdador.pwfl.administration.user.UserContext;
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
import com.valdador.pwfl.form.dto.history.HistoryDto;
import com.valdador.pwfl.form.service.HistoryService;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;
import com.valdador.pwfl.language.LanguageUtils;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.CollatorInstance;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.util.SharkUtils;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.view.ViewService;
import com.valdador.pwfl.view.dto.ViewDto;
import com.valdador.pwfl.web.dto.archive.ProcessTypeDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NoRightsException;
import com.valdador.pwfl.web.support.ajax.ResponseMessageLevel;
import com.valdador.pwfl.web.support.ajax.RestResponse;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.assignment.WfParticipant;
import com.valdador.pwfl.workflow.process.ProcessDataService;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessType;
import com.valdador.pwfl.workflow.process.internal.exception.VariableNotExistsException;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.annotation.PostConstruct;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/processes")
@Api(tags = "processes")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ProcessController {

	private final AuthorizationHelper authorizationHelper;
	private final ProcessService processService;
	private final ProcessDataService processDataService;
	private final ExportService exportService;
	private final MessageHelperBean messageHelper;
	private final ViewService viewService;
	private final HookRegistry hookRegistry;
	private final CacheFactory cacheFactory;
	private final HistoryService historyService;
	/**
	 * Not final, because it can only be built after injection. Both typesExport variants and
	 * getProcessTypesFromCache depend on it.
	 */
	private PlusWorkflowTempFileCache exportCache;

	@PostConstruct
	private void init() {
		// Runs once after construction, when cacheFactory is set, and builds the temp file cache
		// with the default config.
		exportCache = cacheFactory.createTempFileCache(SystemCacheId.PROCESS_EXPORT_CACHE, TempFileCacheConfig.builder().build());
	}

	@ApiOperation(value = "History of the process", notes = "Its activities, each with its performer, dates and state")
	@GetMapping("{processId}/history")
	public ResponseEntity<List<HistoryDto>> getHistory(@PathVariable String processId, @RequestParam(required = false) String rightKey) {
		// The history lookup is passed in as a supplier rather than run here, and the helper
		// builds the ResponseEntity. rightKey may be null when the query parameter is left out.
		return authorizationHelper.ensureProcessAccess(processId, rightKey, () -> historyService.getForProcess(processId));
	}

	@ApiOperation(value = "", hidden = true)
	@GetMapping("{processDefId}/participants")
	@ResponseBody
	public List<WfParticipant> getProcessParticipants(@PathVariable String processDefId) {
		return processService.getParticipantsFromProcess(processDefId);
	}

	@ApiOperation(value = "Downloading task information for a given process definition ID", notes = "Returns a list of tasks (definition and name) from the latest package")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "OK"), @ApiResponse(code = 400, message = "Bad input parameter") })
	@GetMapping("/definition/{processDefinitionId}/activities")
	@ResponseBody
	public ResponseEntity<List<ActivityDefinitionIdAndNameDto>> getActivitiesByProcessDefinitionId(
			@ApiParam(value = "Id of the process definition from which it should retrieve task information", required = true) @PathVariable String processDefinitionId) {
		// Resolves the package that holds the definition. An unknown definition id gives an empty
		// 400 response before any activity is read.
		org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager.getInstance()
				.getPackageByProcessDefinitionId(processDefinitionId);
		if (pack == null) {
			return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
		}
		WorkflowProcess workflowProcess = pack.getWorkflowProcess(processDefinitionId);
		List<Activity> activities = workflowProcess.getActivities().toElements();

		// Maps each activity, in the order the package lists them, to its id and translated name.
		List<ActivityDefinitionIdAndNameDto> definitions = activities.stream()
				.map(activity -> mapActivitytoDefinitionIdAndName(activity, pack, processDefinitionId))
				.collect(Collectors.toList());
		return new ResponseEntity<>(definitions, HttpStatus.OK);
	}

	@ApiOperation(value = "Process creation", notes = "The query contains a JSON object containing the acceptance parameters. The definition should include the following fields\n"
			+ "- **packageId** - Id of the package\n"
			+ "- **processDefId** - Id of the process definition\n"
			+ "- **variables** - Map of variable values in which the key is the id of the variable")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "OK"), @ApiResponse(code = 400, message = "Bad input parameter") })
	@PostMapping("/create")
	@ResponseBody
	public CreateProcessResult createProcess(HttpServletRequest request,
			@ApiParam(value = "Process creation definition", required = true) @RequestBody ProcessBuilderDefinition definition) {
		// The builder is created first so that each failure path below, including the rights
		// callback, can record a failed audit.
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_CREATE_PROCESS);
		Map<String, Object> auditParameters = new HashMap<>();
		// Both ids must be non-blank. The IllegalArgumentException is turned into a 400 with this
		// message by handleIllegalArgumentException.
		if (StringUtils.isBlank(definition.getProcessDefId()) || StringUtils.isBlank(definition.getPackageId())) {
			throw new IllegalArgumentException(messageHelper.getMessage("Nie_podano_wymaganych_parametrow"));
		}

		ProcessDefinition processDefinition = processService.getProcessDefinition(definition.getProcessDefId());
		if (processDefinition == null) {
			throw new IllegalArgumentException(
					messageHelper.getMessage("process.create.processDefId.not.found", definition.getProcessDefId()));
		}
		// The requested package must be the one that owns the definition. For example, a
		// definition stored in package A but requested with package B is refused with a 400.
		if (!processDefinition.getPackageId().equals(definition.getPackageId())) {
			throw new IllegalArgumentException(
					messageHelper.getMessage("process.create.packageId.mismatch", definition.getPackageId(), definition.getProcessDefId()));
		}
		// Creation rights are checked per definition, because the definition id is the last
		// segment of the path.
		String rightsPath = RightTreeBuilder.builder()
				.system()
				.workflow()
				.processes()
				.create()
				.custom(definition.getProcessDefId())
				.build();

		// The callback fills in a failed audit entry with the missing-rights message. The helper
		// receives it together with the path it checks.
		authorizationHelper.assertFullOrPartRights(rightsPath, () -> {
			auditParameters.put("ERROR_MESSAGE", messageHelper.getMessage("Brak_uprawnien_aby_utworzyc_proces"));
			auditBuilder.params(auditParameters);
			auditBuilder.buildFailure(request);
		});
		// The creator always comes from the session and replaces any value sent in the body. It is
		// set only after the rights check.
		definition.setCreator(SessionUtils.getLoggedUserName());
		CreateProcessResult processResult;
		try {
			processResult = processService.createProcessWithResult(definition);
		} catch (Exception e) {
			// Only one level is unwrapped: the direct cause if there is one, otherwise the
			// exception itself.
			Throwable rootCause = e.getCause() != null ? e.getCause() : e;
			// A missing variable becomes a 400 with a translated message naming it. Every other
			// failure is audited and rethrown unchanged.
			if (rootCause instanceof VariableNotExistsException) {
				String message = messageHelper.getMessage("process.create.variable.not.found", rootCause.getMessage());
				auditParameters.put("ERROR_MESSAGE", message);
				auditBuilder.params(auditParameters);
				auditBuilder.buildFailure(request);
				throw new IllegalArgumentException(message);
			} else {
				auditParameters.put("ERROR_MESSAGE", rootCause.getLocalizedMessage());
				auditBuilder.params(auditParameters);
				auditBuilder.buildFailure(request);
				throw e;
			}
		}
		// The "processId" key holds the definition id. The name comes from a second lookup of the
		// newly created process by the id in the result.
		auditParameters.put("processId", definition.getProcessDefId());
		auditParameters.put("processPackageId", definition.getPackageId());
		auditParameters.put("procesName", processService.getProcess(processResult.getProcessId()).getName());
		auditBuilder.params(auditParameters);
		auditBuilder.buildSuccess(request);
		return processResult;
	}

	@ApiOperation(value = "Deleting process", notes = "Deletes process with given processId")
	@ApiResponses({ @ApiResponse(code = 200, message = "OK"), @ApiResponse(code = 403, message = "Forbidden") })
	@GetMapping("/delete")
	@ResponseBody
	public RestResponse<?> deleteProcess(HttpServletRequest request,
			@ApiParam(value = "Id of the process", required = true) @RequestParam String processId) {
		// Audit parameters are gathered before the rights check. getAuditParams loads the process,
		// so an unknown id fails here already.
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_PROCESS);
		auditBuilder.params(getAuditParams(processId));

		String processDefinitionId = SharkFunctions.getProcessDefId(processId);
		String rightsPath = RightTreeBuilder
				.builder()
				.system()
				.workflow()
				.processes()
				.delete()
				.custom(processDefinitionId)
				.build();
		// Unlike createProcess, the failed audit built here is stored as the request attribute
		// "audit" rather than passed the request.
		authorizationHelper.assertFullOrPartRights(rightsPath, () -> request.setAttribute("audit", auditBuilder.buildFailure()));

		try {

			// The message is built before the delete, while the process still exists to supply its
			// name. If the lookup fails, the process id is used instead.
			String message = prepareProcessActionSuccessMessage(processId, processDefinitionId, messageHelper.getMessage("zostal_usuniety"),
					new I18Nxpdl(request));
			processService.deleteProcess(processId);

			request.setAttribute("audit", auditBuilder.buildSuccess());

			return new RestResponse<>(message, ResponseMessageLevel.SUCCESS);
		} catch (Exception e) {

			// Any failure in the message or the delete stores a failed audit and rethrows, leaving
			// the response to the exception handlers.
			request.setAttribute("audit", auditBuilder.buildFailure());

			throw e;
		}
	}

	@ApiOperation(value = "Aborting process", notes = "Aborts process with given processId")
	@ApiResponses({ @ApiResponse(code = 200, message = "OK"), @ApiResponse(code = 403, message = "Forbidden") })
	@GetMapping("/abort")
	@ResponseBody
	public RestResponse<?> abortProcess(HttpServletRequest request,
			@ApiParam(value = "Id of the process", required = true) @RequestParam String processId) {
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_ABORT_PROCESS);
		auditBuilder.params(getAuditParams(processId));

		String processDefinitionId = SharkFunctions.getProcessDefId(processId);
		// Abort is checked against the same delete rights path that deleteProcess uses.
		String rightsPath = RightTreeBuilder
				.builder()
				.system()
				.workflow()
				.processes()
				.delete()
				.custom(processDefinitionId)
				.build();
		authorizationHelper.assertFullOrPartRights(rightsPath, () -> request.setAttribute("audit", auditBuilder.buildFailure()));
		try {
			// Here the abort comes before the message. The name lookup therefore reads the aborted
			// process and falls back to the id if it fails.
			processService.abort(processId, false);

			String message = prepareProcessActionSuccessMessage(processId, processDefinitionId, messageHelper.getMessage("zostal_anulowany"),
					new I18Nxpdl(request));

			request.setAttribute("audit", auditBuilder.buildSuccess());

			return new RestResponse<>(message, ResponseMessageLevel.SUCCESS);
		} catch (Exception e) {

			request.setAttribute("audit", auditBuilder.buildFailure());

			throw e;
		}
	}

	@ApiOperation(value = "Download available process types for the user", notes = "Retrieves a list of available process types for the logged-in user")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "OK"), @ApiResponse(code = 400, message = "Bad input parameter") })
	@GetMapping("types")
	@ResponseBody
	public List<ProcessType> getTypes(@RequestParam(required = false, defaultValue = "false") boolean isMobile) {
		return getTypesList(isMobile);
	}

	/**
	 * Starts from the service's types for the logged-in user. On mobile it drops types whose
	 * allowMobile process data is set to anything other than "true", ignoring case.
	 */
	private List<ProcessType> getTypesList(boolean isMobile) {
		List<ProcessType> processTypesList = processService.getProcessTypesForUser(SessionUtils.getLoggedUserName());
		if (isMobile) {
			// A blank or missing allowMobile keeps the type. "false" or "yes" both remove it,
			// because Boolean.parseBoolean only accepts "true".
			processTypesList.removeIf(processType -> {
				String allowMobileTextValue = processDataService.getProcessData(processType.getProcessDefId(), "", "allowMobile");
				boolean allowMobile = true;
				if (StringUtils.isNotBlank(allowMobileTextValue)) {
					allowMobile = Boolean.parseBoolean(allowMobileTextValue);
				}
				return !allowMobile;
			});
		}
		// Sorted by name in ascending order, ignoring case, with DtoComparator.
		return processTypesList.stream()
				.sorted(DtoComparator.of(ProcessType.class, "name", SortDirection.ASC)
						.withIgnoreCase(true))
				.collect(Collectors.toList());
	}

	@ApiOperation(value = "", hidden = true)
	@GetMapping("types/export/{extension}")
	public void typesExport(HttpServletResponse response, @RequestParam(value = "query", required = false, defaultValue = "") String rawQuery,
			@RequestParam(required = false, defaultValue = "name") String sortBy,
			@RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection, @RequestParam(required = false) UUID id,
			@PathVariable String extension) throws IOException {
		// With an id, the list comes from the earlier POST and is already in the caller's order.
		// Without one, the query, sortBy and sortDirection decide the list.
		List<ProcessType> sortedProcessTypesList = id == null ? getProcessTypesFromQuery(rawQuery, sortBy, sortDirection) : getProcessTypesFromCache(id);
		List<ExportColumn> columns = Arrays.asList(
				ExportColumnBuilder.create()
						.name(messageHelper.getMessage("Nazwa_procesu"))
						.data(sortedProcessTypesList)
						.by(ProcessType::getName)
						.build(),
				ExportColumnBuilder.create()
						.name(messageHelper.getMessage("Opis_procesu"))
						.data(sortedProcessTypesList)
						.by(ProcessType::getDescription)
						.build());

		ExportModel model = ExportModel.builder()
				.title(messageHelper.getMessage("Procesy"))
				.columns(columns)
				.build();

		// The path segment is upper-cased and matched to an enum constant, so "xlsx" becomes XLSX.
		// An unknown name throws IllegalArgumentException, which becomes a 400.
		ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());

		// Sent as a binary attachment whose file name ends in the enum's extension, for example
		// export.xlsx.
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));

		// The model is written straight into the servlet output stream, so the headers must be set
		// before this call.
		exportService.export(model, extensionEnum, response.getOutputStream());
	}

	// Caches the posted types and returns the GET export address that downloads them by cache id
	@ApiOperation(value = "", hidden = true)
	@PostMapping("types/export/{extension}")
	@ResponseBody
	public URI typesExport(HttpServletRequest request, @RequestBody List<ProcessType> processTypesToExport, @PathVariable String extension,
			@RequestParam(required = false, defaultValue = "name") String sortBy,
			@RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) throws URISyntaxException {
		// The posted list is stored under a new UUID. The GET variant reads it back by that id.
		UUID id = exportCache.putDto(processTypesToExport);
		URI redirectUri = URI.create(request.getRequestURI());
		// Appends the id to the request path, as "&id=" if the URI already has a query and "?id="
		// otherwise. For example, /processes/types/export/xlsx becomes
		// /processes/types/export/xlsx?id=<uuid>.
		if (redirectUri.getQuery() != null) {
			redirectUri = URI.create(request.getRequestURI() + String.format("&id=%s", id));
		} else {
			redirectUri = URI.create(request.getRequestURI() + String.format("?id=%s", id));
		}
		return redirectUri;
	}

	private List<ProcessType> getProcessTypesFromQuery(String rawQuery, String sortBy, SortDirection sortDirection) {
		// With exact search, the trimmed query must equal a name or description exactly, case
		// included. Otherwise the lower-cased query is matched as a substring, so an empty query
		// keeps every type.
		boolean exactSearch = SystemProperties.getBoolean(DefinedSystemParameter.EXACT_SEARCH);
		String query = exactSearch ? rawQuery.trim() : rawQuery.trim().toLowerCase();
		// Both filters start from the non-mobile list of the logged-in user, so the types offered
		// are the same as in getTypes.
		List<ProcessType> processTypesList = exactSearch ? exactFilterTypes(getTypesList(false), query) : filterTypes(getTypesList(false), query);
		return processTypesList.stream().sorted(comparatorFor(sortBy, sortDirection)).collect(Collectors.toList());
	}

	// Cached entries are single use
	private List<ProcessType> getProcessTypesFromCache(UUID id) {
		// Optional.orElseThrow() throws NoSuchElementException when nothing is cached under the
		// id.
		List<ProcessType> processTypes = exportCache.getDtoList(id, ProcessType.class).orElseThrow();
		// The entry is dropped right after it is read, so a second download with the same id finds
		// nothing.
		exportCache.invalidate(id);
		return processTypes;
	}

	/**
	 * Expects the query to be lower-cased already, since only the name and description are
	 * lower-cased here.
	 */
	private List<ProcessType> filterTypes(List<ProcessType> types, String query) {
		return types.stream()
				.filter(type -> type.getName().toLowerCase().contains(query) || type.getDescription().toLowerCase().contains(query))
				.collect(Collectors.toList());
	}

	private List<ProcessType> exactFilterTypes(List<ProcessType> types, String query) {
		return types.stream().filter(type -> type.getName().equals(query) || type.getDescription().equals(query)).collect(Collectors.toList());
	}

	/**
	 * Compares with the shared Collator, so the order follows its locale rules rather than raw
	 * character codes.
	 */
	private Comparator<ProcessType> comparatorFor(String sortBy, SortDirection sortDirection) {
		Collator collator = CollatorInstance.get();
		Comparator<ProcessType> comparator;
		switch (sortBy) {
			case "name":
				comparator = Comparator.comparing(ProcessType::getName, collator);
				break;
			case "description":
				comparator = Comparator.comparing(ProcessType::getDescription, collator);
				break;
			default:
				// Any sortBy other than "name" or "description" ends the export with a 400.
				throw new IllegalArgumentException();
		}
		// Only DESC reverses the order. ASC, the default, keeps it ascending.
		if (sortDirection == SortDirection.DESC) {
			return comparator.reversed();
		}
		return comparator;
	}

	@ApiOperation(value = "Downloading search process types", notes = "Retrieves search process types")
	@ApiResponses({ @ApiResponse(code = 200, message = "OK"), @ApiResponse(code = 403, message = "Forbidden") })
	@ResponseBody
	@GetMapping("types/search")
	public ResponseEntity<List<ProcessType>> getSearchProcessTypes() {
		// ensureSearchAccess receives the private helper as a supplier, and the helper gives the
		// types that pass the search access check.
		return authorizationHelper.ensureSearchAccess(this::getAllProcessTypes);
	}

	@ApiOperation(value = "Downloading search process types for view", notes = "Retrieves search process types for view with given id")
	@ApiResponses({ @ApiResponse(code = 200, message = "OK"), @ApiResponse(code = 403, message = "Forbidden") })
	@ResponseBody
	@GetMapping("types/search/{viewId}")
	public ResponseEntity<List<ProcessType>> getSearchProcessTypesForView(
			@ApiParam(value = "Id of the process", required = true) @PathVariable String viewId) {
		// A numeric view id loads that view. Any other value, blank included, falls through to the
		// plain search access path at the end.
		if (StringUtils.isNotBlank(viewId) && NumberUtils.isParsable(viewId)) {

			ViewDto view = viewService.getView(Long.valueOf(viewId));
			// Only a user who is not the view's owner is restricted to the process types saved
			// with the view.
			if (!view.getOwnerUsername().equals(SessionUtils.getLoggedUserName())) {
				AdvanceSearchVariableTable processTypeVariable = CoreTools.getAdvanceSearchVariableByNameAndViewId("processType", viewId);
				String processTypes = processTypeVariable.getValue();
				if (StringUtils.isNotBlank(processTypes)) {

					// The saved value is a semicolon-separated list of definition ids. For
					// example, "a;b" keeps only the types whose definition id is a or b.
					List<String> viewProcessTypes = Arrays.asList(processTypes.split(";"));
					// This calls the service's list, not the private getAllProcessTypes helper, so
					// no per-type search access filter is applied to it.
					List<ProcessType> permittedProcessTypes = processService.getAllProcessTypes(false)
							.stream()
							.filter((processType) -> viewProcessTypes.contains(processType.getProcessDefId()))
							.collect(Collectors.toList());
					return new ResponseEntity<>(permittedProcessTypes, HttpStatus.OK);
				}
			}
			// The owner, or a view without saved process types, gets the helper's list, which is
			// filtered by search access. This branch answers with 200 itself rather than through
			// ensureSearchAccess.
			return new ResponseEntity<>(getAllProcessTypes(), HttpStatus.OK);
		}
		return authorizationHelper.ensureSearchAccess(this::getAllProcessTypes);
	}

	@ApiOperation(value = "Downloading process context", notes = "Retrieves process context for given processId")
	@ApiResponses({ @ApiResponse(code = 200, message = "OK"), @ApiResponse(code = 403, message = "Forbidden") })
	@GetMapping("/context")
	@ResponseBody
	public ResponseEntity<Map<String, Object>> getContext(
			@ApiParam(value = "Id of the process", required = true) @RequestParam final String processId) {
		// The access check is made with no right key here, unlike getHistory.
		return authorizationHelper.ensureProcessAccess(processId, null, () -> processService.getProcessContext(processId));
	}

	private ActivityDefinitionIdAndNameDto mapActivitytoDefinitionIdAndName(Activity activity, org.enhydra.shark.xpdl.elements.Package pack,
			String processDefinitionId) {
		String activityDefinitionId = activity.getId();
		// The name is translated from the package, definition and activity ids together.
		String activityName = PackageTranslationHelper.getActivityName(pack.getId(), processDefinitionId, activityDefinitionId);
		return new ActivityDefinitionIdAndNameDto(activityDefinitionId, activityName);
	}

	@ApiOperation(value = "", hidden = true)
	@GetMapping(value = "/types/all")
	@ResponseBody
	public List<ProcessTypeDto> getAllTypes(HttpServletRequest request) {
		// Sorted by translated name ignoring case, using String.compareToIgnoreCase rather than a
		// Collator.
		return getProcessTypeDtos(request).stream()
				.sorted((proc1, proc2) -> proc1.getTranslatedName().compareToIgnoreCase(proc2.getTranslatedName()))
				.collect(Collectors.toList());
	}

	private List<ProcessTypeDto> getProcessTypeDtos(HttpServletRequest request) {
		// The translator is built from the request, so the translated names follow that request.
		I18Nxpdl xpdlTranslator = new I18Nxpdl(request);
		return processService.getAllProcessTypes(false)
				.stream()
				.map(processType -> ProcessTypeDto.of(processType, xpdlTranslator))
				.collect(Collectors.toList());
	}

	@ApiOperation(value = "", hidden = true)
	@GetMapping(value = "/types/user")
	@ResponseBody
	public List<ProcessTypeDto> getUserProcessesTypes(HttpServletRequest request) {
		// Keeps only the types that Authorization reports as visible to the user in the current
		// UserContext.
		return getProcessTypeDtos(request).stream()
				.filter(processTypeDto -> Authorization.isProcessVisibleToUser(UserContext.current().getUser().getUserName(), processTypeDto.getProcessDefId()))
				.collect(Collectors.toList());
	}

	@ApiOperation(value = "", hidden = true)
	@GetMapping(value = "/types/all/counted-result")
	@ResponseBody
	public CountedResult<ProcessTypeDto> getAllTypesCountedResult(HttpServletRequest request,
			@RequestParam(required = false) Integer start,
			@RequestParam(required = false) Integer limit,
			@RequestParam(required = false, defaultValue = "name") String sortBy,
			@RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
		List<ProcessTypeDto> processTypeDtos = getProcessTypeDtos(request).stream()
				.sorted(DtoComparator.of(ProcessTypeDto.class, sortBy, sortDirection).withIgnoreCase(true))
				.collect(Collectors.toList());
		// The full list is sorted by the requested property before a page is cut at start and
		// limit, so the pages follow the sort order.
		return Paginator.forAll(processTypeDtos).pageByOffset(start, limit);
	}

	@ApiOperation(value = "", hidden = true)
	@GetMapping(value = "/types/forSubstitutions")
	@ResponseBody
	public List<ProcessTypeDto> getProcessTypeForSubstitutions(HttpServletRequest request, @RequestParam(required = false) String username) {
		// Defaults to the current user only when username is null. An empty string is kept as it
		// is.
		String login = StringUtils.defaultString(username, UserContext.current().getUser().getUserName());
		I18Nxpdl xpdlTranslator = new I18Nxpdl(request);
		List<ProcessType> processes = processService.getAllProcessTypes(false);
		// Without a SubstitutionHook, visibility to the login decides. With one, the hook's
		// filterProcesses decides instead. Both paths sort by translated name ignoring case.
		if (!hookRegistry.hasHooks(SubstitutionHook.class)) {
			return processes.stream()
					.filter(processTypeDto -> Authorization.isProcessVisibleToUser(login, processTypeDto.getProcessDefId()))
					.map(processType -> ProcessTypeDto.of(processType, xpdlTranslator))
					.sorted(DtoComparator.of(ProcessTypeDto.class, "translatedName", SortDirection.ASC).withIgnoreCase(true))
					.collect(Collectors.toList());
		}
		return hookRegistry.invoke(SubstitutionHook.class)
				.filterProcesses(login, processes)
				.stream()
				.map(processType -> ProcessTypeDto.of(processType, xpdlTranslator))
				.sorted(DtoComparator.of(ProcessTypeDto.class, "translatedName", SortDirection.ASC).withIgnoreCase(true))
				.collect(Collectors.toList());
	}

	@ApiOperation(value = "", hidden = true)
	@ResponseBody
	@GetMapping(value = "{processDefId}/search/access")
	public ResponseEntity<Boolean> userHasAccessToSearchProcess(@PathVariable String processDefId) {
		// The per-definition access check is passed in as the supplier, so the body holds its
		// Boolean result.
		return authorizationHelper.ensureSearchAccess(() -> authorizationHelper.hasSearchProcessAccess(processDefId));
	}

	//region helpers
	private List<ProcessType> getAllProcessTypes() {
		// Keeps the types with search access for their definition id and sorts them by raw name,
		// ignoring case.
		return processService.getAllProcessTypes(false).stream()
				.filter(processType -> authorizationHelper.hasSearchProcessAccess(processType.getProcessDefId()))
				.sorted((proc1, proc2) -> proc1.getName().compareToIgnoreCase(proc2.getName()))
				.collect(Collectors.toList());
	}

	/**
	 * Builds the "Proces" message, the process name and the suffix, joined by single spaces. For
	 * example, a process named Invoice gives "<Proces> Invoice <suffix>", each part translated.
	 */
	private String prepareProcessActionSuccessMessage(String processId, String processDefinitionId, String suffix, I18Nxpdl xpdl) {
		String translatedProcessName;
		try {

			// The name is read from the Shark engine and translated through the definition. Any
			// failure in these steps, of any kind, falls back to the raw process id.
			WfProcess wfProcess = SharkUtils.getExecutionAdministration().getProcess(processId);
			String processName = wfProcess.name();
			translatedProcessName = LanguageUtils.getProcessName(xpdl, processName, processDefinitionId);
		} catch (Exception e) {
			translatedProcessName = processId;
		}

		StringBuilder messageBuilder = new StringBuilder();
		final String EMPTY_CHAR = " ";
		return messageBuilder.append(messageHelper.getMessage("Proces"))
				.append(EMPTY_CHAR)
				.append(translatedProcessName)
				.append(EMPTY_CHAR)
				.append(suffix)
				.toString();
	}
	//endregion

	@GetMapping(value = "/settings/{processDefId}/{setting}")
	@ApiOperation(value = "", hidden = true)
	public String getSetting(@PathVariable String processDefId, @PathVariable String setting) {
		// Requires full administration rights. The empty callback means nothing extra is recorded
		// when the check fails.
		authorizationHelper.assertFullAdministrationRights(() -> {
		});
		// Reads the setting with a null second argument, whereas getTypesList passes an empty
		// string in the same position.
		return processDataService.getProcessData(processDefId, null, setting);
	}

	//region exception handlers
	@ExceptionHandler(NoRightsException.class)
	@ResponseStatus(HttpStatus.FORBIDDEN)
	@ResponseBody
	public RestResponse<?> handleNoRightsException(NoRightsException e) {
		// The same translated message is logged and returned, and the exception's own message is
		// not used.
		log.info(messageHelper.getMessage("process.action.error.forbidden.message"));
		return new RestResponse<>(messageHelper.getMessage("process.action.error.forbidden.message"), ResponseMessageLevel.ERROR);
	}

	@ExceptionHandler(IllegalArgumentException.class)
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	@ResponseBody
	public RestResponse<?> handleIllegalArgumentException(IllegalArgumentException e) {
		// The exception's message is sent to the client as is, which is why createProcess builds
		// translated messages before throwing.
		log.info(e.getMessage());
		return new RestResponse<>(e.getMessage(), ResponseMessageLevel.ERROR);
	}

	@ExceptionHandler(ServiceException.class)
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	@ResponseBody
	public RestResponse<?> handleServiceException(ServiceException e) {
		// Logged at info level and returned as an ERROR-level RestResponse with status 500.
		log.info(e.getMessage());
		return new RestResponse<>(e.getMessage(), ResponseMessageLevel.ERROR);
	}
	//endregion

	private Map<String, Object> getAuditParams(String processId) {
		// Loads the process with its definition so that the definition and package ids can be
		// added to the audit.
		com.valdador.pwfl.workflow.process.Process process = processService.getProcess(processId,
				"processDefinition");
		// Guava's ImmutableMap rejects null values, so each value looked up here must be non-null,
		// or building the map throws.
		return ImmutableMap.<String, Object>builder()
				.put("processId", processId)
				.put("processDefId", process.getProcessDefinition().getProcessDefinitionId())
				.put("package_name", process.getProcessDefinition().getPackageId())
				.put("process_name", process.getRawName())
				.build();
	}

	@Getter
	@Setter
	@AllArgsConstructor
	@NoArgsConstructor
	public static class ActivityDefinitionIdAndNameDto {
		/**
		 * The fields are package-private, and Lombok generates the getters and setters, which are
		 * what JSON serialization reads.
		 */
		String activityDefinitionId;
		String activityName;
	}

}
