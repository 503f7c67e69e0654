/*
 * Builds a flat display view of a link by combining its stored fields with translated texts from
 * LinkService and the translated names of the document classes it is connected to.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class LinkDto {
    private Long id;
    private String name;
    private String translatedName;
    private String description;
    private String translatedDescription;
    private String iconName;
    private String iconColor;
    private List<String> associatedDocumentClassesNames;


    public static LinkDto fromEntity(Link link) {
        LinkService linkService = ServiceFactory.getLinkService();
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();


        // A link can have several connections to the same class, one per index pair, so distinct
        // keeps each translated class name once, in first-seen order.
        List<String> documentClassesNames = linkService.getLinkConnectionsForLink(link.getId(), LinkConnection.JOIN_DOCUMENT_CLASSES).stream()
            .map(linkConnection -> documentClassService.getDocumentClassTranslation(linkConnection.getDocumentClass().getId(), TranslatedFieldType.NAME))
            .distinct()
            .collect(Collectors.toList());

        return LinkDto.builder()
            .id(link.getId())
            .name(link.getName())
            .description(link.getDescription())
            .translatedName(linkService.getLinkTranslation(link.getId(), TranslatedFieldType.NAME))
            .translatedDescription(linkService.getLinkTranslation(link.getId(), TranslatedFieldType.DESCRIPTION))
            .iconName(link.getIconName().getCode())
            .iconColor(link.getIconColor().getCode())
            .associatedDocumentClassesNames(documentClassesNames)
            .build();
    }
}
