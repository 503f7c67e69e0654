/*
 * Copies a user's identifying fields into a flat DTO for lists, and also for the holder of a
 * position in the structure view.
 */
package com.valdador.pwfl.web.dto.administration.user;

import com.valdador.pwfl.administration.user.User;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user in lists: id, login, names, e-mail and whether he is active.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class BasicUserInfoDto {

    private Long objectId;
    private String userName;
    private String firstName;
    private String lastName;
    private String email;
    private Boolean active;

    public static BasicUserInfoDto fromEntity(User user) {
        // Arguments follow the field order of the generated all-args constructor, with active
        // taken from isActive.
        return new BasicUserInfoDto(user.getObjectId(), user.getUserName(), user.getFirstName(), user.getLastName(),
                user.getEmail(), user.isActive());
    }
}
