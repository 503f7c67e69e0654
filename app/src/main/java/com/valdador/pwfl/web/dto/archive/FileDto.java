/*
 * Copies a stored file's metadata once at construction and pairs it with the list of actions the
 * caller computed for the user; all fields are final and only readable.
 */
package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.archive.FileAction;
import com.valdador.pwfl.archive.WfFile;

import java.util.Date;
import java.util.List;

import lombok.Getter;

/**
 * A file of a process or an activity with the actions the user may take on it.
 */
@Getter
public class FileDto {

    private final long id;
    private final String fileName;
    private final String description;
    private final Date fileDate;
    private final String uploader;
    private final long size;
    private final Long documentClassId;
    private final List<FileAction> actions;

    public FileDto(WfFile file, List<FileAction> actions) {
        this.id = file.getId();
        this.fileName = file.getFileName();
        this.description = file.getDescription();
        this.fileDate = file.getFileDate();
        this.uploader = file.getUploader();
        this.size = file.getSize();
        // A file without a document class gets null here, which is why this field is a Long while
        // id and size are primitives.
        this.documentClassId = file.getDocumentClass() != null ? file.getDocumentClass().getId() : null;
        // The list is kept as given, not copied.
        this.actions = actions;
    }
}
