/*
 * Mutable bean carrying uploaded multipart files alongside description, document class, activity
 * and process identifiers.
 */
package com.valdador.pwfl.form.web.form;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.springframework.web.multipart.MultipartFile;

@Getter
@Setter
public class DocumentsUploadForm {
    private String activityId;
    private String description;
    private Long documentClassId;
    private List<MultipartFile> files;
    /**
     * Values are untyped Objects keyed by Long, so readers must cast each entry.
     */
    private Map<Long, Object> indexes;
    private String processId;
    /**
     * Primitive boolean, so it is false unless explicitly set.
     */
    private boolean saveAsNewVersion;

}
