package com.valdador.pwfl;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.util.Exceptions;

import javax.servlet.ServletContext;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * <p>
 * Stores the {@link ServletContext} object.
 * </p>
 */
public class SystemContext {

    private static SystemContext instance;

    /**
     * Holds the context passed to the first init call. Later init calls never replace it.
     */
    @Getter
    private ServletContext servletContext;
    @Getter
    private String contextUrl;

    private SystemContext(ServletContext servletContext) {
        // Passing a null context fails here with IllegalArgumentException, and instance stays
        // unset.
        Assert.notNull(servletContext, "[Assertion failed] - this argument is required; it must not be null");
        this.servletContext = servletContext;
        this.contextUrl = servletContext.getContextPath();
    }

    /**
     * <p>
     * Stores {@link ServletContext} object if the object is not already stored.
     * </p>
     *
     * @param servletContext servlet context
     */
    public static void init(ServletContext servletContext) {
        // Only the first call stores a context. Later calls with a different context are ignored
        // silently.
        if (instance == null) {
            synchronized (SystemContext.class) {
                if (instance == null) {
                    instance = new SystemContext(servletContext);
                }
            }
        }
    }

    /**
     * <p>
     * Returns the instance of {@link SystemContext}.
     * </p>
     *
     * @return system context
     */
    public static SystemContext get() {
        // Returns null until init has run.
        return instance;
    }

    /**
     * <p>
     * Tries to retrieve base URL address of web application to correctly build absolute paths.
     * First, it tries to get system's parameter {@code httplink}. If it is blank,
     * then it builds a base url path using the current request.
     * </p>
     *
     * @return application base url
     */
    public String getBaseUrl() {
        String httpLinkParameter = SystemProperties.getString(DefinedSystemParameter.HTTPLINK);
        String baseUrl = httpLinkParameter.endsWith("/") ? httpLinkParameter.replaceAll("/+$", "") : httpLinkParameter;
        if (StringUtils.isBlank(baseUrl)) {
            // Falls back to the current request's context path. Building it needs a bound request,
            // and the second supplier gives "" as the fallback value.
            baseUrl = Exceptions.silent(
                    () -> ServletUriComponentsBuilder.fromCurrentContextPath().build().toUriString(),
                    () -> ""
            );
        }
        return normalizePath(baseUrl);
    }

    /**
     * <p>
     * Removes the last character from path if it is {@code /} sign.
     * </p>
     *
     * @param path path
     * @return normalized path
     */
    private String normalizePath(String path) {
        // Chops at most one character. Blank input is returned unchanged.
        if (StringUtils.isNotBlank(path) && path.endsWith("/")) {
            return StringUtils.chop(path);
        }
        return path;
    }

    /**
     * <p>
     * Appends relative path after a base URL to make it absolute path.
     * </p>
     *
     * @param relativePath relative path
     * @return absolute path
     */
    public String getAbsolutePath(String relativePath) {
        return getBaseUrl() + "/" + relativePath;
    }

}
