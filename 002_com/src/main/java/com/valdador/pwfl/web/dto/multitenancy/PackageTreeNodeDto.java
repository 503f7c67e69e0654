/*
 * Package tree node with missing and notUnloaded flags. The setters take Boolean and unbox into
 * boolean fields, so passing null throws NullPointerException.
 */
package com.valdador.pwfl.web.dto.multitenancy;

import lombok.Getter;
import lombok.Setter;

public class PackageTreeNodeDto extends TreeNodeDto {
    @Getter
    @Setter
    private String packageId;

    @Getter
    private boolean missing;

    private boolean notUnloaded;

    public PackageTreeNodeDto(String packageId, String text, Boolean leaf) {
        super(text, leaf);
        this.packageId = packageId;
    }

    public void setMissing(Boolean missing) {
        this.missing = missing;
    }

    public Boolean isNotUnloaded() {
        return notUnloaded;
    }

    public void setNotUnloaded(Boolean notUnloaded) {
        this.notUnloaded = notUnloaded;
    }
}
