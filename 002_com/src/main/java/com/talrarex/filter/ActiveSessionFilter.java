/*
 * Servlet filter that admits a request only when its session holds a non-empty username. Preflight
 * OPTIONS requests and paths on an exclusion list pass without that check. Anonymous XHR or /api
 * calls get a 401, and other anonymous requests are forwarded to /Login.do with their path and
 * query stored as a redirect target. When the license reports everything blocked, API callers
 * outside the license paths get a 405, the admin account is sent to the license page, and every
 * other user is logged out.
 */
package com.talrarex.filter;

import com.valdador.pwfl.license.LicenseAccessor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.springframework.web.util.UrlPathHelper;

public class ActiveSessionFilter implements Filter {

	private static Logger log = Logger.getLogger(ActiveSessionFilter.class);
	/**
	 * Static, and init appends to it, so every instance of this filter loaded by the same class
	 * loader shares the grown list.
	 */
	private static String[] excludes = new String[] { "/com.talrarex.servlet.authorization.GetDomainListServlet.customServlet",
			"/com.talrarex.servlet.authorization.UserAuthorizationServlet.customServlet",
			"/api/authentication", "/sso/login", "/sso/perform"
    };

	/**
	 * Paths a logged-in user can still reach while the license blocks everything. They are
	 * consulted only after the login check has passed.
	 */
	private static String[] licenseExcludes = new String[] {
			"/License.do",
			"/com.valdador.pwfl.servlet.LicenseLoad.customServlet",
			"/com.valdador.pwfl.servlet.LicensePreview.customServlet",
			"/com.valdador.pwfl.servlet.LicenseRestrictions.customServlet",
			"/Login.do",
			"/LoginManual.do",
			"/Logout.do",
			"/com.talrarex.struts.action.LogoutAction"};

	private UrlPathHelper pathHelper = new UrlPathHelper();

	public void init(FilterConfig config) throws ServletException {
		// An absent AuthorizeUserForFile property counts as true. Only a value other than true
		// (case ignored) adds the file-viewing URLs to the exclusions, which lets them open
		// without a logged-in session.
		String sAuthorizeUser = Shark.getInstance().getProperties().getProperty("AuthorizeUserForFile");
        boolean authorizeUserForFile = sAuthorizeUser == null || sAuthorizeUser.equalsIgnoreCase("true");

		if (!authorizeUserForFile) {
			String[] fileUrls = new String[] { "/Goto.do", "/ShowDocumentFromArchive.do", "/com.talrarex.servlet.ShowFileServlet.customServlet",
					"/ShowFile.do", "/com.talrarex.servlet.DocumentInformationServlet.customServlet" };
			excludes = (String[]) ArrayUtils.addAll(excludes, fileUrls);
		}

		// Extra exclusions come from a comma-separated init parameter. Entries are split but not
		// trimmed, so spaces around the commas become part of the path.
		String excludesParam = config.getInitParameter("excludes");
		if (excludesParam != null) {
			String[] urls = excludesParam.split(",");
			excludes = (String[]) ArrayUtils.addAll(excludes, urls);
		}

	}

	public void destroy() {

	}

	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {

		HttpServletRequest req = (HttpServletRequest) servletRequest;
		log.debug("method: "+req.getMethod());
		// Preflight requests pass before any session is created or checked.
		if (req.getMethod().equals("OPTIONS")) {
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		}
		log.debug(req.getParameter("typ"));
		HttpServletResponse resp = (HttpServletResponse) servletResponse;
		// getSession() creates a session when none exists, so excluded and anonymous requests also
		// end up with one.
		HttpSession session = req.getSession(); 
		log.debug("sessionId: "+session.getId());
		// The path is taken relative to the web application, which is the form the exclusion lists
		// use. For example, /app/Login.do in context /app becomes /Login.do.
		String requestUrl = pathHelper.getPathWithinApplication(req);

		log.debug("Wywołano request: " + requestUrl);

		if (isExcluded(requestUrl)) {
			log.info("Url żądania znajduje się na liście adresów wykluczonych.");
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		}

		String username = (String) session.getAttribute("username");
		log.debug("Zalogowany użytkownik: " + username);
		
		if (StringUtils.isEmpty(username)) {
			log.info("Użytkownik w sesji: "+ session.getId()+" nie jest zalogowany!");
			log.debug(req.getServletPath());
			// Scripted clients receive a status code instead of an HTML login page. They are
			// recognised by the X-Requested-With header or by a servlet path containing /api.
			if (isXHR(req) || req.getServletPath().contains("/api")) {
				log.debug("Żądanie wywołane przy pomocy XHR. Zwracam kod 401.");
				resp.setStatus(401);
				resp.getWriter().write("User is not logged in!");
			} else {
				Map<String, String[]> parameterMap = req.getParameterMap();
				// The query is rebuilt from the parameters so the login page can return to this
				// address. For example, /Goto.do with id=7 becomes /Goto.do?id=7.
				requestUrl = requestUrl + getUrlFromParameterMap(parameterMap);
				req.setAttribute("redirectUrl", requestUrl);
				req.getRequestDispatcher("/Login.do").forward(servletRequest, servletResponse);
			}
		} else {
			boolean isLicenseExcluded = isLicenseExcluded(requestUrl);
			// Only a fully blocked license changes the flow. Otherwise the request simply
			// continues down the chain below.
			if(LicenseAccessor.getInstance().isAllBlocked()) {
				if (isXHR(req) || req.getServletPath().contains("/api")) {
					// For API calls, excluded license paths fall through to the chain call below.
					if(!isLicenseExcluded) {
						log.debug("Żądanie wywołane przy pomocy XHR. Zwracam kod 405.");
						resp.setStatus(405);
						resp.getWriter().write("Invalid license in system!");
						return;
					}
				} else {
					// For page requests, each branch forwards or continues by itself and then
					// returns, so the chain is never invoked twice.
					if(!username.equals("admin")) {
						req.getRequestDispatcher("Logout.do").forward(servletRequest, servletResponse);
					} else if(!isLicenseExcluded) {
						req.getRequestDispatcher("License.do").forward(servletRequest, servletResponse);
					} else {
						filterChain.doFilter(servletRequest, servletResponse);
					}
					return;
				}
			}
			filterChain.doFilter(servletRequest, servletResponse);
		}
	}

	/**
	 * Builds ?name=value&… from the first value of each parameter, URL-encoding both names and
	 * values, so later values of a multi-valued parameter are dropped. Cutting the last character
	 * removes the trailing &. With an empty map it removes the lone ?, giving an empty string.
	 */
	private String getUrlFromParameterMap(Map<String, String[]> parameterMap) {
		log.debug("Zamieniam mape parametrow na ciąg znaków");
		StringBuilder sb = new StringBuilder();
		sb.append("?");
		for (Map.Entry<String, String[]> parameter : parameterMap.entrySet()) {
			String parameterName = parameter.getKey();
			String[] parametervalue = parameter.getValue();
			sb.append(encodeUrlPart(parameterName)).append("=").append(encodeUrlPart(parametervalue[0].toString())).append("&");
		}
		String returnUrl = sb.substring(0, sb.length() - 1);
		log.debug("Zamieniono: " + returnUrl);
		return returnUrl;
	}

	/**
	 * The JVM must support UTF-8, so the checked exception is rethrown unchecked instead of being
	 * declared.
	 */
	private static String encodeUrlPart(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean isXHR(HttpServletRequest request) {
		String header = request.getHeader("X-Requested-With");
		if (header != null) {
			if ("XMLHttpRequest".equals(header)) {
				return true;
			}
		}
		return false;
	}

	private boolean isExcluded(String path) {
		for (String exclude : excludes) {
			if (matchesPath(path, exclude))
				return true;
		}
		return false;
	}
	private boolean isLicenseExcluded(String path) {
		for (String exclude : licenseExcludes) {
			if (matchesPath(path, exclude))
				return true;
		}
		return false;
	}

	/**
	 * A path matches an entry equal to it, or an entry it continues after a slash. /sso/login
	 * matches /sso/login/x but not /sso/loginx. An entry that already ends in / matches as a plain
	 * prefix.
	 */
	private static boolean matchesPath(String path, String exclude) {
		if (path.equals(exclude)) {
			return true;
		}
		if (exclude.endsWith("/")) {
			return path.startsWith(exclude);
		}
		return path.startsWith(exclude + "/");
	}

}
