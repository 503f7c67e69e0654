/*
 * Serialises translation properties into a UTF-8 file with CRLF line endings. Properties that have
 * a package version are written first, one section per version, each under a comment header giving
 * the package id, version number and export date. Sections appear in ascending export-date order.
 * Properties without a version follow under a single "Unknown" header and are sorted by value.
 * Each property's own text comes from the property's buildString.
 */
package com.valdador.pwfl.i18n.xpdl;

import com.valdador.pwfl.i18n.xpdl.helper.Property;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Service;

@Service
public class TranslationWriter {

    /**
     * Creates missing parent directories and replaces any existing content. IO failures escape as
     * undeclared checked exceptions.
     */
    @SneakyThrows
    public void write(List<Property> properties, File file) {
        String resultFileContent = generateFileContent(properties);
        FileUtils.forceMkdir(file.getParentFile());
        FileUtils.writeStringToFile(file, resultFileContent, StandardCharsets.UTF_8);
    }

    private String generateFileContent(List<Property> properties) {
        StringBuilder builder = new StringBuilder();
        addPackageProperties(builder, properties);
        addUnknownPackageProperties(builder, properties);
        // The trim removes the trailing blank line left after the last section.
        return builder.toString().trim();
    }

    private void addPackageProperties(StringBuilder builder, List<Property> properties) {
        // Sorting before grouping into a LinkedHashMap puts sections in order of earliest export
        // date. Because the sort is stable, properties within a section keep their input order.
        Map<PackageVersion, List<Property>> packageVersionToProperties = properties
                .stream()
                .filter(property -> property.getPackageVersion().isPresent())
                .sorted(Comparator.comparing(property -> property.getPackageVersion().get().getExportDate()))
                .collect(Collectors.groupingBy(property -> property.getPackageVersion().get(), LinkedHashMap::new, Collectors.toList()));
        packageVersionToProperties.forEach((packageVersion, propertiesForPackage) -> {
            // Each group holds at least one property by construction, so every section gets a
            // header, its lines, and one blank separator line.
            if (!propertiesForPackage.isEmpty()) {
                buildPackageComment(builder, packageVersion);
                breakLine(builder);
                propertiesForPackage.forEach(
                        property -> {
                            property.buildString(builder);
                            breakLine(builder);
                        }
                );
                breakLine(builder);
            }
        });
    }

    private void buildPackageComment(StringBuilder builder, PackageVersion packageVersion) {
        // A new formatter is created per header rather than shared.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        builder.append("# ")
                .append("Package: ")
                .append(packageVersion.getId())
                .append(", Version: ")
                .append(packageVersion.getVersion())
                .append(", Export date: ")
                .append(format.format(packageVersion.getExportDate()));
    }

    private void addUnknownPackageProperties(StringBuilder builder, List<Property> properties) {
        List<Property> unknownPackageProperties = findUnknownPackageProperties(properties);
        if (!unknownPackageProperties.isEmpty()) {
            buildUnknownComment(builder);
            breakLine(builder);
            unknownPackageProperties.forEach(
                    property -> {
                        property.buildString(builder);
                        breakLine(builder);
                    }
            );
        }
    }

    private List<Property> findUnknownPackageProperties(List<Property> properties) {
        // Sorted by value, not by key, and written with no trailing blank line.
        return properties.stream()
                .filter(property -> property.getPackageVersion().isEmpty())
                .sorted(Comparator.comparing(Property::getValue))
                .collect(Collectors.toList());
    }

    private void buildUnknownComment(StringBuilder builder) {
        builder.append("# Unknown");
    }

    private void breakLine(StringBuilder builder) {
        // Every line ends with CRLF, regardless of platform.
        builder.append("\r\n");
    }
}
