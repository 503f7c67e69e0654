/*
 * Builds a web-facing snapshot of an archived file through fromEntity, which copies each entity
 * field into the matching DTO field. The document class, version and activity documents stay as
 * the entity's own types rather than being converted to DTOs.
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
import lombok.Setter;

@Setter
@Getter
public class WfFileDto {
    private long id;
    private DocumentClass documentClass;
    private String description;
    private boolean compressed;
    private boolean encrypted;
    private String fileName;
    private Date fileDate;
    private String uploader;
    private long size;
    private String oneDriveItemId;
    private String googleDriveFileId;
    private UUID guid;
    private WfFileVersion version;
    private Set<ActivityDocument> activityDocuments;

    /**
     * A null file throws a NullPointerException at the first getter call. Each field holds exactly
     * what the entity getter returns, so a file with no OneDrive or Google Drive id leaves those
     * fields as the entity has them.
     */
    public static WfFileDto fromEntity(WfFile file) {
        WfFileDto dto = new WfFileDto();

        dto.setId(file.getId());
        dto.setDocumentClass(file.getDocumentClass());
        dto.setDescription(file.getDescription());
        dto.setCompressed(file.isCompressed());
        dto.setEncrypted(file.isEncrypted());
        dto.setFileName(file.getFileName());
        dto.setFileDate(file.getFileDate());
        dto.setUploader(file.getUploader());
        dto.setSize(file.getSize());
        dto.setOneDriveItemId(file.getOneDriveItemId());
        dto.setGoogleDriveFileId(file.getGoogleDriveFileId());
        dto.setGuid(file.getGuid());
        dto.setVersion(file.getVersion());
        // Stores the collection the entity getter returns without wrapping or copying it here.
        dto.setActivityDocuments(file.getActivityDocuments());

        return dto;
    }
}
