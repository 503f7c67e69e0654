package com.valdador.pwfl.web.support;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

/**
 * The locale of the signed-in user's session; without one, the request's, else the default locale.
 */
@Component
public class UserLocaleResolver extends SessionLocaleResolver {

	@Override
	public Locale getDefaultLocale() {
		Locale defaultLocale = super.getDefaultLocale();
		return defaultLocale != null ? defaultLocale : Locale.getDefault();
	}

	@Override
	protected Locale determineDefaultLocale(HttpServletRequest request) {
		Locale defaultLocale = super.getDefaultLocale();
		return defaultLocale != null ? defaultLocale : request.getLocale();
	}
}
