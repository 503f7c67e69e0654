package com.talrarex.database;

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
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The program's own reads and writes of its tables through plain JDBC on the system data source.
 */
public class DBManagement {

	private static final Logger log = LoggerFactory.getLogger(DBManagement.class);

	private static final String ALL_DOC_CLASSES_QUERY = "SELECT id, " + DocumentClass.NAME_COLUMN_NAME + ", "
			+ DocumentClass.DESC_COLUMN_NAME + ", docclassexpiretiondate, docclassexpiretiontype, docclassdirectoryid, "
			+ "docclassencoding, docclasscompressing, docclassftsserverid, docclassorderid, docclassindex, docclassindexpath "
			+ "FROM pm_docclasses ORDER BY id";

	private static final String DOMAIN_COLUMNS = "id, domainname, domainserveradres, domainserverport, domainuser, "
			+ "domainuserpassword, domainbasesearch, usernametemplate, domainspnego, usernamemapping, firstnamemapping, "
			+ "lastnamemapping, emailmapping, membermapping, memberofmapping, userattributemapping, groupattributemapping, "
			+ "numbermapping, ldapoverssl, starttls";

	private static final String GROUP_MEMBERS = "FROM pm_users u JOIN pm_users_usergroups ug ON ug.userid = u.id "
			+ "JOIN pm_usergroups g ON g.id = ug.groupid WHERE g.name = ?";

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

	/** The domains (LDAP servers), by name. */
	public ArrayList<DomainTable> GetAllDomains() {
		return new ArrayList<>(jdbc().query("SELECT " + DOMAIN_COLUMNS + " FROM pm_domainservers ORDER BY domainname", DBManagement::domain));
	}

	public DomainTable getDomain(String domainId) {
		if (domainId == null || !domainId.trim().matches("\\d+")) {
			return null;
		}
		return first(jdbc().query("SELECT " + DOMAIN_COLUMNS + " FROM pm_domainservers WHERE id = ?", DBManagement::domain,
				Long.valueOf(domainId.trim())));
	}

	public DomainTable getDomainByName(String domainName) {
		return first(jdbc().query("SELECT " + DOMAIN_COLUMNS + " FROM pm_domainservers WHERE domainname = ?", DBManagement::domain,
				domainName));
	}

	/** Stores the domain (its password as it stands, encrypted) and answers its id. */
	public long addDomain(DomainTable domain) {
		long id = jdbc().queryForObject("SELECT nextval('pm_domainservers_id_seq')", Long.class);
		jdbc().update("INSERT INTO pm_domainservers (" + DOMAIN_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				id, domain.getDomainName(), domain.getDomainServerAdres(), domain.getDomainServerPort(), domain.getDomainUser(),
				domain.getDomainUserPassword(), domain.getDomainBaseSearch(), domain.getUsernameTemplate(), domain.getDomainSpnego(),
				domain.getUsernameMapping(), domain.getFirstnameMapping(), domain.getLastnameMapping(), domain.getEmailMapping(),
				domain.getMemberMapping(), domain.getMemberOfMapping(), domain.getUserAttributeMapping(),
				domain.getGroupAttributeMapping(), domain.getNumberMapping(), domain.getLdapOverSsl(), domain.getStartTLS());
		domain.setId(id);
		return id;
	}

	/** Stores the domain's name, server, account and templates. */
	public void changeDomain(DomainTable domain) {
		jdbc().update("UPDATE pm_domainservers SET domainname = ?, domainserveradres = ?, domainserverport = ?, domainuser = ?, "
				+ "domainuserpassword = ?, domainbasesearch = ?, usernametemplate = ?, domainspnego = ? WHERE id = ?",
				domain.getDomainName(), domain.getDomainServerAdres(), domain.getDomainServerPort(), domain.getDomainUser(),
				domain.getDomainUserPassword(), domain.getDomainBaseSearch(), domain.getUsernameTemplate(), domain.getDomainSpnego(),
				domain.getId());
	}

	/** The number of members of the group. */
	public Long getCountUsersIdsFromGroup(String groupName) {
		return jdbc().queryForObject("SELECT count(*) " + GROUP_MEMBERS, Long.class, groupName);
	}

	/**
	 * A page of the group's members (user name, first and last name) in the order given
	 * ("order by \"username\" ASC" and the like).
	 */
	public ArrayList<String[]> getUsersIdsFromGroup(String groupName, String orderBy, int firstResult, int maxResults) {
		return new ArrayList<>(jdbc().query("SELECT * FROM (SELECT u.username AS \"username\", u.firstname AS \"firstname\", "
				+ "u.lastname AS \"lastname\" " + GROUP_MEMBERS + ") members " + orderBy + " LIMIT ? OFFSET ?",
				(resultSet, row) -> new String[] { resultSet.getString(1), resultSet.getString(2), resultSet.getString(3) },
				groupName, maxResults, firstResult));
	}

	private static JdbcTemplate jdbc() {
		return new JdbcTemplate(DataSourceFactory.getDataSource());
	}

	private static <T> T first(List<T> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static DomainTable domain(ResultSet resultSet, int row) throws SQLException {
		DomainTable domain = new DomainTable(resultSet.getString(1), resultSet.getString(2), resultSet.getString(3),
				resultSet.getObject(4, Long.class), resultSet.getString(5), resultSet.getString(6), resultSet.getString(7),
				resultSet.getString(8), resultSet.getString(9));
		domain.setUsernameMapping(resultSet.getString(10));
		domain.setFirstnameMapping(resultSet.getString(11));
		domain.setLastnameMapping(resultSet.getString(12));
		domain.setEmailMapping(resultSet.getString(13));
		domain.setMemberMapping(resultSet.getString(14));
		domain.setMemberOfMapping(resultSet.getString(15));
		domain.setUserAttributeMapping(resultSet.getString(16));
		domain.setGroupAttributeMapping(resultSet.getString(17));
		domain.setNumberMapping(resultSet.getString(18));
		domain.setLdapOverSsl(resultSet.getObject(19, Boolean.class));
		domain.setStartTLS(resultSet.getObject(20, Boolean.class));
		return domain;
	}
}
