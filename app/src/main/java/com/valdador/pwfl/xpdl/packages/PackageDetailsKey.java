package com.valdador.pwfl.xpdl.packages;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * A version of an XPDL package: the package's id and its internal version.
 */
@Getter
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class PackageDetailsKey {

    private final String packageId;
    private final String packageVersion;
}
