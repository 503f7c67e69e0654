package com.valdador.pwfl.web.util;

import javax.servlet.http.HttpServletRequest;

import java.util.Optional;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Static helpers over the request bound to the current thread by Spring's RequestContextHolder;
 * every method depends on that binding.
 */
public abstract class SessionUtils {

	private static String UNKNOWN_USER_NAME = "UNKNOWN";

	/**
	 * Extracts {@link RequestAttributes} from current request.
	 *
	 * @return Current http request attributes
	 * @throws IllegalStateException if current thread is not bound to http request.
	 */
	private static RequestAttributes getCurrentRequestAttributes() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes == null) {
			throw new IllegalStateException("Current thread is not bound to HttpRequest");
		}
		return attributes;
	}

	/**
	 * Returns HttpRequest from current thread or {@code null}.
	 *
	 * @return {@link HttpServletRequest} or {@code null}
	 */
	public static HttpServletRequest getCurrentRequest() {
		// Throws IllegalStateException when no request is bound; null is returned only when the
		// bound attributes are not servlet-based.
		RequestAttributes requestAttributes = getCurrentRequestAttributes();
		if (requestAttributes instanceof ServletRequestAttributes) {
			return ((ServletRequestAttributes) requestAttributes).getRequest();
		} else {
			return null;
		}
	}

	/**
	 * Extracts current http session.
	 *
	 * @return Current session
	 * @throws IllegalStateException if unable to get current session
	 */
	public static HttpSession getCurrentSession() {
		javax.servlet.http.HttpServletRequest request = getCurrentRequest();
		if (request == null) {
			throw new IllegalStateException("Current thread is not bound to HttpRequest");
		}
		// getSession(false) never creates a session, so this returns null when the request has
		// none.
		return request.getSession(false);
	}

	/**
	 * Searches for attribute from current http session.
	 * <p>
	 * If attribute was not found, {@code null} is returned.
	 *
	 * @param name Attribute name to be found
	 * @return Attribute from {@link HttpSession}.
	 * @see HttpSession#getAttribute(String)
	 */
	public static Object getSessionAttribute(String name) {
		// Throws IllegalStateException when no request is bound; returns null when the attribute
		// is absent.
		return getCurrentRequestAttributes().getAttribute(name, RequestAttributes.SCOPE_SESSION);
	}

	/**
	 * Searches for attribute from current http session.
	 * <p>
	 * If attribute was not found, {@link Optional} with empty value is returned.
	 *
	 * @param name Attribute name to be found
	 * @return Optional with attribute value or empty.
	 * @see HttpSession#getAttribute(String)
	 */
	public static Optional<Object> findSessionAttribute(String name) {
		// Unlike getSessionAttribute, a thread without a bound request gives an empty Optional
		// instead of an exception.
		RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		if (requestAttributes == null) {
			return Optional.empty();
		} else {
			Object attribute = requestAttributes.getAttribute(name, RequestAttributes.SCOPE_SESSION);
			return Optional.ofNullable(attribute);
		}
	}

	/**
	 * Creates session attribute with given value.
	 *
	 * @param name      session attribute name
	 * @param attribute session attribute value
	 */
	public static void setSessionAttribute(String name, Object attribute) {
		getCurrentRequestAttributes().setAttribute(name, attribute, RequestAttributes.SCOPE_SESSION);
	}

	/**
	 * Removes session attribute for given name.
	 *
	 * @param name Session attribute name
	 */
	public static void removeSessionAttribute(String name) {
		getCurrentRequestAttributes().removeAttribute(name, RequestAttributes.SCOPE_SESSION);
	}

	/**
	 * Never throws: any Throwable, including a missing request or a non-String attribute, and any
	 * blank name all yield UNKNOWN_USER_NAME.
	 */
	public static String getLoggedUserNameOrUnknown() {
		String userName = UNKNOWN_USER_NAME;
		try {
			final String sessionUserName = getLoggedUserName();
			if (StringUtils.isNotBlank(sessionUserName)) {
				userName = sessionUserName;
			}
		} catch (Throwable e) {
			// User cannot be fetched from session, fall back to the unknown user name
		}
		return userName;
	}

	public static String getLoggedUserName() {
		// The attribute must be a String or this cast throws ClassCastException; an absent
		// attribute returns null.
		return (String) getSessionAttribute("username");
	}

	public static String getLoggedUserDomain() {
		return (String) getSessionAttribute("domain");
	}

	/**
	 * @deprecated Always returns an empty string.
	 * @return Empty string
	 */
	@Deprecated(since = "4.2", forRemoval = true)
	public static String getLoggedUserPassword() {
		return "";
	}
}
