/*
 * REST endpoints for listing, paging, exporting, adding, reading, updating and deleting archive
 * directories, all gated on full administration rights. Read paths load directory entities from
 * ArchiveStorageService and map them to DirectoryDto through DirectoryMapper; the paged and export
 * paths share getSortedDirectoryDtos, which also merges in free space taken from the database.
 * Writes build an AuditBuilder before the rights check, then record success or failure around the
 * storage call. Any ServiceException thrown here becomes a 400 RestResult, and
 * NotFullRightsException becomes a 401.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import com.valdador.pwfl.archive.AddDirectoryDto;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.Directory;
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
import com.valdador.pwfl.web.dto.archive.DirectoryDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.DirectoryMapper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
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

@Slf4j
@Controller
@RequestMapping("directories")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class DirectoryController {

    /**
     * Source of directory, device and free-space data, and the target of every add, update and
     * delete.
     */
    private final ArchiveStorageService archiveStorageService;
    private final ExportService exportService;
    private final DirectoryMapper directoryMapper;
    private final MessageHelperBean messageHelper;
    /**
     * Each endpoint calls this first; write endpoints pass a callback that records a failed audit,
     * while read endpoints pass a no-op.
     */
    private final AuthorizationHelper authorizationHelper;

    @SuppressWarnings("Convert2MethodRef")
    @RequestMapping
    public @ResponseBody List<DirectoryDto> getDirectories() {
        // Reads produce no audit record, so the callback does nothing.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // Returns every directory, sorted ascending by directoryName with case ignored, without
        // the free-space merge and custom sort keys used by getSortedDirectoryDtos.
        return archiveStorageService.getAllDirectories("device", "rootDir").stream()
                .map(directory -> directoryMapper.fromEntity(directory, false))
                .sorted(DtoComparator.of(DirectoryDto.class, "directoryName", SortDirection.ASC).withIgnoreCase(true))
                .collect(Collectors.toList());
    }


    @RequestMapping(value = "/counted-result", method = RequestMethod.GET)
    public @ResponseBody
    CountedResult<DirectoryDto> getPaginatedDirectories(@RequestParam(required = false) Integer start,
                                                       @RequestParam(required = false) Integer limit,
                                                       @RequestParam(required = false, defaultValue = "id") String sortBy,
                                                       @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {

        authorizationHelper.assertFullAdministrationRights(() -> {});
        // start and limit are optional and reach the paginator as given, possibly null; the full
        // sorted list is built on every call and only then cut to the requested page.
        return Paginator.forAll(getSortedDirectoryDtos(sortBy, sortDirection)).viewPageByOffset(start, limit);
    }

    @RequestMapping("export/{extension}")
    public @ResponseBody void exportDirectories(HttpServletResponse response,
                           @PathVariable String extension,
                           @RequestParam(required = false, defaultValue = "id") String sortBy,
                           @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) throws IOException {

        authorizationHelper.assertFullAdministrationRights(() -> {});


        // The export uses the same sort as the paged view, so the file rows come in the order the
        // client last sorted by.
        List<DirectoryDto> directories =  getSortedDirectoryDtos(sortBy, sortDirection);

        // Each column gets the whole list plus an extractor, so row i of every column describes
        // the same directory; a missing parent directory, device or free-space value is written as
        // an empty string.
        List<ExportColumn> columns = Arrays.asList(
                buildExportColumn(messageHelper.getMessage("Nazwa_katalogu"),
                        directories, DirectoryDto::getDirectoryName),

                buildExportColumn(messageHelper.getMessage("Katalog_nadrzedny"),
                        directories, directoryDto -> directoryDto.getRootDir() != null ? directoryDto.getRootDir().getDirectoryName() : ""),

                buildExportColumn(messageHelper.getMessage("Rozmiar_MB"),
                        directories, directoryDto -> directoryDto.getDirectorySize().toString()),

                buildExportColumn(messageHelper.getMessage("Prog_przepelnienia"),
                        directories, directoryDto -> directoryDto.getDirectoryThreshold().toString()),

                buildExportColumn(messageHelper.getMessage("Wolne_miejsce_MB"),
                        directories, directoryDto -> directoryDto.getTrueDirectoryFreeSpace() != null ? directoryDto.getTrueDirectoryFreeSpace().toString() : ""),

                buildExportColumn(messageHelper.getMessage("Nazwa_urzadzenia"),
                        directories, directoryDto -> directoryDto.getDevice() != null ? directoryDto.getDevice().getDeviceName() : ""));

        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Katalogi"))
                .columns(columns)
                .build();

        // Enum.valueOf needs the exact constant name, so the path value is upper-cased first (for
        // example "xlsx" is looked up as XLSX). A name with no matching constant throws
        // IllegalArgumentException, which neither handler in this controller catches.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        // Headers are set before the output stream is obtained and written, because they cannot
        // change once the response is committed.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));

        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    /**
     * Builds the DTO list behind both the paged and export views: map the entities, attach free
     * space, then sort by the requested property.
     */
    private List<DirectoryDto> getSortedDirectoryDtos(String sortBy, SortDirection sortDirection) {

        // The map is keyed by directory id; a directory with no entry gets null from get, and the
        // export then shows it as empty.
        Map<Long, Long> dirsFreeSpace = archiveStorageService.getAllDirectoriesFreeSpaceFromDB();
        List<DirectoryDto> mappedDirectories = archiveStorageService.getAllDirectories("device", "rootDir").stream()
                .map(directoryMapper::fromEntity)
                .collect(Collectors.toList());
        // Free space is filled in on the mapped DTOs because the values come from a separate
        // query, not from the directory entities.
        mappedDirectories.forEach(directoryDto -> directoryDto
                .setTrueDirectoryFreeSpace(dirsFreeSpace.get(directoryDto.getId())));

        // Besides plain DTO properties, sortBy accepts two derived keys, rootDirectoryName and
        // deviceName. For these the comparator compares the parent or device name, using an empty
        // string when that reference is null.
        return mappedDirectories.stream()
                .sorted(DtoComparator.of(DirectoryDto.class, sortBy, sortDirection).withIgnoreCase(true)
                        .withSupport("rootDirectoryName", item -> {
                            DirectoryDto directoryDto = item;
                            return directoryDto.getRootDir() != null ? directoryDto.getRootDir().getDirectoryName() : "";
                        }).withSupport("deviceName", item -> {
                            DirectoryDto directoryDto = item;
                            return directoryDto.getDevice() != null ? directoryDto.getDevice().getDeviceName() : "";
                        }
                ))
                .collect(Collectors.toList());
    }

    @RequestMapping(method = RequestMethod.POST)
    public @ResponseBody RestResult addDirectory(HttpServletRequest request, @RequestBody AddDirectoryDto dto) {
        // The parameters are collected before the rights check and the insert, so a failure record
        // still carries the submitted name, size, threshold, parent and device.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().params(createAddDirectoryAuditParameters(dto));
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_DIRECTORY).params(auditParamsBuilder.build());
        // If the rights check fails, the callback writes a failure audit carrying these pre-insert
        // parameters.
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        try {
            Long id = archiveStorageService.addDirectory(directoryMapper.fromDto(dto));
            // The new id is known only after the insert, so it is added to the parameters and the
            // built map is set on the audit again before success is recorded.
            auditParamsBuilder.param("directoryId", id);
            auditBuilder.params(auditParamsBuilder.build());
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(e.getMessage());
        }
    }

    /**
     * Resolves parent and device ids to names so the audit shows readable values. A null id gives
     * an empty string and skips the lookup.
     */
    private Map<String, Object> createAddDirectoryAuditParameters(AddDirectoryDto dto) {
        Map<String, Object> auditParameters = new HashMap<>();
        String rootDirectoryName = dto.getRootDirectoryId() != null
                ? archiveStorageService.getDirectory(dto.getRootDirectoryId()).getDirectoryName() : "";
        String deviceName = dto.getDeviceId() != null
                ? archiveStorageService.getDeviceById(dto.getDeviceId()).getDeviceName() : "";
        auditParameters.put("directoryName", dto.getName());
        auditParameters.put("directorySize", dto.getSize());
        auditParameters.put("directoryThreshold", dto.getThreshold());
        auditParameters.put("rootDirectory", rootDirectoryName);
        auditParameters.put("device", deviceName);
        return auditParameters;
    }

    @RequestMapping(value = "{id}", method = RequestMethod.DELETE)
    public @ResponseBody RestResult deleteDirectory(HttpServletRequest request, @PathVariable Long id) {
        // The first audit parameters hold only the id, because the directory has not been loaded
        // yet when the rights check may fail.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("directoryId", id);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_DIRECTORY).params(auditParamsBuilder.build());
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        Directory directory = archiveStorageService.getDirectory(id, "device", "rootDir");
        // An unknown id is audited as a failure with just directoryId and answered with a 400
        // whose message includes the id.
        if (directory == null) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(messageHelper.getMessage("Nie_znaleziono_katalogu", id));
        }
        // Name, size, threshold, parent and device are captured from the entity before deletion,
        // while they can still be read.
        auditParamsBuilder.params(createDeleteDirectoryAuditParameters(directory));
        auditBuilder.params(auditParamsBuilder.build());
        try {
            archiveStorageService.deleteDirectory(directory.getId());
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(e.getMessage());
        }
    }

    @RequestMapping(value = "{id}", method = RequestMethod.GET)
    public @ResponseBody DirectoryDto getDirectory(@PathVariable Long id) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // A missing directory becomes a ServiceException and therefore a 400, with no audit record
        // because this is a read.
        Directory directory = Optional.ofNullable(archiveStorageService.getDirectory(id, "device", "rootDir"))
                .orElseThrow(() -> new ServiceException(messageHelper.getMessage("Nie_znaleziono_katalogu", id)));
        return directoryMapper.fromEntity(directory, false);
    }

    @RequestMapping(value = "{id}", method = RequestMethod.PATCH)
    public @ResponseBody RestResult updateDirectory(HttpServletRequest request, @PathVariable Long id, @RequestBody AddDirectoryDto directoryDto) {
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("directoryId", id);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_DIRECTORY).params(auditParamsBuilder.build());
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        // The current entity is loaded before the update so the audit can show old and new values
        // side by side.
        Directory oldDirectory = archiveStorageService.getDirectory(id, "rootDir", "device");
        if (oldDirectory == null) {
            auditBuilder.buildFailure(request);
            // Unlike delete, this not-found message does not include the id.
            throw new ServiceException(messageHelper.getMessage("Katalog_o_podanym_id_nie_istnieje"));
        }
        auditParamsBuilder.params(createUpdateDirectoryAuditParameters(directoryDto, oldDirectory));
        auditBuilder.params(auditParamsBuilder.build());
        try {
            // The id comes from the path, not the body, which is mapped to an entity the same way
            // as in addDirectory.
            archiveStorageService.updateDirectory(id, directoryMapper.fromDto(directoryDto));
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(e.getMessage());
        }
    }

    /**
     * Size and threshold are stored as "old;new" pairs, for example a size going from 100 to 200
     * is recorded as "100;200". Name, parent and device record only the old entity's values.
     */
    private Map<String, Object> createUpdateDirectoryAuditParameters(AddDirectoryDto directoryDto, Directory oldDirectory) {
        Map<String, Object> auditParameters = new HashMap<>();
        auditParameters.put("directoryName", String.format("%s", oldDirectory.getDirectoryName()));
        auditParameters.put("directorySize", String.format("%s;%s", oldDirectory.getDirectorySize(), directoryDto.getSize()));
        auditParameters.put("directoryThreshold", String.format("%s;%s", oldDirectory.getDirectoryThreshold(), directoryDto.getThreshold()));
        auditParameters.put("rootDirectory", Optional.ofNullable(oldDirectory.getRootDir()).map(Directory::getDirectoryName).orElse(""));
        auditParameters.put("device", Optional.ofNullable(oldDirectory.getDevice()).map(Device::getDeviceName).orElse(""));
        return auditParameters;
    }

    /**
     * Unlike the update parameters, these keep size and threshold as their raw values instead of
     * formatted strings.
     */
    private Map<String, Object> createDeleteDirectoryAuditParameters(Directory directory) {
        Map<String, Object> auditParameters = new HashMap<>();
        auditParameters.put("directoryName", directory.getDirectoryName());
        auditParameters.put("directorySize", directory.getDirectorySize());
        auditParameters.put("directoryThreshold", directory.getDirectoryThreshold());
        auditParameters.put("rootDirectory", Optional.ofNullable(directory.getRootDir()).map(Directory::getDirectoryName).orElse(""));
        auditParameters.put("device", Optional.ofNullable(directory.getDevice()).map(Device::getDeviceName).orElse(""));
        return auditParameters;
    }

    /**
     * Wraps ExportColumnBuilder so each column is defined by a header, the shared row list and a
     * per-row string extractor.
     */
    private ExportColumn buildExportColumn(String name, List<DirectoryDto> data, Function<DirectoryDto, String> supplier) {
        return ExportColumnBuilder.create().name(name).data(data).by(supplier).build();
    }

    /**
     * Covers the not-found and wrapped storage failures above: the stack trace is logged at info
     * level, and the client gets a false RestResult with the exception message and status 400.
     */
    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public @ResponseBody RestResult handleServiceException(ServiceException e) {
        log.info(e.getMessage(), e);
        return new RestResult(false, e.getMessage());
    }

    /**
     * Answers rights failures with 401 and a localized message; the exception's own message and
     * stack trace are not logged.
     */
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    public @ResponseBody RestResult handleUnauthorizedRequests(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

}
