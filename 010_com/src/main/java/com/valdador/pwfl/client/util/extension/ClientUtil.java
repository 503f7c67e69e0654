/*
 * Static JDBC helpers plus two user lookups. executeUpdateQuery and executeQuery each come in two
 * forms. One takes a Connection owned by the caller and closes only its Statement. The other looks
 * up the JNDI DataSource "java:comp/env/PlusWorkflowResource", opens a connection, delegates to
 * the first form and then closes that connection. getUserFullNameFromVariable and getSuperiors
 * resolve users through the UserService from ServiceFactory and through the Position hierarchy.
 */
package com.valdador.pwfl.client.util.extension;

import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.ServiceFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class ClientUtil {
	public static Logger log = Logger.getLogger(ClientUtil.class);

	/**
	 * Runs the SQL text as given and returns the affected row count from executeUpdate; the
	 * connection stays open for the caller.
	 */
	public static int executeUpdateQuery(Connection connection, String query) throws SQLException {
		log.trace("************************* executeQuery(Connection connection, String query) ********************");
		Statement stmt = null;
		int result = -1;
		try {
			stmt = connection.createStatement();
			log.debug(query);
			result = stmt.executeUpdate(query);
		} catch (SQLException ex) {
			throw ex;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					throw e;
				}
			}
		}
		return result;
	}

	/**
	 * Takes a connection from the JNDI DataSource on every call and closes it in finally, also
	 * when the query fails.
	 */
	public static int executeUpdateQuery(String query) throws SQLException, NamingException {
		log.trace("************************* getQueryFromDB(String query) ********************");
		Connection connection = null;
		int result = -1;
		try {
			InitialContext initialContext = new InitialContext();

			String sQueryResource = "java:comp/env/PlusWorkflowResource";
			DataSource dataSource = (DataSource) initialContext.lookup(sQueryResource);
			connection = dataSource.getConnection();
			log.debug(query);
			result = executeUpdateQuery(connection, query);
		} catch (SQLException e) {
			throw e;
		} catch (NamingException e) {
			throw e;
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
		return result;
	}

	
	/**
	 * Returns one map per row in result order, keyed by column label, or an empty list when there
	 * are no rows. Under JDBC rules, closing the Statement in finally also closes its ResultSet.
	 */
	public static ArrayList<HashMap<String, Object>> executeQuery(Connection connection, String query) throws SQLException {
		log.trace("************************* executeQuery(Connection connection, String query) ********************");
		Statement stmt = connection.createStatement();
		try {
		log.debug(query);
		ResultSet rs = stmt.executeQuery(query);
		// Get metadata
		ResultSetMetaData metaData = rs.getMetaData();

		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		// j counts rows, and iTemp, sColTemp and oValTemp keep the last column seen, only for log
		// messages. When a column fails before being stored, sColTemp and oValTemp still hold the
		// previous column's values.
		int j = 0;
		int iTemp=0;
		String sColTemp="";
		Object oValTemp="";
		while (rs.next()) {
			j++;
			HashMap<String, Object> oneResult = new HashMap<String, Object>();
			// JDBC columns are numbered from 1, hence i + 1.
			for (int i = 0; i < metaData.getColumnCount(); i++) {
				try {
					Object val = "";
					iTemp=i;
					String colLabel = metaData.getColumnLabel(i + 1);
					String colTypeName = metaData.getColumnTypeName(i + 1);
					String colName = metaData.getColumnName(i + 1);
					// For nvarchar columns, NAZWA_KONTRAHENTA is read as raw bytes and decoded as
					// UTF-16LE, and other nvarchar columns go through getString. All other types
					// are read by label, where JDBC returns the first matching column if labels
					// repeat, and a repeated label also overwrites the earlier map entry.
					if (colTypeName.compareToIgnoreCase("nvarchar") == 0) {
						if (colName.compareToIgnoreCase("NAZWA_KONTRAHENTA") == 0) {
							byte[] bytes = rs.getBytes(i + 1);
							val = bytes != null ? new String(bytes, "UTF-16LE") : null;
						} else {
							val = rs.getString(i + 1);
						}

					} else {
						val = rs.getObject(colLabel);
					}
					sColTemp=colLabel;
					oValTemp=val;					
					oneResult.put(colLabel, val);
					log.debug("Add record iTemp:"+iTemp+",colName:"+colName+",colTypeName:"+colTypeName+",sColTemp:"+sColTemp+",oValTemp:"+oValTemp+",result:"+j);
				} catch (Exception e) {
					log.debug("Error iTemp:"+iTemp+",sColTemp:"+sColTemp+",oValTemp:"+oValTemp+",result:"+j);
					log.error(e.getMessage(),e);					
				}
			}
			result.add(oneResult);
		}
		return result;
		} finally {
			stmt.close();
		}
	}

	public static ArrayList<HashMap<String, Object>> executeQuery(String query) throws SQLException, NamingException {
		log.trace("************************* getQueryFromDB(String query) ********************");
		Connection connection = null;
		ArrayList<HashMap<String, Object>> result = null;
		try {
			InitialContext initialContext = new InitialContext();

			String sQueryResource = "java:comp/env/PlusWorkflowResource";
			DataSource dataSource = (DataSource) initialContext.lookup(sQueryResource);
			connection = dataSource.getConnection();
			log.debug(query);
			result = executeQuery(connection, query);
		} catch (SQLException e) {
			throw e;
		} catch (NamingException e) {
			throw e;
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
		return result;
	}

	/**
	 * Pobranie pełnej nazwy użytkownika o id jako wartość w zmiennych: sVarName
	 *
	 * @param processContextMap
	 * @param sVarName zawiera nazwę zmiennej procesu
	 * @return
	 */
	public static String getUserFullNameFromVariable(Map<String, Object> processContextMap, String sVarName){
		// The cast expects a String, so any other value type throws ClassCastException. A missing
		// or empty value, or a user id with no matching user, gives null; otherwise the user's
		// full name is returned.
		String sVarVal = (String) processContextMap.get(sVarName);
        if(sVarVal != null && !sVarVal.isEmpty()){
            UserService userService = ServiceFactory.getUserService();
            User user = userService.getUser(sVarVal, new String[] {});
            if(user!= null){
                sVarVal = user.getFullName();
            } else {
                log.warn("Not found user for userid = " + sVarVal);
                sVarVal = null;
            }
        } else {
            sVarVal = null;
        }
		return sVarVal;
	}

	/**
	 * Pozyskiwanie listy przelozonych dla użytkownika
	 *
	 * @param p_user
	 * @return
	 */
	public static List<User> getSuperiors(User p_user){
		List<User> result = new ArrayList<User>();
		Set<Position> supPositions = p_user.getPositions();
		for (Position position:supPositions){
			Position pos = position.getHigherPosition();
			if(pos != null){
				if(pos.getUser() != null) result.add(pos.getUser());
				else log.debug(String.format("supPosition==null. Najprawdopodobniej stanowisko: %s " +
						"nie jest podpiete pod użytkownika.", pos.getName()));
			}
			log.debug(String.format("W systemie nie ma przełożonego dla użytkownika %s", p_user.getUserName()));
		}
		return result;
	}
}
