/*
 * Tree node for one package; its id doubles as its text, it is never a leaf, and its children are
 * version nodes.
 */
package com.valdador.pwfl.web.dto.multitenancy;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class PackageNodeDto extends PackageTreeNodeDto {

    public PackageNodeDto(String packageId) {
        super(packageId, packageId, false);
    }

    @Getter
    @Setter
    private List<PackageVersionNodeDto> children;
}
