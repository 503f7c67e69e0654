package com.valdador.pwfl.web.controller.api.administration.user;

import com.valdador.pwfl.administration.user.authorization.mfa.MFAMethod;

/**
 * The filters of the administration's list of users, as request parameters.
 */
record UserSearchFilters(String username, String firstName, String lastName, String groupName, String position,
        String positionSymbol, String email, String number, Boolean active, MFAMethod mfaMethod) {
}
