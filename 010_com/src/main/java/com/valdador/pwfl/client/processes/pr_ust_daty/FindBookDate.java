/*
 * Shark tool-agent step that reads the most recent booking date. It selects the rows of
 * pm_idx_pr_ust_daty with the newest id first and writes the first non-empty data_ksiegowania to
 * the output parameter. When no row has a date, or the query fails, the output is an empty string.
 */
package com.valdador.pwfl.client.processes.pr_ust_daty;

import com.talrarex.database.DBManagement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class FindBookDate {
	
    public static Logger log = Logger.getLogger("Faktury");
    
    public static void execute(AppParameter o_oldBookDate) {
		log.info("FindBookDate ivnoked");

		String sBookDate = "";

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		String query = "select id, data_ksiegowania "
				+ "from pm_idx_pr_ust_daty order by id desc";
		log.info("Query - find data ksiegowania: " + query);
		try {
			con = DBManagement.ConnectToDB();
			stmt = con.createStatement();

			rs = stmt.executeQuery(query);

			// The loop stops at the first non-empty value. SQL NULL is mapped to '', so the scan
			// continues past such rows to older ones.
			while(sBookDate.equalsIgnoreCase("") && rs.next()){
				sBookDate = rs.getString("data_ksiegowania");
				if (sBookDate == null) sBookDate = "";
			}
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				log.error(ex.getLocalizedMessage(), ex);
			}

			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception ex) {
				log.error(ex.getLocalizedMessage(), ex);
			}
		}
		
		o_oldBookDate.the_value = sBookDate;
    }

}
