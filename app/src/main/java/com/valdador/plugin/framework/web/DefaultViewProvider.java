package com.valdador.plugin.framework.web;

import com.valdador.plugin.framework.defaultView.DefaultView;

import java.util.List;

/**
 * What a plugin registers as a service when the default views it offers depend on the user.
 */
public interface DefaultViewProvider {

    List<DefaultView> getDefaultViewsForUser(String userName);
}
