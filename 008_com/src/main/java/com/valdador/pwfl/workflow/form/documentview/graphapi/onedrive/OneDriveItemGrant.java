/*
 * Describes one email's grant on an item, built only through a Lombok builder with getters.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class OneDriveItemGrant {

    private String email;
    private OneDriveItemGrantType type;
    private String message;

    /**
     * Unless set on the builder, no invitation is sent.
     */
    @Builder.Default
    private boolean sendInvitation = false;

    /**
     * Unless set on the builder, viewing requires sign-in.
     */
    @Builder.Default
    private boolean requireSignInToView = true;

}
