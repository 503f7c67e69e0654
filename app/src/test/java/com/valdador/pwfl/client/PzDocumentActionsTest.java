/*
 * Three tests over goods-receipt documents, each working in a per-run document class "pz-" plus
 * suffix with string indexes and small text files. The first registers DocumentActions as a
 * run-script action for adding a document to a process and removing it, fires both events through
 * executeProcessActions, and reads back the status and invoice indexes. The second seeds PZs for
 * two suppliers plus a supplier-number mapping, finds one supplier's PZs with PzSeeker, hands them
 * to CloseModule as a CustomRecordSaver, and checks the decree values in the activity context and
 * the attached-only search. The third runs the same supplier search through PzSeekerOld.
 */
package com.valdador.pwfl.client;

import static com.valdador.pwfl.archive.ArchiveFixture.documentClass;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.PZ.util.Configuration;
import com.talrarex.PZ.util.objects.PZResultSet;
import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.handlers.DocumentHandlerTypes;
import com.valdador.plugin.pzmodule.api.dto.configuration.ConfigurationDto;
import com.valdador.plugin.pzmodule.api.info.SaveInfo;
import com.valdador.plugin.pzmodule.api.record.Record;
import com.valdador.plugin.pzmodule.api.result.CustomSaveResult;
import com.valdador.plugin.pzmodule.api.saver.record.CustomRecordSaver;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAction;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.client.pz.module.CloseModule;
import com.valdador.pwfl.client.util.extension.pz.DocumentActions;
import com.valdador.pwfl.client.util.extension.pz.PzSeeker;
import com.valdador.pwfl.client.util.extension.pz.PzSeekerOld;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * 010_com's PZ handler (pz.DocumentActions) as a document class's "runScript" action: a goods
 * receipt (PZ) attached to a process marks it and every PZ of its number connected, one taken out
 * of its process is disconnected with its invoice number cleared; the PZ module's extensions over its
 * stand-in: PzSeeker finds a supplier's PZs (by his mapped numbers too), CloseModule, called with them as
 * the module calls its record saver, sums them into the activity's decree lines, and the attached PZs are
 * found as such; PzSeekerOld finds them with the module's file the engine property names.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class PzDocumentActionsTest {

	/**
	 * An instance field; under JUnit's default per-method lifecycle, each test gets its own suffix
	 * and so its own user, group and class names.
	 */
	private final String suffix = Long.toString(System.nanoTime(), 36);

	@Test
	void pzAttachedToAProcessIsConnectedWithItsNumbersOthersAndDisconnectedWhenTakenOut() throws Exception {
		ServiceFactory.getUserService().createGroup(new UserGroup("group-" + suffix));
		ServiceFactory.getUserService().createUser(new User("clerk-" + suffix, "secret"), "group-" + suffix);
		String processId = OrderProcess.start("clerk-" + suffix).key();
		DocumentClass pz = documentClass("pz-" + suffix);
		Long number = index(pz, "Nr PZ");
		Long status = index(pz, "Status");
		Long invoice = index(pz, "Nr faktury");
		action(pz, DocumentEventTypes.ADD_DOCUMENT_TO_PROCESS);
		action(pz, DocumentEventTypes.DELETE_DOCUMENT_FROM_PROCESS);
		// The attached PZ carries an invoice number, a second PZ shares its number, and a third
		// with another number acts as a control.
		WfDocument attached = add(pz, Map.of(number, "PZ/1", invoice, "FV/9"));
		WfDocument sameNumber = add(pz, Map.of(number, "PZ/1"));
		WfDocument otherNumber = add(pz, Map.of(number, "PZ/2"));

		// The add event is fired directly, as the archive would fire it when the document joins
		// the process.
		ServiceFactory.getDocumentClassActionService().executeProcessActions(attached, DocumentEventTypes.ADD_DOCUMENT_TO_PROCESS,
				processId, null);
		assertEquals("Podłączona", value(attached, status));
		assertEquals("Podłączona", value(sameNumber, status));
		// A PZ with another number is left alone, so its status index stays unset.
		assertNull(value(otherNumber, status));

		// Removing the document changes only that document; the other PZ/1 keeps "Podłączona".
		ServiceFactory.getDocumentClassActionService().executeProcessActions(attached,
				DocumentEventTypes.DELETE_DOCUMENT_FROM_PROCESS, processId, null);
		assertEquals("Niepodłączona", value(attached, status));
		// the cleared number is stored as no value
		assertNull(value(attached, invoice));
		assertEquals("Podłączona", value(sameNumber, status));
	}

	@Test
	void supplierPzsAreFoundAndTheSavedOnesMakeTheDecreeLines(@TempDir Path directory) throws Exception {
		ServiceFactory.getUserService().createGroup(new UserGroup("group-" + suffix));
		ServiceFactory.getUserService().createUser(new User("clerk-" + suffix, "secret"), "group-" + suffix);
		DocumentClass pz = documentClass("pz-" + suffix);
		Map<String, Long> indexes = new HashMap<>();
		for (String name : new String[] { "Numer dostawcy", "Nr PZ", "account", "mpk", "description", "nettovalue", "orderprocessid" }) {
			indexes.put(name, index(pz, name));
		}
		// Supplier S1 has PZ/2 worth 10.5, its mapped number S1N has PZ/1 worth 2.25, and S2's
		// PZ/3 must not match.
		add(pz, pzIndexes(indexes, "S1-" + suffix, "PZ/2", "10.5"));
		add(pz, pzIndexes(indexes, "S1N-" + suffix, "PZ/1", "2.25"));
		add(pz, pzIndexes(indexes, "S2-" + suffix, "PZ/3", "7"));
		// The mapping links old number S1 to new number S1N, so a search for S1 also returns S1N's
		// PZ, making a total of 2.
		new JdbcTemplate(DataSourceFactory.getDataSource()).update("INSERT INTO pm_cust_mapkontrah (org_nr, nowy_nr) VALUES (?, ?)",
				"S1-" + suffix, "S1N-" + suffix);
		Path moduleConfig = directory.resolve("PZModuleConfig.xml");
		Files.writeString(moduleConfig, "<config><moduleStartTime>2099-01-01 00:00:00</moduleStartTime></config>");
		// The PZ_CONF engine property is pointed at a minimal module configuration written to the
		// temporary folder.
		Shark.getInstance().getProperties().setProperty("PZ_CONF", moduleConfig.toString());
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/pz.xpdl").toURI()).toString());
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect("clerk-" + suffix, "", "", "");
		WfProcess process = connection.createProcess("client_pz", "receipt");
		process.start();
		String activityId = process.getActivities().get(0).key();

		// The search runs in the per-run class. The supplier criterion takes its value from
		// process variable "nr_dostawcy" on the unattached search. The fixed "account" of 400 is
		// the criterion for the attached search. The last list names the result columns.
		Configuration configuration = new Configuration();
		configuration.setLocation(Map.of("type", "docclass", "name", "pz-" + suffix));
		configuration.getSearchCriteria().add(Map.of("attached", "false", "type", "variable", "mapping", "Numer dostawcy", "value", "nr_dostawcy"));
		configuration.getSearchCriteria().add(Map.of("attached", "true", "type", "fixed", "mapping", "account", "value", "400"));
		configuration.getForResults().addAll(List.of("Nr PZ", "account", "mpk", "description", "nettovalue", "orderprocessid"));
		Map<String, String> processParams = Map.of("nr_dostawcy", "S1-" + suffix);
		// Sorted ascending on "Nr PZ", so PZ/1 from the mapped number comes before PZ/2.
		PZResultSet found = new PzSeeker().getPZ(false, configuration, processParams, 0, 10, "Nr PZ", "ASC", null, null, null, null, null, null);
		assertEquals(2, found.getTotal());
		assertEquals("PZ/1", found.getRecords().get(0).get("Nr PZ"));
		assertEquals("PZ/2", found.getRecords().get(1).get("Nr PZ"));

		// the module's part: the records chosen in the activity handed to the saver its configuration names
		List<Record> records = new ArrayList<>();
		// Each found row is copied into a Record, and its orderprocessid is set to this process's
		// key.
		for (Map<String, String> one : found.getRecords()) {
			Record record = new Record();
			record.putAll(one);
			record.put("orderprocessid", process.key());
			records.add(record);
		}
		ConfigurationDto moduleConfiguration = new ConfigurationDto();
		moduleConfiguration.setConfigurationId("pzGRAF");
		SaveInfo info = new SaveInfo();
		info.setProcessId(process.key());
		info.setActivityId(activityId);
		// The saver is built by reflection through its no-argument constructor, as the module
		// loads the saver its configuration names; the configuration id is "pzGRAF".
		CustomRecordSaver saver = (CustomRecordSaver) Class.forName(CloseModule.class.getName()).getDeclaredConstructor().newInstance();
		CustomSaveResult saved = saver.save(null, moduleConfiguration, info, records);
		assertTrue(saved.isSuccess());
		Map<String, Object> decree = SpringContext.getBean(ActivityService.class).getActivityContext(process.key(), activityId);
		assertEquals("400", decree.get("konto"));
		// The net amounts are summed: 10.5 + 2.25 = 12.75, stored as a string. "konto" comes from
		// the account value "400", and "kontrakt" is left empty.
		assertEquals("12.75", decree.get("a_kwota_netto"));
		assertEquals("", decree.get("kontrakt"));
		// The saver rewrites the records in place, turning orderprocessid into a link that ends
		// with the activity id and the process key.
		assertTrue(((String) records.get(0).get("orderprocessid")).endsWith("histActivityId=" + activityId + "&ProcessId=" + process.key()));

		// Only the file id of PZ/2 is passed as attached, so the attached search returns that one
		// record.
		String[] attachedKeys = { found.getRecords().get(1).get("fileid") };
		PZResultSet attached = new PzSeeker().getPZ(true, configuration, processParams, 0, 10, null, null, null, null, null, null, attachedKeys, null);
		assertEquals(1, attached.getTotal());
		assertEquals("PZ/2", attached.getRecords().get(0).get("Nr PZ"));
	}

	@Test
	void olderSeekerFindsTheSupplierPzsWithTheModuleFileThePropertyNames(@TempDir Path directory) throws Exception {
		ServiceFactory.getUserService().createGroup(new UserGroup("group-" + suffix));
		ServiceFactory.getUserService().createUser(new User("clerk-" + suffix, "secret"), "group-" + suffix);
		DocumentClass pz = documentClass("pz-" + suffix);
		Long supplier = index(pz, "Numer dostawcy");
		Long number = index(pz, "Nr PZ");
		add(pz, Map.of(supplier, "S3-" + suffix, number, "PZ/7"));
		add(pz, Map.of(supplier, "S4-" + suffix, number, "PZ/8"));
		Path moduleConfig = directory.resolve("PZModuleConfig.xml");
		Files.writeString(moduleConfig, "<config><moduleStartTime>2099-01-01 00:00:00</moduleStartTime></config>");
		Shark.getInstance().getProperties().setProperty("PZ_CONF", moduleConfig.toString());

		Configuration configuration = new Configuration();
		configuration.setLocation(Map.of("type", "docclass", "name", "pz-" + suffix));
		configuration.getSearchCriteria().add(Map.of("attached", "false", "type", "variable", "mapping", "Numer dostawcy", "value", "nr_dostawcy"));
		configuration.getForResults().add("Nr PZ");
		// Only S3's PZ/7 may match; S4's PZ/8 shares the class but not the supplier.
		PZResultSet found = new PzSeekerOld().getPZ(false, configuration, Map.of("nr_dostawcy", "S3-" + suffix), 0, 10, null, null, null,
				null, null, null, null, null);
		assertEquals(1, found.getTotal());
		assertEquals("PZ/7", found.getRecords().get(0).get("Nr PZ"));
	}

	/**
	 * Maps index ids to values. Account "400", mpk and description are the same for every PZ, and
	 * orderprocessid is not set. Map.of rejects null keys, so every named index must exist first.
	 */
	private static Map<Long, Object> pzIndexes(Map<String, Long> indexes, String supplier, String number, String value) {
		return Map.of(indexes.get("Numer dostawcy"), supplier, indexes.get("Nr PZ"), number, indexes.get("account"), "400",
				indexes.get("mpk"), "M1", indexes.get("description"), "proj", indexes.get("nettovalue"), value);
	}

	/**
	 * Adds a string index to the class and returns its id, which document index maps use as the
	 * key.
	 */
	private static Long index(DocumentClass documentClass, String name) {
		return ServiceFactory.getDocumentClassService().createDocumentClassIndex(documentClass.getId(), new DocumentClassIndex(name, IndexType.STRING)).getId();
	}

	/**
	 * The action runs DocumentActions by class name on the given event; it doesn't run for new
	 * versions and leaves closed items out.
	 */
	private static void action(DocumentClass documentClass, DocumentEventTypes event) {
		DocumentClassAction action = new DocumentClassAction();
		action.setName("pz " + event);
		action.setSource(event);
		action.setType(DocumentHandlerTypes.RUN_SCRIPT);
		action.setValue(DocumentActions.class.getName());
		action.setInvokeForNewVersion(false);
		action.setIncludeClosed(false);
		ServiceFactory.getDocumentClassService().addActionToDocumentClass(documentClass.getId(), action);
	}

	/**
	 * Stores a two-byte text file under this run's clerk with the given index values and returns
	 * the stored document.
	 */
	private WfDocument add(DocumentClass documentClass, Map<Long, Object> indexes) throws Exception {
		DocumentDefinition definition = new DocumentDefinition();
		definition.setDocumentClassId(documentClass.getId());
		definition.setFileName("pz.txt");
		definition.setUserName("clerk-" + suffix);
		definition.setIndexes(indexes);
		definition.setInputStream(new ByteArrayInputStream("pz".getBytes(StandardCharsets.UTF_8)));
		return ServiceFactory.getDocumentService().addDocumentWithMetaResult(definition).getDocument();
	}

	/**
	 * Loads the document again by id, so values written by the actions are read rather than those
	 * of the earlier instance.
	 */
	private static Object value(WfDocument document, Long index) {
		return ServiceFactory.getDocumentService().getDocument(document.getId()).getIndexValue(index);
	}
}
