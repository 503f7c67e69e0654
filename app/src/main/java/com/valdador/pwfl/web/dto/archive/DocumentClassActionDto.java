/*
 * Groups a document class action's data into one DTO: the event that triggers it, the kind of
 * handler and what it runs, the index-to-variable mappings and the owning class. It is filled
 * field by field through the builder or the setters.
 */
package com.valdador.pwfl.web.dto.archive;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document class action as the API shows it.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DocumentClassActionDto {

    private Long id;
    private String name;
    private ActionSourceDto source;
    private Boolean invokeForNewVersion;
    private ActionTypeDto type;
    private ActionValueDto value;
    private Boolean includeClosed;
    private List<DocumentClassActionMappingDto> mappings;
    private ReadDocumentClassDto documentClass;
}
