/*
 * Turns spreadsheet rows into scheduled tasks, and also adds single tasks and reads them back.
 * importTasksFromExcel groups rows by task name, converts cells with the read helpers, and calls
 * addTask once per name. Each row of a task adds one parameter, and readParams finds that
 * parameter's position by reflecting on the named class and method through ScheduledTaskHelper.
 * addTask finds or creates the category, links the parameters to the task and hands it to
 * ScheduledTaskService from the Spring context. getByName runs its own Hibernate query.
 */
package com.talrarex.CUF.util.extension.scheduledTask;

import com.talrarex.CUF.util.extension.ExcelReader;
import com.talrarex.database.DBManagement;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.scheduledTasks.ScheduledTaskCategory;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.database.scheduledTasks.dao.ScheduledTaskCategoryDAO;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskFindResultDto;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService;
import com.valdador.pwfl.util.SpringContext;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

public class TaskServiceImpl implements TaskService {

	/**
	 * Used only by readDate, for cells that hold text. SimpleDateFormat keeps parse state, so one
	 * instance of this class must not parse dates on several threads at once.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_DATEFORMAT);
	private static Logger log = Logger.getLogger(TaskServiceImpl.class);
	
	@Override
	public void addTask(String taskName, String description, String className, String methodName,
		Date firstRunDate, String categoryName, boolean active, boolean saveHistory, long interval, List<ScheduledTasksParametersTable> params) {
		
		// A missing category is created and saved before the task is built, and later tasks with
		// the same category name reuse it.
		ScheduledTaskCategory taskCategory = ScheduledTaskCategoryDAO.getByName(categoryName);
		if (taskCategory == null) {
			taskCategory = new ScheduledTaskCategory(categoryName);
			ScheduledTaskCategoryDAO.save(taskCategory);
		}
		ScheduledTasksTable task = new ScheduledTasksTable(taskName, description, active, className, methodName, 
			firstRunDate, firstRunDate, null, false, interval, saveHistory, taskCategory);
		// The link is set on both sides. params must not be null, or the loop throws a
		// NullPointerException.
		task.setScheduled_tasks_parameters(params);
		for (ScheduledTasksParametersTable param : params) {
			param.setScheduled_task(task);
		}
		
		ScheduledTaskService scheduledTaskService = SpringContext.getBean(ScheduledTaskService.class);
		scheduledTaskService.addScheduledTask(task);

	}

	/**
	 * English unit names must match exactly in lower case, while Polish ones match in any case. A
	 * month counts as 30 days, and an unknown unit returns 0. For example, ("hour", 2) gives
	 * 7,200,000 ms and ("miesiąc", 1) gives 2,592,000,000 ms. A null unitName throws
	 * NullPointerException.
	 */
	@Override
	public long calculateInterval(String unitName, int value) {

		long period = 0L;

		if (unitName.equals("minute") || unitName.equalsIgnoreCase("minuty") || unitName.equalsIgnoreCase("minuta")) {
			period = TimeUnit.MINUTES.toMillis(value);
		}
		else if (unitName.equals("hour") || unitName.equalsIgnoreCase("godziny") || unitName.equalsIgnoreCase("godzina")) {
			period = TimeUnit.HOURS.toMillis(value);
		}
		else if (unitName.equals("day") || unitName.equalsIgnoreCase("dni") || unitName.equalsIgnoreCase("dzień")) {
			period = TimeUnit.DAYS.toMillis(value);
		}
		else if (unitName.equals("month") || unitName.equalsIgnoreCase("miesiące") || unitName.equalsIgnoreCase("miesiąc")) {
			period = TimeUnit.DAYS.toMillis(value)*30;
		}

		return period;
	}

	/**
	 * Each row maps column headers to cell values. The first row for a task name supplies the task
	 * fields, and later rows with that name only add parameters. Their task fields are ignored.
	 */
	@Override
	public void importTasksFromExcel(String path) throws Exception {

		ExcelReader er = new ExcelReader();
		List<Map<String, Object>> data = er.readExcel(path);
		Set<String> processed = new HashSet<String>();
		for (Map<String, Object> row : data) {

			String taskName = (String)row.get("Nazwa zadania");
			if (!processed.contains(taskName)) {
				processed.add(taskName);
				String className = (String)row.get("Nazwa klasy");
				String description = (String)row.get("Opis zadania");
				String methodName = (String)row.get("Nazwa metody");
				Date firstRunDate = readDate(row.get("Data pierwszego uruchomienia"));
				String categoryName = (String)row.get("Kategoria");
				boolean active = readBoolean(row.get("Zadanie aktywne"));
				boolean saveHistory = readBoolean(row.get("Zapisuj historię wykonywania"));
				Integer interval = readInt(row.get("Okres powtórzeń"));
				String unitName = (String)row.get("Jednostka powtórzeń");
				
				List<ScheduledTasksParametersTable> params = readParams(taskName, className, methodName, data);
				
				// An empty interval cell gives 0 ms without calling calculateInterval.
				long intervalMillis = interval == null ? 0L : calculateInterval(unitName, interval);
				addTask(taskName, description, className, methodName, firstRunDate, categoryName, active, saveHistory, intervalMillis, params);
				
			}
		}
	}

	/**
	 * Returns the first task with that name, or null when none match. On any error it rolls back,
	 * logs and rethrows, and the finally block always closes the session.
	 */
	@Override
	public ScheduledTasksTable getByName(String name) throws Exception {
		
		Session hs = null;
		Transaction tx = null;
		try {
			hs = HibernateUtil.getSession();
			tx = hs.beginTransaction();

			Criteria crit = hs.createCriteria(ScheduledTasksTable.class);
			crit.add(Restrictions.eq("name", name));
			// Joined into the same query, so the parameters are loaded before the session closes.
			crit.setFetchMode("scheduled_tasks_parameters", FetchMode.JOIN);

			List<ScheduledTasksTable> list = crit.list();
			tx.commit();

			if (list.isEmpty()) {
				return null;
			}
			return list.get(0);

		} catch (Exception e) {
			if(tx!=null && tx.isActive()) tx.rollback();
			log.error(e,e);
			throw e;
		} finally {
			if (hs != null && hs.isOpen()) {
				hs.close();
			}
		}
	}

	/**
	 * Numeric cells must arrive as Double and are cut toward zero, so 2.9 gives 2. Any other
	 * non-null type throws ClassCastException.
	 */
	private Integer readInt(Object object) {

		if (object == null) return null;
		Double d = (Double)object;
		return d.intValue();
	}

	/**
	 * "tak", "t" or "true" in any case give true. Null and every other string give false, and a
	 * non-String cell throws ClassCastException.
	 */
	private boolean readBoolean(Object object) {
	
		if (object == null) return false;
		
		String val = (String)object;
		if (val.equalsIgnoreCase("tak") || val.equalsIgnoreCase("t") || val.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}

	/**
	 * A Date cell is returned unchanged and blank text gives null. Other text is parsed with sdf
	 * and throws ParseException if it does not match.
	 */
	private Date readDate(Object object) throws ParseException {
	
		if (object == null) return null;
		Date date = null;
		if (object instanceof Date) {
			date = (Date)object;
		} else {
			String val = (String)object;
			if (StringUtils.isBlank(val)) return null;
			date = sdf.parse(val);
		}
		return date;
	}

	/**
	 * Each row with this task name becomes one parameter, in row order. That order becomes the
	 * type list for the reflective method lookup, so a task's rows must follow the method's
	 * parameter order. If a parameter name repeats, the later row's index wins in paramNameIdx.
	 */
	private List<ScheduledTasksParametersTable> readParams(String name, String className, String methodName, 
		List<Map<String, Object>> data) throws ClassNotFoundException, SecurityException, NoSuchMethodException {

		List<ScheduledTasksParametersTable> params = new ArrayList<ScheduledTasksParametersTable>();
		Map<String, Integer> paramNameIdx = new HashMap<String, Integer>();
		for (Map<String, Object> row : data) {

			String taskName = (String)row.get("Nazwa zadania");
			if (name.equals(taskName)) {
				String paramName = (String)row.get("Nazwa parametru");
				String paramValue = (String)row.get("Wartość parametru");
				String paramType = readParamType(row.get("Typ parametru"));
				
				ScheduledTasksParametersTable p = new ScheduledTasksParametersTable();
				p.setParameter_value(paramValue);
				p.setParameter_type(paramType);
				params.add(p);
				paramNameIdx.put(paramName, params.size()-1);
			}
		}
		
		setParamsPosition(paramNameIdx, params, className, methodName);
		
		return params;
	}

	private void setParamsPosition(Map<String, Integer> paramNameIdx, List<ScheduledTasksParametersTable> params, 
		String className, String methodName) throws SecurityException, ClassNotFoundException, NoSuchMethodException {
		
		Class<?>[] types = getTypes(params);

		Map<String, Integer> namePositionMap = getTaskNamePositionMap(className, methodName, types);

		// A name absent from the method's parameter metadata gets a null position.
		for (String pn : paramNameIdx.keySet()) {
			Integer idx = paramNameIdx.get(pn);
			ScheduledTasksParametersTable pt = params.get(idx);
			pt.setParameter_position(namePositionMap.get(pn));
		}
	}

	/**
	 * Each type must be a class name Class.forName can load; a primitive name such as "int" throws
	 * ClassNotFoundException.
	 */
	private Class<?>[] getTypes(List<ScheduledTasksParametersTable> params)
			throws ClassNotFoundException {

		Class<?>[] types = new Class[params.size()];
		int idx = 0;
		for (ScheduledTasksParametersTable p : params) {
			Class<?> taskClass = Class.forName(p.getParameter_type());
			types[idx] = taskClass;
			idx++;
		}
		return types;
	}

	private Map<String, Integer> getTaskNamePositionMap(String className, String methodName, Class<?>[] types)
			throws ClassNotFoundException, SecurityException,
			NoSuchMethodException {
		
		ScheduledTaskHelper taskHelper = SpringContext.getBean(ScheduledTaskHelper.class);
		Map<String,Integer> namePos = new HashMap<String,Integer>();

		Class<?> taskClass = Class.forName(className);
		// getDeclaredMethod needs the exact parameter types and ignores inherited methods; if
		// nothing matches it throws NoSuchMethodException.
		Method method = taskClass.getDeclaredMethod(methodName, types);

		ScheduledTaskFindResultDto methodInfo = taskHelper.getMethodInfo(method);

		List<ScheduledTaskFindResultDto.Parameter> params = methodInfo.getParameters();
		for (ScheduledTaskFindResultDto.Parameter param : params) {
			String paramName = param.getAnnotationName();
			Integer paramPos = param.getPosition();
			namePos.put(paramName, paramPos);
		}
		return namePos;
	}

	/**
	 * An empty cell, or "string", "tekst" or "text" in any case, becomes java.lang.String. Any
	 * other value is used as given.
	 */
	private String readParamType(Object object) {
		
		if (object == null) return String.class.getName();
		String val = (String)object;
		if (val.equalsIgnoreCase("string") || val.equalsIgnoreCase("tekst") || val.equalsIgnoreCase("text")) {
			return String.class.getName();
		}
		return val;
	}
}
