package com.valdador.plugin.dashboard.web.support;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base of the controllers that serve a gadget's content.
 */
public abstract class GadgetControllerSupport {

    protected final Logger logger = LoggerFactory.getLogger(getClass());
}
