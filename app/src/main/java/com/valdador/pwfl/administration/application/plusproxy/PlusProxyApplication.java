package com.valdador.pwfl.administration.application.plusproxy;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A configuration of the process editor's proxy application: its address and key, one of them the default.
 */
@Entity
@Table(name = "pm_plus_proxy_app")
@Getter
@Setter
@NoArgsConstructor
public class PlusProxyApplication {
    @Id
    private String id;
    @Column(nullable = false)
    private String name;
    @Column(nullable = false)
    private boolean defaultConfiguration;
    @Column(nullable = false)
    private String url;
    private String apiKey;

    PlusProxyApplicationDto toDto() {
        return new PlusProxyApplicationDto(id, name, defaultConfiguration, url, apiKey);
    }
}
