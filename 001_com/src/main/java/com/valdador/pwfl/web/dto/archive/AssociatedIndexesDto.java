/*
 * Carries a parent–child index association to the web layer, built either from an
 * AssociatedIndexes entity or from a LinkConnection. Lombok generates the accessors, both
 * constructors and the builder that each factory uses. The two factories fill different subsets of
 * the fields, so which one produced an instance decides which fields may be null.
 */
package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.administration.archive.AssociatedIndexes;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.LinkConnection;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AssociatedIndexesDto {

    private Long id;

    private Long parentIndexId;

    private Long childIndexId;

    private Long parentIndexOrder;

    private String parentIndexName;

    private String childIndexName;

    private String type;

    /**
     * Copies the ids and raw names of both sides. parentIndexOrder and type stay null, so readers
     * of entity-built instances must handle null there.
     */
    public static AssociatedIndexesDto fromEntity(AssociatedIndexes associatedIndexes) {
        return AssociatedIndexesDto.builder()
                .id(associatedIndexes.getId())
                .childIndexId(associatedIndexes.getChildIndex().getId())
                .parentIndexId(associatedIndexes.getParentIndex().getId())
                .parentIndexName(associatedIndexes.getParentIndex().getName())
                .childIndexName(associatedIndexes.getChildIndex().getName())
                .build();
    }

    /**
     * Treats the connection's link index as the parent and its document class index as the child.
     * Names come from each service's NAME translation rather than the raw names, and order and
     * type are read from the link index.
     */
    public static AssociatedIndexesDto fromLinkConnection(LinkConnection linkConnection) {
        LinkService linkService = ServiceFactory.getLinkService();
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();

        return AssociatedIndexesDto.builder()
                .id(linkConnection.getId())
                .childIndexId(linkConnection.getDocumentClassIndex().getId())
                .parentIndexId(linkConnection.getLinkIndex().getId())
                .parentIndexName(linkService.getLinkIndexTranslation(linkConnection.getLinkIndex().getId(), TranslatedFieldType.NAME))
                .parentIndexOrder(linkConnection.getLinkIndex().getOrder())
                .childIndexName(documentClassService.getDocumentClassIndexTranslation(linkConnection.getDocumentClassIndex().getId(), TranslatedFieldType.NAME))
                .type(linkConnection.getLinkIndex().getType())
                .build();
    }
}
