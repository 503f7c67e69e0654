/*
 * Mutable entry tying an index, by id and name, to an ordinal position; it can be built,
 * constructed empty or fully.
 */
package com.valdador.pwfl.web.dto.archive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DisplayedIndexDto {

    private Long id;
    private Long indexId;
    private Integer ordinalNumber;
    private String indexName;
}
