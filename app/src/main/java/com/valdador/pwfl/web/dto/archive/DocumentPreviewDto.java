package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.web.dto.workflow.summary.DocumentClassDto;

import java.util.Date;

import lombok.Builder;
import lombok.Getter;

/**
 * A file of a process or an activity as the document preview lists it.
 */
@Getter
@Builder
public class DocumentPreviewDto {

    private Long id;
    private String name;
    private String description;
    private Date date;
    private DocumentClassDto documentClass;
}
