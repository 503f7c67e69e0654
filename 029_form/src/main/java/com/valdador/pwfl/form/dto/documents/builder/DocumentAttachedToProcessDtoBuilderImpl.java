/*
 * Builds process-attached document DTOs, each with the full version history of the document's
 * file. The list method delegates to the single-document method for each entry and keeps input
 * order. The single-document method asks FileFinder for every version of the file, maps each
 * version with FileVersionDto.from, then copies the document through
 * DocumentAttachedToProcessDto.from and stores the process id and version list on it. The only
 * shared state is the injected FileFinder.
 */
package com.valdador.pwfl.form.dto.documents.builder;

import com.valdador.pwfl.archive.FileFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFileVersion;
import com.valdador.pwfl.form.dto.documents.DocumentAttachedToProcessDto;
import com.valdador.pwfl.form.dto.documents.FileVersionDto;
import com.valdador.pwfl.form.stereotype.Builder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Builder
public class DocumentAttachedToProcessDtoBuilderImpl implements DocumentAttachedToProcessDtoBuilder {

    @Autowired
    FileFinder fileFinder;

    @Override
    public List<DocumentAttachedToProcessDto> build(List<WfDocument> wfDocuments, String processId) {
        List<DocumentAttachedToProcessDto> dtos = new ArrayList<>();
        // A null or empty input gives an empty list, never null.
        if (CollectionUtils.isNotEmpty(wfDocuments)) {
            for (WfDocument wfDocument : wfDocuments) {
                dtos.add(build(wfDocument, processId));
            }
        }
        return dtos;
    }

    @Override
    public DocumentAttachedToProcessDto build(WfDocument wfDocument, String processId) {

        // Each document costs one FileFinder lookup, so a list of n documents makes n calls; both
        // the document and its file must be non-null.
        List<WfFileVersion> fileVersions = fileFinder.getAllVersionsForFile(wfDocument.getFile().getId());
        List<FileVersionDto> fileVersionDtos = fileVersions.stream()
                                                           .map(FileVersionDto::from)
                                                           .collect(Collectors.toList());

        DocumentAttachedToProcessDto dto = DocumentAttachedToProcessDto.from(wfDocument);
        // These two values are set after from() has run, so they are the ones the returned DTO
        // holds.
        dto.setProcessId(processId);
        dto.setFileIds(fileVersionDtos);

        return dto;
    }
}
