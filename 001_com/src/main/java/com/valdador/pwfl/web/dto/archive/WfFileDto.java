/*
 * Response view of a stored archive file: an object with getters and setters per field, filled by
 * a static factory from a WfFile entity. The document class, version and activity documents are
 * kept as entity types rather than as nested DTOs, so callers receive those objects as the
 * entity's getters return them.
 */
package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.WfFileVersion;
import com.valdador.pwfl.workflow.activity.ActivityDocument;

import java.util.Date;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class WfFileDto {

    @Getter
    @Setter
    private long id;

    @Getter
    @Setter
    private DocumentClass documentClass;

    @Getter
    @Setter
    private String description;

    @Getter
    @Setter
    private boolean compressed;

    @Getter
    @Setter
    private boolean encrypted;

    @Getter
    @Setter
    private String fileName;

    @Getter
    @Setter
    private Date fileDate;

    @Getter
    @Setter
    private String uploader;

    @Getter
    @Setter
    private long size;

    @Getter
    @Setter
    private String oneDriveItemId;

    @Getter
    @Setter
    private String googleDriveFileId;

    @Getter
    @Setter
    private UUID guid;

    @Getter
    @Setter
    private WfFileVersion version;

    @Getter
    @Setter
    private Set<ActivityDocument> activityDocuments;


    /**
     * Builds the DTO by reading each property from the entity once and passing it to the matching
     * setter, without validation or transformation. A null argument fails with a
     * NullPointerException on the first getter call, so callers must pass a loaded entity. Any
     * field added to the DTO must also be copied here, or it stays at its default: zero, false or
     * null.
     */
    public static WfFileDto fromEntity(WfFile wfFile) {
        WfFileDto dto = new WfFileDto();
        dto.setId(wfFile.getId());
        dto.setDocumentClass(wfFile.getDocumentClass());
        dto.setDescription(wfFile.getDescription());
        dto.setCompressed(wfFile.isCompressed());
        dto.setEncrypted(wfFile.isEncrypted());
        dto.setFileName(wfFile.getFileName());
        dto.setFileDate(wfFile.getFileDate());
        dto.setUploader(wfFile.getUploader());
        dto.setSize(wfFile.getSize());
        dto.setOneDriveItemId(wfFile.getOneDriveItemId());
        dto.setGoogleDriveFileId(wfFile.getGoogleDriveFileId());
        dto.setGuid(wfFile.getGuid());
        dto.setVersion(wfFile.getVersion());
        dto.setActivityDocuments(wfFile.getActivityDocuments());
        return dto;
    }

}
