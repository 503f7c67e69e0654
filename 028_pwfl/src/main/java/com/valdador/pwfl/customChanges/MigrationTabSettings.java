/*
 * Turns tab visibility settings from workflow process XML files into rows of pm_processdata.
 * generateStatements reads the package repository root from the shark configuration, picks the
 * most recently modified version subdirectory of each package, and hands it to readProcessFiles.
 * readProcessFiles parses every .xml file in each process subdirectory. For each file,
 * getTaskStatements emits one fixed visibility row plus one row per attributed child of the first
 * Tabs element. Rows are keyed by the parent directory name and the file name's stem. The
 * isDatabaseMSSQL field, set in generateStatements, tells the builders whether to add a sequence
 * id column, so it must be set before any builder runs.
 */
package com.valdador.pwfl.customChanges;

import com.valdador.pwfl.upgrade.SystemUpgrader;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import liquibase.change.ColumnConfig;
import liquibase.change.custom.CustomSqlChange;
import liquibase.database.Database;
import liquibase.database.core.MSSQLDatabase;
import liquibase.exception.CustomChangeException;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;
import liquibase.statement.SequenceNextValueFunction;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.InsertStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MigrationTabSettings implements CustomSqlChange {

	private static final Logger log = LoggerFactory.getLogger(MigrationTabSettings.class);
	/**
	 * Written on each generateStatements call and read by both insert builders. It stays false
	 * until then, so a direct call to the public readProcessFiles builds statements as for a
	 * non-MSSQL database.
	 */
	private boolean isDatabaseMSSQL;

	@Override
	public SqlStatement[] generateStatements(Database database) throws CustomChangeException {
		List<SqlStatement> statements = new LinkedList<SqlStatement>();
		isDatabaseMSSQL = database instanceof MSSQLDatabase;
		String xpdlPath = SystemUpgrader.getSharkConf().getProperty("EXTERNAL_PACKAGES_REPOSITORY");
		for (File packagePath : getXpdlPackagesPaths(xpdlPath)) {
			File[] xpdlVersions = packagePath.listFiles();
			// Version directories are compared by modification time, not by name; a package with
			// no subdirectory yields null here.
			File latestXpdlPackage = Arrays.stream(xpdlVersions).filter(File::isDirectory)
					.max(Comparator.comparing(File::lastModified)).orElse(null);
			statements.addAll(readProcessFiles(latestXpdlPackage));
		}

		return statements.toArray(new SqlStatement[statements.size()]);
	}

	private List<File> getXpdlPackagesPaths(String xpdlPath) {
		File[] files = new File(xpdlPath).listFiles();
		return Arrays.stream(files).filter(File::isDirectory).collect(Collectors.toList());
	}

	/**
	 * A null package, a file without a Tabs element or any parse error throws inside the try and
	 * is only logged. The returned list then keeps the rows of files handled before the failure
	 * and drops the rest of that package.
	 */
	public List<SqlStatement> readProcessFiles(File latestXpdlPackage) {
		List<SqlStatement> processStatements = new LinkedList<SqlStatement>();
		try {
		
			File[] packageFiles = latestXpdlPackage.listFiles();
			for (File processDir : packageFiles) {
				if (!processDir.isDirectory()) {
					continue;
				}
				for (File processFile : processDir.listFiles()) {
					if (isXml(processFile)) {
						File xmlFile = new File(processFile.toString());
						DocumentBuilderFactory docbuildFactory = DocumentBuilderFactory.newInstance();
						// The parser is set not to load external general or parameter entities or
						// external DTDs, and not to expand entity references.
						docbuildFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docbuildFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						docbuildFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						docbuildFactory.setExpandEntityReferences(false);
						DocumentBuilder docBuilder = docbuildFactory.newDocumentBuilder();
						Document document = docBuilder.parse(xmlFile);
						document.getDocumentElement().normalize();
						System.out.println("Root element name :- " + document.getDocumentElement().getNodeName());
						NodeList nodeList = document.getElementsByTagName("Tabs");
						// Only the first Tabs element in the document is read. Its child list
						// includes whitespace text nodes, which getTaskStatements skips.
						NodeList tabNodes = nodeList.item(0).getChildNodes();
						processStatements.addAll(getTaskStatements(xmlFile, tabNodes));
					}
				}
			}
		} catch (Exception e) {
			log.error("Error during reading xml file", e);
		}

	
		return processStatements;
	}

	private boolean isXml(File processFile) {
		return processFile != null && processFile.toString().endsWith(".xml");
	}

	private List<SqlStatement> getTaskStatements(File xmlFile, NodeList tabNodes) {
		List<SqlStatement> taskStatements = new LinkedList<SqlStatement>();
		// The visibility row always comes first, even when the Tabs element has no attributed
		// children.
		taskStatements.add(setTabsVisabilityParameter(xmlFile));
		for (int i = 0; i < tabNodes.getLength(); i++) {
			Node tabNode = tabNodes.item(i);
			// Text and comment nodes have no attributes, so this keeps element children only; an
			// element without attributes is skipped too.
			if (tabNode.hasAttributes()) {
				taskStatements.add(buildTaskStatement(xmlFile, tabNode));
			}
		}
		return taskStatements;
	}

	private SqlStatement setTabsVisabilityParameter(File xmlFile) {
		String tabName = "taskTabSettingsVisability";
		String tabActivity = "true";
		String procTypeId = getProcTypeId(xmlFile);
		String taskName = getTaskTypeName(xmlFile);
		InsertStatement statement = new InsertStatement("", "", "pm_processdata");
		// outside MSSQL the id comes from a sequence
		if (!isDatabaseMSSQL) {
			statement.addColumn(createSequence());					
		}
		statement.addColumnValue("sprocessfieldname", tabName);
		statement.addColumnValue("sprocessfieldvalue", tabActivity);
		statement.addColumnValue("sprocesstypename", procTypeId);
		statement.addColumnValue("stasktypename", taskName);
	
		return statement;
	}

	private SqlStatement buildTaskStatement(File xmlFile, Node child) {
		String tabName = convertTabName(child.getNodeName());
		// The row value is the first entry of the element's attribute map, whatever that attribute
		// is named.
		String tabActivity = child.getAttributes().item(0).getNodeValue();
		String procTypeId = getProcTypeId(xmlFile);
		String taskName = getTaskTypeName(xmlFile);
		InsertStatement statement = new InsertStatement("", "", "pm_processdata");
		if (!isDatabaseMSSQL) {			
			statement.addColumn(createSequence());
		}
		statement.addColumnValue("sprocessfieldname", tabName);
		statement.addColumnValue("sprocessfieldvalue", tabActivity);
		statement.addColumnValue("sprocesstypename", procTypeId);
		statement.addColumnValue("stasktypename", taskName);
		
		return statement;
	}

	private String getTaskTypeName(File xmlFile) {
		String fileName = xmlFile.getName();
		// Cuts at the first dot, so "task.v2.xml" gives "task"; isXml guarantees the name contains
		// a dot.
		return fileName.substring(0, fileName.indexOf("."));
	}

	private String getProcTypeId(File xmlFile) {
		// The process type is the name of the directory holding the file, so
		// ".../Invoice/approve.xml" gives "Invoice".
		return xmlFile.getParentFile().getName();
	}

	/**
	 * Maps the five known Tabs element names to panel flag names; any other element name is stored
	 * unchanged.
	 */
	private String convertTabName(String tabName) {
		switch (tabName) {
		case "ProcessDocuments":
			tabName = "showDocumentsPanel";
			break;
		case "Informations":
			tabName = "showInfoPanel";
			break;
		case "Description":
			tabName = "showDescriptionPanel";
			break;
		case "History":
			tabName = "showHistoryPanel";
			break;
		case "ProcessMap":
			tabName = "showMapPanel";
			break;
		default:
			break;
		}
		return tabName;
	}
	
	/**
	 * The id value is the next value of pm_processdata_id_seq, evaluated by the database when the
	 * insert runs.
	 */
	private ColumnConfig createSequence() {
		ColumnConfig config = new ColumnConfig();
		config.setName("id");
		config.setValueSequenceNext(new SequenceNextValueFunction("pm_processdata_id_seq"));
		return config;
	}

	@Override
	public void setUp() throws SetupException {
		
	}

	@Override
	public void setFileOpener(ResourceAccessor resourceAccessor) {

	}

	@Override
	public ValidationErrors validate(Database database) {
		return null;
	}

	@Override
	public String getConfirmationMessage() {
		return null;
	}

}
