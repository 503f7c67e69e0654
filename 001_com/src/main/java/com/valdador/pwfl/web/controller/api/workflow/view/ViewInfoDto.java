/*
 * Holds a view's display data for the web API: names and descriptions with their translated forms,
 * access level, source, owner, icon and behaviour flags. Instances are built field by field
 * through the builder, setters or all-args constructor, or copied from a ViewDto.
 */
package com.valdador.pwfl.web.controller.api.workflow.view;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valdador.pwfl.view.dto.ViewDto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Builder
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ViewInfoDto {
    private Long id;
    private String name;
    /**
     * Each translated field is kept beside its raw value rather than replacing it.
     */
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
     * Primitive flags default to false when the no-args constructor or the builder leaves them
     * unset.
     */
    private boolean acceptManyTasks;
    private boolean showSearchResultOnResults;
    private String searchFormModel;
    private boolean showOnlyLatestActivityDetails;
    private boolean acceptFromAllPages;

    /**
     * Copies values from viewDto by plain reference assignment; a null viewDto throws
     * NullPointerException at the first getter call.
     */
    @JsonIgnore
    public ViewInfoDto(ViewDto viewDto) {
        this.id = viewDto.getId();
        this.name = viewDto.getName();
        this.translatedName= viewDto.getTranslatedName();
        this.accessLevel = viewDto.getAccessLevel();
        this.translatedAccessLevel = viewDto.getTranslatedAccessLevel();
        this.description = viewDto.getDescription();
        this.translatedDescription = viewDto.getTranslatedDescription();
        this.source = viewDto.getSource();
        this.ownerUsername = viewDto.getOwnerUsername();
        this.ownerFullName = viewDto.getOwnerFullName();
        this.iconName = viewDto.getIconName();
        this.iconColor = viewDto.getIconColor();
        this.acceptManyTasks = viewDto.isAcceptManyTasks();
        this.showSearchResultOnResults = viewDto.isShowSearchResultOnResults();
        this.showOnlyLatestActivityDetails = viewDto.isShowOnlyLatestActivityDetails();
        this.acceptFromAllPages = viewDto.isAcceptFromAllPages();
    }
}
