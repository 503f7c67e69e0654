package com.valdador.pwfl.workflow.process.map;

/**
 * The map of a process as a ProcessMapBuilder assembles it.
 */
public class ProcessMap {
}
