package com.valdador.pwfl.web.filter.realip;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.StringUtils;

/**
 * Answers getRemoteAddr and getRemoteHost with the client address a reverse proxy passes in the
 * X-Real-IP header; without the header the request's own address stands.
 */
public class RealIpRequestWrapper extends HttpServletRequestWrapper {

    private static final String HEADER_X_REAL_IP = "X-Real-IP";

    public RealIpRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public String getRemoteAddr() {
        String realIp = getHeader(HEADER_X_REAL_IP);
        return StringUtils.isNotBlank(realIp) ? realIp.trim() : super.getRemoteAddr();
    }

    @Override
    public String getRemoteHost() {
        String realIp = getHeader(HEADER_X_REAL_IP);
        return StringUtils.isNotBlank(realIp) ? realIp.trim() : super.getRemoteHost();
    }
}
