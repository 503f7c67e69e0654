package com.valdador.pwfl.web.controller.api.administration.user;

/**
 * A user's new login, given twice.
 */
record ChangePasswordCommand(String username, String confirmedUsername) {
}
