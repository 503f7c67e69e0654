/*
 * Serves admin-only REST endpoints under links/{id}/associations that list, export, add, edit and
 * delete the connections between one link and document classes. Reads go through
 * getLinkAssociationDtos, which groups the link's connections by document class into one
 * LinkAssociationDto per class and sorts them. The list endpoint then pages that list, and the
 * export endpoint turns it into a two-column ExportModel. Every handler first calls
 * assertFullAdministrationRights. The three writing handlers pass it a callback that builds a
 * failure audit entry, and they record success or failure around their LinkService call. A
 * ServiceException thrown by any handler here is answered with HTTP 400 and a RestResult carrying
 * its message.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.archive.UpsertLinkConnectionDto;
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
import com.valdador.pwfl.web.dto.archive.AssociatedIndexesDto;
import com.valdador.pwfl.web.dto.archive.LinkAssociationDto;
import com.valdador.pwfl.web.dto.archive.LinkConnectionDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("links/{id}/associations")
@Api(tags = {"document sets"})
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class LinkAssociationsController {

    private final AuthorizationHelper authorizationHelper;
    private final LinkService linkService;
    // Resolves the message keys used for the export's column headings and title.
    private final MessageHelperBean messageHelper;
    private final ExportService exportService;

    // Returns one page of the link's associations. The whole sorted list is built first and then
    // handed to Paginator with start as the offset and limit as the page size, so every page
    // request loads all connections of the link.
    @ApiOperation(
            value = "(Admin) Downloading document set associations",
            notes = "Retrieves a list of document set associations"
    )
    @GetMapping
    @ResponseBody
    public CountedResult<LinkAssociationDto> getAssociationsForLink(
            @ApiParam(value = "Result number from which results are to be returned", defaultValue = "0")
            @RequestParam(required = false, defaultValue = "0") Integer start,
            @ApiParam(value = "Number of returned results", defaultValue = "20")
            @RequestParam(required = false, defaultValue = "20") Integer limit,
            @ApiParam(value = "Sort by", defaultValue = "documentClassTranslatedName")
            @RequestParam(required = false, defaultValue = "documentClassTranslatedName") String orderBy,
            @ApiParam(value = "Sort direction", defaultValue = "ASC")
            @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection,
            @ApiParam(value = "Link id", required = true)
            @PathVariable Long id) {
        // The empty callback means a read that fails the rights check leaves no audit entry,
        // unlike the writing endpoints.
        authorizationHelper.assertFullAdministrationRights(
                () -> {}
        );
        List<LinkAssociationDto> associations = getLinkAssociationDtos(orderBy, orderDirection, id);
        return Paginator.forAll(associations).viewPageByOffset(start, limit);
    }

    // Returns the link's connections to one document class as they are, one LinkConnectionDto per
    // connection, without the grouping done for the list endpoint.
    @ApiOperation(
            value = "(Admin) Downloading document set association",
            notes = "Retrieves document set association"
    )
    @GetMapping("{documentClassId}")
    @ResponseBody
    public List<LinkConnectionDto> getAssociationsBetweenLinkAndDocumentClass(
            @ApiParam(value = "Link id", required = true)
            @PathVariable Long id,
            @ApiParam(value = "Id of the document class", required = true)
            @PathVariable Long documentClassId) {
        authorizationHelper.assertFullAdministrationRights(
                () -> {}
        );
        // The four names passed here are the same as in getLinkAssociationDtos; keep the two calls
        // in step if one changes.
        return linkService.getConnectionsBetweenLinkAndDocumentClass(id, documentClassId,
                        "link",
                        "documentClass",
                        "linkIndex",
                        "documentClassIndex")
                .stream()
                .map(LinkConnectionDto::fromEntity)
                .collect(Collectors.toList());
    }

    // Builds the association list shared by the list and export endpoints. Connections are grouped
    // by document class id, and each group becomes one DTO built from the group's connections and
    // the link and document class of its first element. For example, connections (x, class 1), (y,
    // class 1), (z, class 2) give two DTOs, one holding x and y and one holding z. groupingBy
    // never creates an empty group, so get(0) always finds an element. The grouping map's value
    // order is not defined, so the result only has a stable order after DtoComparator sorts it by
    // the orderBy property in orderDirection.
    private List<LinkAssociationDto> getLinkAssociationDtos(String orderBy, SortDirection orderDirection, Long id) {
        return linkService.getLinkConnectionsForLink(
                id,
                "link",
                "documentClass",
                "linkIndex",
                "documentClassIndex")
                .stream()
                .collect(Collectors.groupingBy(linkConnection -> linkConnection.getDocumentClass().getId(),
                        Collectors.collectingAndThen(Collectors.toList(),
                                list -> LinkAssociationDto.from(list, list.get(0).getLink(), list.get(0).getDocumentClass()))))
                .values()
                .stream()
                .sorted(DtoComparator.of(LinkAssociationDto.class, orderBy, orderDirection))
                .collect(Collectors.toList());
    }

    // Writes the same sorted associations, unpaged, as a downloadable file whose format is chosen
    // by the extension path value.
    @ApiOperation(
            value = "(Admin) Downloading document set associations",
            notes = "Exports a list of document set associations"
    )
    @GetMapping("export/{extension}")
    @ResponseBody
    public void exportLinkAssociations(HttpServletResponse response,
                                       @ApiParam(value = "Link id", required = true)
                                       @PathVariable Long id,
                                       @ApiParam(value = "Sort by", defaultValue = "documentClassTranslatedName")
                                       @RequestParam(required = false, defaultValue = "documentClassTranslatedName") String orderBy,
                                       @ApiParam(value = "Sort direction", defaultValue = "ASC")
                                       @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection,
                                       @ApiParam(value = "Extension", required = true)
                                       @PathVariable String extension) throws IOException {
        authorizationHelper.assertFullAdministrationRights(
                () -> {}
        );
        // Sorting here sets the row order in the exported file.
        List<LinkAssociationDto> linkAssociations = getLinkAssociationDtos(orderBy, orderDirection, id);
        // Both columns read the same list, so row n of each column describes the same association.
        // The second column passes the raw extension on so the index pairs are laid out for the
        // chosen format.
        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Powiazana_klasa"))
                        .data(linkAssociations)
                        .by(LinkAssociationDto::getDocumentClassTranslatedName)
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Powiazane_indeksy"))
                        .data(linkAssociations)
                        .by(linkAssociationDto -> getFormattedAssociatedIndexes(linkAssociationDto.getAssociatedIndexes(), extension))
                        .build()
        );
        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Powiazania"))
                .columns(columns)
                .build();

        // An extension with no matching ExportExtension constant throws IllegalArgumentException
        // here. That happens before any header is set or any output is written. Upper-casing makes
        // the match case-insensitive, as is the delimiter check in getFormattedAssociatedIndexes.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        response.setContentType("application/octet-stream");
        // The download name uses the enum's own extension rather than the path value as typed, so
        // "PDF" and "pdf" yield the same filename.
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        // Headers are set before this call because, once the export starts writing to the output
        // stream and the response is committed, later header changes are ignored.
        exportService.export(
                model,
                extensionEnum,
                response.getOutputStream()
        );
    }

    // Removes every association between the link and one document class and audits the ids of the
    // removed connections.
    @ApiOperation(value = "(Admin) Deleting document set association",
            notes = "Deletes document set association with given document class"
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @DeleteMapping("{documentClassId}")
    @ResponseBody
    public RestResult deleteLinkAssociation(HttpServletRequest request,
                                            @ApiParam(value = "Id of the document set", required = true)
                                            @PathVariable Long id,
                                            @ApiParam(value = "Id of the document class", required = true)
                                            @PathVariable Long documentClassId) {
        // The audit map is filled before the rights check so that the failure callback already
        // carries the link id.
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("linkId", id);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_LINK_CONNECTION)
                .params(auditParams);
        // The callback given here builds a failure audit entry for this request.
        authorizationHelper.assertFullAdministrationRights(
                () -> auditBuilder.buildFailure(request)
        );
        try {
            List<Long> associationIds = linkService.deleteLinkAssociationsForDocumentClass(id, documentClassId);
            // The removed ids are stored as one comma-joined string, so [5, 9] is audited as
            // "5,9", and an empty list as "".
            auditParams.put("connectionId", associationIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
            // The map is passed to the builder again after connectionId is added, before the
            // success entry is built.
            auditBuilder.params(auditParams);
        } catch (Exception e) {
            // Any exception from the service is audited as a failure and rethrown unchanged; a
            // ServiceException then reaches handleServiceException and becomes a 400.
            auditBuilder.buildFailure(request);
            throw e;
        }
        // The success entry is built only when the service call returned without throwing.
        auditBuilder.buildSuccess(request);
        return new RestResult(true);
    }

    // Adds the associations listed in the body, each pairing a link index with a document class
    // index, between the link and the document class in the path. The audit entry records both
    // ids.
    @ApiOperation(
            value = "(Admin) Adding document set association",
            notes = "Adds document set association")
    @PostMapping("{documentClassId}")
    @ResponseBody
    public RestResult addLinkAssociation(HttpServletRequest request,
                                         @ApiParam(value = "Id of the document set", required = true)
                                         @PathVariable Long id,
                                         @ApiParam(value = "Id of the document class", required = true)
                                         @PathVariable Long documentClassId,
                                         @ApiParam(value = "The query contains a JSON object containing association parameters. The definition should include the following fields \n" +
                                                 "- **linkIndexId** - id of the document set index\n" +
                                                 "- **documentClassIndexId** - id of the document class index", required = true) @RequestBody List<UpsertLinkConnectionDto> associations) {
        HashMap<String, Object> auditParams = new HashMap<>();
        auditParams.put("linkId", id);
        auditParams.put("docClassId", documentClassId);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_LINK_CONNECTION)
                .params(auditParams);
        authorizationHelper.assertFullAdministrationRights(
                () -> auditBuilder.buildFailure(request)
        );
        try {
            // A failure here is audited and rethrown, so no success entry is built for it.
            linkService.addLinkAssociations(id, documentClassId, associations);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
        auditBuilder.buildSuccess(request);
        return new RestResult(true);
    }

    // Edits the link's associations with one document class from the body list, audited like
    // addLinkAssociation but with the edit audit type.
    @ApiOperation(
            value = "(Admin) Editing document set association",
            notes = "Edits document set association")
    @PutMapping("{documentClassId}")
    @ResponseBody
    public RestResult updateLinkAssociation(HttpServletRequest request,
                                            @ApiParam(value = "Id of the document set", required = true)
                                            @PathVariable Long id,
                                            @ApiParam(value = "Id of the document class", required = true)
                                            @PathVariable Long documentClassId,
                                            @ApiParam(value = "The query contains a JSON object containing association parameters. The definition should include the following fields \n" +
                                                    "- **linkIndexId** - id of the document set index\n" +
                                                    "- **documentClassIndexId** - id of the document class index", required = true) @RequestBody List<UpsertLinkConnectionDto> associations) {
        HashMap<String, Object> auditParams = new HashMap<>();
        auditParams.put("linkId", id);
        auditParams.put("docClassId", documentClassId);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_EDIT_LINK_CONNECTION)
                .params(auditParams);
        authorizationHelper.assertFullAdministrationRights(
                () -> auditBuilder.buildFailure(request)
        );
        try {
            // A failure here is audited and rethrown, so no success entry is built for it.
            linkService.updateLinkAssociations(id, documentClassId, associations);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
        auditBuilder.buildSuccess(request);
        return new RestResult(true);
    }

    // Formats each associated index pair as "parent -> child" and joins the pairs. For pairs (A,
    // B) and (C, D), "csv" gives "A -> B;C -> D" and "PDF" gives "A -> B;" with "C -> D" on the
    // next line. An empty list gives an empty string.
    private String getFormattedAssociatedIndexes(List<AssociatedIndexesDto> associatedIndexes, String fileExtension) {
        String pattern = "%s -> %s";
        String delimiter = ";";
        // Only "pdf", in any letter case, gets a line break after each semicolon, so each pair
        // sits on its own line in that format. Every other value joins pairs
        // with a bare ";".
        if (fileExtension.equalsIgnoreCase("pdf")){
            delimiter = ";\n";
        }
        return associatedIndexes.stream()
                .map(index -> String.format(pattern, index.getParentIndexName(), index.getChildIndexName()))
                .collect(Collectors.joining(delimiter));
    }

    // Applies only to ServiceException thrown by this controller's handlers. It logs the message
    // at info level and returns a failed RestResult with status 400; other exception types are not
    // handled here.
    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public
    @ResponseBody
    RestResult handleServiceException(ServiceException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }
}
