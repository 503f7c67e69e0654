/*
 * Copies variablevaluedbl into a temporary column variablevaluedbltemp for every row with
 * variabletype 2 in the given table, trying first to add that column. copyVariableValueDbl walks
 * the rows in batches numbered by ROW_NUMBER over the object id and opens a new connection for
 * each batch. buildQuery supplies the numbered subselect, optionally filtered by a joined state or
 * limited to rows not yet copied. getRowsCount supplies the total when no range is given.
 */
package com.valdador.client.plannedtasks;

import com.talrarex.database.DBManagement;
import com.talrarex.database.dbspecific.NativeDatabase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CopyColumn {
	private static Logger log = Logger.getLogger(CopyColumn.class);
		
	@SuppressWarnings("deprecation")
	public static void copyVariableValueDbl(String tableName, String sStart, String sEnd, String status, String sUnprocessed) {
		createColumn(tableName);
		
		int start = Integer.valueOf(sStart);
		int count = Integer.valueOf(sEnd);
		int period = 100;
		int end = start + period;
		
		int queryStart = start;
		int queryLimit = end;
		
		boolean unprocessed = false;
		if(start == 0 && count == 0) count = getRowsCount(tableName);
		else {
			if(StringUtils.isNotEmpty(sUnprocessed)) unprocessed = Boolean.valueOf(sUnprocessed);
		
			// In unprocessed mode the query window stays at rownum 0 to period, because rows
			// copied in earlier batches drop out of the filtered subselect. count becomes the
			// number of rows still wanted; for example, start 1 and sEnd 250 give 250.
			if(unprocessed) {
				count = count - start + 1;
				start = 0;
				end = start + period;
				queryStart = start;
				queryLimit = end;
			}
		}
		
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		String query = "";
		Map<Integer,Double> resultMap = new LinkedHashMap<>();
		
		// The UTC zone lets a millisecond duration wrapped in a Date print as elapsed HH:mm:ss.SSS
		// with no local offset added.
		DateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
		df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
				
		while(start <= count) {
			try {
				// The last batch is clipped to count. In unprocessed mode the limit becomes the
				// number of rows left instead: count 250 and start 201 give rownum 0 to 50.
				if(end > count) {
					end = count;
					if(!unprocessed)queryLimit = count;
					else queryLimit = count - start + 1;
				}
				
				Date dateStart = new Date();
				con = DBManagement.ConnectToDB();
				stmt = con.createStatement();
				
				String subselect = buildQuery(tableName, status, unprocessed);
				
				query = "select objectid, variablevaluedbl, rownum from ("+subselect+") subselect where rownum between "+queryStart+" and "+queryLimit;
				log.info("QUERY: "+query);
				rs = stmt.executeQuery(query);
				
				while(rs.next()) {
					// Reading a float and parsing its String form keeps the float's shortest
					// decimal, so 0.1f is stored as 0.1 rather than the widened
					// 0.10000000149011612.
					Float fValue = rs.getFloat("variablevaluedbl");
					String sValue = String.valueOf(fValue);
					Double value = Double.valueOf(sValue);
					Integer id = rs.getInt("objectid");
					resultMap.put(id, value);
				}
				// The map keeps read order and is cleared after the updates, so the next batch
				// starts empty.
				for(Integer id : resultMap.keySet()) {
					query = "update "+tableName+" set variablevaluedbltemp = " + resultMap.get(id) + " where " + NativeDatabase.getSharkObjectIdColumnName() + " = " + id;
					stmt.execute(query);
				}
				resultMap.clear();
				
				Date dateEnd = new Date();
				long time = dateEnd.getTime() - dateStart.getTime();	
				// The estimate assumes each remaining batch takes as long as this one: count 1000,
				// end 100 and a 2000 ms batch give 900 / 100 * 2000 = 18000 ms.
				long remainingTime = (long) ((new Double(count)-new Double(end))/new Double(period) * new Double(time));

				int days = (int) remainingTime/1000/3600/24;
			    int hours = (int) (remainingTime - days * 1000 * 3600 * 24)/1000/3600;
			    int minutes = (int) (remainingTime - days * 1000 * 3600 * 24 - hours * 1000 * 3600)/1000/60;
			       
				log.info("Przekopiowano wiersze z przedziału: "+start+" - "+end+". Pozostało wierszy: "+(count-end));
				log.info("Czas: "+df.format(new Date(time))+". Szacowany czas do końca: DNI: "+days+" | GODZ: "+hours+" | MIN: "+minutes+" || W MILISEKUNDACH: "+remainingTime);
				
				start = end + 1;
				end += period;
				
				if(!unprocessed) {
					queryStart = start;
					queryLimit = end;
				}
			}catch (SQLException e) {
				log.error(e.getMessage(),e);
				break;
			}finally {
				if(stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						log.error(e.getMessage(),e);
					}
				}
				DBManagement.CloseConnection(con);
			}
		}
		log.info("KOPIOWANIE WIERSZY ZAKOŃCZONE!");
	}
	
	private static String buildQuery(String tableName, String sStatus, boolean unprocessed) {
		String joinTable = "activities";
		String joinColumn = "activity";
		
		// Only processdata joins processes on process; any other table joins activities on
		// activity.
		if("processdata".equalsIgnoreCase(tableName)) {
			joinTable = "processes";
			joinColumn = "process";
		}
		
		String select = "select t." + NativeDatabase.getSharkObjectIdColumnName() + " as objectid, t.variablevaluedbl as variablevaluedbl, ROW_NUMBER() OVER(ORDER BY t."+ NativeDatabase.getSharkObjectIdColumnName()+") as rownum";
		String from = " from "+tableName+" t";
		String where = " where t.variabletype = 2";
		
		if(StringUtils.isNotEmpty(sStatus)) {
			int status = Integer.valueOf(sStatus);
			String tempFrom = " join "+joinTable+" j on(t."+joinColumn+" = j." + NativeDatabase.getSharkObjectIdColumnName() + ")";
			// Status 0 keeps rows whose joined state is at least 1000006 and status 1 keeps those
			// below it; any other number adds neither the join nor a filter.
			if(status == 0) {
				from += tempFrom;
				where += " and j.state >= 1000006";
			}else if(status == 1 ) {
				from += tempFrom;
				where += " and j.state < 1000006";
			}			
		}
		
		if(unprocessed) where += " and t.variablevaluedbltemp is null";
		
		return select+from+where;
	}
	
	private static void createColumn(String tableName) {
		Connection con = null;
		Statement stmt = null;
		String query = "";
		try {
			con = DBManagement.ConnectToDB();
			stmt = con.createStatement();
			
			query = "ALTER TABLE "+tableName+" ADD variablevaluedbltemp float null";
			stmt.execute(query);
			log.info("Stworzona została tymczasowa kolumna variablevaluedbltemp.");
		}catch(SQLException e) {
			log.info("Kolumna variablevaluedbltemp już istnieje. Pomijam jej tworzenie.");
		}finally {
			if(stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					log.error(e.getMessage(),e);
				}
			}
			DBManagement.CloseConnection(con);
		}
	}
	
	private static int getRowsCount(String tableName) {
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		int count = 0;
		String query = "select count(variablevaluedbl) as count from "+tableName+" where variabletype = 2";
		try {
			con = DBManagement.ConnectToDB();
			stmt = con.createStatement();
			
			log.info("POBIERAM ILOŚĆ WIERSZY DO SKOPIOWANIA. MOŻE TO ZAJAC KILKA MINUT...");
			
			DateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
			df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			Date start = new Date();
			
			rs = stmt.executeQuery(query);
			while(rs.next()) {
				count = rs.getInt("count");
				log.info("ILOŚĆ WIERSZY DO SKOPIOWANIA: "+count);
			}
			Date end = new Date();
			log.info("Czas pobierania ilości wierszy: "+df.format(new Date(end.getTime() - start.getTime())));
		} catch (SQLException e) {
			log.error(e.getMessage(),e);
		}finally {
			if(stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					log.error(e.getMessage(),e);
				}
			}
			DBManagement.CloseConnection(con);
		}
		// Returns 0 when the query fails. With both bounds 0, the copy then runs one batch for
		// rownum 0 to 0, which selects nothing.
		return count;
	}
}
