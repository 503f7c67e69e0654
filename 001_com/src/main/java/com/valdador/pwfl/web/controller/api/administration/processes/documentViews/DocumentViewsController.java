/*
 * Serves the admin REST endpoints for the document views of one process definition, whose id comes
 * from the request path. Add, edit and delete share one sequence: build an audit record with its
 * parameters, check the admin right with a callback that logs the audit as a failure, call the
 * service inside a try block, then log the audit as a success or log a failure and rethrow. List
 * and export load every matching view, map each to a DTO and sort in memory; the list is then
 * paged, and the export is written as a file. Exceptions are turned into status codes by the
 * handlers at the end.
 */
package com.valdador.pwfl.web.controller.api.administration.processes.documentViews;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.documentViews.DocumentViewsTable;
import com.talrarex.database.documentViews.dto.AddDocumentViewsTableDto;
import com.talrarex.database.documentViews.dto.DocumentViewsTaskDto;
import com.talrarex.database.documentViews.dto.ReadDocumentViewsTableDto;
import com.talrarex.database.documentViews.exception.DocumentViewNotFoundException;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.archive.DocumentViewsService;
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
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NoRightsException;
import com.valdador.pwfl.web.support.DocumentViewsMapper;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.workflow.activity.ActivityTranslationService;
import com.valdador.pwfl.workflow.process.ProcessService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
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

/**
 * Exceptions thrown by any endpoint here reach the handlers below, which set the HTTP status and a
 * failed RestResult.
 */
@Slf4j
@RestController
@RequestMapping("/processes/definition/{procDefId}/document/views")
@Api(tags = {"process definitions"})
public class DocumentViewsController {

	@Autowired
	private DocumentViewsService documentViewsService;

	@Autowired
	private ExportService exportService;

	@Autowired
	private ProcessService processService;

	@Autowired
	private ActivityTranslationService activityTranslationService;

	@Autowired
	private DocumentViewsMapper documentViewsMapper;

	// Builds the parameter maps written to the audit record for each change operation.
	@Autowired
	private DocumentViewsAuditHelper auditHelper;

	@Autowired
	private AuthorizationHelper authorizationHelper;

	@Autowired
	private MessageHelperBean messageHelper;

	// Built once for each controller instance; every rights check in this class uses this single
	// admin path, so all guarded endpoints need the same right.
	private final String rightsPath = RightTreeBuilder.builder().system().admin().build();

	// Used only by getTasksForProcess to find the package that owns the process definition.
	private final XpdlPackageManager xpdlPackageManager = XpdlPackageManager.getInstance();

	@PostMapping
	@ResponseStatus(HttpStatus.CREATED)
	@ResponseBody
	@ApiOperation(value = "(Admin) Adding process document view", notes = "Adds" +
			" document view. The executed query saves document view for logged-in user. The query is a JSON object with the following fields: \n" +
			"- **documentViewName** - view name (required) \n" +
			"- **documentViewDesc** - view description \n" +
			"- **procDefId** - process definition id of the process \n" +
			"- **taskDefId** - task definition id (requires process definition id) \n" +
			"- **docClassId** - document class id \n" +
			"- **descending** - show documents in descending order \n" +
			"- **amount** - amount of documents (required) \n" +
			"- **regex** - regex \n" +
			"- **showOn** - display on form, history, all(SHOW_FORM, SHOW_HISTORY, SHOW_ALL) \n" +
			"- **displayByOffice365** - determines whether to display the document using Office 365")
	@ApiResponses(value = {@ApiResponse(code = 200, message = "OK")})
	public RestResult addDocumentView(HttpServletRequest request, @RequestBody AddDocumentViewsTableDto addDocumentViewsTableDto,
			@ApiParam(value = "Process definition id", required = true) @PathVariable String procDefId) {
		// The audit builder exists before the rights check so that a refused request can still be
		// logged through the callback.
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_ADD_DOCUMENT_VIEW);
		// The map is kept in a local because the new id is added to it after the insert and passed
		// to the builder again.
		Map<String, Object> addDocumentViewAuditParams = auditHelper.createAddDocumentViewAuditParams(addDocumentViewsTableDto);
		auditBuilder.params(addDocumentViewAuditParams);
		// The callback given here logs the audit as a failure, so a caller without full or partial
		// admin rights leaves a failure record.
		authorizationHelper.assertFullOrPartRights(rightsPath, () -> auditBuilder.buildFailure(request));
		try {
			DocumentViewsTable viewsTable = documentViewsMapper.toEntity(addDocumentViewsTableDto);
			// The process id from the path replaces whatever value the mapper took from the body.
			viewsTable.setProc_def_id(procDefId);
			long documentViewId = documentViewsService.addDocumentView(viewsTable);
			// The generated id is stored as text, so an id of 42 is written as "42".
			addDocumentViewAuditParams.put("documentViewId", StringUtils.defaultString(String.valueOf(documentViewId)));
			auditBuilder.params(addDocumentViewAuditParams);
		} catch (Exception e) {
			auditBuilder.buildFailure(request);
			throw e;
		}
		// Success is logged only after the service call has returned.
		auditBuilder.buildSuccess(request);
		return new RestResult(true);
	}

	@GetMapping
	@ResponseBody
	@ApiOperation(value = "(Admin) Downloading process definition document views", notes = "Retrieves a list of process definicion document views")
	@ApiResponses(value = {@ApiResponse(code = 200, message = "OK")})
	public CountedResult<ReadDocumentViewsTableDto> getDocumentViewsByProcessDefId (
			@ApiParam(value = "Process definition id", required = true) @PathVariable String procDefId,
			@ApiParam(value = "Result number from which results are to be returned", defaultValue = "0")	@RequestParam(required = false, defaultValue = "0") Integer start,
			@ApiParam(value = "Number of returned results", defaultValue = "20")	@RequestParam(required = false, defaultValue = "20") Integer limit,
			@ApiParam(value = "Sort by", defaultValue = "documentViewName")	@RequestParam(required = false, defaultValue = "documentViewName") String sortBy,
			@ApiParam(value = "Sort direction", defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
		// An empty callback means a refused read leaves no audit record.
		authorizationHelper.assertFullOrPartRights(rightsPath, () -> {});
		// All views of the process are loaded and sorted before paging; sortBy names a DTO
		// property that DtoComparator compares in the given direction.
		List<ReadDocumentViewsTableDto> documentViews = documentViewsService.getDocumentViewsByProcessDefId(procDefId).stream()
				.map(documentViewsMapper::toDto)
				.sorted(DtoComparator.of(ReadDocumentViewsTableDto.class, sortBy, sortDirection))
				.collect(Collectors.toList());
		// Slices the sorted list by offset; with the defaults, start 0 and limit 20, the first
		// twenty views are returned.
		return Paginator.forAll(documentViews).viewPageByOffset(start, limit);
	}

	@PatchMapping(value="/{id}")
	@ResponseBody
	@ApiOperation(value = "(Admin) Editing document view", notes = "Edits" +
			" document view. The executed query edits document view for logged-in user. The query is a JSON object with the following fields: \n" +
			"- **documentViewName** - view name (required) \n" +
			"- **documentViewDesc** - view description \n" +
			"- **procDefId** - process definition id of the process \n" +
			"- **taskDefId** - task definition id (requires process definition id) \n" +
			"- **docClassId** - document class id \n" +
			"- **descending** - show documents in descending order \n" +
			"- **amount** - amount of documents (required) \n" +
			"- **regex** - regex \n" +
			"- **showOn** - display on form, history, all(SHOW_FORM, SHOW_HISTORY, SHOW_ALL) \n" +
			"- **displayByOffice365** - determines whether to display the document using Office 365")
	@ApiResponses(value = {@ApiResponse(code = 200, message = "OK")})
	public RestResult changeDocumentView(HttpServletRequest request,
			@ApiParam(value = "Process definition id", required = true) @PathVariable String procDefId,
			@RequestBody AddDocumentViewsTableDto addDocumentViewsTableDto,
			@ApiParam(value = "Id of the document view", required = true) @PathVariable Long id) {
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_EDIT_DOCUMENT_VIEW);
		// The stored view is loaded before the rights check because the edit audit needs both old
		// and new values. A missing id therefore ends in a 404 from handleNotFoundException before
		// any rights check or audit.
		DocumentViewsTable documentView = documentViewsService.get(id);
		if (Objects.isNull(documentView)) {
			throw new DocumentViewNotFoundException(messageHelper.getMessage("Widok_o_podanym_id_nie_istnieje"));
		}
		auditBuilder.params(auditHelper.createEditDocumentViewAuditParams(addDocumentViewsTableDto, documentView));
		authorizationHelper.assertFullOrPartRights(rightsPath, () -> auditBuilder.buildFailure(request));
		
		try {
			// Here the path process id is written into the DTO before mapping, while
			// addDocumentView sets it on the entity after mapping.
			addDocumentViewsTableDto.setProcDefId(procDefId);
			DocumentViewsTable documentViewsTable = documentViewsMapper.toEntity(addDocumentViewsTableDto);
			// The id from the path decides which stored view the service changes.
			documentViewsTable.setId(id);
			documentViewsService.changeDocumentView(documentViewsTable);
		} catch (Exception e) {
			auditBuilder.buildFailure(request);
			throw e;
		}
		auditBuilder.buildSuccess(request);
		return new RestResult(true);
	}

	// The id comes from a query parameter, not a path segment, so a delete request targets the
	// base path with an id parameter.
	@DeleteMapping
	@ResponseBody
	@ApiOperation(value = "(Admin) Deleting process document view", notes = "Deletes document view with given id")
	@ApiResponses(value = {@ApiResponse(code = 200, message = "OK")})
	public RestResult deleteDocumentViewById(HttpServletRequest request, 
			@ApiParam(value = "Process definition id", required = true) @PathVariable String procDefId,
			@ApiParam(value = "Id of the document view", required = true) @RequestParam Long id) {
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_DOCUMENT_VIEW);
		// Audit parameters are built from the id and process id alone; nothing is loaded first, so
		// the audit holds no details of the deleted view.
		auditBuilder.params(auditHelper.createDeleteDocumentViewAuditParams(id, procDefId));
		authorizationHelper.assertFullOrPartRights(rightsPath, () -> auditBuilder.buildFailure(request));
		try {
			// The process id is passed together with the view id, so the delete is tied to the
			// process in the path.
			documentViewsService.deleteDocumentViewById(id, procDefId);
		} catch (Exception e) {
			auditBuilder.buildFailure(request);
			throw e;
		}
		auditBuilder.buildSuccess(request);
		return new RestResult(true);
	}

	@ApiOperation(value = "", hidden = true)
	@GetMapping("export/{extension}")
	public void export(HttpServletResponse response,
					   @PathVariable String procDefId,
					   @PathVariable String extension,
					   @RequestParam Boolean isUserDocumentViews,
					   @RequestParam(required = false, defaultValue = "documentViewName") String sortBy,
					   @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) throws IOException {
		// Only the process-wide export needs the admin right; exporting the caller's own views
		// skips the check.
		if(!isUserDocumentViews) {
			authorizationHelper.assertFullOrPartRights(rightsPath, () -> {});
		}
		// When the flag is true, the caller's own views are read through UserContext and the
		// process id from the path is not used.
		List<DocumentViewsTable> documentViewsTables = isUserDocumentViews
				? documentViewsService.getDocumentViewsByUsername(UserContext.current().getUser().getUserName())
				: documentViewsService.getDocumentViewsByProcessDefId(procDefId);

		// Sorting follows the same rules as the list endpoint, but there is no paging, so every
		// matching view is exported.
		List<ReadDocumentViewsTableDto> readDocumentViewsTableDtos = documentViewsTables.stream()
				.map(documentViewsMapper::toDto)
				.sorted(DtoComparator.of(ReadDocumentViewsTableDto.class, sortBy, sortDirection))
				.collect(Collectors.toList());

		// Each column reads the same sorted list through its own extractor, so row order matches
		// across columns. Column names are message keys resolved in buildExportColumn, and the
		// show-on, descending and display flags are also passed through messageHelper to get
		// readable labels.
		List<ExportColumn> columns = Arrays.asList(
				buildExportColumn("Nazwa", readDocumentViewsTableDtos, ReadDocumentViewsTableDto::getDocumentViewName),
				buildExportColumn("Opis", readDocumentViewsTableDtos, ReadDocumentViewsTableDto::getDocumentViewDesc),
				buildExportColumn("Proces", readDocumentViewsTableDtos, ReadDocumentViewsTableDto::getProcName),
				buildExportColumn("Zadanie", readDocumentViewsTableDtos, ReadDocumentViewsTableDto::getTaskName),
				buildExportColumn("Uzytkownik", readDocumentViewsTableDtos, ReadDocumentViewsTableDto::getUserName),
				buildExportColumn("Klasa_dokumentow", readDocumentViewsTableDtos, ReadDocumentViewsTableDto::getDocClassName),
				buildExportColumn("Wyswietl_Na", readDocumentViewsTableDtos, readDocumentViewsTableDto ->
						messageHelper.getMessage(readDocumentViewsTableDto.getShowOn())),
				buildExportColumn("Najnowsze", readDocumentViewsTableDtos, readDocumentViewsTableDto ->
						messageHelper.getMessage(readDocumentViewsTableDto.getIsDescending())),
				buildExportColumn("Ilosc", readDocumentViewsTableDtos, ReadDocumentViewsTableDto::getAmount),
				buildExportColumn("Wyrazenie_regularne", readDocumentViewsTableDtos, ReadDocumentViewsTableDto::getRegex),
				buildExportColumn("Wyswietl_dokumenty_office365", readDocumentViewsTableDtos, readDocumentViewsTableDto ->
						messageHelper.getMessage(readDocumentViewsTableDto.getDisplayByOffice365())),
				buildExportColumn("Wyswietl_dokumenty_google_docs", readDocumentViewsTableDtos, readDocumentViewsTableDto ->
						messageHelper.getMessage(readDocumentViewsTableDto.getDisplayByGoogleDocs()))
		);

		ExportModel model = ExportModel.builder()
				.title(messageHelper.getMessage("Widoki_dokumentow"))
				.columns(columns)
				.build();

		// The extension is upper-cased before the enum lookup, so "xlsx" and "XLSX" mean the same.
		// An unknown value throws IllegalArgumentException before any header is set, and the
		// handler turns it into a 400.
		ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
		response.setContentType("application/octet-stream");
		// The file name is always "export" followed by the extension the enum provides.
		response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
		// The file is written straight to the servlet output stream, which is why this method
		// returns void and has no @ResponseBody.
		exportService.export(model, extensionEnum, response.getOutputStream());
	}

	// Resolves the column header from its message key and binds the rows and the value extractor
	// that fill one export column.
	private ExportColumn buildExportColumn(String name, List<ReadDocumentViewsTableDto> data,
										   Function<ReadDocumentViewsTableDto, String> supplier) {
		return ExportColumnBuilder.create()
				.name(messageHelper.getMessage(name))
				.data(data)
				.by(supplier)
				.build();
	}

	@ApiOperation(value = "", hidden = true)
	@GetMapping("tasks")
	@ResponseBody
	public List<DocumentViewsTaskDto> getTasksForProcess(@PathVariable String procDefId) {
		// The package id is resolved once and reused for the translation lookup of every activity.
		String packId = xpdlPackageManager.getPackageIdByProcessDefinitionId(procDefId);
		// Each activity becomes a pair of definition id and the name translated into the language
		// of the current request locale.
		return processService
				.getActivityTypes(procDefId).stream()
				.map(activity -> new DocumentViewsTaskDto(activity.getActivityDefId(),
						activityTranslationService.getActivityTranslationTableByDefinitionIdAndLocale(
								packId,
								procDefId,
								activity.getActivityDefId(),
								LocaleContextHolder.getLocale().getLanguage()
						).getName()))
				.sorted(Comparator.comparing(activity -> activity.getText().toLowerCase()))
				.collect(Collectors.toList());
	}

	// Declared inside the controller, these handlers apply only to this controller's endpoints. An
	// invalid argument, such as an unknown export extension, becomes a 400 carrying the exception
	// message.
	@ExceptionHandler(IllegalArgumentException.class)
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	@ResponseBody
	public RestResult handleIllegalArgumentException(IllegalArgumentException e) {
		log.info(e.getMessage());
		return new RestResult(false, e.getMessage());
	}

	// The parameter type is Exception, but the handler is registered only for
	// DocumentViewNotFoundException, so it answers missing views with a 404 and their message.
	@ExceptionHandler(DocumentViewNotFoundException.class)
	@ResponseStatus(HttpStatus.NOT_FOUND)
	@ResponseBody
	public RestResult handleNotFoundException(Exception e) {
		log.info(e.getMessage());
		return new RestResult(false, e.getMessage());
	}

	// The exception's own message is ignored; the caller gets a fixed translated message with a
	// 403, and the same text is logged.
	@ExceptionHandler(NoRightsException.class)
	@ResponseStatus(HttpStatus.FORBIDDEN)
	@ResponseBody
	public RestResult handleNoRightsException(NoRightsException e) {
		log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
		return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
	}
}
