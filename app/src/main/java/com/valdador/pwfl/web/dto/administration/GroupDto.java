/*
 * Maps a user group to the id, name and description the API exchanges; the id is taken from the
 * group's object id.
 */
package com.valdador.pwfl.web.dto.administration;

import com.valdador.pwfl.administration.user.UserGroup;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user group as the API reads and writes it.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GroupDto {

    private Long id;
    private String name;
    private String description;

    public static GroupDto fromDomain(UserGroup group) {
        // There is no null check, so passing a null group throws.
        return new GroupDto(group.getObjectId(), group.getName(), group.getDescription());
    }
}
