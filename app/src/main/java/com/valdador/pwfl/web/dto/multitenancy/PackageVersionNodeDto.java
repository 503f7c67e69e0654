package com.valdador.pwfl.web.dto.multitenancy;

import lombok.Getter;

/**
 * A version of a package: a leaf under its package's node.
 */
public class PackageVersionNodeDto extends PackageTreeNodeDto {

    @Getter
    private Long version;

    public PackageVersionNodeDto(String packageId, Long version) {
        super(packageId, String.valueOf(version), true);
        this.version = version;
    }
}
