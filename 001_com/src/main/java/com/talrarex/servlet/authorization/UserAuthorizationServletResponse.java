/*
 * Result of a user authorization attempt, a Lombok data class created through its builder.
 */
package com.talrarex.servlet.authorization;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class UserAuthorizationServletResponse {
    private Boolean success;

    /**
     * Without this annotation the builder ignores the initializer and leaves license null unless
     * it is set.
     */
    @Builder.Default
    private Boolean license = true;

    private String msg;
    
    private Boolean requireCaptcha;
    private Boolean incorrectCaptcha;

    private Boolean expiredPassword;

    private Boolean userBlocked;

    private Boolean weakPassword;
}
