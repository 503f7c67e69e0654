package com.valdador.pwfl.i18n.xpdl;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One version of an XPDL package in the engine's repository. Two instances are equal when id and
 * version are, whatever their export dates.
 */
@Getter
@ToString
@EqualsAndHashCode(of = {"id", "version"})
public class PackageVersion {

    private final String id;
    private final long version;
    @Setter
    private Date exportDate;

    public PackageVersion(String id, long version) {
        this.id = id;
        this.version = version;
    }
}
