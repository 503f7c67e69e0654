/*
 * Renders the maintenance page as HTML through a precompiled jte template, filling in the status
 * model, the context path, a weak ETag, and the login logo and background URLs. The URLs start as
 * built-in images under the context path and are replaced from the branding configuration when
 * that Spring bean can be reached. Each URL is made browser-ready by toBrowserUrl and then escaped
 * for use inside a JavaScript string literal. The ETag hashes every value that shapes the output,
 * so it changes whenever the message, version or branding does.
 */
package com.valdador.pwfl.webapp.maintenance;

import com.google.common.hash.Hashing;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.support.BrandingConfigurationHelper;

import gg.jte.TemplateEngine;
import gg.jte.output.PrintWriterOutput;

import javax.servlet.http.HttpServletResponse;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

@Slf4j
public class MaintenancePage implements Page<MaintenanceStatus> {

    private static final String NAME = "maintenance/maintenance.jte";

    private final String contextPath;
    private final TemplateEngine templateEngine;

    /**
     * Package-private; instances come from Templates.maintenancePage.
     */
    MaintenancePage(@NonNull TemplateEngine templateEngine, @NonNull String contextPath) {
        this.contextPath = contextPath;
        this.templateEngine = templateEngine;
    }

    @Override
    @SneakyThrows
    public void render(@NonNull MaintenanceStatus model, @NonNull HttpServletResponse response) {
        response.setContentType(MediaType.TEXT_HTML_VALUE);
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        // no-cache lets a browser store the page but makes it revalidate, which pairs with the
        // ETag set below.
        response.setHeader(HttpHeaders.CACHE_CONTROL, CacheControl.noCache().getHeaderValue());

        String loginLogoDefault = toBrowserUrl(this.contextPath + "/resources/images/plusworkflow_color_full.png");
        String loginLogoDark = toBrowserUrl(this.contextPath + "/resources/images/plusworkflow_dark_full.png");
        String loginBgDefault = "";
        String loginBgDark = "";
        // An exception here keeps whatever values were already assigned, so a failure on a later
        // call leaves earlier branding values in place beside defaults; it is logged only at debug
        // level.
        try {
            var brandingHelper = SpringContext.getBean(BrandingConfigurationHelper.class);
            loginLogoDefault = toBrowserUrl(brandingHelper.resolveLoginLogo(false));
            loginLogoDark = toBrowserUrl(brandingHelper.resolveLoginLogo(true));
            loginBgDefault = toBrowserUrl(brandingHelper.resolveLoginBackground(false));
            loginBgDark = toBrowserUrl(brandingHelper.resolveLoginBackground(true));
        } catch (Exception ex) {
            log.debug("Branding configuration unavailable for maintenance page, using defaults", ex);
        }

        val etag = weakEtag(model, loginLogoDefault, loginLogoDark, loginBgDefault, loginBgDark);
        response.setHeader(HttpHeaders.ETAG, etag);
        Map<String, Object> params = new HashMap<>();
        params.put("model", model);
        params.put("contextPath", contextPath);
        params.put("etag", etag);
        params.put("loginLogoDefault", escapeForJsString(loginLogoDefault));
        params.put("loginLogoDark", escapeForJsString(loginLogoDark));
        params.put("loginBgDefault", escapeForJsString(loginBgDefault));
        params.put("loginBgDark", escapeForJsString(loginBgDark));

        templateEngine.render(NAME, params, new PrintWriterOutput(response.getWriter()));
    }

    private static String escapeForJsString(String value) {
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        // Backslashes are doubled first so that the backslashes added by later replacements are
        // not doubled again; for example a'b becomes a\'b. CR, LF and the U+2028 and U+2029
        // separators are all escaped, so no raw line break reaches the literal.
        return value
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("\r", "\\r")
                .replace("\n", "\\n")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * With contextPath /pwfl, images/a.png and /images/a.png both become /pwfl/images/a.png. Paths
     * that already start with /pwfl/ and absolute http or https URLs are returned unchanged, and a
     * blank path gives an empty string.
     */
    private String toBrowserUrl(String path) {
        if (StringUtils.isBlank(path)) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        if (path.startsWith(contextPath + "/") || path.equals(contextPath)) {
            return path;
        }
        if (path.startsWith("/")) {
            return contextPath + path;
        }
        return contextPath + "/" + path;
    }

    @NonNull
    private static String weakEtag(@NonNull MaintenanceStatus model, String loginLogoDefault, String loginLogoDark, String loginBgDefault, String loginBgDark) {
        // Plain concatenation of the status, the version and all four URLs; its MD5 is wrapped as
        // W/"..." to mark the ETag as weak.
        val payload = model.status() + model.systemVersion() + loginLogoDefault + loginLogoDark + loginBgDefault + loginBgDark;
        return "W/\"%s\"".formatted(Hashing.md5().hashString(payload, StandardCharsets.UTF_8));
    }
}
