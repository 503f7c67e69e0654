/*
 * Serves the device administration endpoints under the "devices" path: listing, paging, fetching,
 * adding, updating, deleting and exporting archive storage devices. Each endpoint first calls the
 * authorization helper to demand full administration rights, then reaches the archive storage
 * service and converts between entities and DTOs through the device mapper. Mutating endpoints
 * build an audit record step by step and close it as success or failure depending on the outcome.
 * Failures surface as ServiceException or NotFullRightsException, which the two local exception
 * handlers turn into a RestResult with status 400 or 403.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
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
import com.valdador.pwfl.web.dto.archive.DeviceDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.DeviceMapper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Lombok generates a constructor over the final fields marked with Autowired, so all five
 * collaborators are injected through it and none is set anywhere else.
 */
@Slf4j
@Controller
@RequestMapping("devices")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class DeviceController {

    /**
     * Owns device and directory persistence; every read and write in this controller goes through
     * it.
     */
    private final ArchiveStorageService archiveStorageService;
    private final ExportService exportService;
    /**
     * Converts between Device entities and DeviceDto in both directions; the list endpoint returns
     * entities and so bypasses it.
     */
    private final DeviceMapper deviceMapper;
    private final AuthorizationHelper authorizationHelper;
    private final MessageHelperBean messageHelper;

    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CountedResult<DeviceDto> getDevices(
            @RequestParam(required = false) Integer start,
            @RequestParam(required = false) Integer limit,
            @RequestParam(required = false, defaultValue = "id") String sortBy,
            @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection
    ) {
        // A no-op callback is passed because read-only calls record no audit on refusal; a refusal
        // throws NotFullRightsException, handled below with 403.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // All devices are loaded and sorted in memory on the DTO property named by sortBy,
        // ignoring case, before a page is cut out, so the order is the same across pages.
        final List<DeviceDto> devices = archiveStorageService.getAllDevices()
                .stream()
                .map(deviceMapper::fromEntity)
                .sorted(DtoComparator.of(DeviceDto.class, sortBy, sortDirection).withIgnoreCase(true))
                .collect(Collectors.toList());
        // Paging happens after sorting on the full list, so start is an offset into the sorted
        // devices, e.g. start 20 with limit 10 views the 21st to 30th entries.
        return Paginator.forAll(devices)
                .viewPageByOffset(start, limit);
    }

    @RequestMapping("/{deviceId}/directories")
    public @ResponseBody
    List<BasicDirectoryDto> getDirectoriesForDevice(@PathVariable Long deviceId) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // Each directory is reduced to its id and name through the private record, so no other
        // directory fields reach the client.
        return archiveStorageService.getDirectoriesForDevice(deviceId)
                .stream()
                .map(directory -> new BasicDirectoryDto(directory.getId(), directory.getDirectoryName()))
                .collect(Collectors.toList());
    }

    @RequestMapping(value = "list", method = RequestMethod.GET)
    public @ResponseBody
    List<Device> getDevicesList() {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // Returns the entities unmapped, unsorted and unpaged, unlike getDevices.
        return archiveStorageService.getAllDevices();
    }

    @RequestMapping(value = "{id}", method = RequestMethod.GET)
    public @ResponseBody
    DeviceDto getDevice(@PathVariable Long id) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // A missing device becomes a ServiceException with a localized message, which the handler
        // below answers with status 400.
        final Device device = Optional.ofNullable(archiveStorageService.getDeviceById(id))
                .orElseThrow(() -> new ServiceException(messageHelper.getMessage("Urzadzenie_o_podanym_id_nie_istnieje")));
        return deviceMapper.fromEntity(device);
    }

    @RequestMapping(value = "{id}", method = RequestMethod.DELETE)
    public @ResponseBody
    RestResult deleteDevice(@PathVariable Long id, HttpServletRequest request) {
        // The audit params start with only the id, so a refusal or a missing device still records
        // which id was targeted.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("deviceId", id);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_DEVICE)
                .params(auditParamsBuilder.build());
        // Unlike the read endpoints, a refusal here writes a failure audit before the exception
        // propagates.
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        final Device device = archiveStorageService.getDeviceById(id);
        if (device == null) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(messageHelper.getMessage("Urzadzenie_o_podanym_id_nie_istnieje"));
        }
        // Once the device is known, its name, path and size are added and the params rebuilt, so
        // the success or failure audit describes what was deleted.
        auditParamsBuilder.param("deviceName", device.getDeviceName());
        auditParamsBuilder.param("devicePath", device.getDevicePath());
        auditParamsBuilder.param("deviceSize", device.getDeviceSize());
        auditBuilder.params(auditParamsBuilder.build());

        try {
            archiveStorageService.deleteDevice(id);
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Binds one column header to the device list and a function that renders each DTO as a cell
     * string.
     */
    private ExportColumn buildExportColumn(String name, List<DeviceDto> data,
            Function<DeviceDto, String> supplier) {
        return ExportColumnBuilder.<DeviceDto>create()
                .name(name)
                .data(data)
                .by(supplier)
                .build();
    }

    @RequestMapping(value = "export/{extension}", method = RequestMethod.GET)
    public void export(HttpServletResponse response, @PathVariable String extension,
            @RequestParam(required = false, defaultValue = "id") String sortBy,
            @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection)
            throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // Sorted the same way as getDevices but without withIgnoreCase(true), and never paged, so
        // the export holds every device.
        final List<DeviceDto> devices = archiveStorageService.getAllDevices()
                .stream()
                .map(deviceMapper::fromEntity)
                .sorted(DtoComparator.of(DeviceDto.class, sortBy, sortDirection))
                .collect(Collectors.toList());

        // The column order here is the order in the exported file; size and free space are numbers
        // turned into text with String.valueOf.
        List<ExportColumn> columns = Arrays.asList(
                buildExportColumn(messageHelper.getMessage("Nazwa_urzadzenia"), devices, DeviceDto::getDeviceName),
                buildExportColumn(messageHelper.getMessage("Sciezka_urzadzenia"), devices, DeviceDto::getDevicePath),
                buildExportColumn(messageHelper.getMessage("Rozmiar_MB"), devices, it -> String.valueOf(it.getDeviceSize())),
                buildExportColumn(messageHelper.getMessage("Wolne_miejsce_MB"), devices, it -> String.valueOf(it.getDeviceFreeSpace()))
        );

        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Urzadzenia"))
                .columns(columns)
                .build();
        // The path value is upper-cased so a lowercase extension matches the enum constant name;
        // an unknown name makes Enum.valueOf throw IllegalArgumentException, which neither handler
        // in this class catches.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        // Headers are set before the output stream is written, since the servlet response ignores
        // header changes once it is committed.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition",
                String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    @RequestMapping(method = RequestMethod.POST)
    public @ResponseBody
    RestResult addDevice(HttpServletRequest request, @RequestBody DeviceDto device) {
        // Name, path and size are taken from the request body before authorization, so even a
        // refused attempt is audited with what was sent.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("deviceName", device.getDeviceName())
                .param("devicePath", device.getDevicePath())
                .param("deviceSize", device.getDeviceSize());
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_DEVICE)
                .params(auditParamsBuilder.build());
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        try {
            Long deviceId = archiveStorageService.addDevice(deviceMapper.toEntity(device));
            // The new id exists only after the insert, so it is added to the params and the params
            // rebuilt before the success audit.
            auditParamsBuilder.param("deviceId", deviceId);
            auditBuilder.params(auditParamsBuilder.build());
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @RequestMapping(value = "{id}", method = RequestMethod.PATCH)
    public @ResponseBody
    RestResult updateDevice(HttpServletRequest request, @PathVariable Long id, @RequestBody DeviceDto device) {
        // The audit opens with the id alone so refusal and not-found cases can still be recorded
        // against it.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("deviceId", id);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_DEVICE)
                .params(auditParamsBuilder.build());
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        final Device oldDevice = archiveStorageService.getDeviceById(id);
        if (oldDevice == null) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(messageHelper.getMessage("Urzadzenie_o_podanym_id_nie_istnieje"));
        }
        // Name and size are recorded as old and new joined by a semicolon, e.g. a rename from A to
        // B gives "A;B"; the path records only the old value.
        auditParamsBuilder.param("deviceName", String.format("%s;%s", oldDevice.getDeviceName(), device.getDeviceName()));
        auditParamsBuilder.param("devicePath", String.format("%s", oldDevice.getDevicePath()));
        auditParamsBuilder.param("deviceSize", String.format("%s;%s", oldDevice.getDeviceSize(), device.getDeviceSize()));
        auditBuilder.params(auditParamsBuilder.build());

        try {
            // The whole DTO is mapped and passed with the id, so the service receives every field,
            // not just the changed ones.
            archiveStorageService.updateDevice(id, deviceMapper.toEntity(device));
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Answers any NotFullRightsException thrown by the rights checks with status 403 and a
     * localized message, logging the same text.
     */
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public @ResponseBody
    RestResult handleNotFullRightsException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

    /**
     * Answers with status 400 and passes the exception message to the client, including messages
     * wrapped from service failures.
     */
    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public @ResponseBody
    RestResult handleServiceException(ServiceException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Keeps the directory list response to id and name only.
     */
    private record BasicDirectoryDto(Long id, String directoryName) {
    }

}
