/*
 * Builds a small view of a document class holding its id and translated name. The name comes from
 * the document class service, looked up by id, not from the entity itself.
 */
package com.valdador.pwfl.web.dto.workflow.summary;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DocumentClassDto {
    private long id;
    private String translatedName;

    /**
     * Makes one service lookup per call, keyed by the class id and the NAME field type, so
     * converting a list costs one lookup per class.
     */
    public static DocumentClassDto fromEntity(DocumentClass documentClass){
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
        return DocumentClassDto.builder()
                .id(documentClass.getId())
                .translatedName(documentClassService.getDocumentClassTranslation(documentClass.getId(), TranslatedFieldType.NAME))
                .build();
    }
}
