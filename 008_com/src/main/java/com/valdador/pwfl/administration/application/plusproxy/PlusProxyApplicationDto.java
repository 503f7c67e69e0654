/*
 * Plus Proxy application data together with the id of its record.
 */
package com.valdador.pwfl.administration.application.plusproxy;

public record PlusProxyApplicationDto(
        String id,
        String name,
        boolean defaultConfiguration,
        String url,
        String apiKey
) {

}
