package com.valdador.pwfl.web.filter;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Filter resolving the real client IP from reverse-proxy headers
 * (X-Forwarded-For, X-Real-IP, Forwarded).
 *
 * Resolution order:
 * <ol>
 *   <li>X-Forwarded-For – first valid IP from comma-separated list (client, proxy1, proxy2, ...)</li>
 *   <li>X-Real-IP – single IP</li>
 *   <li>Forwarded (RFC 7239) – "for=" parameter extracted from the Forwarded header</li>
 *   <li>Fallback to {@link HttpServletRequest#getRemoteAddr()}</li>
 * </ol>
 *
 * Supported formats:
 * <ul>
 *   <li>IPv4 – 192.168.1.1</li>
 *   <li>IPv6 – 2001:db8::1</li>
 *   <li>IPv6 in brackets – [2001:db8::1]</li>
 *   <li>IPv4 with port – 192.168.1.1:1234 (port is stripped)</li>
 *   <li>IPv6 with port (brackets) – [2001:db8::1]:1234 (port is stripped)</li>
 *   <li>unknown (skipped, next source is tried)</li>
 * </ul>
 *
 */
public class ClientIpForwardedHeadersFilter implements Filter {

    private static Logger log = Logger.getLogger(ClientIpForwardedHeadersFilter.class);

    private static final String HEADER_X_FORWARDED_FOR = "X-Forwarded-For";
    private static final String HEADER_X_REAL_IP = "X-Real-IP";
    private static final String HEADER_FORWARDED = "Forwarded";
    private static final String UNKNOWN = "unknown";

    private static final Pattern FORWARDED_FOR_PATTERN = Pattern.compile(
            "for=(?:\"\\[([^]]+)\\]\"|\"?([^;,\"\\s]+)\"?)",
            Pattern.CASE_INSENSITIVE
    );

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        if (request instanceof HttpServletRequest httpRequest) {
            String resolvedIp = resolveClientIp(httpRequest);

            if (log.isDebugEnabled() && !resolvedIp.equals(httpRequest.getRemoteAddr())) {
                log.debug(String.format("Resolved client IP: %s (original: %s)",
                        resolvedIp, httpRequest.getRemoteAddr()));
            }

            chain.doFilter(new ClientIpRequestWrapper(httpRequest, resolvedIp), response);
        } else {
            chain.doFilter(request, response);
        }
    }

    /**
     * Resolves the real client IP address using headers in priority order.
     *
     * @param request the original servlet request
     * @return the resolved client IP address
     */
    private String resolveClientIp(HttpServletRequest request) {
        // 1. X-Forwarded-For
        String xForwardedFor = request.getHeader(HEADER_X_FORWARDED_FOR);
        if (StringUtils.isNotBlank(xForwardedFor)) {
            String ip = extractFirstValidIp(xForwardedFor);
            if (ip != null) {
                return ip;
            }
        }

        // 2. X-Real-IP
        String xRealIp = request.getHeader(HEADER_X_REAL_IP);
        if (StringUtils.isNotBlank(xRealIp) && !UNKNOWN.equalsIgnoreCase(xRealIp.trim())) {
            return cleanIpAddress(xRealIp.trim());
        }

        // 3. Forwarded (RFC 7239): for=xxx
        String forwarded = request.getHeader(HEADER_FORWARDED);
        if (StringUtils.isNotBlank(forwarded)) {
            String ip = extractForwardedFor(forwarded);
            if (ip != null) {
                return ip;
            }
        }

        // 4. Fallback
        return request.getRemoteAddr();
    }

    /**
     * Extracts the first valid IP from the X-Forwarded-For header value.
     *
     * @param xForwardedFor comma-separated IP list
     * @return the first valid IP, or {@code null} if none found
     */
    private String extractFirstValidIp(String xForwardedFor) {
        String[] ips = xForwardedFor.split(",");
        for (String ip : ips) {
            String cleaned = ip.trim();
            if (StringUtils.isNotBlank(cleaned) && !UNKNOWN.equalsIgnoreCase(cleaned)) {
                return cleanIpAddress(cleaned);
            }
        }
        return null;
    }

    /**
     * Extracts the {@code for} parameter from a Forwarded header (RFC 7239).
     *
     * @param forwarded the Forwarded header value
     * @return the extracted IP, or {@code null} if not found
     */
    private String extractForwardedFor(String forwarded) {
        Matcher matcher = FORWARDED_FOR_PATTERN.matcher(forwarded);
        if (matcher.find()) {
            String ip = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            if (StringUtils.isNotBlank(ip) && !UNKNOWN.equalsIgnoreCase(ip)) {
                return cleanIpAddress(ip);
            }
        }
        return null;
    }

    /**
     * Cleans an IP address, removing any port suffix.
     * Handles: IPv4, IPv6, [IPv6], IPv4:port, [IPv6]:port.
     *
     * @param ip the raw IP address string
     * @return the cleaned IP address
     */
    private String cleanIpAddress(String ip) {
        if (StringUtils.isBlank(ip)) {
            return ip;
        }

        // IPv6 in brackets: [2001:db8::1]:port -> 2001:db8::1
        if (ip.startsWith("[")) {
            int closeBracket = ip.indexOf(']');
            if (closeBracket > 0) {
                return ip.substring(1, closeBracket);
            }
        }

        // IPv4 with port: 192.168.1.1:port
        // IPv6 without brackets has multiple colons, do not strip port for those
        int lastColon = ip.lastIndexOf(':');
        if (lastColon > 0) {
            int firstColon = ip.indexOf(':');
            // If there is exactly one colon, it is IPv4:port — strip the port
            if (firstColon == lastColon) {
                return ip.substring(0, lastColon);
            }
        }

        return ip;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        log.info("ClientIpForwardedHeadersFilter initialized - resolving client IP from reverse-proxy headers");
    }

    @Override
    public void destroy() {
    }

    /**
     * Request wrapper that overrides {@code getRemoteAddr()} and {@code getRemoteHost()}
     * to return the resolved client IP address.
     */
    private static class ClientIpRequestWrapper extends HttpServletRequestWrapper {

        private final String resolvedIp;

        public ClientIpRequestWrapper(HttpServletRequest request, String resolvedIp) {
            super(request);
            this.resolvedIp = resolvedIp;
        }

        @Override
        public String getRemoteAddr() {
            return resolvedIp;
        }

        @Override
        public String getRemoteHost() {
            return resolvedIp;
        }
    }
}
