/*
 * Merges a package's translation properties with an on-disk bundle file and with additional
 * translations, returning a new list built from Property snapshots. When the bundle file exists,
 * the merge runs in four steps. First, plain bundle entries overwrite matching uncommented values.
 * Second, each additional translation comments out the newest uncommented entry for its key and
 * adds the new value directly after it. Third, commented "#key=value" lines from the bundle are
 * added as commented entries. Fourth, blank and duplicate entries are removed. CachedProperties
 * pairs the working list with a key index that all steps share.
 */
package com.valdador.pwfl.i18n.xpdl;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.valdador.pwfl.i18n.xpdl.helper.Property;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Service responsible for override and filter defined package translations.
 *
 */
@Service
@Slf4j
public class TranslationOverrider {

	public List<Property> overrideTranslations(List<Property> originalProperties, File bundleFile, Map<String, String> additionalTranslations) throws IOException {
		// The returned list is new and holds Property::snapshot results, so the later setValue and
		// setCommented calls act on those results.
		List<Property> properties = copy(originalProperties);
		CachedProperties cachedProperties = new CachedProperties(properties);
		// Without a bundle file, the snapshots are returned with no merging, and
		// additionalTranslations is ignored as well.
		if (bundleFile.exists()) {
			overrideByBundleProperties(bundleFile, cachedProperties);
			overrideByAdditionalTranslations(cachedProperties, additionalTranslations);
			addCommentedBundleProperties(bundleFile, cachedProperties);
			// Runs last, so blanks and duplicates produced by the earlier steps are filtered out
			// too.
			removeDuplicated(properties);
		}
		return properties;
	}

	private void overrideByBundleProperties(File bundleFile, CachedProperties propertiesToOverride) throws IOException {
		Multimap<String, String> bundleProperties = toProperties(bundleFile);
		forEach(bundleProperties, (key, keyValue) -> {
			String value = StringUtils.defaultString(keyValue);
			// Only uncommented properties with a different value receive the bundle value;
			// commented history entries keep theirs.
			if (propertiesToOverride.contains(key)) {
				propertiesToOverride.filterByKey(key)
						.filter(property -> !property.getValue().equals(value))
						.filter(property -> !property.getCommented())
						.forEachOrdered(property -> property.setValue(value));
			} else {
				// A bundle key that no package property has is appended as an uncommented property
				// with no package version.
				addUnknownPackageProperty(propertiesToOverride, key, value, false);
			}
		});
	}

	public Multimap<String, String> toProperties(File propertiesFile) throws IOException {
		try (FileInputStream fileInputStream = new FileInputStream(propertiesFile)) {
			Properties properties = new Properties();
			// Reads as UTF-8 rather than the ISO-8859-1 default of Properties.load(InputStream).
			// Keys are unique, so each key maps to one value, in Hashtable order rather than file
			// order.
			properties.load(new InputStreamReader(fileInputStream, StandardCharsets.UTF_8));
			Multimap<String, String> result = LinkedHashMultimap.create();
			properties.forEach((key, value) -> result.put(key.toString(), value.toString()));
			return result;
		}
	}

	private void overrideByAdditionalTranslations(CachedProperties propertiesToOverride, Map<String, String> additionalTranslations) {
		Multimap<String, String> additionalTranslationsMultimap = LinkedHashMultimap.create();

		additionalTranslations.forEach((translationKey, translationText) -> {
			String normalizedTranslationText = normalizeTranslationText(translationText);
			// Example: "Line one\r\nLine two\n" becomes "Line one<br>Line two<br>"; trim removes
			// only surrounding whitespace, not the inserted tags.
			additionalTranslationsMultimap.put(translationKey, normalizedTranslationText);
		});

		forceOverride(propertiesToOverride, additionalTranslationsMultimap);
	}

	private static String normalizeTranslationText(String translationText) {
		return StringUtils.defaultString(translationText)
				.replace("\r\n", "<br>")
				.replace("\n", "<br>")
				.trim();
	}

	private void forceOverride(CachedProperties propertiesToOverride, Multimap<String, String> overrideProperties) {
		forEach(overrideProperties, (key, keyValue) -> {
			String value = StringUtils.defaultString(keyValue);
			if (propertiesToOverride.contains(key)) {
				// Nothing changes when an uncommented property already holds exactly this value.
				boolean alreadyExists = propertiesToOverride.filterByKeyAndValue(key, value)
						.anyMatch(property -> !property.getCommented());
				if (!alreadyExists) {
					commentOldAndAdd(propertiesToOverride, key, value);
				}
			} else {
				addUnknownPackageProperty(propertiesToOverride, key, value, false);
			}
		});
	}

	private void commentOldAndAdd(CachedProperties propertiesSnapshot, String key, String value) {
		// Chooses the uncommented property whose package version has the latest export date. If
		// every property for the key is commented, nothing is added.
		propertiesSnapshot.filterByKey(key)
				.filter(property -> !property.getCommented())
				.max(Comparator.comparing((Property property) -> property.getPackageVersion().get().getExportDate()))
				.ifPresent(oldProperty -> {
					oldProperty.setCommented(true);

					Property bundleProperty = copyAndSet(oldProperty, value, false);
					// The new value goes directly after the entry it replaces, so old and new stay
					// next to each other.
					addBundleProperty(propertiesSnapshot, oldProperty, bundleProperty, true);
				});
	}

	private void addCommentedBundleProperties(File bundle, CachedProperties propertiesSnapshot) throws IOException {
		Multimap<String, String> commentedBundleProperties = loadCommentedPropertiesMap(bundle);
		List<Property> propertiesToAdd = new LinkedList<>();

		forEach(commentedBundleProperties, (key, value) -> {
			boolean hasSameKeyProperties = propertiesSnapshot.contains(key);

			if (hasSameKeyProperties) {
				boolean alreadyExists = propertiesSnapshot.filterByKeyAndValue(key, value)
						.anyMatch(Property::getCommented);
				if (!alreadyExists) {
					// Here the latest-versioned property is chosen whether or not it is commented,
					// and a commented copy carrying the line's value is queued.
					propertiesSnapshot.filterByKey(key)
							.filter(property -> property.getPackageVersion().isPresent())
							.max(Comparator.comparing((Property property) -> property.getPackageVersion().get().getExportDate()))
							.ifPresent(property -> {
								Property snapshotProperty = copyAndSet(property, value, true);
								propertiesToAdd.add(snapshotProperty);
							});
				}
			} else {
				addUnknownPackageProperty(propertiesSnapshot, key, value, true);
			}
		});

		// Each queued copy is inserted before its key's latest-versioned property. For two lines A
		// then B with the same key and placement P, reversing gives [B, A], and the inserts yield
		// B, A, P.
		Collections.reverse(propertiesToAdd);
		propertiesToAdd.forEach(newProperty -> {
			if (newProperty.getPackageVersion().isPresent()) {
				propertiesSnapshot.filterByKey(newProperty.getKey())
						.filter(property -> property.getPackageVersion().isPresent())
						.max(Comparator.comparing((Property property) -> property.getPackageVersion().get().getExportDate()))
						.ifPresent(lastUncommentedProperty -> addBundleProperty(propertiesSnapshot, lastUncommentedProperty, newProperty, false));
			} else {
				propertiesSnapshot.add(newProperty);
			}
		});
	}

	private Multimap<String, String> loadCommentedPropertiesMap(File propertiesFile) throws IOException {
		Multimap<String, String> result = LinkedHashMultimap.create();

		readLines(propertiesFile).stream()
				.filter(line -> line.matches("\\s*#\\s*[^= :]*=[^=]*$"))
				.map(line -> line.replaceFirst("#", ""))
				.map(line -> line.split("=", -1))
				.forEachOrdered(array -> result.put(array[0].trim(), array[1].trim()));
		return result;
	}

	private List<String> readLines(File file) throws IOException {
		List<String> lines = new LinkedList<>();

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		}
		return lines;
	}

	private void removeDuplicated(List<Property> properties) {
		List<Property> filteredProperties = properties.stream()
				.filter(isNotBlank())
				.filter(distinctByKey(Property::hashCodeIgnorePackage))
				.collect(Collectors.toList());
		// Refills the same list instance that overrideTranslations returns, instead of returning a
		// new one.
		properties.clear();
		properties.addAll(filteredProperties);
	}

	public <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
		// Stateful: the predicate remembers every key it has seen, so a fresh one is needed for
		// each stream; the concurrent set also works in parallel streams.
		Set<Object> seen = ConcurrentHashMap.newKeySet();
		return t -> seen.add(keyExtractor.apply(t));
	}

	public Predicate<Property> isNotBlank() {
		// Rejects null, empty and whitespace-only values.
		return p -> StringUtils.isNotBlank(p.getValue());
	}

	private List<Property> copy(List<Property> properties) {
		return properties.stream()
				.map(Property::snapshot)
				.collect(Collectors.toList());
	}

	private Property copyAndSet(Property property, String value, Boolean commented) {
		Property bundleProperty = property.snapshot();
		bundleProperty.setValue(value);
		bundleProperty.setCommented(commented);
		return bundleProperty;
	}

	private void addBundleProperty(CachedProperties propertiesSnapshot, Property propertyPlacement, Property bundleProperty, Boolean after) {
		// If the placement is not in the list, the property is appended at the end and a warning
		// is logged.
		int index = propertiesSnapshot.indexOf(propertyPlacement);
		if (index >= 0) {
			// With after set, the property goes directly after the placement; otherwise it takes
			// the placement's index, ahead of it.
			propertiesSnapshot.add(after ? index + 1 : index, bundleProperty);
		} else {
			log.warn("Cannot find index of property " + propertyPlacement.getKey());
			propertiesSnapshot.add(bundleProperty);
		}
	}

	private void addUnknownPackageProperty(CachedProperties propertiesSnapshot, String key, String value, Boolean commented) {
		// An empty package version marks a key no package defines; the placement searches in
		// addCommentedBundleProperties skip such properties.
		Property unknownPackageProperty = new Property(key, value, Optional.empty());
		unknownPackageProperty.setCommented(commented);
		propertiesSnapshot.add(unknownPackageProperty);
	}

	private <T, K> void forEach(Multimap<T, K> multimap, BiConsumer<T, K> consumer) {
		// Visits every value of each key; with LinkedHashMultimap this follows insertion order.
		multimap.keySet().forEach(key -> multimap.get(key).forEach(value -> consumer.accept(key, value)));
	}

	private static class CachedProperties {

		private final List<Property> properties;
		/**
		 * Key index over the shared list; each key's entries are kept in list order as of
		 * construction.
		 */
		private final Map<String, List<Property>> propertyKeyToPropertiesCache;

		public CachedProperties(List<Property> properties) {
			// Holds the caller's list itself, so both adds write into the list that
			// overrideTranslations returns.
			this.properties = properties;

			propertyKeyToPropertiesCache = properties.stream()
					.collect(Collectors.groupingBy(
							Property::getKey,
							HashMap::new,
							Collectors.toCollection(() -> new ArrayList<>(4))
					));
		}

		public boolean contains(String key) {
			return propertyKeyToPropertiesCache.containsKey(key);
		}

		public int indexOf(Property propertyPlacement) {
			return properties.indexOf(propertyPlacement);
		}

		public Stream<Property> filterByKey(String key) {
			// An unknown key gives an empty stream rather than null.
			return Optional.ofNullable(propertyKeyToPropertiesCache.get(key))
					.orElse(Collections.emptyList())
					.stream();
		}

		public Stream<Property> filterByKeyAndValue(String key, String value) {
			return filterByKey(key)
					.filter(property -> property.getValue().equals(value));
		}

		public void add(Property property) {
			properties.add(property);
			onPropertyAdded(property);
		}

		public void add(int index, Property property) {
			properties.add(index, property);
			onPropertyAdded(property);
		}

		private void onPropertyAdded(Property property) {
			// Only a key not indexed yet gets an entry. A property added under a key that is
			// already indexed goes into the list but not into that key's cached entries, so later
			// filterByKey calls do not return it.
			propertyKeyToPropertiesCache.computeIfAbsent(property.getKey(), k -> {
				List<Property> properties = new ArrayList<>(4);
				properties.add(property);
				return properties;
			});
		}
	}

}
