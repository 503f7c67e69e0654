package com.valdador.pwfl.web.controller.api.administration.user;

import java.util.List;

/**
 * A new user as the administration sends it: his domain (none for the program's own users), data,
 * groups and positions, and whether he assigns his password himself through an activation link.
 */
record NewUserDto(Long domainId, String username, String firstName, String lastName, String email, String number,
        String password, List<Long> groupIds, List<Long> positionIds, boolean waitingForPasswordAssign,
        String language, boolean onlySsoLogin, boolean anonymous) {

    NewUserDto {
        groupIds = groupIds == null ? List.of() : groupIds;
        positionIds = positionIds == null ? List.of() : positionIds;
        firstName = firstName == null ? "" : firstName;
        lastName = lastName == null ? "" : lastName;
        email = email == null ? "" : email;
        number = number == null ? "" : number;
    }
}
