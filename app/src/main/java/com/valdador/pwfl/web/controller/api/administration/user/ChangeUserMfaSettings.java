package com.valdador.pwfl.web.controller.api.administration.user;

/**
 * The logged-in user's choice of a second factor: whether to use it, whether to forget the method
 * set up.
 */
record ChangeUserMfaSettings(boolean useMfa, boolean deleteMfaMethod) {
}
