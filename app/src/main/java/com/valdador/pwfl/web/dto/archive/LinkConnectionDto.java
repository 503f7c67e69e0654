/*
 * Builds the API view of a link connection from its entity in one static call. fromEntity copies
 * the ids and names of the connection's link index, document class and document class index. It
 * then asks the document class service, reached through ServiceFactory, for the translated names
 * of the class and of its index.
 */
package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.archive.LinkConnection;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;

import lombok.Getter;
import lombok.Setter;

/**
 * A connection of a document set's index to an index of a document class, with their translated names.
 */
@Getter
@Setter
public class LinkConnectionDto {

    private Long id;
    private BasicLinkIndexDto linkIndexDto;
    private DocumentClassDto documentClassDto;
    private DocumentClassIndexDto documentClassIndexDto;

    public static LinkConnectionDto fromEntity(LinkConnection connection) {
        LinkConnectionDto dto = new LinkConnectionDto();
        dto.setId(connection.getId());
        dto.setLinkIndexDto(BasicLinkIndexDto.fromEntity(connection.getLinkIndex()));
        // The class id is read once and serves both as the DTO's id and as the key of the
        // translation lookup.
        Long documentClassId = connection.getDocumentClass().getId();
        dto.setDocumentClassDto(DocumentClassDto.builder().id(documentClassId).name(connection.getDocumentClass().getName())
                .translatedName(ServiceFactory.getDocumentClassService().getDocumentClassTranslation(documentClassId, TranslatedFieldType.NAME))
                .build());
        // The index DTO is filled field by field, and its translated name is looked up by the id
        // just set on it, so setId must run before the translation call.
        DocumentClassIndexDto index = new DocumentClassIndexDto();
        index.setId(connection.getDocumentClassIndex().getId());
        index.setName(connection.getDocumentClassIndex().getName());
        // The type is sent as the toString form of the entity's type, not as the type object.
        index.setType(connection.getDocumentClassIndex().getType().toString());
        index.setTranslatedName(ServiceFactory.getDocumentClassService()
                .getDocumentClassIndexTranslation(index.getId(), TranslatedFieldType.NAME));
        dto.setDocumentClassIndexDto(index);
        return dto;
    }
}
