/*
 * Turns two kinds of archive index entities into immutable search DTOs that pair index identity
 * with a value model. Both factories work the same way. They split stored newline-separated values
 * into combo entries and upper-case the type name. Range search is switched on only for DOUBLE,
 * LONG, DATE and DATETIME types.
 */
package com.valdador.pwfl.web.dto.archive.search;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.LinkIndex;

import java.util.Arrays;

import lombok.Builder;
import lombok.Value;

import org.apache.commons.lang3.StringUtils;

@Value
@Builder
public class IndexModelDto {

    String id;
    String name;
    String translatedName;
    IndexValueModel value;

    public static IndexModelDto fromDocumentClassIndexEntity(DocumentClassIndex documentClassIndex) {
        // A null or blank value string yields an empty array, never null; "A\nB" yields two
        // entries, (A, A) and (B, B), where label and value are the same text.
        IndexComboValueModel[] comboValues = StringUtils.isNotBlank(documentClassIndex.getValues()) ?
                Arrays.stream(documentClassIndex.getValues().split("\\n"))
                    .map(value -> new IndexComboValueModel(value, value))
                    .toArray(IndexComboValueModel[]::new) :
                new IndexComboValueModel[0];
        IndexType indexType = documentClassIndex.getType();
        IndexValueModel build = IndexValueModel.builder()
                .comboValues(comboValues)
                .type(documentClassIndex.getType().toString().toUpperCase())
                .isRangeActive(indexType == IndexType.DOUBLE ||
                               indexType == IndexType.LONG ||
                               indexType == IndexType.DATE ||
                               indexType == IndexType.DATETIME)
                .build();
        // The entity id must be non-null, since toString is called on it.
        return IndexModelDto.builder()
                .id(documentClassIndex.getId().toString())
                .name(documentClassIndex.getName())
                .translatedName(documentClassIndex.getTranslatedName())
                .value(build)
                .build();
    }

    /**
     * Mirrors the class-index factory but reads a link index, whose type arrives as a String
     * rather than an IndexType.
     */
    public static IndexModelDto fromDocumentLinkIndexEntity(LinkIndex linkIndex) {
        IndexComboValueModel[] comboValues = StringUtils.isNotBlank(linkIndex.getValues()) ?
                Arrays.stream(linkIndex.getValues().split("\\n"))
                    .map(value -> new IndexComboValueModel(value, value))
                    .toArray(IndexComboValueModel[]::new) :
                new IndexComboValueModel[0];
        // The type must be non-null, because it is upper-cased for the DTO.
        String indexType = linkIndex.getType();
        IndexValueModel build = IndexValueModel.builder()
                .comboValues(comboValues)
                .type(linkIndex.getType().toUpperCase())
                .isRangeActive(indexType.equalsIgnoreCase(IndexType.DOUBLE.toString()) ||
                               indexType.equalsIgnoreCase(IndexType.LONG.toString()) ||
                               indexType.equalsIgnoreCase(IndexType.DATE.toString()) ||
                               indexType.equalsIgnoreCase(IndexType.DATETIME.toString()))
                .build();
        return IndexModelDto.builder()
                .id(linkIndex.getId().toString())
                .name(linkIndex.getName())
                .translatedName(linkIndex.getTranslatedName())
                .value(build)
                .build();
    }
}
