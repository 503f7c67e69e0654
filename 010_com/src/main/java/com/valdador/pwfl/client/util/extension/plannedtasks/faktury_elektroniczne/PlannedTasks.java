/*
 * Runs a scheduled task that moves workflow activities forward once their invoice shows up in
 * Movex. It lists the activities assigned to the buffer user named in the Shark properties and
 * keeps those whose definition id matches sActivityDefId, ignoring case. For each match it reads
 * the supplier number, invoice number and issue date from the process context. It then queries
 * Movex for a journal number (EGVONO). On a hit, it opens the activity, adds "akcja" and
 * "nr_movex" to the context, and accepts it with sAction. The loop updates the shared progress
 * field, which getProgress reports while the task runs.
 */
package com.valdador.pwfl.client.util.extension.plannedtasks.faktury_elektroniczne;

import com.talrarex.util.scheduledTasks.AbstractAdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.TaskParam;
import com.valdador.pwfl.client.util.extension.mvxintegration.UniversalTableManager;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

public class PlannedTasks extends AbstractAdvancedTask{

	/**
	 * Declared volatile so that getProgress, which may be called from another thread, sees the
	 * latest value written by the loop.
	 */
	private volatile double progress=0;

	public static Logger log= Logger.getLogger(PlannedTasks.class);

	/**
	 * Zadanie zaplanowane sprawdzające dostępność dokumentów zaksięgowanych w systemie Movex
	 */
	@AdvancedTask(name = "Sprawdzanie statusu wstępnego wprowadzenia dokumentu w systemie Movex", 
					description = "Sprawdzanie statusu wstępnego wprowadzenia dokumentu w systemie Movex",
					cancelable=false,
					translator = AdvancedTask.Translator.I18N)
	public void CloseAccountedDocuments (@TaskParam(name     = "Id definicji zadania",				description = "Id definicji zadania") 				String sActivityDefId,
										@TaskParam(name     = "Id przycisku który ma zostać wykonany",	description = "Id przycisku który ma zostać wykonany") 	String sAction)
	{
		taskLog.info("******************* checkBookingInFK ********************");
		log.info("******************* checkBookingInFK ********************");

		try
		{
			ActivityFinder 		activityFinder 		= FinderFactory.getActivityFinder();
			ActivityService 	activityService 	= ServiceFactory.getActivityService();

			// The same account both owns the checked activities and opens and accepts them.
			String userName = Shark.getInstance().getProperties().getProperty("Bufor.username");
			String userPwd  = Shark.getInstance().getProperties().getProperty("Bufor.password");
			List<Activity> activities = activityFinder.findActivitiesAssignedToUser(userName, new String[]{"process"});
			
			log.info("No task for user:"+userName+" is:"+activities.size());
			taskLog.info("No task for user:"+userName+" is:"+activities.size());
			int counter = 0;
			for (Activity activity : activities)
			{
				// Set before the counter increments, so with 4 activities the values are 0, 0.25,
				// 0.5 and 0.75. The loop never sets it to 1.
				progress = (double) counter/activities.size();
				counter++;

				try
				{
					// A null definition id on either side throws here. The inner catch handles
					// that, so only this activity is skipped.
					if (activity.getActivityDefinitionId().compareToIgnoreCase(sActivityDefId)==0)
					{
						Map<String, Object> activityContext = activityService.getActivityContext(activity.getProcessId(), activity.getActivityId());
						String sNrDostawcy = (String)activityContext.get("nr_dostawcy");
						String sNrFaktury = (String)activityContext.get("nr_faktury");
						String sDataDokumentu = (String)activityContext.get("data_wystawienia_faktury");

						log.debug("Processing documents for data, sNrDostawcy:"+sNrDostawcy + " sNrFaktury:" + sNrFaktury+ " sDataDokumentu:"+sDataDokumentu);
						taskLog.info("Processing documents for data, sNrDostawcy:"+sNrDostawcy + " sNrFaktury:" + sNrFaktury+ " sDataDokumentu:"+sDataDokumentu);

						// All three values must be non-blank. Otherwise nothing is queried and the
						// activity stays assigned.
						if (StringUtils.isNotBlank(sNrDostawcy) && StringUtils.isNotBlank(sNrFaktury) && StringUtils.isNotBlank(sDataDokumentu) ) 
						{  //mamy komplet danych.

							// The query is read again for each matching activity. If it is blank,
							// the return ends the whole run, and all remaining activities are left
							// unprocessed.
							String sQuery = Shark.getInstance().getProperties().getProperty("P0008.PlannedTasks");
							if (StringUtils.isBlank(sQuery)) 
							{
								log.error("Problem z pobraniem zapytania (P0008.PlannedTasks) z Shark.conf.");
								taskLog.error("Problem z pobraniem zapytania (P0008.PlannedTasks) z Shark.conf.");
								return;
							}

							Vector<String>					vSearchColumnNames  	= new Vector<String>();
							HashMap<String, String> 		hmWhereCondition 		= new HashMap<String, String>();
							
							vSearchColumnNames.add("EGVONO");   //nr dziennika
							
							
							if (StringUtils.isNotBlank(sNrFaktury)) sNrFaktury = sNrFaktury.trim();
							// Removes dashes from the date, so "YYYY-MM-DD" becomes "YYYYMMDD"
							// before it is used as a condition.
							if (StringUtils.isNotBlank(sDataDokumentu)) sDataDokumentu = sDataDokumentu.replace("-", "").trim();
							if (StringUtils.isNotBlank(sNrDostawcy)) sNrDostawcy = sNrDostawcy.trim();

							hmWhereCondition.put("nr_faktury", sNrFaktury);
							hmWhereCondition.put("data_faktury", sDataDokumentu);
							hmWhereCondition.put("nr_dostawcy", sNrDostawcy);
							
							boolean bFound = false;
							String sNrDziennika = "";
							//Wykonanie zapytania
							List<Map<String, Object>> alResult = UniversalTableManager.getDataFromMovexTabale(sQuery, vSearchColumnNames, hmWhereCondition);
							// Only the first row is used; the break stops the loop after it, and
							// any further rows are ignored.
							for (Iterator iterator = alResult.iterator(); iterator.hasNext();)
							{
								Map<String, Object> mapOneResult = (Map<String, Object>) iterator.next();
								BigDecimal bdNrDziennika = (BigDecimal) mapOneResult.get("EGVONO");

								log.info("NrDziennika:"+bdNrDziennika);
								// The pattern pads to at least eight digits, so 1234 becomes
								// "00001234". A longer number is kept in full, and any fractional
								// part is rounded away.
								DecimalFormat df = new DecimalFormat("00000000");
								sNrDziennika = df.format(bdNrDziennika);
								log.info("NrDziennika:"+sNrDziennika);
								taskLog.info("Find new document in Movex with no:"+sNrDziennika);
								bFound = true;
								break;
							}
							
							
							// If Movex has no row, the activity is left exactly as it was.
							if (bFound)
							{
								// The activity is opened with the buffer credentials before the
								// acceptance is sent for the same process and activity ids.
								activityService.openActivity(userName, userPwd, activity.getProcessId(), activity.getActivityId());

								AcceptationDefinition acceptation = new AcceptationDefinition(activity.getProcessId(), activity.getActivityId(),
																							  userName, sAction);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("akcja", "ok");
								map.put("nr_movex", sNrDziennika);
								acceptation.setContextMap(map);
								activityService.acceptActivity(acceptation);
								taskLog.info("Task accepted with action:"+sAction);
							}
							
						}
						else 
						{
							log.debug("Can not process document. Empty data.");
							taskLog.info("Can not process document. Empty data.");
						}

					}

				} 
				catch (Exception e1) 
				{
					// The context is read again only for the log. If this call throws, the
					// values are logged as null and the loop goes on with the next activity.
					String sNrDostawcy = null;
					String sNrFaktury = null;
					String sDataDokumentu = null;
					try
					{
						Map<String, Object> activityContext = activityService.getActivityContext(activity.getProcessId(), activity.getActivityId());
						sNrDostawcy = (String)activityContext.get("nr_dostawcy");
						sNrFaktury = (String)activityContext.get("nr_faktury");
						sDataDokumentu = (String)activityContext.get("data_wystawienia_faktury");
					}
					catch (Exception e2)
					{
						log.error("Details:"+e2.getLocalizedMessage(),e2);
					}
					
					log.error("Error processing documents for data, sNrDostawcy:"+sNrDostawcy + " sNrFaktury:" + sNrFaktury+ " sDataDokumentu:"+sDataDokumentu);
					log.error("Details:"+e1.getLocalizedMessage(),e1);
					taskLog.info("Error processing documents for data, sNrDostawcy:"+sNrDostawcy + " sNrFaktury:" + sNrFaktury+ " sDataDokumentu:"+sDataDokumentu);
				}
			}
		}
		catch (Exception ex)
		{
			// This catch handles failures outside the per-activity loop, such as getting services,
			// properties or the activity list. It only logs them, so the scheduler does not see
			// the run as failed.
			log.error("Error in plannedTask:"+ex.getLocalizedMessage(),ex);
			taskLog.error("Error in plannedTask:"+ex.getLocalizedMessage(),ex);
		}
	}

	@Override
	public Double getProgress() {

		return progress;
	}


}
