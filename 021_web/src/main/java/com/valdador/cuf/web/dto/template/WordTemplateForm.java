/*
 * Holds the input for rendering a Word template: which template or file, the target process and
 * activity, archive and versioning flags, document naming, and maps of values to fill in.
 */
package com.valdador.cuf.web.dto.template;

import com.valdador.cuf.template.WordTemplateService;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class WordTemplateForm {
    private String template;
    private String processId;
    private String activityId;
    private boolean attachToArchive;
    private boolean attachToProcess;
    private boolean newVersion;
    private String documentClass;
    private String description;
    private String documentName;
    private Map<String, Object> mappings;
    private Map<Long, Object> indexes;
    /**
     * These initialisers give PDF output and an Administrator owner unless a setter replaces them.
     */
    private WordTemplateService.OutputFormat format = WordTemplateService.OutputFormat.PDF;
    private String templatePath;
    private Long fileId;
    private WordTemplateService.DocumentOwner documentOwner = WordTemplateService.DocumentOwner.Administrator;

}
