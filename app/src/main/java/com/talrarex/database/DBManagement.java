package com.talrarex.database;

import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.database.sequence.SequenceService;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.process.ProcessDataService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's own reads and writes of its tables through plain JDBC on the system data source.
 */
public class DBManagement {

	private static final Logger log = LoggerFactory.getLogger(DBManagement.class);

	private static final String ALL_DOC_CLASSES_QUERY = "SELECT id, " + DocumentClass.NAME_COLUMN_NAME + ", "
			+ DocumentClass.DESC_COLUMN_NAME + ", docclassexpiretiondate, docclassexpiretiontype, docclassdirectoryid, "
			+ "docclassencoding, docclasscompressing, docclassftsserverid, docclassorderid, docclassindex, docclassindexpath "
			+ "FROM pm_docclasses ORDER BY id";

	public DBManagement() {
	}

	/** For the request of an action; the data source is the same for every request. */
	public DBManagement(HttpServletRequest request) {
	}

	public static Connection ConnectToDB() throws SQLException {
		return DataSourceFactory.getDataSource().getConnection();
	}

	public static void CloseConnection(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	public ArrayList<DocClassTable> GetAllDocClasses() throws SQLException {
		ArrayList<DocClassTable> docClasses = new ArrayList<>();
		Connection connection = ConnectToDB();
		try (PreparedStatement statement = connection.prepareStatement(ALL_DOC_CLASSES_QUERY);
				ResultSet resultSet = statement.executeQuery()) {
			while (resultSet.next()) {
				DocClassTable docClass = new DocClassTable(resultSet.getString(2), resultSet.getString(3),
						resultSet.getString(4), resultSet.getString(5), resultSet.getLong(6), resultSet.getString(7),
						resultSet.getString(8));
				docClass.setId(resultSet.getLong(1));
				docClass.setDocClassFTSServerId(resultSet.getLong(9));
				docClass.setDocClassOrderId(resultSet.getLong(10));
				docClass.setDocClassIndex(resultSet.getString(11));
				docClass.setDocClassIndexPath(resultSet.getString(12));
				docClasses.add(docClass);
			}
		} finally {
			CloseConnection(connection);
		}
		return docClasses;
	}

	/** The LDAP domains users may log in through. */
	public ArrayList<DomainTable> GetAllDomains() {
		ArrayList<DomainTable> domains = new ArrayList<>();
		for (Domain domain : SpringContext.getBean(DomainService.class).getDomainList()) {
			domains.add(toDomainTable(domain));
		}
		return domains;
	}

	/** The domain of this id, or null. */
	public DomainTable getDomain(String domainId) {
		Domain domain = SpringContext.getBean(DomainService.class).getDomain(Long.valueOf(domainId));
		return domain == null ? null : toDomainTable(domain);
	}

	private static DomainTable toDomainTable(Domain domain) {
		DomainTable table = new DomainTable(String.valueOf(domain.getId()), domain.getDomainName(),
				domain.getDomainServerAdres(), domain.getDomainServerPort(), domain.getDomainUser(),
				domain.getDomainUserPassword(), domain.getDomainBaseSearch(), domain.getUsernameTemplate(), null);
		table.setLdapOverSsl(domain.getLdapOverSsl());
		table.setStartTLS(domain.getStartTLS());
		return table;
	}

	public static long getCurrentSequenceValue(String sequenceName) {
		return SpringContext.getBean(SequenceService.class).getCurrentSequenceValue(sequenceName);
	}

	public static void resetSequenceValue(String sequenceName) {
		SpringContext.getBean(SequenceService.class).resetSequence(sequenceName);
	}

	/**
	 * The value kept for a process, activity and variable name (ProcessDataService).
	 */
	public String GetProcessData(String processName, String activityName, String variableName) {
		return SpringContext.getBean(ProcessDataService.class).getProcessData(processName, activityName, variableName);
	}

	public void saveProcessData(String processName, String activityName, String variableName, String value) {
		SpringContext.getBean(ProcessDataService.class).saveProcessData(processName, activityName, variableName, value);
	}
}
