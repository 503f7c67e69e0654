package com.valdador.pwfl.administration.application.plusproxy;

import java.util.Optional;

/**
 * The configurations of the process editor's proxy application.
 */
public interface PlusProxyApplicationService {

    /** The configuration marked as the default one, if there is one. */
    Optional<PlusProxyApplicationDto> findDefaultConfiguration();
}
