package com.valdador.pwfl.administration.logs.dto;

/**
 * A kind of log file: the file appender of the Log4j configuration that writes it, by name, and the
 * name of its current file.
 */
public record LogTypeDto(String name, String fileName) {
}
