/*
 * Input for editing a Plus Proxy application; it has no id field.
 */
package com.valdador.pwfl.administration.application.plusproxy;

public record EditPlusProxyApplicationDto(
        String name,
        boolean defaultConfiguration,
        String url,
        String apiKey
) {

}
