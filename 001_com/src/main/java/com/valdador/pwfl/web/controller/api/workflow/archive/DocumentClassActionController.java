/*
 * Serves the admin REST API for the actions attached to one document class, with every route
 * nested under the class id in the URL. Reads run a full-admin rights check, then the finder and
 * mapper turn stored actions into DTOs, which are sorted in memory and then either paginated or
 * handed to the export service as columns. Writes follow a fixed order: seed the audit parameters,
 * check rights, add audit details from the request body, call the document class service, then
 * store a success or failure audit on the request under the attribute "audit". Exceptions leaving
 * any handler become a RestResult through the two local exception handlers: 403 for missing rights
 * and 400 for other exceptions.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import com.google.common.collect.ImmutableMap;
import com.talrarex.util.ClasspathScanner;
import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.handlers.DocumentEventHandler;
import com.valdador.pwfl.archive.DocumentClassAction;
import com.valdador.pwfl.archive.DocumentClassActionFinder;
import com.valdador.pwfl.archive.DocumentClassService;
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
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.archive.ActionSourceDto;
import com.valdador.pwfl.web.dto.archive.CreateDocumentClassActionDto;
import com.valdador.pwfl.web.dto.archive.DocumentClassActionDto;
import com.valdador.pwfl.web.dto.archive.UpdateDocumentClassActionDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.DocumentClassActionMapper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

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

/**
 * Every endpoint calls the rights assertion before touching data, so a caller without full
 * administration rights never reaches the finder, mapper or service.
 */
@Slf4j
@RestController
@RequestMapping(value = "documents/classes/{documentClassId}/actions")
@Api(tags = "document classes")
public class DocumentClassActionController {

	@Autowired
	private DocumentClassActionFinder documentClassActionFinder;
	@Autowired
	private DocumentClassActionMapper documentClassActionMapper;
	@Autowired
	private DocumentClassService documentClassService;
	@Autowired
	private ExportService exportService;
	@Autowired
	private MessageHelperBean messageHelper;
	/**
	 * Read endpoints pass a no-op callback to the assertion. Write endpoints pass a callback that
	 * builds a failure audit through the request-taking overload.
	 */
	@Autowired
	private AuthorizationHelper authorizationHelper;

	/**
	 * Returns a list of available document class actions sources
	 *
	 * @param documentClassId - document class id
	 * @return list of document class action sources
	 */
	@ApiOperation(value = "(Admin) Downloading document class actions sources", notes = "Retrieves a list of available document class actions sources")
	@GetMapping("sources")
	@ResponseBody
	public List<ActionSourceDto> getDocumentClassActionSources(
			@ApiParam(value = "Document class id", required = true) @PathVariable Long documentClassId) {
		authorizationHelper.assertFullAdministrationRights(() -> {});

		// Produces one ActionSourceDto per DocumentEventTypes constant, in the enum's declaration
		// order.
		return Arrays.stream(DocumentEventTypes.values())
				.map(documentClassActionMapper::toActionSourceDto)
				.collect(Collectors.toList());
	}

	/**
	 * Returns a list of available document class actions scripts
	 *
	 * @param documentClassId - document class id
	 * @return list of scripts
	 */
	@ApiOperation(value = "(Admin) Downloading document class actions scripts", notes = "Retrieves a list of available document class actions scripts")
	@GetMapping("scripts")
	@ResponseBody
	public List<String> getScripts(
			@ApiParam(value = "document class id", required = true) @PathVariable Long documentClassId) {
		authorizationHelper.assertFullAdministrationRights(() -> {});

		// Collects the fully qualified names of all classes on the classpath that implement
		// DocumentEventHandler. It sorts them case-insensitively by comparing upper-cased names,
		// so "a.Zeta" sorts before "B.Alpha". The scan runs on every request.
		return ClasspathScanner.getAllClassesWithInterface(DocumentEventHandler.class)
				.stream()
				.map(Class::getName)
				.sorted(Comparator.comparing(String::toUpperCase))
				.collect(Collectors.toList());
	}

	/**
	 * Returns a page of document class actions
	 *
	 * @param documentClassId - document class id
	 * @param start           - starting index for pagination
	 * @param limit           - page size
	 * @param sortBy          - property by which to sort the results (default is
	 *                        id)
	 * @param sortDirection   - sort direction (default is ASC)
	 * @return page of document class actions
	 */
	@ApiOperation(value = "(Admin) Downloading document class actions", notes = "Retrieves a list of document class actions")
	@GetMapping
	@ResponseBody
	public CountedResult<DocumentClassActionDto> getDocumentClassActions(
			@ApiParam(value = "Document class id", required = true) @PathVariable Long documentClassId,
			@ApiParam(value = "Result number from which results are to be returned", required = true) @RequestParam(required = false) Integer start,
			@ApiParam(value = "Number of returned results", required = true) @RequestParam(required = false) Integer limit,
			@ApiParam(value = "Sort by", defaultValue = "id") @RequestParam(required = false, defaultValue = "id") String sortBy,
			@ApiParam(value = "Sort direction", defaultValue = "DESC") @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
		authorizationHelper.assertFullAdministrationRights(() -> {});

		// Loads all actions of the class, maps them to DTOs and sorts the whole list in memory
		// before paging. The three withSupport entries make source, type and value sort by their
		// nested names rather than by the objects. For example, sortBy=type compares
		// dto.getType().getName() and ignores case.
		List<DocumentClassActionDto> docClassActions = this.documentClassActionFinder
				.findByDocumentClass(documentClassId, "documentClass")
				.stream()
				.map(documentClassActionMapper::toDocumentClassActionDto)
				.sorted(DtoComparator.of(DocumentClassActionDto.class, sortBy, sortDirection)
						.withIgnoreCase(true)
						.withSupport("source", dto -> dto.getSource().getName())
						.withSupport("type", dto -> dto.getType().getName())
						.withSupport("value", dto -> dto.getValue().getName())

				)
				.collect(Collectors.toList());
		// start and limit are optional request parameters, so they are passed to the paginator as
		// they arrive, possibly null. The page is cut from the list that was already sorted.
		return Paginator.forAll(docClassActions).viewPageByOffset(start, limit);
	}

	/**
	 * Returns a single document class action
	 *
	 * @param documentClassId       - id of related document class
	 * @param documentClassActionId - document class action id
	 * @return single document class action
	 */
	@ApiOperation(value = "(Admin) Downloading document class action", notes = "Retrieves a document class action")
	@GetMapping("{documentClassActionId}")
	@ResponseBody
	public DocumentClassActionDto getDocumentClassAction(
			@ApiParam(value = "Document class id", required = true) @PathVariable Long documentClassId,
			@ApiParam(value = "Document class action id", required = true) @PathVariable Long documentClassActionId) {
		authorizationHelper.assertFullAdministrationRights(() -> {});

		// Looks the action up by its own id, using the same "documentClass" argument as the list
		// query.
		return documentClassActionMapper
				.toDocumentClassActionDto(
						documentClassActionFinder.get(documentClassActionId, "documentClass"));
	}

	/**
	 * Adds document class action
	 *
	 * @param documentClassId        - document class id
	 * @param documentClassActionDto - document class action dto
	 * @return result with success
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody
	@PostMapping
	public RestResult addDocumentClassAction(HttpServletRequest request, @PathVariable Long documentClassId,
			@RequestBody CreateDocumentClassActionDto documentClassActionDto) {

		// The map starts with only the class id. If the rights check below fails, the failure
		// audit carries just docclassId and none of the body details.
		Map<String, Object> auditParams = new HashMap<>();
		auditParams.put("docclassId", documentClassId);
		AuditBuilder auditBuilder = AuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_ADD_DOC_CLASS_ACTION)
				.params(auditParams);
		authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

		// Body details are merged only after the rights check passes. The keys actionName,
		// actionSource, actionType and actionProcess do not clash with docclassId. params is set
		// again so the builder holds the full map whether or not it kept a reference to the
		// earlier one.
		auditParams.putAll(createAddActionAuditParams(documentClassActionDto));
		auditBuilder.params(auditParams);
		// Any failure in mapping or saving records a failure audit and then rethrows. Because the
		// try body throws only unchecked exceptions, the rethrow needs no throws clause, and the
		// local handler answers with 400.
		try {
			DocumentClassAction documentClassAction = this.documentClassActionMapper
					.toEntity(documentClassActionDto);
			this.documentClassService.addActionToDocumentClass(documentClassId,
					documentClassAction);
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.buildFailure());
			throw e;
		}
		// The success audit is stored only after the service call returns normally.
		request.setAttribute("audit", auditBuilder.buildSuccess());

		return new RestResult(true);
	}

	/**
	 * Updates document class action
	 *
	 * @param documentClassId        - document class id
	 * @param documentClassActionId  - document class action id
	 * @param documentClassActionDto - document class action dto
	 * @return - result with success
	 */
	@ApiOperation(value = "", hidden = true)
	@ResponseBody
	@PatchMapping("{documentClassActionId}")
	public RestResult updateDocumentClassAction(HttpServletRequest request, @PathVariable Long documentClassId,
			@PathVariable Long documentClassActionId,
			@RequestBody UpdateDocumentClassActionDto documentClassActionDto) {

		// The path variables overwrite any id or class id sent in the body, so the URL decides
		// which action is updated.
		documentClassActionDto.setId(documentClassActionId);
		documentClassActionDto.setDocumentClassId(documentClassId);

		Map<String, Object> auditParams = new HashMap<>();
		auditParams.put("docclassId", documentClassId);
		AuditBuilder auditBuilder = AuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_EDIT_DOC_CLASS_ACTION)
				.params(auditParams);
		authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

		// Fetches the current action before the update so that its old name can go into the audit.
		DocumentClassAction oldDocumentClassAction = this.documentClassActionFinder.get(
				documentClassActionDto.getId());
		// A missing action records a failure audit and throws IllegalArgumentException with a
		// localized message, which the handler turns into a 400 response.
		if (oldDocumentClassAction == null) {
			auditBuilder.buildFailure(request);
			throw new IllegalArgumentException(
					messageHelper.getMessage("Nie_znaleziono_akcji_klasy_dokumentow", documentClassActionDto.getId()));
		} else {
			// The audit records the rename as "old > new". For example, an action renamed from
			// Notify to Notify all is logged as "Notify > Notify all".
			auditParams.putAll(createUpdateActionAuditParams(documentClassActionDto, oldDocumentClassAction));
			auditBuilder.params(auditParams);
			try {
				DocumentClassAction documentClassAction = this.documentClassActionMapper
						.toEntity(documentClassActionDto);
				this.documentClassService.updateDocumentClassAction(documentClassAction);
			} catch (Exception e) {
				request.setAttribute("audit", auditBuilder.buildFailure());
				throw e;
			}
			request.setAttribute("audit", auditBuilder.buildSuccess());
		}
		return new RestResult(true);
	}

	/**
	 * Deletes document class action with given id
	 *
	 * @param documentClassId       - document class id
	 * @param documentClassActionId - document class action id
	 * @return RestResult with success
	 */
	@ApiOperation(value = "(Admin) Deleting document class action", notes = "Deletes document class action with given id")
	@DeleteMapping("{documentClassActionId}")
	@ResponseBody
	public RestResult deleteDocumentClassAction(HttpServletRequest request,
			@ApiParam(value = "Document class id", required = true) @PathVariable Long documentClassId,
			@ApiParam(value = "Document class action id", required = true) @PathVariable Long documentClassActionId) {

		// The delete audit needs only the two ids, so it is complete before the rights check and a
		// rights failure audit carries both of them.
		AuditBuilder auditBuilder = AuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_DELETE_DOC_CLASS_ACTION)
				.params(createDeleteActionAuditParams(documentClassId, documentClassActionId));
		authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

		try {
			// The service receives only the action id, and the class id from the URL is used only
			// in the audit.
			this.documentClassService.deleteDocumentClassAction(documentClassActionId);
		} catch (Exception e) {
			request.setAttribute("audit", auditBuilder.buildFailure());
			throw e;
		}
		request.setAttribute("audit", auditBuilder.buildSuccess());

		return new RestResult(true);
	}

	/**
	 * Exports document classes actions to given format
	 *
	 * @param documentClassId - document class id
	 * @param extension       - file extension
	 * @param sortBy          - property by which to sort the results (default is
	 *                        id)
	 * @param sortDirection   - sort direction (default is ASC)
	 * @throws IOException
	 */
	@ApiOperation(value = "(Admin) Downloading document class actions", notes = "Exports a list of document class actions")
	@GetMapping("export/{extension}")
	@ResponseBody
	public void exportDocumentClassActions(HttpServletResponse response,
			@ApiParam(value = "Document class id", required = true) @PathVariable Long documentClassId,
			@ApiParam(value = "Extension", required = true) @PathVariable String extension,
			@ApiParam(value = "Sort by", defaultValue = "id") @RequestParam(required = false, defaultValue = "id") String sortBy,
			@ApiParam(value = "Sort direction", defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection)
			throws IOException {
		// Export applies the same rights check and the same in-memory sort as the paged list, but
		// without pagination, so every action of the class is exported.
		authorizationHelper.assertFullAdministrationRights(() -> {});

		List<DocumentClassActionDto> documentClassActions = this.documentClassActionFinder
				.findByDocumentClass(documentClassId, "documentClass")
				.stream()
				.map(documentClassActionMapper::toDocumentClassActionDto)
				.sorted(DtoComparator.of(DocumentClassActionDto.class, sortBy, sortDirection)
						.withIgnoreCase(true)
						.withSupport("source", dto -> dto.getSource().getName())
						.withSupport("type", dto -> dto.getType().getName())
						.withSupport("value", dto -> dto.getValue().getName()))
				.collect(Collectors.toList());

		// Builds six columns over the same sorted list, each with a localized header from a
		// message key and an extractor for one cell per row. The mapping column uses the mapper's
		// formatter, and the boolean column becomes the localized yes or no message.
		List<ExportColumn> columns = Arrays.asList(
				ExportColumnBuilder.create()
						.name(messageHelper.getMessage("Nazwa_akcji"))
						.data(documentClassActions)
						.by(DocumentClassActionDto::getName)
						.build(),
				ExportColumnBuilder.create()
						.name(messageHelper.getMessage("Zrodlo_akcji"))
						.data(documentClassActions)
						.by((documentClassActionDto) -> documentClassActionDto
								.getSource()
								.getName())
						.build(),
				ExportColumnBuilder.create()
						.name(messageHelper.getMessage("Typ_akcji"))
						.data(documentClassActions)
						.by((documentClassActionDto) -> documentClassActionDto
								.getType()
								.getName())
						.build(),
				ExportColumnBuilder.create()
						.name(messageHelper.getMessage("Wartosc"))
						.data(documentClassActions)
						.by((documentClassActionDto) -> documentClassActionDto
								.getValue()
								.getName())
						.build(),
				ExportColumnBuilder.create()
						.name(messageHelper.getMessage("Mapowanie"))
						.data(documentClassActions)
						.by((documentClassActionDto) -> documentClassActionMapper.getFormattedMappings(
								documentClassActionDto.getMappings()))
						.build(),
				ExportColumnBuilder.create()
						.name(messageHelper.getMessage("Wykonuj_dla_nowych_wersji"))
						.data(documentClassActions)
						.by((documentClassActionDto) -> documentClassActionDto.getInvokeForNewVersion()
								? messageHelper.getMessage("Tak")
								: messageHelper.getMessage("Nie"))
						.build());
		ExportModel model = ExportModel.builder()
				.title(messageHelper.getMessage("Akcje"))
				.columns(columns)
				.build();
		// The path segment is upper-cased before the enum lookup, so "Csv" and "CSV" name the same
		// constant. An unknown name makes valueOf throw IllegalArgumentException, which the
		// handler answers with 400 before any headers are written.
		ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
		response.setContentType("application/octet-stream");
		// The file name is always "export." plus the enum's extension string, and the octet-stream
		// content type together with the attachment disposition makes browsers download it.
		response.setHeader("Content-Disposition",
				String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
		// The export service writes straight to the servlet output stream, so the method returns
		// nothing even though it is marked @ResponseBody.
		this.exportService.export(model, extensionEnum, response.getOutputStream());
	}

	/**
	 * Builds the add-audit details from the create DTO. An absent process value becomes an empty
	 * string so that the immutable builder accepts it. Each key is put once, because
	 * ImmutableMap.Builder.build throws on duplicate keys.
	 */
	private Map<String, Object> createAddActionAuditParams(CreateDocumentClassActionDto documentClassActionDto) {
		String actionProcess = documentClassActionDto.getValue().getValue() != null ? documentClassActionDto.getValue().getValue() : "";
		return ImmutableMap.<String, Object>builder()
				.put("actionName", documentClassActionDto.getName())
				.put("actionSource", documentClassActionDto.getSource().getValue().value)
				.put("actionType", documentClassActionDto.getType().getValue().value)
				.put("actionProcess", actionProcess)
				.build();
	}

	/**
	 * Same keys as the add audit, except that actionName joins the stored name and the requested
	 * name.
	 */
	private Map<String, Object> createUpdateActionAuditParams(UpdateDocumentClassActionDto documentClassActionDto,
			DocumentClassAction oldDocumentClassAction) {
		// ImmutableMap rejects null values
		String actionProcess = documentClassActionDto.getValue().getValue() != null ? documentClassActionDto.getValue().getValue() : "";
		return ImmutableMap.<String, Object>builder()
				.put("actionName", String.format("%s > %s", oldDocumentClassAction.getName(), documentClassActionDto.getName()))
				.put("actionSource", documentClassActionDto.getSource().getValue().value)
				.put("actionType", documentClassActionDto.getType().getValue().value)
				.put("actionProcess", actionProcess)
				.build();
	}

	/**
	 * Returns both ids as the whole delete audit, including docclassId, which the add and update
	 * paths seed separately.
	 */
	private Map<String, Object> createDeleteActionAuditParams(Long documentClassId, Long documentClassActionId) {
		return ImmutableMap.<String, Object>builder()
				.put("docclassId", documentClassId)
				.put("actionId", documentClassActionId)
				.build();
	}

	/**
	 * Spring chooses the most specific matching handler in this controller, so
	 * NotFullRightsException goes to the 403 handler below. Any other exception thrown by these
	 * endpoints ends here.
	 */
	@ExceptionHandler({IllegalArgumentException.class, ServiceException.class, Exception.class})
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	@ResponseBody
	public RestResult handleBadRequests(Exception e) {
		// The exception message is logged at info level and also sent to the client in the
		// RestResult, together with the 400 status.
		log.info(e.getMessage());
		return new RestResult(false, e.getMessage());
	}

	@ExceptionHandler(NotFullRightsException.class)
	@ResponseStatus(HttpStatus.FORBIDDEN)
	@ResponseBody
	public RestResult handleNotFullRightsException(NotFullRightsException e) {
		// The response carries a fixed localized message instead of the exception's own text, and
		// the same message is logged.
		log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
		return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
	}

}
