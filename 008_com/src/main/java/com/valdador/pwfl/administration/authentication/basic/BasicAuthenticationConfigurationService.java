/*
 * Service-layer counterpart of the basic configuration DAO: it extends EditableService and exposes
 * the same Sorter-based getAll listing.
 */
package com.valdador.pwfl.administration.authentication.basic;

import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.support.EditableService;

import java.util.List;

public interface BasicAuthenticationConfigurationService extends EditableService<BasicAuthenticationConfiguration, String> {

    List<BasicAuthenticationConfiguration> getAll(Sorter sorter);
}
