package com.valdador.pwfl.web.dto.archive;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.springframework.web.multipart.MultipartFile;

/**
 * A document sent to the archive from an HTML form: the file, its class and description, the process
 * and activity it is attached to (none: the archive only) and its index values by index id, given
 * as form fields or as one JSON object.
 */
@Getter
@Setter
public class UploadFileDto {

    private MultipartFile file;

    private Long documentClassId;

    private String description;

    private String processId;

    private String activityId;

    private Map<Long, Object> indexes;

    private String indexesJson;

    private boolean newVersion;

    private boolean attachToClosedActivities;
}
