package com.valdador.pwfl.administration.logs.dto;

/**
 * A logger of the Log4j configuration: its name ("ROOT" for the root logger), its level and whether
 * its level was changed at run time.
 */
public record LoggerDto(String name, String level, boolean changed) {
}
