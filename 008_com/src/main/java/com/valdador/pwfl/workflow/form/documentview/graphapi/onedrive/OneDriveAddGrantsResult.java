/*
 * Splits grant outcomes into added and failed lists; success holds only when no grant failed.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive;

import java.util.List;

public record OneDriveAddGrantsResult(List<OneDriveItemGrant> addedGrants, List<OneDriveItemGrant> failedGrants) {

    public boolean success() {
        return failedGrants.isEmpty();
    }

}
