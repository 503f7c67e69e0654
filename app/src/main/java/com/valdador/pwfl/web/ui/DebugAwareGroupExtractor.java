package com.valdador.pwfl.web.ui;

import javax.servlet.http.HttpServletRequest;

import ro.isdc.wro.model.group.DefaultGroupExtractor;

/**
 * A fragment's scripts are minimized unless the request asks for debug mode.
 */
class DebugAwareGroupExtractor extends DefaultGroupExtractor {

    @Override
    public boolean isMinimized(HttpServletRequest request) {
        return request.getParameter(DebugMode.PARAMETER) == null && super.isMinimized(request);
    }
}
