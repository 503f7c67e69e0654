/*
 * Builds the Spring ElasticsearchClient bean on a low-level REST client with a Jackson JSON
 * mapper. Connection settings come from the properties file when the ELASTIC experimental feature
 * is on, and otherwise from built-in defaults. Basic authentication is added only when both a
 * username and a password are non-empty. isEnabled checks the same feature flag, so the bean is
 * always created and callers decide whether to use it.
 */
package com.valdador.pwfl.indexer.client.config;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.json.jackson.JacksonJsonpMapper;
import co.elastic.clients.transport.rest_client.RestClientTransport;

import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ElasticConfig {

    @Autowired
    private Experimental experimental;

    @Bean
    public ElasticsearchClient elasticsearchClient() {
        ElasticProperties elasticProperties = resolveProperties();
        // Host and port from the resolved properties; with the defaults this is localhost:9200.
        RestClientBuilder restClientBuilder = RestClient.builder(new HttpHost(elasticProperties.getHostname(), elasticProperties.getPort()));

        // Both values must be non-empty; if only one is set, no credentials are configured.
        if (StringUtils.isNotEmpty(elasticProperties.getUsername()) && StringUtils.isNotEmpty(elasticProperties.getPassword())) {
            resolveCredentials(elasticProperties, restClientBuilder);
        }

        var transport = new RestClientTransport(restClientBuilder.build(), new JacksonJsonpMapper());
        return new ElasticsearchClient(transport);
    }

    /**
     * Elasticsearch is used when the ELASTIC experimental feature is on.
     */
    public boolean isEnabled() {
        return experimental.hasFeature(ExperimentalFeature.ELASTIC);
    }

    private ElasticProperties resolveProperties() {
        // Only the enabled path reads the file, so a missing file fails bean creation only when
        // the feature is on.
        return experimental.hasFeature(ExperimentalFeature.ELASTIC) ?
                ElasticPropertiesResolver.read() : ElasticPropertiesResolver.defaultConfig();
    }

    private void resolveCredentials(ElasticProperties elasticProperties, RestClientBuilder restClientBuilder) {
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // AuthScope.ANY sends these credentials to any host and realm that asks.
        credentialsProvider.setCredentials(AuthScope.ANY,
                new UsernamePasswordCredentials(elasticProperties.getUsername(), elasticProperties.getPassword()));

        restClientBuilder.setHttpClientConfigCallback(httpClientBuilder -> httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider));
    }

}
