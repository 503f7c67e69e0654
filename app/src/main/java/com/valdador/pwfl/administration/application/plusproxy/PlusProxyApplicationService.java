package com.valdador.pwfl.administration.application.plusproxy;

import java.util.List;
import java.util.Optional;

/**
 * The configurations of the process editor's proxy application.
 */
public interface PlusProxyApplicationService {

    /** The configuration marked as the default one, if there is one. */
    Optional<PlusProxyApplicationDto> findDefaultConfiguration();

    List<PlusProxyApplicationDto> getAll();

    Optional<PlusProxyApplicationDto> findById(String id);

    /** A new configuration; a default one makes the others no longer default. */
    PlusProxyApplicationDto create(PlusProxyApplicationDto dto);

    PlusProxyApplicationDto update(String id, EditPlusProxyApplicationDto dto);

    void delete(String id);
}
