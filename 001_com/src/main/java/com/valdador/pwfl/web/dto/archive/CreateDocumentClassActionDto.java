/*
 * Carries the settings for creating a document class action. It has only a builder and getters, so
 * the fields cannot be reassigned after build.
 */
package com.valdador.pwfl.web.dto.archive;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class CreateDocumentClassActionDto {

    private String name;

    private ActionSourceDto source;

    private Boolean invokeForNewVersion;

    private ActionTypeDto type;

    private ActionValueDto value;

    private Boolean includeClosed;

    private List<DocumentClassActionMappingDto> mappings;
}
