/*
 * Describes one OneDrive sharing request: recipient, access kind and optional message. Invitations
 * default to off and sign-in to view defaults to on.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
public class OneDriveItemGrantDto {
    private String email;
    private OneDriveItemGrantType type;
    private String message;
    @Builder.Default
    private boolean sendInvitation = false;
    @Builder.Default
    private boolean requireSignInToView = true;
    /**
     * url is the only field with a setter, so it can be filled in after the object is built.
     */
    @Setter
    private String url;
}
