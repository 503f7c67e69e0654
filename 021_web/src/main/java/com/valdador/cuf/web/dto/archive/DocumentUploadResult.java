/*
 * Holds the metadata of one uploaded file, built through its Lombok builder. Equality and hash use
 * all ten fields, so two results match only when every value does.
 */
package com.valdador.cuf.web.dto.archive;

import java.util.Date;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@Builder
@ToString
@EqualsAndHashCode
public class DocumentUploadResult {
    private long id;
    private long documentId;
    private String description;
    private String fileName;
    private String systemFileName;
    private Date fileDate;
    private String path;
    private String uploader;
    private String fullPath;
    private long size;
}
