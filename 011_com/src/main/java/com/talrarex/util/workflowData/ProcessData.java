/*
 * Reads workflow definitions from XPDL packages, which are found through the package manager from
 * SharkFunctions, and turns them into lookups: activity lists that include activity sets, maps
 * from activity id to a translated or raw name, maps from data field id to name, and a map from
 * process definition id to translated name. Most lookups take a process definition id, resolve its
 * package, and delegate to an overload that takes the Package. Activity-name maps can be filtered
 * to activities whose performer role includes a given user. search builds a form array of fixed
 * and process variables and passes it to DBManagement for an advanced process search. Many methods
 * log exceptions and return null, so callers must handle null.
 */
package com.talrarex.util.workflowData;

import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessType;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ActivitySet;
import org.enhydra.shark.xpdl.elements.ActivitySets;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataFields;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.context.i18n.LocaleContextHolder;

@Slf4j
public class ProcessData 
{
	/**
	 * Message bundle used only by search to look up display labels for the fixed search fields.
	 */
	private I18N oMessage = new I18N();

	/**
	 * Returns a new collection of the activities from getActivities with the activity-set
	 * activities added to it; the process itself is left as it is.
	 */
	public Activities getAllActivities( WorkflowProcess workflowProcess )
	{
		log.info( "******************** getAllActivities( WorkflowProcess workflowProcess ) ********************" );
		Activities activities = new Activities();
		// Top-level activities come first in the result, followed by each activity set's
		// activities in set index order.
		workflowProcess.getActivities().toElements().forEach( activities::add );
		ActivitySets activitySets = workflowProcess.getActivitySets();
		for( int i = 0; i < activitySets.size(); i++ )
		{
			ActivitySet activitySet = activitySets.get( i );
			for( int j = 0; j < activitySet.size(); j++ )
			{
				activities.add( activitySet.get( j ) );
			}
		}
		return activities;
	}
	
	/**
	 * Resolves the package that holds the process definition, then delegates, so the latest
	 * package lookup decides which definition is read.
	 */
	public Activities getAllActivities( String sProcDefId )
	{
		log.info( "******************** getAllActivities( String sProcDefId ) ********************" );
		org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId( sProcDefId ); 
		return getAllActivities( sProcDefId, pack );
	}

	public Activities getAllActivities( String sProcDefId, Package pack )
	{
		log.info( "******************** getAllActivities( String sProcDefId, String packageId, String packageVersion ) ********************" );
		WorkflowProcess workflowProcess = pack.getWorkflowProcess( sProcDefId );
		return getAllActivities( workflowProcess );
	}
	
	/**
	 * Produces one map per version of the package, in the order getAllPackageVersions returns
	 * them. Each version is searched for the same procDefId, and a version whose lookup fails adds
	 * a null entry, because the three-argument method returns null on any exception.
	 */
	public List<Map<String, String>> getAllProcessesActivitiesDefIdsDefNamesPairs( String procDefId, String userName )
	{
		log.info( "****************************** getAllProcessActivitiesDefIdsDefNamesPairs(String procDefId, String userName) ********************" );
		XpdlPackageManager mgr = SharkFunctions.getPackageManager();
		
		Package pack = mgr.getPackageByProcessDefinitionId( procDefId );
		List<Package> allPacks = mgr.getAllPackageVersions( pack.getId() );
		List<Map<String, String>> result = new ArrayList<Map<String,String>>();
		for( Package p : allPacks )
		{
			Map<String, String> activitiesDefs = GetProcessActivitiesDefIdsDefNamesPairs( procDefId, userName, p );
			result.add( activitiesDefs );
		}
		
		return result;
	}
	/**
	 * A null userName turns off the user filter, so every activity with a resolvable role is
	 * included. Failures in the package lookup are logged and give null.
	 */
	public List<Map<String, String>> getAllProcessesActivitiesDefIdsDefNamesPairs( String procDefId )
	{
		log.info( "****************************** getAllProcessActivitiesDefIdsDefNamesPairs(String procDefId) ********************" );
		try 
		{
			return getAllProcessesActivitiesDefIdsDefNamesPairs( procDefId, null );
		} 
		catch( Exception e )
		{
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Same per-version walk as the translated variant, but each map holds raw XPDL activity names.
	 */
	public List<Map<String, String>> getAllProcessesActivitiesDefIdsDefNamesPairsWithoutTranslation( String procDefId, String userName )
	{
		log.info( "****************************** getAllProcessesActivitiesDefIdsDefNamesPairsWithoutTranslation(String procDefId, String userName) ********************" );
		XpdlPackageManager mgr = SharkFunctions.getPackageManager();
		
		Package pack = mgr.getPackageByProcessDefinitionId( procDefId );
		List<Package> allPacks = mgr.getAllPackageVersions( pack.getId() );
		List<Map<String, String>> result = new ArrayList<Map<String,String>>();
		for( Package p : allPacks )
		{
			Map<String, String> activitiesDefs = GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation( procDefId, userName, p );
			result.add( activitiesDefs );
		}
		
		return result;
	}
	public List<Map<String, String>> getAllProcessesActivitiesDefIdsDefNamesPairsWithoutTranslation( String procDefId )
	{
		log.info( "****************************** getAllProcessesActivitiesDefIdsDefNamesPairsWithoutTranslation(String procDefId) ********************" );
		try
		{
			return getAllProcessesActivitiesDefIdsDefNamesPairsWithoutTranslation( procDefId, null );
		}
		catch( Exception e )
		{
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The package that already resolves for the process is tried first. Otherwise each version of
	 * the same package id is scanned for process details that have this process id and list this
	 * activity id. The package of the first match is returned, or null when no version has the
	 * activity.
	 */
	public org.enhydra.shark.xpdl.elements.Package getFirstPackageContainingActivity(String processDefId, String activityDefId) {
		var xpdlPackageManager = SharkFunctions.getPackageManager();

		var pack = xpdlPackageManager.getPackageByProcessDefinitionId(processDefId);
		var process = pack.getWorkflowProcess(processDefId);

		if (process.getActivity(activityDefId) != null) {
			return pack;
		}
		var packageId = pack.getId();
		// Versions are ordered descending by the natural order of the values getPackageVersions
		// returns, and only then turned into strings. The scan therefore checks the highest
		// version first, not the highest string.
		var packageVersions = xpdlPackageManager.getPackageVersions(pack.getId()).stream()
				.sorted(Comparator.reverseOrder())
				.map(Object::toString)
				.toList();

		for (var packageVersion : packageVersions) {
			var processDetailsWithActivity = xpdlPackageManager.getProcessDetailsByPackageIdAndVersion(packageId, packageVersion).stream()
					.filter(processDetails -> processDetails.getProcessDefinitionId().equals(processDefId))
					.filter(processDetails -> processDetails.getActivityDetails().stream()
							.anyMatch(activityDetails -> activityDetails.getActivityDefinitionId().equals(activityDefId)))
					.findFirst();

			// findFirst plus an early return means the first matching version in descending order
			// wins, even if older versions also have the activity.
			if (processDetailsWithActivity.isPresent()) {
				return xpdlPackageManager.getPackage(packageId, packageVersion);
			}
		}

		return null;
	}

	/**
	 * Uses the current package for the process and delegates with it, keeping the user filter.
	 */
	public HashMap<String, String> GetProcessActivitiesDefIdsDefNamesPairs(String procDefId, String userName)
	{
		log.info( "****************************** GetProcessActivitiesDefIdsDefNamesPairs(String procDefId, String userName) ********************" );
		Package pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId( procDefId );
		return GetProcessActivitiesDefIdsDefNamesPairs( procDefId, userName, pack );
	}

	public HashMap<String, String> GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(String procDefId, String userName)
	{
		log.info( "****************************** GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(String procDefId, String userName) ********************" );
		Package pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId( procDefId );
		return GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation( procDefId, userName, pack );
	}

	/**
	 * Only top-level activities are read here; activities inside activity sets are not included,
	 * unlike getAllActivities. An activity whose performer has no role from the role service is
	 * skipped. Any exception discards the whole map and returns null.
	 */
	public HashMap<String, String> GetProcessActivitiesDefIdsDefNamesPairs(String procDefId, String userName, Package pack)
	{
		log.info( "****************************** GetProcessActivitiesDefIdsDefNamesPairs( String procDefId, String userName, Package pack ) ********************" );
		HashMap<String, String> hmActInfo = null;
		UsersManagement usersManagement = null;

		// Translator built for the locale bound to the current thread through Spring's
		// LocaleContextHolder, so names follow the caller's locale.
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());

		try
		{
			hmActInfo = new HashMap<String, String>();
			usersManagement = new UsersManagement( pack.getId() );
			WorkflowProcess wp = pack.getWorkflowProcess( procDefId );
			Activities activities = wp.getActivities();
			for( int i = 0; i < activities.size(); i++ )
			{
				Activity activity = activities.get( i );
				// The role is looked up by package id, process id and the activity's performer id.
				Role role = ServiceFactory.getRoleService().getRole(pack.getId(), procDefId, activity.getPerformer());
				if( role != null )
				{
					ArrayList<String> allUsersForRole = usersManagement.GetAllUsersForRole( role.getId() );
					// Included when userName is null, when the user is in the role, or when
					// userName equals "admin" ignoring case. For example, "ADMIN" gets every
					// activity that has a role, even if it is not listed for any of them.
					if( (userName != null && (allUsersForRole.contains( userName ) || userName.compareToIgnoreCase( "admin" ) == 0)) || userName == null )
						hmActInfo.put( activity.getId(), xpdl.getString(XpdlKey.forPackage(pack.getId())
								.forProcess(procDefId).forActivity(activity.getId()).getKey()) );
				}
			}
			return hmActInfo;
		}
		catch( Exception e )
		{
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Same role filter as the translated variant, but values are the names stored on the Activity
	 * elements, with no locale lookup.
	 */
	public HashMap<String, String> GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(String procDefId, String userName, Package pack)
	{
		log.info( "****************************** GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation( String procDefId, String userName, Package pack ) ********************" );
		HashMap<String, String> hmActInfo = null;
		UsersManagement usersManagement = null;
		try
		{
			hmActInfo = new HashMap<String, String>();
			usersManagement = new UsersManagement( pack.getId() );
			WorkflowProcess wp = pack.getWorkflowProcess( procDefId );
			Activities activities = wp.getActivities();
			for( int i = 0; i < activities.size(); i++ )
			{
				Activity activity = activities.get( i );
				Role role = ServiceFactory.getRoleService().getRole(pack.getId(), procDefId, activity.getPerformer());
				if( role != null )
				{
					ArrayList<String> allUsersForRole = usersManagement.GetAllUsersForRole( role.getId() );
					if( (userName != null && (allUsersForRole.contains( userName ) || userName.compareToIgnoreCase( "admin" ) == 0)) || userName == null )
						hmActInfo.put( activity.getId(), activity.getName() );
				}
			}
			return hmActInfo;
		}
		catch( Exception e )
		{
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * A null userName here means no user filter, so the map holds every top-level activity whose
	 * performer resolves to a role.
	 */
	public HashMap<String, String> GetProcessActivitiesDefIdsDefNamesPairs(String procDefId)
	{
		log.info( "****************************** GetProcessActivitiesDefIdsDefNamesPairs(String procDefId) ********************" );
		try
		{
			return GetProcessActivitiesDefIdsDefNamesPairs( procDefId, null );
		}
		catch( Exception e )
		{
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	public HashMap<String, String> GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(String procDefId)
	{
		log.info( "****************************** GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(String procDefId) ********************" );
		try 
		{
			return GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation( procDefId, null );
		} 
		catch( Exception e )
		{
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Delegates with no upper-case flags, so no field is marked for upper-case matching.
	 */
	public ArrayList<AdvanceSearchResult> search( ArrayList<String>alActiveProcVar, ArrayList<String>alActiveDefVar, HashMap<String, String>hmAdSearchVar, WorkflowProcess wp )
	{
		return search(alActiveProcVar, alActiveDefVar, hmAdSearchVar, null, wp);
	}
	
	/**
	 * Builds one AdvanceVariableForm per search field: fixed fields at indexes 0 to 19, then
	 * process variables from index 20 onward. A field is active with an empty value if it is
	 * listed as active, active with its value if it has a search value, or otherwise inactive.
	 * hmAdSearchVar must contain procDefId. Any failure is logged and null is returned.
	 */
	public ArrayList<AdvanceSearchResult> search( ArrayList<String>alActiveProcVar, ArrayList<String>alActiveDefVar, HashMap<String, String>hmAdSearchVar, HashMap<String, Boolean>hmAdSearchVarUpperCase, WorkflowProcess wp )
	{
		Map mAllProcVar = null;
		HashMap<String, String> hmNameProcVar = new HashMap<String, String>();
		HashMap<String, Integer> hmIdxVariables = new HashMap<String, Integer>();
		AdvanceVariableForm searchVariableTab[] = null;
		ArrayList<AdvanceSearchResult> alResult = null;
		DBManagement dbm = new DBManagement();
		Vector vCountQuery = new Vector();
		Set  set =  null;
		Iterator iter = null;
		int licznik = 0;
		
		//ustawienie nazw zmiennych
		hmNameProcVar.put( "procDefId", oMessage.getString( "n_a" ) );
		hmNameProcVar.put( "processType", oMessage.getString( "Typ_procesu" ) );
		hmNameProcVar.put( "procName", oMessage.getString( "Nazwa_procesu" ) );
		hmNameProcVar.put( "procDescr", oMessage.getString( "Opis_procesu" ) );
		hmNameProcVar.put( "procInitiator", oMessage.getString( "Inicjator" ) );
		hmNameProcVar.put( "procStateSelect", oMessage.getString( "Status_procesu" ) );
		hmNameProcVar.put( "realizationPercent", oMessage.getString( "Procent_realizacji" ) );
		hmNameProcVar.put( "procStart", oMessage.getString( "Data_rozpoczecia" ) );
		hmNameProcVar.put( "procFinish", oMessage.getString( "Data_zakonczenia" ) );
		hmNameProcVar.put( "processDeadline", oMessage.getString( "Przekroczenie_terminu_w_dn" ) );
		hmNameProcVar.put( "taskName", oMessage.getString( "Nazwa_zadania" ) );
		hmNameProcVar.put( "taskStateSelect", oMessage.getString( "Status_zadania" ) );
		hmNameProcVar.put( "taskUser", oMessage.getString( "Uzytkownik" ) );
		hmNameProcVar.put( "taskStart", oMessage.getString( "Data_rozpoczecia" ) );
		hmNameProcVar.put( "taskFinish", oMessage.getString( "Data_zakonczenia" ) );
		hmNameProcVar.put( "taskDeadline", oMessage.getString( "Przekroczenie_terminu_zadania_w_dn" ) );
		hmNameProcVar.put( "onlyActiveTask", oMessage.getString( "Tylko_zadania_do_wykonania" ) );
		hmNameProcVar.put( "onlyLoggedUserTask", oMessage.getString( "Tylko_moje_zadania" ) );
		hmNameProcVar.put( "taskDeadlineName", oMessage.getString( "Nazwa_terminu_ostatecznego" ) );
		hmNameProcVar.put( "resultsInOneRow", oMessage.getString( "Wyswietl_wyniki_zmiennych__tabelarycznych_w_jednym_wierszu" ) );
		
		//przypisywanie numerów przeszukiwanych zmiennych
		hmIdxVariables.put( "processType",0 );
		// Fixed slot positions. The 20 indexes are distinct and run from 0 to 19, so the fixed
		// fields fill the start of the array exactly once.
		hmIdxVariables.put( "procName", 1 );
		hmIdxVariables.put( "procDescr", 2 );
		hmIdxVariables.put( "procInitiator", 3 );
		hmIdxVariables.put( "procStateSelect", 4 );
		hmIdxVariables.put( "realizationPercent", 5 );
		hmIdxVariables.put( "procStart", 6 );
		hmIdxVariables.put( "procFinish", 7 );
		hmIdxVariables.put( "processDeadline", 8 );
		hmIdxVariables.put( "taskName", 9 );
		hmIdxVariables.put( "taskStateSelect", 10 );
		hmIdxVariables.put( "taskUser", 11 );
		hmIdxVariables.put( "taskStart", 12);
		hmIdxVariables.put( "taskFinish", 13 );
		hmIdxVariables.put( "taskDeadline", 14 );
		hmIdxVariables.put( "onlyActiveTask", 15 );
		hmIdxVariables.put( "onlyLoggedUserTask", 16 );
		hmIdxVariables.put( "procDefId", 17 );
		hmIdxVariables.put( "taskDeadlineName", 18 );
		hmIdxVariables.put( "resultsInOneRow", 19 );
		
		try
		{
			if( hmAdSearchVar.containsKey( "procDefId" ) == false )
				throw new Exception( "Nie podano procDefid " );
			
			// Map of every process variable keyed by variable id. Its size sets how many slots
			// follow the fixed ones.
			mAllProcVar = wp.getAllVariables();

			// With 5 process variables the array has 25 slots: 0 to 19 for fixed fields and 20 to
			// 24 for variables.
			searchVariableTab = new AdvanceVariableForm[mAllProcVar.size() + hmNameProcVar.size() ];

			// HashMap iteration order does not matter here, because each fixed field is written to
			// its own index. licznik only counts the entries.
			set =  hmNameProcVar.entrySet();
		    iter = set.iterator();
		    
		    while( iter.hasNext() ) 
		    {
		    	Map.Entry n = (Map.Entry)iter.next();
		    	String VarId = (String)n.getKey();
		    	int VarIdx = hmIdxVariables.get( VarId ).intValue();
		    	String VarName = (String)n.getValue();
		    	
		    	searchVariableTab[VarIdx] = new AdvanceVariableForm();
		    	
		    	// A field listed as active takes priority over a search value and gets an empty
		    	// value even if hmAdSearchVar holds one.
		    	if( alActiveDefVar.contains( VarId ))
		    	{
		    		searchVariableTab[VarIdx].setName( VarId );
		    		searchVariableTab[VarIdx].setActive( "on" );
		    		searchVariableTab[VarIdx].setViewname( VarName );
		    		searchVariableTab[VarIdx].setValue( "" );		    		
		    	}
		    	else if( hmAdSearchVar.containsKey( VarId ))
		    	{
		    		searchVariableTab[VarIdx].setName( VarId );
		    		searchVariableTab[VarIdx].setActive( "on" );
		    		searchVariableTab[VarIdx].setViewname( VarName );
		    		searchVariableTab[VarIdx].setValue(( hmAdSearchVar.get( VarId )));
				// Upper-case matching is set only when a flag map is given and its entry for this
				// field is true; a null or false entry leaves it off.
				if( hmAdSearchVarUpperCase != null && 
						hmAdSearchVarUpperCase.containsKey( VarId ) )
				{
					Boolean upperCase = hmAdSearchVarUpperCase.get( VarId );
					if( upperCase != null && upperCase )
						searchVariableTab[ VarIdx ].setUpperCase( "on" );
				}
		    	}    			
		    	else
		    	{
		    		// The field is left without an active flag but still carries its id and label.
		    		searchVariableTab[VarIdx].setName( VarId );
		    		searchVariableTab[VarIdx].setViewname( VarName );
		    		searchVariableTab[VarIdx].setValue( "" );
		    	}
		    	
		    	// After this loop licznik is 20, the first free slot for process variables.
		    	licznik++;
		    }
		    
		    set = mAllProcVar.entrySet();
		    iter = set.iterator();
		    
		    while( iter.hasNext() ) 
		    {
		    	Map.Entry n = (Map.Entry)iter.next();
		    	String VarId = (String)n.getKey();
		    	
		    	// A variable with no data field, or an empty one, still gets a new form at
		    	// licznik, but licznik does not advance. The next variable overwrites that slot.
		    	// For example, with three variables where the middle one lacks a data field, slots
		    	// 20 and 21 are filled and slot 22 stays null.
		    	DataField dataField = wp.getDataField( VarId );		    	
		    	searchVariableTab[licznik] = new AdvanceVariableForm();
		    	
		    	if( dataField != null && !dataField.isEmpty() )
		    	{
		    		String VarName = dataField.getName();
		    		
		    		// Same priority as for the fixed fields: an active process variable wins over
		    		// a search value and gets an empty value.
		    		if( alActiveProcVar.contains( VarId ))
		    		{
		    			searchVariableTab[licznik].setName( VarId );
		    			searchVariableTab[licznik].setActive( "on" );
		    			searchVariableTab[licznik].setViewname( VarName );
		    			searchVariableTab[licznik].setValue( "" );
		    		}
		    		else if( hmAdSearchVar.containsKey( VarId ))	
		    		{
		    			searchVariableTab[licznik].setName( VarId );
		    			searchVariableTab[licznik].setActive( "on" );
		    			searchVariableTab[licznik].setViewname( VarName );
		    			searchVariableTab[licznik].setValue(( hmAdSearchVar.get( VarId )));	
					if( hmAdSearchVarUpperCase != null && 
							hmAdSearchVarUpperCase.containsKey( VarId ) )
					{
						Boolean upperCase = hmAdSearchVarUpperCase.get( VarId );
						if( upperCase != null && upperCase )
							searchVariableTab[ licznik ].setUpperCase( "on" );
					}
		    		}
		    		else
		    		{
		    			searchVariableTab[licznik].setName( VarId );
		    			searchVariableTab[licznik].setViewname( VarName );
		    			searchVariableTab[licznik].setValue( "" );
		    		}
		    		
		    		licznik++;
		    	}
		    	
		    };
				    
			// The search is run with the user argument "admin" and fixed numeric and flag
			// arguments. vCountQuery is passed in freshly created and is not read afterwards.
			alResult = dbm.AdavanceProcessSearch( searchVariableTab, "admin", 0, 0, 0, null, vCountQuery, false );
		    return alResult;
		}
		catch( Exception e )
		{
			// Errors are logged at info level, including the missing-procDefId case, and the
			// caller gets null instead of an empty list.
			log.info( "Blad w funkcji search " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Unlike most lookups here, this one does not catch exceptions; package or process lookup
	 * failures go to the caller.
	 */
	public static Map<String, Object> getProcessVariableIdNameMap( String sProcessDefId ) throws Exception
	{
		org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId( sProcessDefId ); 
		return getProcessVariableIdNameMap( sProcessDefId, pack );
	}
	
	/**
	 * Only data fields declared on the process are read. A repeated data field id keeps the name
	 * of its last occurrence.
	 */
	public static Map<String, Object> getProcessVariableIdNameMap( String sProcessDefId, Package pack ) throws Exception
	{
		WorkflowProcess wp = pack.getWorkflowProcess( sProcessDefId );
		Map<String, Object> processVariableIdNameMap = new HashMap<String, Object>();
		DataFields dataFields = wp.getDataFields();
		for( int no = 0; no < dataFields.size(); no++ )
		{
			DataField dataField = dataFields.get( no );
			processVariableIdNameMap.put( dataField.getId(), dataField.getName() );
		}
		return processVariableIdNameMap;
	}
	
	/**
	 * Each process type from the process service is mapped from its process definition id to the
	 * translated process name, using the current thread's locale.
	 */
	public Map<String, String> getProcessDefIdsNames() {
		var xpdlTranslator = new I18Nxpdl(LocaleContextHolder.getLocale());
		List<ProcessType> processTypes = ServiceFactory.getProcessService().getAllProcessTypes(false);

		return processTypes.stream()
				.map(processType -> {
					String processDefId = processType.getProcessDefId();
					// The translation key is built from the process type's own package id and
					// process id, without any activity part.
					String processXpdlName = xpdlTranslator.getString(XpdlKey.forPackage(processType.getPackageId())
							.forProcess(processDefId).getKey());
					return new AbstractMap.SimpleEntry<>(processDefId, processXpdlName);
				})
				.collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue));
	}

}
