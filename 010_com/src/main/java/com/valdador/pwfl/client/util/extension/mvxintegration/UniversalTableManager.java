/*
 * Reads data from databases for the workflow client. getMovexConnection looks up a JNDI DataSource
 * and disconnect closes what it returns; getDataFromMovexTabale uses both around one query,
 * turning @key@ placeholders into bind parameters and returning each row as a map keyed by the
 * requested column names. getByValue instead runs a LIKE search through a Hibernate session. When
 * a column cannot be read as an object, its raw bytes are turned into text with "&#" references,
 * which decodeUTF8String then maps to accented letters.
 */
package com.valdador.pwfl.client.util.extension.mvxintegration;

import com.talrarex.database.hibernate.HibernateUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class UniversalTableManager {
	
	public static Logger log = Logger.getLogger(UniversalTableManager.class);
	
	/**
	 * Every failure, including a naming lookup error, is logged and swallowed, so the result can
	 * be null; a connection found closed is also returned after the log entry, which is why
	 * callers check both null and isClosed.
	 */
	public static Connection getMovexConnection() throws SQLException, ClassNotFoundException {
		log.trace("************************* getConnection() ********************");
		final long nStart = System.currentTimeMillis();

		Connection con = null;
		try {
			// Obtain our environment naming context
			InitialContext initialContext = new InitialContext();
			// Look up our data source
			DataSource dataSource = (DataSource) initialContext.lookup("java:comp/env/MovexResource");

			con = dataSource.getConnection();
			if (con.isClosed()) {
				throw new Exception("Uzyskane połączenie jest zamknięte.");
			}
			log.debug("Pomyślnie połączono z bazą Movex ");
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		if (log.isTraceEnabled()) {
			final long nStop = System.currentTimeMillis();
			log.trace("Connected in : " + (nStop - nStart));
		}

		return con;
	}
	
	/**
	 * Accepts null or an already closed connection with only a warning, and logs rather than
	 * throws a failure from close, so it can be called from finally blocks.
	 */
	public static void disconnect(Connection conn) {
		log.trace("************************* disconnect() ********************");
		final long nStart = System.currentTimeMillis();
		try {
			if (conn == null) {
				log.warn("Polaczenie, ktore mialo byc zamkniete, jest null'em.");
			} else if (conn.isClosed()) {
				log.warn("Polaczenie, ktore mialo byc zamkniete, jest juz zamkniete.");
			} else {
				conn.close();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		if (log.isTraceEnabled()) {
			final long nStop = System.currentTimeMillis();
			log.trace("Disconnected in : " + (nStop - nStart));
		}
	}
	
	/**
	 * Only names that are data fields of wp go into the select list, with "idToRemoveOrUpdate"
	 * read from column id, and the value may match anywhere in the column. If none of the names is
	 * a data field, there is no comma, lastIndexOf returns -1 and replace throws
	 * StringIndexOutOfBoundsException.
	 */
	@SuppressWarnings("rawtypes")
	public static List getByValue(WorkflowProcess wp, String[] fieldNames, String tableName, String columnName, Object value) throws Exception {
		List result = null;
		Session session = null;
		Transaction transaction = null;
		try {
			session = HibernateUtil.getSession();
			if (session == null || !session.isOpen()) {
				throw new HibernateException("Sesja jest null lub zamknieta!");
			}
			transaction = session.beginTransaction();
			StringBuilder sbQuery = new StringBuilder("SELECT ");
			for (int i = 0; i < fieldNames.length; i++) {
				if (wp.getDataField(fieldNames[i]) != null) {
					if (fieldNames[i].equals("idToRemoveOrUpdate")) {
						sbQuery.append("id, ");
					} else {
						sbQuery.append(fieldNames[i] + ", ");
					}
				}
			}

			sbQuery.lastIndexOf(",");
			// Turns the trailing comma into a space, e.g. fields a and b give "SELECT a, b  FROM t
			// WHERE c LIKE :value".
			sbQuery.replace(sbQuery.lastIndexOf(","), sbQuery.lastIndexOf(",") + 1, " ");
			sbQuery.append("FROM ");
			sbQuery.append(tableName);
			sbQuery.append(" WHERE ");
			sbQuery.append(columnName);
			sbQuery.append(" LIKE :value");
			String sQuery = sbQuery.toString();
			SQLQuery sqlQuery = session.createSQLQuery(sQuery);

			sqlQuery.setParameter("value", "%" + value.toString() + "%");

			result = sqlQuery.list();
			transaction.commit();
		} catch (Exception e) {
			throw e;
		} finally {
			if (session != null && session.isOpen()) {
				session.close();
			}

		}
		return result;
	}
	
	/**
	 * Values are read by name from vSearchColumnNames, while the metadata logging walks result
	 * columns by position in step with it. The vector must therefore not list more names than the
	 * query returns, or getColumnName throws outside the fallback.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getDataFromMovexTabale(String sQuery, Vector<String> vSearchColumnNames, HashMap<String, String> hmWhereCondition) throws Exception {
		List<Map<String, Object>> hmResult = new ArrayList<Map<String, Object>>();

		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;

		List<String> lParams = new ArrayList<String>();
		if (!hmWhereCondition.isEmpty()) {
			StringBuilder sbKeys = new StringBuilder();
			for (String sWhereCondition : hmWhereCondition.keySet()) {
				if (sbKeys.length() > 0) {
					sbKeys.append("|");
				}
				sbKeys.append(Pattern.quote(sWhereCondition));
			}
			// The quoted form is tried first, so '@KEY@' loses its quotes along with the markers
			// and both forms become one bound string. Example: "A = '@CUST@' AND B = @ORD@" with
			// CUST "X" and ORD "7" becomes "A = ? AND B = ?" with parameters X then 7, in order of
			// appearance; a key used twice adds two parameters.
			Matcher matcher = Pattern.compile("'@(" + sbKeys + ")@'|@(" + sbKeys + ")@").matcher(sQuery);
			StringBuffer sbQuery = new StringBuffer();
			while (matcher.find()) {
				String sKey = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
				lParams.add(hmWhereCondition.get(sKey));
				matcher.appendReplacement(sbQuery, "?");
			}
			matcher.appendTail(sbQuery);
			sQuery = sbQuery.toString();
		}

		try {
			con = getMovexConnection();
			if (con == null) {
				throw new SQLException("Nie uzyskano połączenia z bazą Movex.");
			}
			log.info("Connected to Movex database");
			if (!con.isClosed()) {
				st = con.prepareStatement(sQuery);
				for (int iParam = 0; iParam < lParams.size(); iParam++) {
					st.setString(iParam + 1, lParams.get(iParam));
				}
				log.info("Querry - get data from Movex: " + sQuery);
				rs = st.executeQuery();
				ResultSetMetaData resultSetMetaData = rs.getMetaData();
				while (rs.next()) {
					int iCol = 1;
					Map<String, Object> mapResultLine = new HashMap<String, Object>();
					for (String sColumnName : vSearchColumnNames) {
						String sColName = resultSetMetaData.getColumnName(iCol);
						String sColType = resultSetMetaData.getColumnTypeName(iCol++);
						log.info("sColName: " + sColName + ",sColType: " + sColType);
						try {
							Object oValue = rs.getObject(sColumnName);
							mapResultLine.put(sColumnName, oValue);
						} catch (Exception e) {
							// Fallback: reads at most 255 bytes from a single read, taken as pairs
							// of high byte then low byte. Each pair becomes either a char or "&#"
							// + (b1*256 + unsigned b2). For example, 1 and -56 give 1*256 + 200 =
							// "&#456". An empty stream reads -1, so the loop is skipped and the
							// value is "".
							try {
								String sTempStr = "";
								String sTempPrepStr = "";
								InputStream asciiStream = rs.getAsciiStream(sColumnName);
								String sValue = "";
								// The buffer is one byte longer than the read limit, so bytes[i +
								// 1] stays in range when the count is odd; the unread last byte is
								// zero.
								byte[] bytes = new byte[256];
								int iReaded = asciiStream.read(bytes, 0, 255);
								for (int i = 0; i < iReaded; i = i + 2) {
									sTempPrepStr = "&#";
									int b1 = bytes[i];
									int b2 = bytes[i + 1];
									int iChar = (b1 * 256) + b2;
									// A non-positive high byte with a non-negative low byte is
									// emitted as the char itself, e.g. 0 and 65 give char 65;
									// other pairs become a "&#" decimal reference.
									if (b1 <= 0 && b2 >= 0) {
										sTempPrepStr = (new Character((char) (iChar))).toString();
									} else {
										if (b2 < 0) {
											b2 = 256 + b2;
											iChar = (b1 * 256) + b2;
										}
										sTempStr = (new Integer(iChar)).toString();
										for (int j = 0; j < sTempStr.length(); j++) {
											sTempPrepStr = sTempPrepStr + sTempStr.charAt(j);
										}
									}
									sValue += sTempPrepStr;
								}
								sValue = sValue.trim();
								// Trimming happens before decoding, and references that have no
								// entry in decodeUTF8String stay in the value as "&#" text.
								sValue = decodeUTF8String(sValue);
								log.debug("sValue:" + sValue);
								mapResultLine.put(sColumnName, sValue);
							} catch (Exception e1) {
								log.error("Error:" + e1.getMessage(), e1);
								// When the fallback also fails, the first read error is what gets
								// wrapped and thrown.
								throw new Exception(e);
							}
						}
					}

					hmResult.add(mapResultLine);

				}// while

				log.info("Query result size:" + hmResult.size());
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;

		} finally {
			// The statement and the connection are closed here even when reading fails; disconnect
			// also copes with a connection that is already closed.
			if (st != null) {
				st.close();
			}
			if (con != null) {
				disconnect(con);
			}
		}

		return hmResult;
	}	
	
	/**
	 * Replaces decimal "&#" references with letters; each bracket class matches one literal
	 * character, so e.g. "&#322" becomes "ł" and "&#8211" becomes "|". The patterns expect no
	 * trailing ';', which matches the references built by the fallback.
	 */
	private static String decodeUTF8String(String sText) {

		sText = sText.replaceAll("[&][#][2][6][1]", "ą");
		sText = sText.replaceAll("[&][#][2][6][3]", "ć");
		sText = sText.replaceAll("[&][#][2][8][1]", "ę");
		sText = sText.replaceAll("[&][#][3][2][2]", "ł");
		sText = sText.replaceAll("[&][#][3][2][4]", "ń");
		sText = sText.replaceAll("[&][#][2][4][3]", "ó");
		sText = sText.replaceAll("[&][#][3][4][7]", "ś");
		sText = sText.replaceAll("[&][#][3][7][8]", "ź");
		sText = sText.replaceAll("[&][#][3][8][0]", "ż");

		sText = sText.replaceAll("[&][#][2][6][0]", "Ą");
		sText = sText.replaceAll("[&][#][2][6][2]", "Ć");
		sText = sText.replaceAll("[&][#][2][8][0]", "Ę");
		sText = sText.replaceAll("[&][#][3][2][1]", "Ł");
		sText = sText.replaceAll("[&][#][3][2][3]", "Ń");
		sText = sText.replaceAll("[&][#][2][1][1]", "Ó");
		sText = sText.replaceAll("[&][#][3][4][6]", "Ś");
		sText = sText.replaceAll("[&][#][3][7][7]", "Ź");
		sText = sText.replaceAll("[&][#][3][7][9]", "Ż");

		sText = sText.replaceAll("[&][#][2][2][5]", "á");
		sText = sText.replaceAll("[&][#][2][2][6]", "â");
		sText = sText.replaceAll("[&][#][2][2][7]", "ã");
		sText = sText.replaceAll("[&][#][2][3][1]", "ç");
		sText = sText.replaceAll("[&][#][2][3][3]", "ė");
		sText = sText.replaceAll("[&][#][2][3][7]", "í");
		sText = sText.replaceAll("[&][#][2][4][5]", "õ");
		sText = sText.replaceAll("[&][#][2][4][6]", "ö");
		sText = sText.replaceAll("[&][#][2][5][0]", "ú");

		// |
		sText = sText.replaceAll("[&][#][8][2][1][1]", "|");

		return sText;
	}
	
}
