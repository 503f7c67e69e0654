/*
 * Builds the list of translation properties from stored process package versions, keeping only
 * what each version adds or changes relative to the version before it. Versions are grouped by
 * package id and ordered by version number. The oldest version of each package contributes its
 * full raw map. Each later version contributes the diff against its predecessor's raw map. The
 * resulting per-version maps are flattened into properties. When the same key appears more than
 * once, every occurrence except the one from the highest version number is marked as commented.
 */
package com.valdador.pwfl.i18n.xpdl;

import com.talrarex.parser.translation.TranslationDiff;
import com.valdador.pwfl.i18n.xpdl.helper.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static java.util.Comparator.comparingLong;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toCollection;
import static java.util.stream.Collectors.toList;

@Slf4j
@Service
public class TranslationResolver {

    @Autowired
    private TranslationProvider translationProvider;

    /**
     * Returns properties in the order the per-version maps were filled: packages in order of first
     * appearance in the input, then versions ascending, then the map's own key order.
     */
    public List<Property> loadTranslations(List<PackageVersion> packageVersions) {
        Map<PackageVersion, Map<String, String>> updatedTranslationsPerPackage = getPackageVersionsTranslations(packageVersions);
        return generateProperties(updatedTranslationsPerPackage);
    }

    /**
     * The result is a LinkedHashMap, so insertion order carries through to the generated
     * properties. Versions whose contribution is empty are never put into it.
     */
    private Map<PackageVersion, Map<String, String>> getPackageVersionsTranslations(List<PackageVersion> allPackageVersions) {
        Map<PackageVersion, Map<String, String>> updatedTranslationsPerPackage = new LinkedHashMap<>();
        // Groups with a LinkedHashMap so packages keep the order of their first occurrence in the
        // input list; ArrayList values are needed because they are sorted in place next.
        Map<String, List<PackageVersion>> packageIdToPackageVersions = allPackageVersions
                .stream()
                .collect(groupingBy(
                        PackageVersion::getId,
                        LinkedHashMap::new,
                        toCollection(ArrayList::new)
                ));
        // Sorts each package's versions ascending so the diff chain runs oldest to newest. For
        // example, versions 3, 1, 2 of one id become 1, 2, 3: version 1 is the base, 2 is diffed
        // against 1, and 3 against 2.
        packageIdToPackageVersions.values()
                .forEach(packageVersionNumbers ->
                        packageVersionNumbers.sort(comparingLong(PackageVersion::getVersion)));
        packageIdToPackageVersions.forEach((packageId, packageVersions) -> {
            // Guards against an empty group; the loop below reads index 0 without any other check.
            if (packageVersions.isEmpty()) {
                return;
            }
            PackageVersion initialPackageVersion = packageVersions.get(0);
            // A base version with no raw translations is treated as an empty map, so the next
            // version is diffed against nothing.
            Map<String, String> initialTranslations = translationProvider.getRawTranslations(initialPackageVersion)
                    .orElseGet(() -> {
                        log.warn("Raw translations for package {} are absent and no valid previous translations are present, fallback to empty map",
                                initialPackageVersion);
                        return new LinkedHashMap<>(0);
                    });
            // An empty base is kept as the comparison baseline but produces no entry in the
            // result.
            if (!initialTranslations.isEmpty()) {
                updatedTranslationsPerPackage.put(initialPackageVersion, initialTranslations);
            }
            // Holds the previous version and its full raw map across loop iterations.
            AtomicReference<LastPackageTranslations> lastPackageTranslationsRef = new AtomicReference<>(new LastPackageTranslations(initialPackageVersion, initialTranslations));

            for (int i = 1; i < packageVersions.size(); i++) {
                LastPackageTranslations lastPackageTranslations = lastPackageTranslationsRef.get();
                PackageVersion packageVersion = packageVersions.get(i);
                // When a version has no raw translations, it reuses its predecessor's raw map. The
                // diff then compares a map with itself, and that version's contribution comes only
                // from what the diff reports for identical input.
                Map<String, String> rawTranslations = translationProvider.getRawTranslations(packageVersion)
                        .orElseGet(() -> {
                            log.warn("Raw translations for package {} are absent, fallback to raw translations of package {}",
                                    packageVersion, lastPackageTranslations.packageVersion());
                            return lastPackageTranslations.rawTranslations();
                        });
                // only translations changed against the previous version are kept for this version
                TranslationDiff translationDiff = TranslationDiff.resolveTranslationDiff(rawTranslations, lastPackageTranslations.rawTranslations());

                Map<String, String> updatedTranslations = translationDiff.getTranslationsToUpdate();
                if (!updatedTranslations.isEmpty()) {
                    updatedTranslationsPerPackage.put(packageVersion, updatedTranslations);
                }

                // Stores the full raw map, not the diff, so the next version is compared against
                // complete content.
                lastPackageTranslationsRef.set(new LastPackageTranslations(packageVersion, rawTranslations));
            }
        });
        return updatedTranslationsPerPackage;
    }

    private List<Property> generateProperties(Map<PackageVersion, Map<String, String>> updatedTranslations) {
        List<Property> properties = convertToPropertiesList(updatedTranslations);
        commentDuplicates(properties);
        return properties;
    }

    /**
     * Every property created here carries a present package version, so every one takes part in
     * the version comparison in commentDuplicates.
     */
    private List<Property> convertToPropertiesList(Map<PackageVersion, Map<String, String>> mergedMaps) {
        return mergedMaps
                .entrySet()
                .stream()
                .flatMap(entry -> {
                    PackageVersion packageVersion = entry.getKey();
                    return entry
                            .getValue()
                            .entrySet()
                            .stream()
                            .map(translationEntry ->
                                    new Property(translationEntry.getKey(), translationEntry.getValue(),
                                            Optional.of(packageVersion))
                            );
                })
                .collect(toList());
    }

    /**
     * Groups by key only, so equal keys from different package ids are compared by version number
     * alone. In a group holding versions 1 and 4 of a key, the version-4 property stays active and
     * the other is marked commented. Keys that appear once are left untouched.
     */
    private void commentDuplicates(List<Property> properties) {
        properties
                .stream()
                .collect(groupingBy(Property::getKey))
                .entrySet()
                .stream()
                .filter(entry -> entry.getValue().size() > 1)
                .map(Map.Entry::getValue)
                .forEach(sameProperties ->
                        sameProperties
                                .stream()
                                .filter(property -> property.getPackageVersion().isPresent())
                                .max(Comparator.comparing(property -> property.getPackageVersion().get().getVersion()))
                                .ifPresent(maxVersionProperty ->
                                        sameProperties
                                                .stream()
                                                .filter(prop -> prop != maxVersionProperty)
                                                .forEach(prop -> prop.setCommented(true))
                                )
                );
    }

    /**
     * Pairs a version with its full raw map; the diff baseline for the next version.
     */
    private record LastPackageTranslations(PackageVersion packageVersion, Map<String, String> rawTranslations) {}

}
