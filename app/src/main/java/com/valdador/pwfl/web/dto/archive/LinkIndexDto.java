/*
 * Maps a document set's index between its entity and the form the API shows and takes. from copies
 * every field and adds the name translated by the link service, looked up by the index id.
 * toEntity goes the other way and builds a new LinkIndex attached to a Link that carries only the
 * given id.
 */
package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An index of a document set as the API shows and takes it; its type by its key ("string", "integer", ...).
 */
@Getter
@Setter
@NoArgsConstructor
public class LinkIndexDto {

    private Long id;
    private String indexName;
    private String translatedIndexName;
    private String indexDescription;
    private String indexType;
    private String indexTypeName;
    private String indexValues;
    private Long indexOrder;

    public static LinkIndexDto from(LinkIndex linkIndex) {
        LinkIndexDto dto = new LinkIndexDto();
        dto.setId(linkIndex.getId());
        dto.setIndexName(linkIndex.getName());
        // The translation is fetched per index by its id, so mapping a list of indexes makes one
        // service call for each.
        dto.setTranslatedIndexName(ServiceFactory.getLinkService().getLinkIndexTranslation(linkIndex.getId(), TranslatedFieldType.NAME));
        dto.setIndexDescription(linkIndex.getDescription());
        dto.setIndexType(linkIndex.getType());
        dto.setIndexTypeName(linkIndex.getIndexTypeName());
        dto.setIndexValues(linkIndex.getValues());
        dto.setIndexOrder(linkIndex.getOrder());
        return dto;
    }

    /** A new index of the document set with the given id. */
    public static LinkIndex toEntity(LinkIndexDto dto, Long linkId) {
        // The Link is a bare reference holding just the id passed in, with its other fields unset.
        Link link = new Link();
        link.setId(linkId);
        // The new index gets no id and no order here, and the DTO's translatedIndexName,
        // indexTypeName and indexOrder are not read.
        LinkIndex linkIndex = new LinkIndex();
        linkIndex.setLink(link);
        linkIndex.setName(dto.getIndexName());
        linkIndex.setDescription(dto.getIndexDescription());
        linkIndex.setType(dto.getIndexType());
        linkIndex.setValues(dto.getIndexValues());
        return linkIndex;
    }
}
