/*
 * Extends EditableDao for basic authentication configurations, with String as the second type
 * argument, and adds a getAll that takes a Sorter.
 */
package com.valdador.pwfl.administration.authentication.basic;

import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.support.EditableDao;

import java.util.List;

public interface BasicAuthenticationConfigurationDao extends EditableDao<BasicAuthenticationConfiguration, String> {

    List<BasicAuthenticationConfiguration> getAll(Sorter sorter);
}
