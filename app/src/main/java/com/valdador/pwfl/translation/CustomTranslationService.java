package com.valdador.pwfl.translation;

import com.talrarex.i18n.CustomControlI18N;
import com.talrarex.util.PlusWorkflow;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Function;

import org.springframework.stereotype.Service;

/**
 * The translations an administrator adds to the program's texts: the files customMessages*.i18n
 * of the directory the system parameter PATH_TO_CUSTOM_BUNDLE names (default
 * &lt;webapp&gt;/bundles/custom).
 */
@Service
public class CustomTranslationService {

	public static final String BUNDLE_BASE_NAME = "customMessages";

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
