/*
 * Immutable record of one view-sharing permission that converts to and from the
 * UserSearchViewProtectionTable entity. The permission level travels as the enum constant's name,
 * so a fromEntity then toEntity round trip restores the same constant.
 */
package com.valdador.pwfl.web.dto.workflow.view;

import com.talrarex.database.UserSearchViewProtectionTable;
import com.talrarex.database.UserViewSharePermissionLevel;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class ViewProtectionDto {
    private Long id;
    private Long viewId;
    private String shareUserId;
    private String isGroup;
    private String permissionLevel;

    public UserSearchViewProtectionTable toEntity() {
        UserSearchViewProtectionTable entity = new UserSearchViewProtectionTable();
        entity.setId(id);
        entity.setViewId(viewId);
        entity.setShareUserId(shareUserId);
        entity.setIsGroup(isGroup);
        // valueOf needs the exact constant name: a null level throws NullPointerException, and an
        // unknown or differently cased name throws IllegalArgumentException.
        entity.setPermissionLevel(UserViewSharePermissionLevel.valueOf(permissionLevel));
        return entity;
    }

    public static ViewProtectionDto fromEntity(UserSearchViewProtectionTable entity) {
        return ViewProtectionDto.builder()
                .id(entity.getId())
                .isGroup(entity.getIsGroup())
                .viewId(entity.getViewId())
                .shareUserId(entity.getShareUserId())
                .permissionLevel(entity.getPermissionLevel().name())
                .build();
    }
}
