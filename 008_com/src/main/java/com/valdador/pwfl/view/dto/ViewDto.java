/*
 * Holds a view's settings and display data as a mutable bean. Lombok generates getters, setters, a
 * builder, and both an all-args and a no-args constructor. The name, access level and description
 * each come as a plain and a translated pair.
 */
package com.valdador.pwfl.view.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ViewDto {
    private Long id;
    private String name;
    private String translatedName;
    private String accessLevel;
    private String translatedAccessLevel;
    private String description;
    private String translatedDescription;
    private String source;
    private String ownerUsername;
    private String ownerFullName;
    private String iconName;
    private String iconColor;
    /**
     * Primitive booleans default to false when the builder or the no-args constructor leaves them
     * unset.
     */
    private boolean acceptManyTasks;
    private boolean showSearchResultOnResults;
    private String searchFormModel;
    private boolean showOnlyLatestActivityDetails;
    private boolean acceptFromAllPages;
    private boolean enableDocumentZipExport;
}
