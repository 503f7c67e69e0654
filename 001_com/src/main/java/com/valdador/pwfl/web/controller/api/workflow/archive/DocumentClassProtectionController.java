/*
 * Exposes REST endpoints under documents/classes/{documentClassId}/protection for the rights a
 * user or group holds on one document class. It can read, add, update and delete those rights and
 * their attached conditions, and it can export the rights list as a file. Every endpoint first
 * calls authorizationHelper.assertFullAdministrationRights. Each write builds an AuditBuilder with
 * its parameters, passes the change to the service, refreshes the Authorization caches, and
 * records a success or failure audit entry before it returns or rethrows. The listing and the
 * export sort in the same way, and two exception handlers turn bad-request and missing-rights
 * exceptions into RestResult bodies with 400 and 403 statuses.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import com.google.common.collect.ImmutableMap;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.archive.CreateDocumentRightConditionDto;
import com.valdador.pwfl.administration.archive.DocumentClassProtectionService;
import com.valdador.pwfl.administration.archive.DocumentClassRightInfo;
import com.valdador.pwfl.administration.archive.UpsertDocumentClassRightDto;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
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
import com.valdador.pwfl.web.dto.archive.DocumentRightConditionTypeDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.DocumentClassProtectionMapper;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.workflow.constant.DocumentAuthorizationConditionType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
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

@RestController
@RequestMapping("documents/classes/{documentClassId}/protection")
@Api(tags = "document classes")
@AllArgsConstructor(onConstructor = @__(@Autowired))
@Slf4j
public class DocumentClassProtectionController {

	private final DocumentClassProtectionService documentClassProtectionService;
	/**
	 * Only the condition-delete endpoint uses this service, to look up a condition's details for
	 * the audit entry before the condition is removed.
	 */
	private final DocumentProtectionService documentProtectionService;
	private final DocumentClassProtectionMapper documentClassProtectionMapper;
	private final ExportService exportService;
	private final AuthorizationHelper authorizationHelper;
	/**
	 * Resolves message keys to localized text for export headers, yes/no cells, the export title
	 * and error messages.
	 */
	private final MessageHelperBean messageHelper;

	@ApiOperation(value = "(Admin) Downloading document class protection condition types", notes = "Retrieves a list of document class protection condition types")
	@GetMapping(value = "conditionTypes")
	@ResponseBody
	public List<DocumentRightConditionTypeDto> getDocumentRightConditionTypes(@PathVariable @ApiParam(value = "Document class id", required = true) Long documentClassId) {
		// Builds one DTO per DocumentAuthorizationConditionType constant, in the enum's
		// declaration order as values() returns it. The result does not depend on the document
		// class in the path.
		return Arrays.stream(DocumentAuthorizationConditionType.values())
				.map(documentClassProtectionMapper::toDocumentRightConditionTypeDto)
				.collect(Collectors.toList());
	}

	@ApiOperation(value = "(Admin) Downloading document class protections", notes = "Retrieves document class protections")
	@GetMapping
	@ResponseBody
	public CountedResult<DocumentClassRightInfo> getDocumentClassRights(
			@PathVariable @ApiParam(value = "Focument class id", required = true) Long documentClassId,
			@RequestParam(required = false) @ApiParam("Result number from which results are to be returned") Integer start,
			@RequestParam(required = false) @ApiParam("Number of returned results") Integer limit,
			@RequestParam(required = false, defaultValue = "group") @ApiParam(value = "Sort by", defaultValue = "group") String sortBy,
			@RequestParam(required = false, defaultValue = "DESC") @ApiParam(value = "Sort direction", defaultValue = "DESC") SortDirection sortDirection) {
		// Read-only endpoints pass an empty callback, so a failed rights check here writes no
		// audit entry, unlike the write endpoints below.
		authorizationHelper.assertFullAdministrationRights(() -> {
		});
        // Sorts case-insensitively by the requested DTO property. The "conditions" key is given
        // its own extractor that yields whether the entry has any conditions, so sorting by it
        // groups conditional rights apart from unconditional ones. The default is sortBy "group",
        // DESC.
        List<DocumentClassRightInfo> docClassRights = documentClassProtectionService.getDocumentClassRights(documentClassId)
                .stream()
                .sorted(DtoComparator.of(DocumentClassRightInfo.class, sortBy, sortDirection).withIgnoreCase(true)
                        .withSupport("conditions", documentClassRightInfo -> !documentClassRightInfo.getConditions().isEmpty()))
                .collect(Collectors.toList());
		// Pagination runs on the full sorted list in memory, so start and limit select a slice
		// after sorting rather than limiting the service query.
		return Paginator.forAll(docClassRights).viewPageByOffset(start, limit);
	}

	@ApiOperation(value = "(Admin) Downloading document class protection", notes = "Retrieves document class protections for specified resource")
	@ResponseBody
	@GetMapping("forResource")
	public DocumentClassRightInfo getDocumentClassRight(
			@PathVariable @ApiParam(value = "Document class id", required = true) Long documentClassId,
			@RequestParam @ApiParam(value = "User/group name", required = true) String resourceId,
			@RequestParam @ApiParam(value = "Is resource group", required = true) boolean isGroup) {
		authorizationHelper.assertFullAdministrationRights(() -> {
		});
		// The argument order differs from the path layout: resource name, group flag, then class
		// id.
		return documentClassProtectionService.getDocumentClassRight(resourceId, isGroup, documentClassId);
	}

	@ApiOperation(value = "(Admin) Adding document class protection", notes = "Adds document class protection")
	@ResponseBody
	@PostMapping
	public RestResult addDocumentClassRight(HttpServletRequest request,
			@PathVariable @ApiParam(value = "Document class id", required = true) Long documentClassId,
			@RequestBody @ApiParam(value = "The query contains a JSON object containing protection parameters. The definition should include the following field:\n" +
					"- **resourceName** - name of the resource (name of the user/gr)\n" +
					"- **group** - is resource a group\n" +
					"- **canAddDocumentInArchive** - can add document in archive\n" +
					"- **canAddDocumentInProcess** - can add document in process\n" +
					"- **canPrint** - can print documents\n" +
					"- **canShowAllDocuments** - preview from activity \n" +
					"- **canShowByLink** - can show document from link \n" +
					"- **rightLevel** - level of right (read, modify, delete)\n" +
					"- **documentDetachType** - document detach type (default, always, added_here)\n" +
					"- **conditions** - list of objects described below\n" +
					"  - resourceName - name of the resource\n" +
					"  - group - is resource a group\n" +
					"  - type - type of the condition\n" +
					"  - documentClassIndexId - index id\n" +
					"  - operator - operator (OR, AND)\n" +
					"  - negation - should negate\n" +
					"  - value - value of the condition", required = true) UpsertDocumentClassRightDto documentClassRightDto) {
		// The audit builder and its parameters are prepared before the rights check, so the
		// failure callback passed to the helper already has the full parameter set to record.
		AuditBuilder auditBuilder = AuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_ADD_DOC_CLASS_PROTECTION)
				.params(createAddDocClassRightAuditParams(documentClassId, documentClassRightDto));

		// The write endpoints hand the helper a lambda that writes a failure audit entry for this
		// request. A refused caller can then be logged with the same audit type as a real attempt.
		authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

		try {
			documentClassProtectionService.addDocumentClassRight(documentClassId, documentClassRightDto);
			// After the service stores the right, the Authorization cache is invalidated so that
			// later permission checks see the new right.
			Authorization.invalidateCache();
			auditBuilder.buildSuccess(request);
			return new RestResult(true);
		} catch (Exception e) {
			auditBuilder.buildFailure(request);
			throw e;
		}
	}

	@ApiOperation(value = "(Admin) Updating document class protection", notes = "Updates document class protection")
	@ResponseBody
	@PatchMapping
	public RestResult updateDocumentClassRight(HttpServletRequest request,
			@PathVariable @ApiParam(value = "Document class id", required = true) Long documentClassId,
			@RequestBody @ApiParam(value = "The query contains a JSON object containing protection parameters. The definition should include the following field:\n" +
					"- **resourceName** - name of the resource (name of the user/gr)\n" +
					"- **group** - is resource a group\n" +
					"- **canAddDocumentInArchive** - can add document in archive\n" +
					"- **canAddDocumentInProcess** - can add document in process\n" +
					"- **canPrint** - can print documents\n" +
					"- **canShowAllDocuments** - preview from activity \n" +
					"- **canShowByLink** - can show document from link \n" +
					"- **rightLevel** - level of right (read, modify, delete)\n" +
					"- **documentDetachType** - document detach type (default, always, added_here)\n" +
					"- **conditions** - list of objects described below\n" +
					"  - resourceName - name of the resource\n" +
					"  - group - is resource a group\n" +
					"  - type - type of the condition\n" +
					"  - documentClassIndexId - index id\n" +
					"  - operator - operator (OR, AND)\n" +
					"  - negation - should negate\n" +
					"  - value - value of the condition", required = true) UpsertDocumentClassRightDto documentClassRightDto) {
		// A mutable map is used here, unlike the ImmutableMap of the add endpoint, because the
		// old-versus-new values can only be merged in after the stored right has been read below.
		Map<String, Object> auditParams = new HashMap<>();
		auditParams.put("docclassId", documentClassId);
		AuditBuilder auditBuilder = AuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_EDIT_DOC_CLASS_PROTECTION)
				.params(auditParams);

		authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

		// The current state must be read before updateDocumentClassRight runs; reading it
		// afterwards would make the audit show the new values on both sides.
		DocumentClassRightInfo oldDocumentClassRightInfo = documentClassProtectionService.getDocumentClassRight(
				documentClassRightDto.getResourceName(), documentClassRightDto.isGroup(), documentClassId);
		// The merged map is set on the builder again so that the success or failure entry carries
		// the old and new values, not just docclassId.
		auditParams.putAll(createUpdateDocClassRightAuditParams(oldDocumentClassRightInfo, documentClassRightDto));
		auditBuilder.params(auditParams);

		try {
			documentClassProtectionService.updateDocumentClassRight(documentClassId, documentClassRightDto);
			Authorization.invalidateCache();
			auditBuilder.buildSuccess(request);
			return new RestResult(true);
		} catch (Exception e) {
			auditBuilder.buildFailure(request);
			throw e;
		}
	}

	@ApiOperation(value = "(Admin) Deletes document class protection", notes = "Deletes document class protections for specified resource")
	@DeleteMapping("forResource")
	@ResponseBody
	public RestResult deleteDocumentClassRight(HttpServletRequest request,
			@PathVariable @ApiParam(value = "Document class id", required = true) Long documentClassId,
			@RequestParam @ApiParam(value = "User/group name", required = true) String resourceId,
			@RequestParam @ApiParam(value = "Is resource group", required = true) boolean isGroup) {
		// The audit parameters use the key "userId" for the resource name, where the add and
		// update audits use "userName".
		AuditBuilder auditBuilder = AuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_DELETE_DOC_CLASS_PROTECTION)
				.params(createDeleteDocClassRightAuditParams(documentClassId, resourceId, isGroup));

		authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

		try {
			// Builds the right path for this class from the fixed chain system, archive,
			// docClasses, followed by the class id as a custom segment.
			String rightLevel = RightTreeBuilder.builder()
					.system()
					.archive()
					.docClasses()
					.custom(documentClassId)
					.build();
			// The stored right is removed through Authorization first, then the protection record
			// is deleted through the service.
			Authorization.deleteRight(rightLevel, resourceId, isGroup);
			documentClassProtectionService.deleteDocumentClassProtection(resourceId, isGroup, documentClassId);
			// Instead of invalidating the whole cache as the other writes do, only the cached
			// rights tree of the affected resource is cleared.
			Authorization.clearRightsTree(resourceId);
			auditBuilder.buildSuccess(request);
			return new RestResult(true);
		} catch (Exception e) {
			auditBuilder.buildFailure(request);
			throw e;
		}
	}

	@ApiOperation(value = "(Admin) Updating document class protection condition", notes = "Updates document class protection with given id")
	@ResponseBody
	@PostMapping("conditions")
	public RestResult addDocumentClassRightCondition(HttpServletRequest request,
			@PathVariable @ApiParam(value = "document class id", required = true) Long documentClassId,
			@RequestBody @ApiParam(value = "The query contains a JSON object containing protection parameters. The definition should include the following fields: \n" +
					"- **resourceName** - name of the resource\n" +
					"- **group** - is resource a group\n" +
					"- **type** - type of the condition \n" +
					"  <details open> Typy:\"COMPAREVALUES, USERPROCESS, USEROUPROCESS, USERSUBOUPROCESS, USEROUS, USERSUBOUS, USEROUSYMBOLS,USERSUBOUSYMBOLS\" </details>\n" +
					"- **documentClassIndexId** - index id\n" +
					"- **operator** - operator (OR, AND)\n" +
					"- **negation** - should negate\n" +
					"- **value** - value of the condition", required = true) CreateDocumentRightConditionDto documentClassRightConditionDto) {
		// The condition audit uses "docClassId" with a capital C, where the right audits use
		// "docclassId", so searches over audit parameters must match each spelling.
		AuditBuilder auditBuilder = AuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_ADD_DOC_CLASS_PROTECTION_CONDITION)
				.params(createAddDocClassRightConditionAuditParams(documentClassId, documentClassRightConditionDto));

		authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

		try {
			// Adding a condition changes how the right is evaluated, so the Authorization cache is
			// invalidated just as for a new right.
			documentClassProtectionService.addDocumentClassRightCondition(documentClassId, documentClassRightConditionDto);
			Authorization.invalidateCache();
			auditBuilder.buildSuccess(request);
			return new RestResult(true);
		} catch (Exception e) {
			auditBuilder.buildFailure(request);
			throw e;
		}
	}

	@ApiOperation(value = "(Admin) Deleting document class protection condtition", notes = "Deletes document class protection condition with given id")
	@DeleteMapping("conditions/{conditionId}")
	@ResponseBody
	public RestResult deleteDocumentClassRightCondition(HttpServletRequest request,
			@PathVariable @ApiParam(value = "Document class id", required = true) Long documentClassId,
			@PathVariable @ApiParam(value = "Document class index id", required = true) Long conditionId) {
		Map<String, Object> auditParams = new HashMap<>();
		auditParams.put("conditionId", conditionId);
		auditParams.put("documentClassId", documentClassId);
		AuditBuilder auditBuilder = AuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_DELETE_DOC_CLASS_PROTECTION_CONDITION)
				.params(auditParams);

		authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

		// The condition is looked up among this class's protections by id. An id that belongs to
		// another class, or to none, throws a ServiceException, which handleBadRequests turns into
		// a 400 before anything is deleted. The equals call compares the Long values, not
		// references.
		DocumentProtection documentProtection = documentProtectionService.getDocumentProtection(documentClassId).stream()
				.filter(condition -> condition.getId().equals(conditionId))
				.findFirst()
				.orElseThrow(() -> new ServiceException(messageHelper.getMessage("Warunek_o_podanym_id_nie_istnieje")));
		// The condition's type and text are added to the audit only after the lookup succeeds, so
		// the audit records what was removed.
		auditParams.putAll(createDeleteDocClassRightConditionAuditParams(documentProtection));
		auditBuilder.params(auditParams);

		try {
			// The service deletes by condition id alone; the class check above is what ties the id
			// to the class in the path.
			documentClassProtectionService.deleteDocumentClassRightCondition(conditionId);
			Authorization.invalidateCache();
			auditBuilder.buildSuccess(request);
			return new RestResult(true);
		} catch (Exception e) {
			auditBuilder.buildFailure(request);
			throw e;
		}
	}
	
	@ApiOperation(value = "(Admin) Downloading document class protections", notes = "Exports a list of document class actions")
	@GetMapping("export/{extension}")
	@ResponseBody
	public void exportDocumentClassActions(HttpServletResponse response,
			@PathVariable @ApiParam(value = "Document class id", required = true) Long documentClassId,
			@PathVariable @ApiParam(value = "Extension", required = true) String extension,
			@RequestParam(required = false, defaultValue = "group") @ApiParam(value = "Sort by", defaultValue = "group") String sortBy,
			@RequestParam(required = false, defaultValue = "DESC") @ApiParam(value = "Sort direction", defaultValue = "DESC") SortDirection sortDirection)
			throws IOException {
		authorizationHelper.assertFullAdministrationRights(() -> {
		});
		// Uses the same sort as getDocumentClassRights, so the exported rows appear in the order
		// the list endpoint shows for the same sortBy and sortDirection. The export has no paging.
		List<DocumentClassRightInfo> docClassRights = documentClassProtectionService.getDocumentClassRights(documentClassId)
				.stream()
				.sorted(DtoComparator.of(DocumentClassRightInfo.class, sortBy, sortDirection).withIgnoreCase(true)
						.withSupport("conditions", documentClassRightInfo -> !documentClassRightInfo.getConditions().isEmpty()))
				.collect(Collectors.toList());

		// Builds ten columns over the same sorted list. Each column takes a header from a message
		// key and an extractor that turns one DocumentClassRightInfo into its cell text: the
		// resource name, localized yes/no texts for the flags and for whether conditions exist,
		// and mapper texts for the right level and the detach type.
		List<ExportColumn> columns = Arrays.asList(ExportColumnBuilder.create()
						.name(messageHelper.getMessage("Nazwa_uzytkownika_grupy"))
						.data(docClassRights)
						.by(DocumentClassRightInfo::getResourceName)
						.build(),
				ExportColumnBuilder.create()
						.name(messageHelper.getMessage("Grupa"))
						.data(docClassRights)
						.by(documentClassRightInfo -> documentClassRightInfo.isGroup() ? messageHelper.getMessage("Tak") : messageHelper.getMessage("Nie"))
						.build(),
				ExportColumnBuilder.create().name(messageHelper.getMessage("Poziom_uprawnienia"))
						.data(docClassRights)
						.by(documentClassRightInfo ->
								documentClassProtectionMapper.getRightLevelText(documentClassRightInfo.getRightLevel()))
						.build(),
				ExportColumnBuilder.create().name(messageHelper.getMessage("Dodawanie_dokumentow_w_archiwum"))
						.data(docClassRights)
						.by(documentClassRightInfo ->
								documentClassRightInfo.isCanAddDocumentInArchive() ?
										messageHelper.getMessage("Tak") :
										messageHelper.getMessage("Nie"))
						.build(),
				ExportColumnBuilder.create().name(messageHelper.getMessage("Dodawanie_dokumentow_w_procesie"))
						.data(docClassRights)
						.by(documentClassRightInfo ->
								documentClassRightInfo.isCanAddDocumentInProcess() ?
										messageHelper.getMessage("Tak") :
										messageHelper.getMessage("Nie"))
						.build(),
				ExportColumnBuilder.create().name(messageHelper.getMessage("Uprawnienia_warunkowe"))
						.data(docClassRights)
						.by(documentClassRightInfo ->
								documentClassRightInfo.getConditions().isEmpty() ?
										messageHelper.getMessage("Nie") :
										messageHelper.getMessage("Tak"))
						.build(),
				ExportColumnBuilder.create().name(messageHelper.getMessage("Drukowanie"))
						.data(docClassRights)
						.by(documentClassRightInfo ->
								documentClassRightInfo.isCanPrint() ?
										messageHelper.getMessage("Tak") :
										messageHelper.getMessage("Nie"))
						.build(),
				ExportColumnBuilder.create()
						.name(messageHelper.getMessage("Podglad_wszystkich_dokumentow_z_poziomu_zadania"))
						.data(docClassRights)
						.by(documentClassRightInfo ->
								documentClassRightInfo.isCanShowAllDocuments() ?
										messageHelper.getMessage("Tak") :
										messageHelper.getMessage("Nie"))
						.build(),
				ExportColumnBuilder.create().name(messageHelper.getMessage("Otwieranie_z_linku"))
						.data(docClassRights)
						.by(documentClassRightInfo ->
								documentClassRightInfo.isCanShowByLink() ?
										messageHelper.getMessage("Tak") :
										messageHelper.getMessage("Nie"))
						.build(),
				ExportColumnBuilder.create().name(messageHelper.getMessage("Odlaczanie_dokumentu"))
						.data(docClassRights)
						.by(documentClassRightInfo ->
								documentClassProtectionMapper
										.getDocumentDetachTypeText(documentClassRightInfo.getDocumentDetachType())
						).build());

		// The model holds only a localized title and the columns; the columns already carry the
		// row data.
		ExportModel model = ExportModel.builder()
				.title(messageHelper.getMessage("Uprawnienia"))
				.columns(columns)
				.build();
		// The path segment is upper-cased and looked up by enum constant name, so "abc" would look
		// for ABC. An unknown name makes valueOf throw IllegalArgumentException, which
		// handleBadRequests answers with 400 before any header is written. The upper-casing uses
		// the default locale.
		ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());

		// The content type and the attachment header must be set before the output stream is
		// written to, because headers can no longer be changed once the response body is
		// committed. The file name is export followed by the enum's own extension text.
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"",
				extensionEnum.getExtension()));
		// The export writes straight to the servlet output stream, so the method returns void and
		// the @ResponseBody annotation has no body to serialize.
		exportService.export(model, extensionEnum, response.getOutputStream());
	}

	/**
	 * Guava's ImmutableMap rejects null values, so the nullable right level, detach type and
	 * logical connection fall back to empty strings here. The right level is recorded as its
	 * subPath field, not as its name.
	 */
	private Map<String, Object> createAddDocClassRightAuditParams(Long documentClassId, UpsertDocumentClassRightDto documentClassRightDto) {
		String rightLevel = documentClassRightDto.getRightLevel() != null
				? documentClassRightDto.getRightLevel().subPath
				: "";

		String documentDetachType = documentClassRightDto.getDocumentDetachType() != null
				? documentClassRightDto.getDocumentDetachType().getType()
				: "";

		return ImmutableMap.<String, Object>builder()
				.put("docclassId", documentClassId)
				.put("userName", documentClassRightDto.getResourceName())
				.put("isGroup", documentClassRightDto.isGroup())
				.put("rightLevel", rightLevel)
				.put("printingRight", documentClassRightDto.isCanPrint())
				.put("addDocumentInArchive", documentClassRightDto.isCanAddDocumentInArchive())
				.put("addDocumentInProcess", documentClassRightDto.isCanAddDocumentInProcess())
				.put("documentDetach", documentDetachType)
				.put("conditionsLogicalConnection", documentClassRightDto.getLogicalConnection() != null
						? documentClassRightDto.getLogicalConnection() : "")
				.build();
	}

	/**
	 * Each changed field is recorded as old and new value joined by a semicolon. For example, a
	 * printing right going from allowed to denied is stored as "true;false", and a right level of
	 * null replaced by one with subPath x becomes ";x".
	 */
	private Map<String, Object> createUpdateDocClassRightAuditParams(DocumentClassRightInfo oldDocumentClassRight,
			UpsertDocumentClassRightDto documentClassRightDto) {
		final String changePattern = "%s;%s";
		// The logical connection uses "old > new" and has no empty-string fallback, so a missing
		// value on either side appears as the text "null" in the formatted string.
		final String changePattern2 = "%s > %s";

		String oldRightLevel = oldDocumentClassRight.getRightLevel() != null
				? oldDocumentClassRight.getRightLevel().subPath
				: "";
		String rightLevel = documentClassRightDto.getRightLevel() != null
				? documentClassRightDto.getRightLevel().subPath
				: "";

		String oldDocumentDetachType = oldDocumentClassRight.getDocumentDetachType() != null
				? oldDocumentClassRight.getDocumentDetachType().getType()
				: "";
		String documentDetachType = documentClassRightDto.getDocumentDetachType() != null
				? documentClassRightDto.getDocumentDetachType().getType()
				: "";

		return ImmutableMap.<String, Object>builder()
				.put("userName", documentClassRightDto.getResourceName())
				.put("isGroup", documentClassRightDto.isGroup())
				.put("rightLevel", String.format(changePattern, oldRightLevel, rightLevel))
				.put("printingRight", String.format(changePattern, oldDocumentClassRight.isCanPrint(),
						documentClassRightDto.isCanPrint()))
				.put("addDocumentInArchive", String.format(changePattern, oldDocumentClassRight.isCanAddDocumentInArchive(),
						documentClassRightDto.isCanAddDocumentInArchive()))
				.put("addDocumentInProcess", String.format(changePattern, oldDocumentClassRight.isCanAddDocumentInProcess(),
						documentClassRightDto.isCanAddDocumentInProcess()))
				.put("documentDetach", String.format(changePattern, oldDocumentDetachType, documentDetachType))
				.put("conditionsLogicalConnection", String.format(changePattern2, oldDocumentClassRight.getLogicalConnection(),
						documentClassRightDto.getLogicalConnection()))
				.build();
	}

	/**
	 * Records only which class and which user or group lost the right, because the deleted right's
	 * contents are not read before removal.
	 */
	private Map<String, Object> createDeleteDocClassRightAuditParams(Long documentClassId, String resourceId, boolean isGroup) {
		return ImmutableMap.<String, Object>builder()
				.put("docclassId", documentClassId)
				.put("userId", resourceId)
				.put("isGroup", isGroup)
				.build();
	}

	/**
	 * Condition type and group flag are stored as given, while index id, operator and value
	 * default to empty strings when absent, since ImmutableMap does not accept null values.
	 */
	private Map<String, Object> createAddDocClassRightConditionAuditParams(Long documentClassId, CreateDocumentRightConditionDto documentClassRightConditionDto) {
		return ImmutableMap.<String, Object>builder()
				.put("docClassId", documentClassId)
				.put("userId", documentClassRightConditionDto.getResourceName())
				.put("isGroup", documentClassRightConditionDto.isGroup())
				.put("conditionType", documentClassRightConditionDto.getType())
				.put("docClassIndexId", documentClassRightConditionDto.getDocumentClassIndexId() != null
						? documentClassRightConditionDto.getDocumentClassIndexId() : "")
				.put("operator", documentClassRightConditionDto.getOperator() != null ? documentClassRightConditionDto.getOperator() : "")
				.put("isNegation", documentClassRightConditionDto.isNegation())
				.put("value", documentClassRightConditionDto.getValue() != null ? documentClassRightConditionDto.getValue() : "")
				.build();
	}

	/**
	 * Falls back to empty strings for both entries when no protection is given. A missing
	 * condition text also becomes an empty string.
	 */
	private Map<String, Object> createDeleteDocClassRightConditionAuditParams(DocumentProtection documentProtection) {
		String conditionType = "";
		String condition = "";
		if (documentProtection != null) {
			conditionType = documentProtection.getConditionType();
			condition = documentProtection.getCondition() != null ? documentProtection.getCondition() : "";
		}

		return ImmutableMap.<String, Object>builder()
				.put("conditionType", conditionType)
				.put("condition", condition)
				.build();
	}

	/**
	 * Exception handlers declared in a controller apply only to this controller's handler methods.
	 * These two exception types become a 400 whose RestResult carries the exception message,
	 * logged at info level.
	 */
	@ExceptionHandler({IllegalArgumentException.class, ServiceException.class})
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	@ResponseBody
	public RestResult handleBadRequests(Exception e) {
		log.info(e.getMessage());
		return new RestResult(false, e.getMessage());
	}

	/**
	 * Answers with 403 and a fixed localized message. The exception's own message is neither
	 * logged nor returned.
	 */
	@ExceptionHandler(NotFullRightsException.class)
	@ResponseStatus(HttpStatus.FORBIDDEN)
	@ResponseBody
	public RestResult handleNotFullRightsException(NotFullRightsException e) {
		log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
		return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
	}
}
