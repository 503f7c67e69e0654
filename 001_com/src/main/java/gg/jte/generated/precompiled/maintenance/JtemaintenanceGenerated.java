/*
 * Renders the maintenance page as HTML by writing fixed markup to a jte HtmlTemplateOutput, with
 * the context path, branding images, an etag and a MaintenanceStatus inserted along the way. The
 * head picks a skin stylesheet and dark or default branding in the browser from a value kept in
 * localStorage. The body shows the optional system version and the status text. A closing script
 * polls the server and reloads the page once it answers 200, or answers 503 with an etag different
 * from the one this page was rendered with. renderMap is the entry point that takes its arguments
 * from a map and hands them to render.
 */
package gg.jte.generated.precompiled.maintenance;

import com.valdador.pwfl.webapp.maintenance.MaintenanceStatus;

import gg.jte.html.HtmlInterceptor;
import gg.jte.html.HtmlTemplateOutput;

import java.util.Map;

public final class JtemaintenanceGenerated {
	public static final String JTE_NAME = "maintenance/maintenance.jte";
	public static final int[] JTE_LINE_INFO = {0,0,0,0,0,15,15,15,15,15,16,16,16,16,18,18,18,18,19,19,19,19,22,22,22,30,30,31,31,33,33,34,34,47,47,49,49,51,51,51,53,53,55,55,55,62,62,62,64,70,73,73,73,81,81,81,0,1,2,3,4,5,6,6,6,6};
	/**
	 * Output is written strictly in document order; model must not be null, and neither may its
	 * systemVersion, since isBlank is called on it.
	 */
	public static void render(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, String contextPath, String etag, String loginLogoDefault, String loginLogoDark, String loginBgDefault, String loginBgDark, MaintenanceStatus model) {
		jteOutput.writeContent("\n");
		jteOutput.writeContent("<!DOCTYPE html>\n");
		jteOutput.writeContent("<html lang=\"en\">\n");
		jteOutput.writeContent("\n");
		jteOutput.writeContent("<head>\n");
		jteOutput.writeContent("    <meta charset=\"utf-8\">\n");
		jteOutput.writeContent("    <title>PlusWorkflow</title>\n");
		jteOutput.writeContent("\n");
		jteOutput.writeContent("    <link rel=\"icon\" href=\"");
		// The HTML context is set to the link href attribute just before writeUserContent, so
		// contextPath is escaped for that attribute; it is reset to null right after.
		jteOutput.setContext("link", "href");
		jteOutput.writeUserContent(contextPath);
		jteOutput.setContext("link", null);
		jteOutput.writeContent("/resources/images/plusworkflow_logo.png\" type=\"image/x-icon\"/>\n");
		jteOutput.writeContent("    <link rel=\"shortcut icon\" href=\"");
		jteOutput.setContext("link", "href");
		jteOutput.writeUserContent(contextPath);
		jteOutput.setContext("link", null);
		jteOutput.writeContent("/resources/images/plusworkflow_logo.png\"/>\n");
		jteOutput.writeContent("\n");
		jteOutput.writeContent("    <link rel=\"stylesheet\" type=\"text/css\" href=\"");
		jteOutput.setContext("link", "href");
		jteOutput.writeUserContent(contextPath);
		jteOutput.setContext("link", null);
		jteOutput.writeContent("/style/style.css\"/>\n");
		jteOutput.writeContent("    <link rel=\"stylesheet\" type=\"text/css\" href=\"");
		jteOutput.setContext("link", "href");
		jteOutput.writeUserContent(contextPath);
		jteOutput.setContext("link", null);
		jteOutput.writeContent("/style/site.css\"/>\n");
		jteOutput.writeContent("    <script type=\"text/javascript\">\n");
		// With no stored skinPath, or an empty one, the skin falls back to 'pwfl_blue.css'.
		jteOutput.writeContent("        let skinPath = localStorage.getItem('skinPath') || 'pwfl_blue.css';\n");
		jteOutput.writeContent("        document.write(\"<link rel='stylesheet' type='text/css' href='");
		jteOutput.setContext("script", null);
		jteOutput.writeUserContent(contextPath);
		jteOutput.writeContent("/resources/css/\" + skinPath + \"'/>\");\n");
		jteOutput.writeContent("\n");
		jteOutput.writeContent("        function isDarkOrHighContrastSkin(skinPath) {\n");
		// A skin counts as dark when its file name contains 'pwfl_dark' or 'pwfl_high_contrast';
		// for example 'pwfl_dark_green.css' selects the dark logo and background.
		jteOutput.writeContent("            return skinPath.indexOf('pwfl_dark') !== -1 || skinPath.indexOf('pwfl_high_contrast') !== -1;\n");
		jteOutput.writeContent("        }\n");
		jteOutput.writeContent("\n");
		jteOutput.writeContent("        var brandingDarkSkin = isDarkOrHighContrastSkin(skinPath);\n");
		jteOutput.writeContent("        var brandingLoginLogo = brandingDarkSkin\n");
		jteOutput.writeContent("            ? \"");
		// The branding values are written verbatim between double quotes, so each must already be
		// a valid body for a JavaScript string literal.
		jteOutput.writeUnsafeContent(loginLogoDark);
		jteOutput.writeContent("\"\n");
		jteOutput.writeContent("            : \"");
		jteOutput.writeUnsafeContent(loginLogoDefault);
		jteOutput.writeContent("\";\n");
		jteOutput.writeContent("        var brandingLoginBg = brandingDarkSkin\n");
		jteOutput.writeContent("            ? \"");
		jteOutput.writeUnsafeContent(loginBgDark);
		jteOutput.writeContent("\"\n");
		jteOutput.writeContent("            : \"");
		jteOutput.writeUnsafeContent(loginBgDefault);
		jteOutput.writeContent("\";\n");
		jteOutput.writeContent("\n");
		// An empty background value is falsy in JavaScript, so no background style is written and
		// the stylesheet's own background stays in effect.
		jteOutput.writeContent("        if (brandingLoginBg) {\n");
		jteOutput.writeContent("            document.write('<style type=\"text/css\">#maintenance-body{background-image:url(\"' + brandingLoginBg + '\") !important;}</style>');\n");
		jteOutput.writeContent("        }\n");
		jteOutput.writeContent("    </script>\n");
		jteOutput.writeContent("</head>\n");
		jteOutput.writeContent("\n");
		jteOutput.writeContent("<body id=\"maintenance-body\" class=\"dvnt-body1\">\n");
		jteOutput.writeContent("<div id=\"maintenance-body-container\">\n");
		jteOutput.writeContent("    <div id=\"maintenance-login\">\n");
		jteOutput.writeContent("        <img id=\"login-logo-img\" alt=\"logo\"/>\n");
		jteOutput.writeContent("        <script type=\"text/javascript\">\n");
		// If the chosen logo is an empty string, the default logo is used instead.
		jteOutput.writeContent("            document.getElementById('login-logo-img').src = brandingLoginLogo || \"");
		jteOutput.writeUnsafeContent(loginLogoDefault);
		jteOutput.writeContent("\";\n");
		jteOutput.writeContent("        </script>\n");
		jteOutput.writeContent("        ");
		// The version block is written only when the version has at least one non-whitespace
		// character; "  " is treated like "".
		if (!model.systemVersion().isBlank()) {
			jteOutput.writeContent("\n");
			jteOutput.writeContent("            <div class=\"system-version\">\n");
			jteOutput.writeContent("                ");
			jteOutput.setContext("div", null);
			jteOutput.writeUserContent(model.systemVersion());
			jteOutput.writeContent("\n");
			jteOutput.writeContent("            </div>\n");
			jteOutput.writeContent("        ");
		}
		jteOutput.writeContent("\n");
		jteOutput.writeContent("        <div id=\"maintenance\">\n");
		jteOutput.writeContent("            ");
		jteOutput.setContext("div", null);
		// The status text is always written, and it is escaped for the content of a div.
		jteOutput.writeUserContent(model.status());
		jteOutput.writeContent("\n");
		jteOutput.writeContent("        </div>\n");
		jteOutput.writeContent("    </div>\n");
		jteOutput.writeContent("</div>\n");
		jteOutput.writeContent("\n");
		jteOutput.writeContent("<script>\n");
		// The server is polled every 5000 ms at the context path followed by "/", and the request
		// is repeated until one of the checks below reloads the page.
		jteOutput.writeContent("    setInterval(async () => {\n");
		jteOutput.writeContent("        const resp = await fetch(\"");
		jteOutput.setContext("script", null);
		jteOutput.writeUserContent(contextPath);
		jteOutput.writeContent("/\");\n");
		jteOutput.writeContent("\n");
		jteOutput.writeContent("        ");
		//if with just status (OK)
jteOutput.writeContent("\n");
// A 200 answer means the page is no longer needed, so the browser reloads and the return skips the
// etag check.
jteOutput.writeContent("        if (resp.status === 200) {\n");
jteOutput.writeContent("            window.location.reload();\n");
jteOutput.writeContent("            return;\n");
jteOutput.writeContent("        }\n");
jteOutput.writeContent("\n");
		jteOutput.writeContent("        ");
		//if with status and etag
jteOutput.writeContent("\n");
// If the page was rendered with etag "a1" and a 503 answer carries etag "b2", the page reloads; a
// missing header or the same "a1" keeps polling.
jteOutput.writeContent("        if (resp.status === 503) {\n");
jteOutput.writeContent("            const header = resp.headers.get(\"etag\");\n");
jteOutput.writeContent("            if (header && header != \"");
		jteOutput.setContext("script", null);
		jteOutput.writeUserContent(etag);
		jteOutput.writeContent("\") {\n");
		jteOutput.writeContent("                window.location.reload();\n");
		jteOutput.writeContent("            }\n");
		jteOutput.writeContent("        }\n");
		jteOutput.writeContent("    }, 5000);\n");
		jteOutput.writeContent("</script>\n");
		jteOutput.writeContent("</body>\n");
		jteOutput.writeContent("</html>\n");
	}

	/**
	 * Each value is read from params by its key and cast to its type; a missing key yields null,
	 * and a value of the wrong type throws ClassCastException before anything is rendered.
	 */
	public static void renderMap(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Map<String, Object> params) {
		String contextPath = (String)params.get("contextPath");
		String etag = (String)params.get("etag");
		String loginLogoDefault = (String)params.get("loginLogoDefault");
		String loginLogoDark = (String)params.get("loginLogoDark");
		String loginBgDefault = (String)params.get("loginBgDefault");
		String loginBgDark = (String)params.get("loginBgDark");
		MaintenanceStatus model = (MaintenanceStatus)params.get("model");
		render(jteOutput, jteHtmlInterceptor, contextPath, etag, loginLogoDefault, loginLogoDark, loginBgDefault, loginBgDark, model);
	}
}
