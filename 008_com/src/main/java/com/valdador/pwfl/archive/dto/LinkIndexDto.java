/*
 * Holds one link index definition as a read-only value, built with the builder or copied from a
 * LinkIndex entity, and splits its stored value text into separate entries.
 */
package com.valdador.pwfl.archive.dto;

import com.valdador.pwfl.archive.LinkIndex;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * LinkIndex dto class
 */
@Getter
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class LinkIndexDto {
    private Long id;
    private Long linkId;
    private String indexName;
    private String indexDescription;
    private String indexType;
    private String indexValues;
    private Long indexOrder;

    /**
     * Newline-separated text wins; "a,b" yields one piece on newlines, so it is split on commas
     * into "a" and "b". Pieces are not trimmed, and a null indexValues throws.
     */
    public String[] getValues() {
        String[] values = indexValues.split("\n");
        if (values != null && values.length <= 1) {
            values = indexValues.split(",");
        }
        return values;
    }

    /**
     * The link id comes from the entity's link, so a LinkIndex without a link throws
     * NullPointerException here.
     */
    public static LinkIndexDto from(LinkIndex linkIndex) {
        return LinkIndexDto.builder()
            .id(linkIndex.getId())
            .linkId(linkIndex.getLink().getId())
            .indexName(linkIndex.getName())
            .indexDescription(linkIndex.getDescription())
            .indexType(linkIndex.getType())
            .indexValues(linkIndex.getValues())
            .indexOrder(linkIndex.getOrder())
            .build();
    }
}
