/*
 * Copies process index rows into the btdg_faktury_kopia table of a separate PostgreSQL database.
 * doPost reads matching rows from pm_idx_procob through a Hibernate session and opens a plain JDBC
 * connection. It then loads the target table's column names and builds one parameterised INSERT
 * per row from the columns both sides share, deleting the existing copy just before the first
 * insert. The GET endpoint only logs its argument and returns an empty map, so it does not start
 * this export.
 */
package com.valdador.pwfl.client.servlet;

import com.talrarex.database.hibernate.HibernateUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/graffiti")
public class ExportGrafiiti {
    private static Logger log = Logger.getLogger(ExportGrafiiti.class);

    @ResponseBody
    @RequestMapping(value = "export", method = RequestMethod.GET)
    public Map<String,String> getCurrencyExchane(String processId) {

        log.debug("ExportGraffiti processId "+processId);

        return new HashMap<String,String>();
    }


    public void doPost(String processId)
    {
        log.debug("******************* EXPORT DO GRAFFITI *****************");


        Connection connection = null;

        // The match uses LIKE, so a processId holding % or _ wildcards can select rows of several
        // processes.
        String sQuery="select * from pm_idx_procob where processid like :processId";
        log.debug(sQuery);


        // The Hibernate session is closed in finally before any JDBC work starts, so the rows are
        // fully read into result first.
        Session session = HibernateUtil.getSessionFactory().openSession();
        List<Map<String, Object>> result;
        try {
        Query query = session.createSQLQuery(sQuery);
        query.setParameter("processId", processId);
        // ALIAS_TO_ENTITY_MAP turns each row into a map from column alias to value, which the
        // insert loop walks key by key.
        query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
        result = query.list();
        } finally {
            session.close();
        }

        log.debug("select from pm_idx_procob done !");

        close(connection);
        // Any earlier connection is closed first; connect returns null instead of throwing when
        // the driver fails.
        connection = connect("jdbc:postgresql://203.0.113.10:5432/btdg", "db_user","<password>");
        try {

        // This column list lets the loop drop source columns that the target table does not have.
        ResultSet rs = selectQuery(connection,"select column_name from information_schema.columns where table_name='btdg_faktury_kopia';");

        List<String> btdg_columns = new ArrayList<String>();

        try {
            while (rs.next())
            {
                btdg_columns.add(rs.getString("column_name"));
            }
            // selectQuery leaves its Statement open so the ResultSet can be read, so it is closed
            // here through the result set.
            rs.getStatement().close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

            for(int i=0;i<result.size();i++)
            {
                String insert_query="INSERT INTO btdg_faktury_kopia ";
                String atributes="(";
                String values="(";
                List<Object> params = new ArrayList<Object>();

                Map<String, Object> row = result.get(i);
                Set<String> columns = row.keySet();
                String row_id=(String) row.get("processid");

                Iterator it = columns.iterator();

                while(it.hasNext())
                {

                    String column_name=(String) it.next();
                    Object obj = row.get(column_name);

                    log.debug("szukana kolumna to: "+column_name);

                    // Strings, Integers, Longs and other non-null values are all added the same
                    // way whenever the column exists in the target table; a column missing there
                    // is skipped.
                    if(obj instanceof String && isThere(btdg_columns,column_name))
                    {
                        atributes+=column_name+",";
                        values+="?,";
                        params.add(obj);

                        log.debug("kolumna "+column_name+" jest typu String");

                    }
                    else if(obj instanceof Integer && isThere(btdg_columns,column_name))
                    {
                        atributes+=column_name+",";
                        values+="?,";
                        params.add(obj);
                        log.debug("kolumna "+column_name+" jest typu Integer");
                    }
                    else if(obj instanceof Long && isThere(btdg_columns,column_name))
                    {
                        atributes+=column_name+",";
                        values+="?,";
                        params.add(obj);
                        log.debug("kolumna "+column_name+" jest typu Long");
                    }
                    else if(isThere(btdg_columns,column_name)){
                        try
                        {
                            // Null values are left out of the column list, so the target column
                            // gets its database default instead of an explicit NULL.
                            if(obj==null)
                                continue;
                            values+="?,";
                            params.add(obj);
                            atributes+=column_name+",";	//dodanie do listy kolumn		
                            log.debug("kolumna "+column_name+" nie zostala dopasowana do zadnego typu");
                        }
                        catch(Exception e){

                        }
                    }


                }

                // cutLast removes the trailing comma, e.g. "(a,b," becomes "(a,b" and then
                // "(a,b)"; values gets the same treatment for its "?," markers.
                atributes = cutLast(atributes);
                atributes+=")";
                values=cutLast(values);
                values+=")";

                insert_query+=atributes+" VALUES "+values+";";

                // The delete runs once, before the first insert, and removes only rows whose
                // processid equals the first result row's processid.
                if(i==0){
                    List<Object> deleteParams = new ArrayList<Object>();
                    deleteParams.add(row_id);
                    executeQuery(connection,"DELETE FROM btdg_faktury_kopia WHERE processid=?",deleteParams);
                }

                // With the connection in JDBC's default auto-commit mode, each delete and insert
                // is committed on its own, so a failing insert leaves earlier statements in place.
                executeQuery(connection,insert_query,params);
            }

        } finally {
        close(connection);
        }
    }


    /**
     * Drops the last character, whatever it is; an empty string is returned unchanged.
     */
    public static String cutLast(String str)
    {
        if(str.length()>0)
            str=str.substring(0, str.length()-1);
        return str;
    }


    private void close(Connection conn)
    {
        if (conn == null)
            return;
        try {
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns null when the query fails; on success the Statement stays open and the caller must
     * close it.
     */
    private ResultSet selectQuery(Connection conn, String query)
    {
        Statement st = null;
        ResultSet rs = null;
        try 
        {
            st = conn.createStatement();
            rs = st.executeQuery(query);
            log.debug("executed select query: "+query);
        } catch (SQLException e) 
        {
              log.debug(e.getMessage());
        }		
        return rs;
    }
    /**
     * Errors are only logged at debug level, and the statement is closed in every case.
     */
    private static void executeQuery(Connection conn, String query)
    {
        Statement st = null;
        try 
        {	
            st = conn.createStatement();
            st.execute(query);
        } catch (SQLException e) 
        {
            log.debug(e.getMessage()+" "+query);
        }
        finally 
        {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqle) {
                    log.error(sqle.getMessage(),sqle);
                }
                st = null;
            }
        } 
    }
    
    /**
     * Parameters bind in list order to placeholders 1..n; a failure is logged and rethrown as
     * RuntimeException after finally closes the statement.
     */
    private static void executeQuery(Connection conn, String query, List<Object> params)
    {
        PreparedStatement st = null;
        try
        {
            st = conn.prepareStatement(query);
            for(int i=0;i<params.size();i++)
            {
                st.setObject(i+1, params.get(i));
            }
            st.execute();
        } catch (SQLException e)
        {
            log.error(e.getMessage()+" "+query);
            throw new RuntimeException(e);
        }
        finally
        {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqle) {
                    log.error(sqle.getMessage(),sqle);
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when DriverManager cannot connect.
     */
    private static Connection connect(String url, String user, String pass)
    {
        Connection connection = null;
        try 
        {
            connection = DriverManager.getConnection(url, user,pass);

        } catch (SQLException e1) {
            
            log.debug("Connection Failed! Check output console");
            log.debug(e1.getMessage());
            return null;
        }
        if (connection != null) {
            log.debug("You made it, take control your database now!");
        } else {
            log.debug("Failed to make connection!");
        }
        return connection;
    }
    /**
     * Exact, case-sensitive match of the column name against each entry in turn.
     */
    private boolean isThere(List<String> list,String column)
    {
        for(int i=0;i<list.size();i++)
        {
            if(list.get(i).equals(column))
            {
                log.debug("znaleziono kolumne: "+list.get(i));
                return true;
            }
        }
        return false;
    }
    }
