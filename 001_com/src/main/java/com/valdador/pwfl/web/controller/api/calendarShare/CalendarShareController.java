/*
 * REST endpoints under calendar/shares that let the logged-in user list, add, delete and export
 * the calendar shares they own, always acting on the user name taken from UserContext. Listing and
 * export both load all of the owner's shares and sort them in memory. Delete and add record an
 * audit entry through AuditBuilder on every outcome before returning or rethrowing.
 * ServiceException, EmptyPropertyException and UserNotFoundException from any endpoint are turned
 * by handleBadRequest into a 400 response carrying a failed RestResult with the exception message.
 */
package com.valdador.pwfl.web.controller.api.calendarShare;

import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.calendarShare.CalendarShareDto;
import com.valdador.pwfl.calendarShare.CalendarShareService;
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
import com.valdador.pwfl.util.exception.EmptyPropertyException;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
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

@Api(tags = "calendar shares")
@RestController
@RequestMapping("calendar/shares")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class CalendarShareController
{
    private static final Logger log = LoggerFactory.getLogger(CalendarShareController.class);
    private final CalendarShareService calendarShareService;
    private final ExportService exportService;
    private final MessageHelperBean messageHelper;

    @ApiOperation(value = "Downloading a list of user calendar shares", notes = "Retrieves a list of logged-in user calendar shares")
    @GetMapping
    public @ResponseBody
    CountedResult<CalendarShareDto> getCalendarSharesForOwner(
            @ApiParam(value = "Result number from which results are to be returned", defaultValue = "0") @RequestParam(required = false) Integer start,
            @ApiParam(value = "Number of returned results", defaultValue = "20") @RequestParam(required = false) Integer limit,
            @ApiParam(value = "Sort by", defaultValue = "isGroup") @RequestParam(required = false, defaultValue = "isGroup") String sortBy,
            @ApiParam(value = "Sort direction", defaultValue = "ASC", allowableValues = "ASC,DESC") @RequestParam(required = false, defaultValue = "DESC") SortDirection sortDirection)
    {

        // The whole share list for the current user is sorted by the property named in sortBy,
        // ignoring case, before any paging, so each page is cut from the same ordered list; when
        // sortDirection is omitted the request default is DESC.
        List<CalendarShareDto> shares = calendarShareService.getCalendarSharesForOwner(UserContext.current().getUser().getUserName()).stream()
                .sorted(DtoComparator.of(CalendarShareDto.class, sortBy, sortDirection).withIgnoreCase(true))
                .collect(Collectors.toList());
        return Paginator.forAll(shares).viewPageByOffset(start, limit);
    }

    @ApiOperation(value = "Deleting user calendar share", notes = "Deletes user calendar share with given id")
    @DeleteMapping("{id}")
    public @ResponseBody RestResult deleteCalendarShare(
            HttpServletRequest request,
            @ApiParam(value = "Id of the calendar share", required = true) @PathVariable Long id)
    {
        // The audit builders are created before the lookup so that even the not-found path can log
        // a failed audit with at least the requested shareId.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("shareId", id);
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_CALENDAR_SHARE);
        Optional<CalendarShareDto> calendarShareOptional = calendarShareService.getCalendarShare(id);
        if (calendarShareOptional.isEmpty())
        {
            // Only shareId is known here, so the failure audit carries just that parameter.
            auditBuilder.params(auditParamsBuilder.build());
            auditBuilder.buildFailure(request);
            throw new ServiceException(messageHelper.getMessage("Udostepnienie_kalendarza_o_podanym_id_nie_istnieje"));
        }
        CalendarShareDto calendarShare = calendarShareOptional.get();
        // Owner, target and group flag are added to the audit parameters only after the share is
        // found, so failures past this point are audited with full details.
        auditParamsBuilder.param("ownerId", calendarShare.getOwnerId())
                .param("shareUserId", calendarShare.getShareResourceId())
                .param("isGroup", calendarShare.getIsGroup());
        auditBuilder.params(auditParamsBuilder.build());
        String userName = UserContext.current().getUser().getUserName();
        // Ownership check: a share whose ownerId differs from the caller's user name is refused,
        // so users can delete only their own shares.
        if (!calendarShare.getOwnerId().equals(userName))
        {
            auditBuilder.buildFailure(request);
            throw new ServiceException(messageHelper.getMessage("Udostepnienie_kalendarza_nie_nalezy_do_tego_uzytkownika", calendarShare.getId(), userName));
        }
        // The failure audit is written and the exception rethrown unchanged, so the caller still
        // gets the original error and the audit log still shows the failed attempt.
        try
        {
            calendarShareService.deleteCalendarShare(id);
            auditBuilder.buildSuccess(request);
        }
        catch (Exception e)
        {
            auditBuilder.buildFailure(request);
            throw e;
        }
        return new RestResult(true);
    }

    @ApiOperation(value = "Adding new calendar share", notes = "Adds new calendar share for logged-in user")
    @PostMapping
    public @ResponseBody RestResult addCalendarShare(
            HttpServletRequest request,
            @ApiParam(value = "The executed query saves new calendar share. The query is a JSON object with the following fields\n" +
                    "- **shareResourceId** - name of the resource\n" +
                    "- **isGroup** - is resource a group", required = true) @RequestBody CalendarShareDto calendarShareDto)
    {
        // The owner is always overwritten with the logged-in user, so any ownerId sent in the JSON
        // body is ignored.
        String userName = UserContext.current().getUser().getUserName();
        calendarShareDto.setOwnerId(userName);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder();
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_ADD_CALENDAR_SHARE);
        // defaultString turns null values into empty text for the audit; String.valueOf already
        // turns a null isGroup into the text "null".
        auditParamsBuilder.param("ownerId", StringUtils.defaultString(calendarShareDto.getOwnerId()))
                .param("shareUserId", StringUtils.defaultString(calendarShareDto.getShareResourceId()))
                .param("isGroup", StringUtils.defaultString(String.valueOf(calendarShareDto.getIsGroup())));

        // Rejects sharing with oneself only when the target is a user: for user name u1,
        // shareResourceId " u1 " with isGroup false is refused after trimming, while isGroup true
        // or null lets the same name through to the service.
        if (calendarShareDto.getShareResourceId() != null && calendarShareDto.getShareResourceId().trim().equals(userName) && calendarShareDto.getIsGroup() != null && !calendarShareDto.getIsGroup())
        {
            auditBuilder.params(auditParamsBuilder.build()).buildFailure(request);
            throw new ServiceException(messageHelper.getMessage("Uzytkownik_nie_moze_sam_sobie_udostepnic_kalendarza"));
        }
        try
        {
            // The new share id returned by the service is added to the audit parameters only on
            // success.
            Long id = calendarShareService.addCalendarShare(calendarShareDto);
            auditBuilder.params(auditParamsBuilder.param("shareId", id).build()).buildSuccess(request);
        }
        catch (Exception e)
        {
            // On failure no shareId exists yet, so the audit is built from the owner, target and
            // group parameters alone.
            auditBuilder.params(auditParamsBuilder.build()).buildFailure(request);
            throw e;
        }
        return new RestResult(true);
    }

    @ApiOperation(value = "Exporting a list of user calendar shares", notes = "Exports a list of logged-in user calendar shares")
    @GetMapping("export/{extension}")
    public @ResponseBody void exportCalendarShares(
            HttpServletResponse response,
            @ApiParam(value = "Extension", required = true) @PathVariable String extension,
            @ApiParam(value = "Sort by", defaultValue = "isGroup") @RequestParam(required = false, defaultValue = "isGroup") String sortBy,
            @ApiParam(value = "Sort direction", defaultValue = "ASC", allowableValues = "ASC,DESC") @RequestParam(required = false, defaultValue = "DESC") SortDirection sortDirection) throws IOException
    {
        // Uses the same loading and sorting as the list endpoint, but exports every share without
        // paging.
        List<CalendarShareDto> shares = calendarShareService.getCalendarSharesForOwner(UserContext.current().getUser().getUserName()).stream()
                .sorted(DtoComparator.of(CalendarShareDto.class, sortBy, sortDirection).withIgnoreCase(true))
                .collect(Collectors.toList());
        // Two columns are built over the same sorted list: the group flag, shown as the localized
        // message for the key "true" or "false", and the shared user or group name.
        List<ExportColumn> columns = Arrays.asList(buildExportColumn(
                messageHelper.getMessage("Grupa"),
                shares,
                calendarShareDto -> messageHelper.getMessage(calendarShareDto.getIsGroup().toString().toLowerCase())),
            buildExportColumn(
                    messageHelper.getMessage("Uzytkownik_grupa"),
                    shares,
                    CalendarShareDto::getShareResourceId));
        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Udostepnienia_kalendarza"))
                .columns(columns)
                .build();
        // The path segment is upper-cased to match an ExportExtension constant; an unknown name
        // makes valueOf throw IllegalArgumentException, which is not one of the types handled by
        // this controller's handleBadRequest.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        // Content type and the attachment header are set before anything is written to the output
        // stream, since headers cannot change once the body has started.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    /**
     * Each column gets the full row list plus a function that yields that row's cell text.
     */
    private ExportColumn buildExportColumn(String name, List<CalendarShareDto> data, Function<CalendarShareDto, String> supplier)
    {
        return ExportColumnBuilder.create()
                .name(name)
                .data(data)
                .by(supplier)
                .build();
    }

    /**
     * Maps the listed exceptions from any endpoint of this controller to HTTP 400, logging only
     * the message at info level and returning it in a RestResult marked unsuccessful.
     */
    @ExceptionHandler({ ServiceException.class, EmptyPropertyException.class, UserNotFoundException.class })
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public @ResponseBody RestResult handleBadRequest(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }
}
