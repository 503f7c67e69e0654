/*
 * Built by from, which takes a link, a document class and the connections between them. It looks
 * up the class's translated name through the document class service and converts each connection
 * to a pair of indexes.
 */
package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkConnection;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

/**
 * A document class associated to a document set: the pairs of the set's indexes and the class's indexes that
 * connect them, in the order of the set's indexes.
 */
@Getter
@Setter
public class LinkAssociationDto {

    private Long linkId;
    private Long documentClassId;
    private String documentClassTranslatedName;
    private List<AssociatedIndexesDto> associatedIndexes;

    public static LinkAssociationDto from(List<LinkConnection> connections, Link link, DocumentClass documentClass) {
        LinkAssociationDto dto = new LinkAssociationDto();
        dto.setLinkId(link.getId());
        dto.setDocumentClassId(documentClass.getId());
        // The name comes from the translation service when the DTO is built, not from the class
        // object, so it follows the translations stored for the class id.
        dto.setDocumentClassTranslatedName(ServiceFactory.getDocumentClassService()
                .getDocumentClassTranslation(documentClass.getId(), TranslatedFieldType.NAME));
        // Pairs sort by parent index order ascending with nulls last, so orders 2, null, 1 come
        // out as 1, 2, null. The sort is stable, so pairs with equal orders keep the connections'
        // order.
        dto.setAssociatedIndexes(connections.stream().map(AssociatedIndexesDto::fromLinkConnection)
                .sorted(Comparator.comparing(AssociatedIndexesDto::getParentIndexOrder, Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList()));
        return dto;
    }
}
