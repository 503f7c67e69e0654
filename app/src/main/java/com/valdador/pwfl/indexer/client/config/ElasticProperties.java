package com.valdador.pwfl.indexer.client.config;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The connection to Elasticsearch: config/elastic.properties of the home directory.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ElasticProperties {

	private String hostname;

	private int port;

	private String username;

	private String password;
}
