package com.valdador.pwfl.web.support;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import eu.bitwalker.useragentutils.UserAgent;
import eu.bitwalker.useragentutils.Version;
import lombok.extern.slf4j.Slf4j;

/**
 * The client of a request as audits record it: the raw User-Agent header and, where it can be
 * parsed, the browser, its version and the operating system.
 */
@Slf4j
public final class UserAgentUtils {

	private UserAgentUtils() {
	}

	public static Map<String, Object> resolveUserAgentAuditParams(HttpServletRequest request) {
		String rawUserAgent = request.getHeader("User-Agent");
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("useragent", rawUserAgent);
		try {
			UserAgent userAgent = UserAgent.parseUserAgentString(rawUserAgent);
			Version browserVersion = userAgent.getBrowserVersion();
			params.put("browser", userAgent.getBrowser().getName());
			params.put("browserVersion", browserVersion != null ? browserVersion.getVersion() : null);
			params.put("operatingSystem", userAgent.getOperatingSystem().getName());
		} catch (Exception ex) {
			log.warn("Cannot parse User-Agent", ex);
		}
		return params;
	}
}
