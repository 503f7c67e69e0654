package com.valdador.pwfl.customform;

/**
 * What a service caller of a custom form hands back.
 */
public class ControllerResult {
}
