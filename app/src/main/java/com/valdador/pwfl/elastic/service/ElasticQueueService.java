package com.valdador.pwfl.elastic.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;

import lombok.extern.slf4j.Slf4j;

/**
 * The queue of work sent to Elasticsearch. It runs once the system is configured and is drained
 * when the system shuts down.
 */
@Slf4j
@Service
public class ElasticQueueService {

	private static final long TERMINATION_TIMEOUT_SECONDS = 60;

	private final ExecutorService queue = Executors.newSingleThreadExecutor();

	private volatile boolean systemConfigured;

	public void onSystemConfigured() {
		systemConfigured = true;
	}

	public boolean isSystemConfigured() {
		return systemConfigured;
	}

	public void awaitQueueTermination() throws InterruptedException {
		queue.shutdown();
		if (!queue.awaitTermination(TERMINATION_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
			log.warn("Elastic queue did not finish in {} seconds", TERMINATION_TIMEOUT_SECONDS);
		}
	}
}
