/*
 * Describes one Drive permission to give: recipient email, access kind and whether to notify them.
 * sendInvitation is false unless the builder sets it.
 */
package com.valdador.pwfl.workflow.form.documentview.google.drive;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class GoogleDriveFileGrantDto {
    private String email;
    private GoogleDriveFileGrantType type;
    @Builder.Default
    private boolean sendInvitation = false;
}
