package com.valdador.pwfl.web.dto.archive;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document class as lists show it: names, description, order, icon and the names of its child
 * (associated) classes.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReadDocumentClassDto {

    private Long id;
    private String name;
    private String translatedName;
    private String description;
    private String translatedDescription;
    private Long orderId;
    private String iconName;
    private String iconColor;
    private List<String> childAssociatedClassesNames;
}
