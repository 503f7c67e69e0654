package com.valdador.pwfl.web.dto.archive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One index-to-variable mapping of a document class action, with the translated names of both.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DocumentClassActionMappingDto {

    private Long indexId;
    private String variableId;
    private String translatedIndexName;
    private String translatedVariableName;
}
