package com.valdador.pwfl.ai.tool;

/**
 * A definition's scope is null if define never calls scope.
 */
public enum AiToolScope {

    /**
     * Narzędzie jest wykonywana po stronie klienta, np. w przeglądarce.
     */
    CLIENT,

    /**
     * Narzędzie jest wykonywana po stronie serwera, w pluginie.
     */
    SERVER,

    /**
     * Narzędzie może być wykonywana albo po stronie klienta, albo po stronie serwera.
     */
    ALL


}
