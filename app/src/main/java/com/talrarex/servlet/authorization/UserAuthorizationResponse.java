package com.talrarex.servlet.authorization;

import lombok.Builder;
import lombok.Data;

/**
 * The answer to a login (UserAuthorizationServlet, as JSON): whether it succeeded and, if not,
 * what stands in the way. Flags left unset by the builder stay null; only license defaults to
 * true.
 */
@Data
@Builder
public class UserAuthorizationResponse {
    private Boolean success;

    @Builder.Default
    private Boolean license = true;

    private String msg;

    private Boolean requireCaptcha;
    private Boolean incorrectCaptcha;

    private Boolean expiredPassword;

    private Boolean userBlocked;

    private Boolean weakPassword;

    private Boolean passwordChangeRequired;

    private Boolean maintenanceModeDeny;

    private Boolean requireMFA;

    private Boolean useMfa;

    private String ldapError;
}
