package com.valdador.pwfl.web.dto.archive;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document class index as the API shows and takes it: its type by its name ("string", "integer", ...), its
 * patterns of replacement (for type "string").
 */
@Getter
@Setter
@NoArgsConstructor
public class DocumentClassIndexDto {

    private Long id;
    private String name;
    private String translatedName;
    private String description;
    private String translatedDescription;
    private String type;
    private String values;
    private Long orderId;
    private List<IndexPatternDto> indexPatterns;

    @Getter
    @Setter
    @NoArgsConstructor
    public static class IndexPatternDto {
        private String pattern;
        private String replace;
        private Boolean isRegex;
    }
}
