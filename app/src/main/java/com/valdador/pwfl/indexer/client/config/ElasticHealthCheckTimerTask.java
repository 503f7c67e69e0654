/*
 * A timer task that fetches the Elasticsearch client from the Spring context on each run and pings
 * it, warning when the ping returns false.
 */
package com.valdador.pwfl.indexer.client.config;

import com.valdador.pwfl.util.SpringContext;

import java.util.TimerTask;

import co.elastic.clients.elasticsearch.ElasticsearchClient;

import lombok.extern.slf4j.Slf4j;

/**
 * Checks that Elasticsearch answers.
 */
@Slf4j
public class ElasticHealthCheckTimerTask extends TimerTask {

	@Override
	public void run() {
		// Catching every exception keeps it from escaping run, which would end a java.util.Timer's
		// thread and stop later checks.
		try {
			if (!SpringContext.getBean(ElasticsearchClient.class).ping().value()) {
				log.warn("Elasticsearch does not answer");
			}
		} catch (Exception e) {
			log.error("Elasticsearch is not reachable", e);
		}
	}
}
