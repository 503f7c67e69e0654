package com.valdador.pwfl.web.controller.api.administration.user;

/**
 * The changed data of a user: the password is changed when one is given, removed with
 * deletePassword; deleteMfaMethod removes the user's second factor.
 */
record ChangeUserDto(Long domainId, String username, String firstName, String lastName, String email, String number,
        String password, boolean deletePassword, boolean onlySsoLogin, boolean anonymous, boolean deleteMfaMethod) {

    ChangeUserDto {
        firstName = firstName == null ? "" : firstName;
        lastName = lastName == null ? "" : lastName;
        email = email == null ? "" : email;
        number = number == null ? "" : number;
    }
}
