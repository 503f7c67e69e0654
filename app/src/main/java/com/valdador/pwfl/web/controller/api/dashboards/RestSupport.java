package com.valdador.pwfl.web.controller.api.dashboards;

/**
 * The base of the dashboards' REST controllers.
 */
public abstract class RestSupport {
}
