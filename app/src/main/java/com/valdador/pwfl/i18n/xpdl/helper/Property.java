package com.valdador.pwfl.i18n.xpdl.helper;

import com.talrarex.parser.printer.FilePrinter;
import com.valdador.pwfl.i18n.xpdl.PackageVersion;

import java.util.Objects;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

/**
 * One line of an XPDL translation bundle: a key, its text, the package version it comes from
 * (empty when no installed package holds it) and whether the line is commented out.
 */
@Getter
@Setter
public class Property {

    private final String key;
    private String value;
    private final Optional<PackageVersion> packageVersion;
    private Boolean commented = false;

    public Property(String key, String value, Optional<PackageVersion> packageVersion) {
        this.key = key;
        this.value = value;
        this.packageVersion = packageVersion;
    }

    public Property snapshot() {
        Property copy = new Property(key, value, packageVersion);
        copy.setCommented(commented);
        return copy;
    }

    public int hashCodeIgnorePackage() {
        return Objects.hash(key, value, commented);
    }

    public void buildString(StringBuilder builder) {
        if (commented) {
            builder.append('#');
        }
        builder.append(key).append('=').append(FilePrinter.escape(value));
    }
}
