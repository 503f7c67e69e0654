/*
 * Maps directories between DTOs and entities. fromDto resolves the parent directory and the device
 * through ArchiveStorageService before building the entity. fromEntity builds the DTO, delegating
 * the device to DeviceMapper and the parent to RootDirectoryDto, and HTML-escapes the directory
 * name unless told not to.
 */
package com.valdador.pwfl.web.support;

import com.valdador.pwfl.archive.AddDirectoryDto;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.web.dto.archive.DirectoryDto;
import com.valdador.pwfl.web.dto.archive.RootDirectoryDto;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Directory Mapper class
 */
@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class DirectoryMapper {

    private final ArchiveStorageService archiveStorageService;
    private final DeviceMapper deviceMapper;

    public Directory fromDto(AddDirectoryDto dto) {
        // The parent is optional: a null root id gives a top-level directory with no lookup made.
        Directory rootDirectory = dto.getRootDirectoryId() != null ?
                archiveStorageService.getDirectory(dto.getRootDirectoryId()) : null;
        // The device lookup runs for every call, including one with a null device id.
        Device device = archiveStorageService.getDeviceById(dto.getDeviceId());

        return Directory.builder()
                .directoryName(dto.getName())
                .directorySize(dto.getSize())
                .directoryThreshold(dto.getThreshold())
                .rootDir(rootDirectory)
                .device(device)
                .build();
    }

    public DirectoryDto fromEntity(Directory directory, boolean escapeHTML) {

        // A null entity maps to null, so callers must handle a missing directory.
        if (directory == null) {
            return null;
        }

        // Free space is taken only from the entity; fromDto never sets it.
        DirectoryDto build = DirectoryDto.builder()
                .id(directory.getId())
                .rootDir(RootDirectoryDto.fromEntity(directory.getRootDir()))
                .device(deviceMapper.fromEntity(directory.getDevice()))
                .directoryName(directory.getDirectoryName())
                .directorySize(directory.getDirectorySize())
                .directoryThreshold(directory.getDirectoryThreshold())
                .directoryFreeSpace(directory.getDirectoryFreeSpace())
                .build();

        if (escapeHTML) {
            // Only the name is escaped, for example "a<b" becomes "a&lt;b"; the other text fields
            // are copied raw.
            build.setDirectoryName(StringEscapeUtils.escapeHtml4(directory.getDirectoryName()));
        }
        return build;
    }

    public DirectoryDto fromEntity(Directory directory) {
        // The one-argument form always escapes the name.
        return this.fromEntity(directory, true);
    }
}
