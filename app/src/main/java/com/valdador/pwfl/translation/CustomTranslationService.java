package com.valdador.pwfl.translation;

import com.talrarex.i18n.CustomControlI18N;
import com.talrarex.util.PlusWorkflow;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import com.talrarex.i18n.AbstractI18N;
import com.valdador.pwfl.administration.configuration.SystemPropertiesHelper;
import com.valdador.pwfl.translation.dto.CustomModifiedTranslationDto;
import com.valdador.pwfl.util.exception.ServiceException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Properties;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The translations an administrator adds to the program's texts: the files customMessages*.i18n
 * of the directory the system parameter PATH_TO_CUSTOM_BUNDLE names (default
 * &lt;webapp&gt;/bundles/custom), customMessages_&lt;locale&gt;.i18n for a locale. Changing them
 * rewrites the locale's file and clears the loaded bundles.
 */
@Service
public class CustomTranslationService {

	public static final String BUNDLE_BASE_NAME = "customMessages";

	private static final String EXTENSION = ".i18n";

	@Autowired
	private SystemPropertiesHelper systemPropertiesHelper;

	/** The languages the system supports. */
	public List<String> getLocales() {
		return systemPropertiesHelper.getSupportedLanguagesParameter();
	}

	/** The custom texts of the locale's file, by key; none when it has no file. */
	public synchronized Properties getTranslations(Locale locale) {
		Properties properties = new Properties();
		Path file = getBundleFile(locale);
		if (Files.isRegularFile(file)) {
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				throw new ServiceException("Cannot read " + file, e);
			}
		}
		return properties;
	}

	/** Keeps the texts under their keys in the locale's file; an empty text removes its key. */
	public synchronized void updateTranslations(List<CustomModifiedTranslationDto> translations, Locale locale) {
		Properties properties = getTranslations(locale);
		for (CustomModifiedTranslationDto translation : translations) {
			if (StringUtils.isBlank(translation.getKey())) {
				throw new IllegalArgumentException("A custom translation needs its key");
			}
			if (StringUtils.isEmpty(translation.getValue())) {
				properties.remove(translation.getKey());
			} else {
				properties.setProperty(translation.getKey(), translation.getValue());
			}
		}
		write(properties, locale);
	}

	/** Removes all custom texts of the locale. */
	public synchronized void resetTranslations(Locale locale) {
		try {
			Files.deleteIfExists(getBundleFile(locale));
		} catch (IOException e) {
			throw new ServiceException("Cannot delete the custom translations of " + locale, e);
		}
		AbstractI18N.refresh();
	}

	private void write(Properties properties, Locale locale) {
		Path file = getBundleFile(locale);
		try {
			Files.createDirectories(file.getParent());
			try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
				properties.store(writer, null);
			}
		} catch (IOException e) {
			throw new ServiceException("Cannot write " + file, e);
		}
		AbstractI18N.refresh();
	}

	private Path getBundleFile(Locale locale) {
		return Paths.get(getBundlePath(), BUNDLE_BASE_NAME + "_" + locale.toString() + EXTENSION);
	}

	public String getBundlePath() {
		return SystemProperties.getString(DefinedSystemParameter.PATH_TO_CUSTOM_BUNDLE.getKey(),
				PlusWorkflow.basePath + "/bundles/custom");
	}

	/**
	 * The custom bundle of a locale; a locale without translations gets an empty bundle.
	 */
	public Function<Locale, ResourceBundle> getBundleFunction() {
		return locale -> {
			try {
				return ResourceBundle.getBundle(BUNDLE_BASE_NAME, locale, new CustomControlI18N(getBundlePath()));
			} catch (MissingResourceException e) {
				return new ListResourceBundle() {
					@Override
					protected Object[][] getContents() {
						return new Object[0][];
					}
				};
			}
		};
	}
}
