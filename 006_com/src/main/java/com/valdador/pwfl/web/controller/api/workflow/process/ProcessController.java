/*
 * Spring controller under /processes that serves process history, a definition's activities,
 * process creation, the process types the logged user gets (with icon defaults and an optional
 * mobile filter), a filtered and sorted export of those types, search-visible types and process
 * context. The history and context endpoints pass their service call to AuthorizationHelper as a
 * supplier and return whatever ResponseEntity the check produces. getTypesList feeds both the type
 * listing and the export. getAllProcessTypes feeds both search endpoints. All filtering and
 * sorting happens in memory on the lists ProcessService returns.
 */
package com.valdador.pwfl.web.controller.api.workflow.process;

import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.form.dto.history.HistoryDto;
import com.valdador.pwfl.form.service.HistoryService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.CollatorInstance;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.ui.DivanteColor;
import com.valdador.pwfl.web.ui.DivanteIcon;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.process.ProcessDataService;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessType;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/processes")
public class ProcessController {

	@Autowired
	private AuthorizationHelper authorizationHelper;
	@Autowired
	private HistoryService historyService;
	@Autowired
	private ProcessService processService;
	@Autowired
	private ProcessDataService processDataService;
	@Autowired
	private ExportService exportService;

	/**
	 * Obtains history of process with defined id
	 * <p>
	 * URL: processes/[processId]/history
	 *
	 * @param processId id of process fetched
	 * @return ResponseEntity with appropriate HTTP status and history as a list of HistoryDto
	 */
	@RequestMapping(value = "{processId}/history", method = RequestMethod.GET)
	@ResponseBody
	public ResponseEntity<List<HistoryDto>> get(@PathVariable String processId, @RequestParam(required = false) String rightKey) {
		// The optional rightKey goes to the access check together with the process id. History is
		// loaded only through the supplier, inside that check.
		return authorizationHelper.ensureProcessAccess(processId,rightKey, () -> historyService.getForProcess(processId));
	}

	/**
	 * Returns ids and translated names of activities of the process definition,
	 * or BAD_REQUEST if no package contains that definition.
	 */
	@RequestMapping(value = "/definition/{processDefinitionId}/activities", method = RequestMethod.GET)
	@ResponseBody
	public ResponseEntity<List<ActivityDefinitionIdAndNameDto>> getActivitiesByProcessDefinitionId(@PathVariable String processDefinitionId) {

		// A null package means no loaded package has this definition, so the method returns 400
		// before pack.getWorkflowProcess is ever reached.
		org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(processDefinitionId);
		if (pack == null) {
			return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
		}
		// The result keeps the order that toElements gives the definition's activities, with one
		// DTO per activity.
		WorkflowProcess workflowProcess = pack.getWorkflowProcess(processDefinitionId);
		List<Activity> activities = workflowProcess.getActivities().toElements();

		List<ActivityDefinitionIdAndNameDto> definitions = activities.stream()
				.map(activity -> mapActivitytoDefinitionIdAndName(activity, pack, processDefinitionId))
				.collect(Collectors.toList());
		return new ResponseEntity<>(definitions, HttpStatus.OK);

	}


	@RequestMapping(value = "/create", method = RequestMethod.POST)
	@ResponseBody
	public CreateProcessResult get(@RequestBody ProcessBuilderDefinition definition) {
	    // The creator always comes from the session, which overwrites any creator sent in the
	    // request body.
	    definition.setCreator(SessionUtils.getLoggedUserName());
		CreateProcessResult cpr  = processService.createProcessWithResult(definition);
		return cpr;
	}

	@RequestMapping(value = "types", method = RequestMethod.GET)
	@ResponseBody
	public List<ProcessType> getTypes(@RequestParam(required = false, defaultValue = "false") boolean isMobile) {
		List<ProcessType> processTypesList = getTypesList(isMobile);

		for (ProcessType processType : processTypesList) {
			// Each type needs two process-data lookups, keyed by its definition id and an empty
			// second key, so the cost grows with the number of types.
			String icon = processDataService.getProcessData(processType.getProcessDefId(), StringUtils.EMPTY, "icon");
			String iconColor = processDataService.getProcessData(processType.getProcessDefId(), StringUtils.EMPTY, "iconColor");
			// An empty or missing value falls back to a default. For example, icon "" becomes the
			// DOCUMENT icon code and a null iconColor becomes the BLUE code.
			processType.setIcon(StringUtils.isEmpty(icon) ? DivanteIcon.DOCUMENT.getCode() : icon);
			processType.setIconColor(StringUtils.isEmpty(iconColor) ? DivanteColor.BLUE.getCode() : iconColor);
		}

		return processTypesList;
	}

	private List<ProcessType> getTypesList(boolean isMobile){
		// removeIf below changes this list in place, so the list the service returns must be
		// modifiable.
		List<ProcessType> processTypesList = processService.getProcessTypesForUser(SessionUtils.getLoggedUserName());

		if (isMobile) {
			processTypesList.removeIf(processType -> {
				// The allowMobile process data decides mobile visibility per type.
				String allowMobileTextValue = processDataService.getProcessData(processType.getProcessDefId(), StringUtils.EMPTY, "allowMobile");

				boolean allowMobile = true;
				//if the variable is blank, the process stays visible
				if (StringUtils.isNotBlank(allowMobileTextValue)) {
					// parseBoolean is case-insensitive and treats anything except "true" as false.
					// So "TRUE" keeps the type, while "false" or "yes" removes it.
					allowMobile = Boolean.parseBoolean(allowMobileTextValue);
				}

				return !allowMobile;
			});
		}
		return processTypesList;
	}

	/**
	 * Creates export of process types for currently logged user.
	 *
	 * @param response              inject HttpServletResponse
	 * @param rawQuery              Search query string
	 * @param sortBy                Field by which the list will be sorted
	 * @param sortDirection         Direction sorting, ASC or DESC
	 * @param extension             File format
	 * @throws IOException if response.getOutputStream() fails
	 */
	@RequestMapping("types/export/{extension}")
	public void typesExport(HttpServletResponse response,
			@RequestParam(value = "query", required = false, defaultValue = "") String rawQuery,
			@RequestParam(required = false, defaultValue = "name") String sortBy,
			@RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
			@PathVariable String extension) throws IOException {
		// EXACT_SEARCH chooses between two matching rules. With it on, the trimmed query must
		// equal a name or description exactly, case included. With it off, the query is
		// lower-cased and matched as a substring. For example, " Leave " matches "Annual leave
		// request" only when the flag is off.
		boolean exactSearch = SystemProperties.getBoolean(DefinedSystemParameter.EXACT_SEARCH);
		String query = exactSearch ? rawQuery.trim() : rawQuery.trim().toLowerCase();
		// The export calls getTypesList(false), so the mobile filter never applies here. With an
		// empty query, the substring rule keeps every type, while the exact rule keeps only types
		// whose name or description is empty.
		List<ProcessType> processTypesList = exactSearch ? exactFilterTypes(getTypesList(false), query)
															: filterTypes(getTypesList(false), query);
		// An unknown sortBy makes comparatorFor throw IllegalArgumentException before any header
		// or body is written.
		List<ProcessType> sortedProcessTypesList = processTypesList.stream().sorted(comparatorFor(sortBy, sortDirection)).collect(Collectors.toList());
		// Both columns read the same sorted list, so each row's name and description belong to the
		// same type.
		List<ExportColumn> columns = Arrays.asList(
				ExportColumnBuilder.create()
						.name(MessageHelper.getMessage("Nazwa_procesu"))
						.data(sortedProcessTypesList)
						.by(ProcessType::getName)
						.build(),
				ExportColumnBuilder.create()
						.name(MessageHelper.getMessage("Opis_procesu"))
						.data(sortedProcessTypesList)
						.by(ProcessType::getDescription)
						.build()
		);
		ExportModel model = ExportModel.builder()
				.title(MessageHelper.getMessage("Twoje_procesy"))
				.columns(columns)
				.build();

		// The upper-cased path segment must match an ExportExtension constant name. Otherwise
		// valueOf throws before the response headers are set.
		ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
		response.setContentType("application/octet-stream");
		// The file name uses the enum's own extension string, not the raw path segment.
		response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));

		exportService.export(model, extensionEnum, response.getOutputStream());
	}

	/**
	 * The caller has already lower-cased the query. Lower-casing name and description here makes
	 * the substring match case-insensitive.
	 */
	private List<ProcessType> filterTypes(List<ProcessType> types, String query) {
		return types.stream()
				.filter(type -> type.getName().toLowerCase().contains(query) || type.getDescription().toLowerCase().contains(query))
				.collect(Collectors.toList());
	}

	private List<ProcessType> exactFilterTypes(List<ProcessType> types, String query) {
		// The match is an exact, case-sensitive comparison against the whole name or the whole
		// description, with no substring matching.
		return types.stream()
				.filter(type -> type.getName().equals(query) || type.getDescription().equals(query))
				.collect(Collectors.toList());
	}

	private Comparator<ProcessType> comparatorFor(String sortBy, SortDirection sortDirection) {
		// The collator gives language-aware ordering of names and descriptions, unlike the plain
		// compareToIgnoreCase used for search lists.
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
				throw new IllegalArgumentException();
		}
		// Only DESC reverses the order. Any other direction sorts ascending.
		if (sortDirection == SortDirection.DESC) {
			return comparator.reversed();
		} else {
			return comparator;
		}
	}

	/**
	 * Returns all process types which the user may search, sorted by name.
	 *
	 * @return {@literal ResponseEntity<List<ProcessType>>} with process types, or the response given by the search access check
	 */
	@ResponseBody
	@RequestMapping("types/search")
	public ResponseEntity<List<ProcessType>> getSearchProcessTypes() {
		// With no view id, the list is built only inside ensureSearchAccess.
		return authorizationHelper.ensureSearchAccess(this::getAllProcessTypes);
	}
 
	@ResponseBody
	@RequestMapping("types/search/{viewId}")
	public ResponseEntity<List<ProcessType>> getSearchProcessTypes(@PathVariable String viewId) {
		// With a non-blank viewId, the list is returned with 200 without ensureSearchAccess. Each
		// type is still filtered by hasSearchProcessAccess inside getAllProcessTypes.
		if (StringUtils.isNotBlank(viewId)) {
			return new ResponseEntity<>(getAllProcessTypes(), HttpStatus.OK);
		} else {
			return authorizationHelper.ensureSearchAccess(this::getAllProcessTypes);
		}
	}

	@RequestMapping("/context")
	@ResponseBody
	public ResponseEntity<Map<String, Object>> getContext(@RequestParam String processId) {
		// rightKey is passed as null, so only the process id drives the access check.
		return authorizationHelper.ensureProcessAccess(processId, null,
				() -> processService.getProcessContext(processId));
	}

	private ActivityDefinitionIdAndNameDto mapActivitytoDefinitionIdAndName(Activity activity, org.enhydra.shark.xpdl.elements.Package pack, String processDefinitionId) {
		String activityDefinitionId = activity.getId();
		// The displayed name is looked up by package id, definition id and activity id, while the
		// DTO keeps the raw activity id.
		String activityName = PackageTranslationHelper.getActivityName(pack.getId(), processDefinitionId, activityDefinitionId);
		return new ActivityDefinitionIdAndNameDto(activityDefinitionId, activityName);
	}

	@RequestMapping(value = "/types/all", method = RequestMethod.GET)
	@ResponseBody
	public List<ProcessType> getAllTypes() {
		// Returns every type the service gives for false, with no per-user access filter, in a new
		// ArrayList.
		return new ArrayList<>(processService.getAllProcessTypes(false));
	}

	private List<ProcessType> getAllProcessTypes() {
		// Keeps only the types for which hasSearchProcessAccess is true for the definition id. It
		// then sorts by name with compareToIgnoreCase, so "alpha" comes before "Beta".
		return processService.getAllProcessTypes(false).stream()
				.filter(processType -> authorizationHelper.hasSearchProcessAccess(processType.getProcessDefId()))
				.sorted((proc1, proc2) -> proc1.getName().compareToIgnoreCase(proc2.getName()))
				.collect(Collectors.toList());
	}
}
