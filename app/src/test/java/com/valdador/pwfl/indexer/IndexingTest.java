/*
 * Runs the process and activity indexing against an ElasticStandInServer on the default configured
 * port. The ELASTIC experimental feature is on for the whole class and switched off afterwards.
 * Processes are started through processService with an amount variable, and the search
 * repositories are polled with await until the asynchronous indexing shows them, matched by an
 * exact term on headerVariables.amount.integer. Each test uses its own amounts, so documents left
 * by another test do not match. Two tests stop the shared server and start a new one on the same
 * port in finally.
 */
package com.valdador.pwfl.indexer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.administration.scheduledtask.info.PlanMode;
import com.valdador.pwfl.administration.scheduledtask.info.ScheduledTaskInfoService;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService;
import com.valdador.pwfl.elastic.search.model.ElasticSearchModel;
import com.valdador.pwfl.elastic.search.model.ElasticSearchSingleTerm;
import com.valdador.pwfl.elastic.search.model.ElasticSearchType;
import com.valdador.pwfl.elastic.search.model.ElasticValueSearchModel;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.indexer.client.ElasticClient;
import com.valdador.pwfl.indexer.client.config.ElasticHealthCheckTimerTask;
import com.valdador.pwfl.indexer.client.config.ElasticPropertiesResolver;
import com.valdador.pwfl.indexer.client.model.ElasticDocumentModel;
import com.valdador.pwfl.indexer.scheduler.DocumentIndexingScheduler;
import com.valdador.pwfl.indexer.workflow.activity.model.ActivityModel;
import com.valdador.pwfl.indexer.workflow.activity.repository.ActivitySearchRepository;
import com.valdador.pwfl.indexer.workflow.process.model.ProcessModel;
import com.valdador.pwfl.indexer.workflow.process.repository.ProcessSearchRepository;
import com.valdador.pwfl.indexer.workflow.scheduledtask.IndexProcessesAndActivitiesTask;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.enhydra.shark.SharkEngineManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import stub.elastic.ElasticStandInServer;

/**
 * The indexing of processes and activities (031_indexer) into the Elasticsearch stand-in server on
 * the port of the setting (the default one, as no elastic.properties is read while the feature is
 * off at the start): the engine hands each change to the indexing services, and the search
 * repositories find the documents again.
 */
@ExtendWith(StartedTomcat.class)
class IndexingTest {

	private static ElasticStandInServer server;

	@BeforeAll
	static void startServer() throws Exception {
		server = new ElasticStandInServer().start(ElasticPropertiesResolver.defaultConfig().getPort());
		SpringContext.getBean(Experimental.class).setFeatureValue(ExperimentalFeature.ELASTIC.getKey(), true);
		// Makes the order process known to the engine, so startOrder can create it by its process
		// id order.
		OrderProcess.openPackage();
	}

	@AfterAll
	static void stopServer() {
		SpringContext.getBean(Experimental.class).setFeatureValue(ExperimentalFeature.ELASTIC.getKey(), false);
		server.stop();
	}

	/**
	 * Builds a query of one exact term on the integer field of the amount header variable. The
	 * value goes as text, so "4711" matches a process started with amount 4711.
	 */
	private static ElasticSearchModel byAmount(String amount) {
		ElasticSearchSingleTerm term = ElasticSearchSingleTerm.builder().value(amount).elasticSearchType(ElasticSearchType.EXACT).build();
		return ElasticSearchModel.builder().variables(List.of(ElasticValueSearchModel.builder().name("headerVariables.amount.integer")
				.terms(List.of(term)).build())).build();
	}

	/**
	 * Polls at most 100 times with 100 ms pauses, about ten seconds in total. It returns the last
	 * result whether or not done held, so a timeout shows up as a failed assertion in the caller
	 * and await never throws one itself.
	 */
	private static <T> T await(Supplier<T> found, java.util.function.Predicate<T> done) throws InterruptedException {
		T result = found.get();
		// done is tested before each pause, so a first result that already satisfies it returns
		// without waiting.
		for (int i = 0; i < 100 && !done.test(result); i++) {
			Thread.sleep(100);
			result = found.get();
		}
		return result;
	}

	/**
	 * Creates an order process with amount as its only context variable and returns the new
	 * process id.
	 */
	private static String startOrder(int amount) {
		CreateProcessResult created = SpringContext.getBean("processService", ProcessService.class).createProcessWithResult(
				new ProcessBuilderDefinition("order", "clerk", "", null, Map.of("amount", amount)));
		return created.getProcessId();
	}

	@Test
	void startedProcessAndAcceptedActivityAreFoundByAVariableValue() throws Exception {
		String processId = startOrder(4711);
		ProcessSearchRepository processes = SpringContext.getBean(ProcessSearchRepository.class);
		// The search is polled because the document can appear only after the process has been
		// created.
		List<ProcessModel> found = await(() -> processes.search(byAmount("4711"), 0, 10), list -> !list.isEmpty());
		assertEquals(1, found.size());
		assertEquals(processId, found.get(0).getProcessDetails().getProcessId());
		// 4712 is one more than the indexed value, so a neighbouring value must not match the
		// exact term.
		assertEquals(0, processes.count(byAmount("4712")));

		ActivityService activityService = SpringContext.getBean("activityService", ActivityService.class);
		String activityId = activityService.getOpenActivitiesForProcess(processId).get(0).getActivityId();
		// Accepting the only open activity completes it, and its document is then expected in the
		// activity index as COMPLETED.
		activityService.acceptActivity(new AcceptationDefinition(processId, activityId, "clerk", "accept"));
		ActivitySearchRepository activities = SpringContext.getBean(ActivitySearchRepository.class);
		// Polled until some hit is COMPLETED, since the same activity can first be found before
		// its completion is indexed.
		List<ActivityModel> accepted = await(() -> activities.search(byAmount("4711"), 0, 10),
				list -> list.stream().anyMatch(a -> a.getActivityDetails().getState() == ActivityState.COMPLETED));
		assertTrue(accepted.stream().anyMatch(a -> a.getActivityDetails().getActivityId().equals(activityId)
				&& a.getActivityDetails().getState() == ActivityState.COMPLETED), String.valueOf(accepted));
		// Every hit's description must differ from its name, so a description filled with the name
		// fails here.
		assertTrue(accepted.stream().noneMatch(a -> a.getActivityDetails().getDescription().equals(a.getActivityDetails().getName())),
				"an activity's description is indexed, not its name");
	}

	@Test
	void deletedProcessIsGoneFromTheIndex() throws Exception {
		String processId = startOrder(4811);
		ProcessSearchRepository processes = SpringContext.getBean(ProcessSearchRepository.class);
		ActivitySearchRepository activities = SpringContext.getBean(ActivitySearchRepository.class);
		// Waits for the activity document too, so both indexes hold documents for 4811 before the
		// delete.
		await(() -> activities.count(byAmount("4811")), count -> count > 0);
		assertEquals(1, await(() -> processes.count(byAmount("4811")), count -> count > 0));

		SpringContext.getBean("processService", ProcessService.class).deleteProcess(processId);
		// Counted with no await, so the test requires both documents to be gone by the time
		// deleteProcess returns.
		assertEquals(0, processes.count(byAmount("4811")));
		assertEquals(0, activities.count(byAmount("4811")));
	}

	@Test
	void scheduledTaskIndexesEveryProcessAndDropsTheOnesGone() throws Exception {
		String kept = startOrder(4911);
		String gone = startOrder(4912);
		ProcessSearchRepository processes = SpringContext.getBean(ProcessSearchRepository.class);
		// The second process must be indexed before the engine drops it, so that the task has a
		// document to remove.
		await(() -> processes.count(byAmount("4912")), count -> count > 0);
		// the engine forgets a process without telling the index
		SharkEngineManager.getInstance().removeProcess(gone);

		Date now = new Date();
		// A run-once task that calls execute on IndexProcessesAndActivitiesTask, with now as both
		// of its times. Its one parameter is batchSize 1, written as a JSON value.
		ScheduledTasksTable task = new ScheduledTasksTable("index", "index", false, IndexProcessesAndActivitiesTask.class.getName(), "execute",
				PlanMode.RUN_ONCE, now, now, null, null, true, null);
		task.getScheduled_tasks_parameters().add(new ScheduledTasksParametersTable(task, Integer.class.getName(),
				SpringContext.getBean(ScheduledTaskHelper.class).createSingleJsonValue("batchSize", "1"), 0));
		ScheduledTaskService tasks = SpringContext.getBean(ScheduledTaskService.class);
		// The task is stored first so that executeTaskManually finds it by id, and it is deleted
		// in finally whatever the outcome.
		tasks.addScheduledTask(task);
		try {
			// awaitTaskCompleted waits at most 30 seconds. Its result is asserted, so a task still
			// running after that fails the test.
			assertTrue(SpringContext.getBean(ScheduledTaskInfoService.class).executeTaskManually(task.getId())
					.awaitTaskCompleted(Duration.ofSeconds(30)));
		} finally {
			tasks.deleteScheduledTask(task.getId());
		}
		// Counted with no await: the document of the dropped process must be gone once the task
		// has completed.
		assertEquals(0, processes.count(byAmount("4912")));
		List<ProcessModel> found = processes.search(byAmount("4911"), 0, 10);
		assertEquals(kept, found.get(0).getProcessDetails().getProcessId());
		// The document written by the task carries an indexing id.
		assertTrue(found.get(0).getIndexingId() != null);
	}

	@Test
	void unreachableServerIsLoggedAndIndexingGoesOnOnceItIsBack() throws Exception {
		// A CopyOnWriteArrayList, because the appender may add from logging threads while await
		// reads the list.
		List<String> logged = new CopyOnWriteArrayList<>();
		// An appender with no filter or layout that keeps each formatted message. It is started
		// before it is attached.
		AbstractAppender appender = new AbstractAppender("indexing-test", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				logged.add(event.getMessage().getFormattedMessage());
			}
		};
		appender.start();
		// The cast to the Log4j core Logger gives addAppender, which attaches the appender to
		// these two loggers only.
		Logger scheduler = (Logger) LogManager.getLogger(DocumentIndexingScheduler.class);
		Logger healthCheck = (Logger) LogManager.getLogger(ElasticHealthCheckTimerTask.class);
		scheduler.addAppender(appender);
		healthCheck.addAppender(appender);
		// With the server stopped, indexing the next process cannot reach it.
		server.stop();
		try {
			startOrder(5011);
			// Waits for a message starting "Indexing of " from the loggers being watched.
			await(() -> logged, list -> list.stream().anyMatch(m -> m.startsWith("Indexing of ")));
			// The health check is run directly instead of waiting for its timer.
			new ElasticHealthCheckTimerTask().run();
			assertTrue(logged.contains("Elasticsearch is not reachable"), String.valueOf(logged));
		} finally {
			scheduler.removeAppender(appender);
			healthCheck.removeAppender(appender);
			// A new server on the same port, started in finally, so the later tests find one
			// whether or not the assertions held.
			server = new ElasticStandInServer().start(ElasticPropertiesResolver.defaultConfig().getPort());
		}
		// A process started after the server is back is found again, which shows indexing goes on.
		String processId = startOrder(5012);
		ProcessSearchRepository processes = SpringContext.getBean(ProcessSearchRepository.class);
		assertEquals(processId, await(() -> processes.search(byAmount("5012"), 0, 10), list -> !list.isEmpty()).get(0)
				.getProcessDetails().getProcessId());
	}

	@Test
	void bulkIndexingFailedOrRejectedByTheServerIsThrown() throws Exception {
		int port = ElasticPropertiesResolver.defaultConfig().getPort();
		// Status and body in one array that the handler reads on every request, so the test can
		// change the answer between calls without a new server.
		String[] answer = {"500", "{\"error\":{\"type\":\"internal_error\",\"reason\":\"disk failure\"},\"status\":500}"};
		server.stop();
		// A plain JDK HttpServer takes the same port; a backlog of 0 leaves the system default.
		HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		failing.createContext("/", exchange -> {
			byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
			// Each answer is marked with the product header and JSON content, so it presents
			// itself as an Elasticsearch response.
			exchange.getResponseHeaders().add("X-Elastic-Product", "Elasticsearch");
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			// The length given is that of the UTF-8 bytes, not of the string.
			exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failing.start();
		try {
			ElasticClient client = SpringContext.getBean(ElasticClient.class);
			List<ElasticDocumentModel> documents = List.of(ElasticDocumentModel.builder().id("1").index("process_test")
					.document(ProcessModel.builder().build()).build());
			// First case: status 500 with an error body must come out of index as IOException.
			assertThrows(IOException.class, () -> client.index(documents), "a server error");
			// Second case: status 200 but errors true, with the one item rejected at status 400.
			// index must still throw IOException.
			answer[0] = "200";
			answer[1] = "{\"took\":0,\"errors\":true,\"items\":[{\"index\":{\"_index\":\"process_test\",\"_id\":\"1\",\"status\":400,"
					+ "\"error\":{\"type\":\"document_parsing_exception\",\"reason\":\"failed to parse field\"}}}]}";
			assertThrows(IOException.class, () -> client.index(documents), "a document rejected");
		} finally {
			// stop(0) closes at once without waiting for open exchanges, then a new
			// ElasticStandInServer takes the port back for the other tests.
			failing.stop(0);
			server = new ElasticStandInServer().start(port);
		}
	}
}
