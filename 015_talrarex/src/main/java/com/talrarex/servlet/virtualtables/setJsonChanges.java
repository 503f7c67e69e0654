package com.talrarex.servlet.virtualtables;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talrarex.database.virtualtables.ModifiedJSON;
import com.talrarex.util.json.extjs.gson.GsonFactory;
import com.talrarex.util.virtualtables.MyIdExistsException;
import com.talrarex.util.virtualtables.ObslugaZmian;
import com.talrarex.util.virtualtables.ObslugaZmianKolumny;
import com.talrarex.util.virtualtables.ObslugaZmianTabele;
import com.talrarex.util.virtualtables.ObslugaZmianWartosci;
import com.talrarex.util.virtualtables.VColumn;
import com.talrarex.util.virtualtables.VRecord;
import com.talrarex.util.virtualtables.VTable;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;

public class setJsonChanges extends HttpServlet
{
  private static final long serialVersionUID = 1L;
  public static Logger log = Logger.getLogger(setJsonChanges.class);
  protected String type;
  protected String tableId;
  protected String[] deleted; //idies of deleted objects
  protected ArrayList<Hashtable<String,String>> modified; //this hasttable's contains pairs <object's field, updated value>
  protected ObslugaZmian modifiedProcessor; //class that processes modified records
  protected int numberOfModified = 0; //total number of modified records
  protected int numberOfDeleted = 0;
  String userId;

  public setJsonChanges()
  {
    super();
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    
  }

  public synchronized void doPost(HttpServletRequest request, HttpServletResponse response)
          throws ServletException, IOException
  {

    userId = String.valueOf(request.getSession().getAttribute("username"));
    
    String res;
    response.setContentType("text/html");
    type = request.getParameter("type"); //type of grid edited
    
    String jsonString = request.getParameter("jsonString"); //all changes, a json string parameter sent from client
    log.debug("zaczynam parsowanie json stringa ze zmianami: "+jsonString);
    
    if (parseJsonString(jsonString)) //if parsing changes succeeded
    {
    	log.debug("zaczynam wprowadzać zmiany");
      res = processRequestedChanges(type, tableId, deleted, modified);
      PrintWriter out = response.getWriter();
      out.write(res);
    }
    else
    {
      PrintWriter out = response.getWriter();
      out.write("{result : PW.t('porazka'), msg : PW.t('bad_json_changes')}");
      log.error("zly JSONString ze zmianami");
    }

  }

  /**
   * Szykuje string zawierajacy informacje o liczbie zmodyfikowanych i usunietych rekordow dla podanego typu
   * danych.
   *
   * @return summary string or null for an unknown data type
   */
  private String getSummaryString()
  {
    String msg ="";
    String message = createChangesDoneMessage(type, numberOfModified, numberOfDeleted);
    
    if (StringUtils.isEmpty(message)) {
    	return null;
    }
    else {
    	msg = "{result : PW.t('uwaga'), msg : '"+message+"'}";
    }
    return msg;
  }

  /**
   * Prepare info with number of deleted and modified records in
   * formatted string basing on requested information type
   * @param type
   * @param modificated
   * @param deleted
   * @return formatted message or null for an unknown type
   */
  public String createChangesDoneMessage(String type, Integer modificated, Integer deleted)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("<b>");
    
    //tables grid
    if (type.compareTo("tablesGrid") == 0) {
    	builder.append(MessageHelper.getMessage("zapisanoTabele"));
    }
    else if (type.compareTo("columnsGrid") == 0) { //kolumny grid
    	builder.append(MessageHelper.getMessage("zapisanoKolumny"));
    }
    else if (type.compareTo("valuesGrid") == 0) { //wartosci grid
    	builder.append(MessageHelper.getMessage("zapisanoWartosci"));
    }
    else {
    	return null;
    }
    
    builder.append("</b></br>");
    
    builder.append("<table>");
    
    builder.append("<tr><td align=\"right\">");
    builder.append(MessageHelper.getMessage("zmodyfikowanychRekordow"));
    builder.append(": </td><td>");
    builder.append(modificated);
    builder.append("</td></tr>");
    
    builder.append("<tr><td align=\"right\">");
    builder.append(MessageHelper.getMessage("usunietychRekordow"));
    builder.append(": </td><td>");
    builder.append(deleted);
    builder.append("</td></tr>");
    
    builder.append("</table>");
    
    return builder.toString();
  }

  /**
   * Register changes in database.
   *
   * @param type
   * @param tableId
   * @param del
   * @param modified
   * @return result
   */
  //process changes 
  protected String processRequestedChanges(String type, String tableId, String[] del, ArrayList<Hashtable<String,String>> modified)
  {
	  modifiedProcessor = null;
	  TransactionWrapper.get().doInHibernateTransaction(session -> {
		  if (type.compareTo("tablesGrid") == 0) {
		    	numberOfDeleted = VTable.delete(del);  
		    	modifiedProcessor = new ObslugaZmianTabele(modified, tableId, userId);
		    }
		    else if (type.compareTo("columnsGrid") == 0) {
		    	numberOfDeleted = VColumn.delete(tableId, del);
		    	modifiedProcessor = new ObslugaZmianKolumny(modified, tableId, userId);
		    }
		    else if (type.compareTo("valuesGrid") == 0) {
		    	numberOfDeleted = VRecord.delete(tableId, del);
		    	modifiedProcessor = new ObslugaZmianWartosci(modified, tableId, userId);
		    }
    });
    
    
    return TransactionWrapper.get().doInHibernateTransaction(session->{
    	String result = null;
    	if (modifiedProcessor == null) {
    		return "{result : PW.t('porazka'), msg : PW.t('bad_json_changes')}";
    	}
    	try {
    		numberOfModified = modifiedProcessor.process();
	        result = getSummaryString(); 
	         
    	} catch (MyIdExistsException miee) {
	        result = "{result : PW.t('porazka'), msg : PW.t('zduplikowany') + '"+miee.objectId+"'}"; 
	         
	        
	    } catch (HibernateException he) {
	    	log.debug(he.getMessage(), he);
	    	result = "{result : PW.t('porazka'), msg : PW.t('bladBazy')}"; 
	        
	    }
	    return result;
    });
  }

 

  protected void processDeletedColumns(String[] del) {
	  TransactionWrapper.get().doInHibernateTransaction(session-> {
		  for (int i = 0; i < del.length; i++) {
		    	VColumn.delete(tableId, del[i]);
		    	numberOfDeleted++;
		    }
	  });
    
  }

 
  //copy each modified record map into a Hashtable
  private void parseModified(List<Map<String,String>> list)
  {
    modified = new ArrayList<Hashtable<String,String>>();
    Hashtable<String, String> hashtable = null;

    int ile = list.size();
    for (int i = 0; i < ile; i++)
    {
      hashtable = new Hashtable<String,String>(list.get(i));
      modified.add(hashtable);
    }
  }

  /**
   * Process JSONString from request and if it's correct store all information
   * to this object and return true
   * @param jsonString
   * @return
   */
  public boolean parseJsonString(String jsonString)
  {
    Gson gson = GsonFactory.getGson();

    //parse json string.
    ModifiedJSON mJsonData = null;
    try
    {
      mJsonData = gson.fromJson(jsonString, ModifiedJSON.class);
    }
    catch (JsonParseException jpe)
    { //badly formated json String
      badJsonError(jsonString);
      log.error(jpe.getMessage(),jpe);
      return false;
    }
    if (mJsonData == null)
    { //missing or empty json String
      badJsonError(jsonString);
      return false;
    }
    //valid json String
    type = mJsonData.getType();
    
    tableId = mJsonData.getTableId();
    deleted = mJsonData.getDeleted();
    parseModified(mJsonData.getModified());
    return true;
  }

  //logs an invalid or defective jsonString
  protected void badJsonError(String jsonString)
  {
    String str = "otrzymano zły format w JsonStringu danych zmodyfikowanych:";
    str += "\n";
    str += "\t" + jsonString;
    log.error(str);
  }


  public String getType()
  {
    return this.type;
  }

  public String getTableId()
  {
    return tableId;
  }

  public String[] getDeleted()
  {
    return deleted;
  }

  public ArrayList<Hashtable<String, String>> getModified()
  {
    return modified;
  }
}
