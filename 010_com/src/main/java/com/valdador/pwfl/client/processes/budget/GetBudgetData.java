/*
 * Loads the budget entries of one financial year and returns each field as a semicolon-joined
 * string. The strings are positionally parallel, in the same shape that BudgetUpdate splits back
 * into rows. It also returns two lookup lists, the asset types and the investment types, each read
 * by plain SQL as a newline-separated string. The lookups do not depend on the year and are filled
 * before the entries query runs.
 */
package com.valdador.pwfl.client.processes.budget;

import com.valdador.pwfl.client.util.extension.budget.BudgetEntry;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.support.CustomService;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;

public class GetBudgetData {

	private static Logger logger = Logger.getLogger(GetBudgetData.class);

	public static void execute(
			AppParameter i_financialYear,

			AppParameter o_projectNumber,
			AppParameter o_projectDescription,
			AppParameter o_typeOfAsset,
			AppParameter o_projectAmount,
			AppParameter o_investmentType,
			AppParameter o_approved, 
			AppParameter o_projectDecision,
			AppParameter o_projectStatus,
			AppParameter o_budgetDescription,

			AppParameter o_listaSrodkow,
			AppParameter o_listaInwestycji) throws Exception
	{
		String sFinancialYear = (String) i_financialYear.the_value;
		List<String> projectNumberList = new ArrayList<>();
		List<String> projectDescriptionList = new ArrayList<>();
		List<String> projectStatusList = new ArrayList<>();
		List<String> projectAmountList = new ArrayList<>();
		List<String> projectDecisionList = new ArrayList<>();
		List<String> typeOfAssetList = new ArrayList<>();
		List<String> investmentTypeList = new ArrayList<>();
		List<String> approvedList = new ArrayList<>();
		List<String> budgetDescriptionList = new ArrayList<>();
		
		// Both lookup outputs are set even when the year has no budget entries.
		o_listaSrodkow.the_value = getAssets();
		o_listaInwestycji.the_value = getInvestments();
		
		CustomService<BudgetEntry, Long> budgetService = ServiceFactory.getCustomService(BudgetEntry.class, Long.class);
		DetachedCriteria dc = DetachedCriteria.forClass(BudgetEntry.class);
		dc.add(Restrictions.eq("financialYear", sFinancialYear));
		List<BudgetEntry> oldBudgetEntries = budgetService.findByCriteria(dc);
		
		// One pass appends to all nine lists in the same order, so index i in every output string
		// belongs to the same entry.
		for (BudgetEntry budget : oldBudgetEntries)
		{
			projectNumberList.add(budget.getProjectNumber());
			projectDescriptionList.add(budget.getProjectDescription());
			projectStatusList.add(budget.getProjectStatus());
			projectAmountList.add(budget.getProjectAmount());
			projectDecisionList.add(budget.getProjectDecision());
			typeOfAssetList.add(budget.getTypeOfAsset());
			investmentTypeList.add(budget.getInvestmentType());
			approvedList.add(budget.getApproved());
			budgetDescriptionList.add(budget.getBudgetDescription());
		}
		
		// StringUtils.join renders null elements as empty strings, so a missing field keeps its
		// slot. For example, numbers "P1" and null give "P1;". No entries give "".
		o_projectNumber.the_value = StringUtils.join(projectNumberList, ";");
		o_projectDescription.the_value = StringUtils.join(projectDescriptionList, ";");
		o_projectStatus.the_value = StringUtils.join(projectStatusList, ";");
		o_projectAmount.the_value = StringUtils.join(projectAmountList, ";");
		o_projectDecision.the_value = StringUtils.join(projectDecisionList, ";");
		o_typeOfAsset.the_value = StringUtils.join(typeOfAssetList, ";");
		o_investmentType.the_value = StringUtils.join(investmentTypeList, ";");
		o_approved.the_value = StringUtils.join(approvedList, ";");
		o_budgetDescription.the_value = StringUtils.join(budgetDescriptionList, ";");
	}
	
	/**
	 * Builds a newline-separated list of every type in pm_custom_type_of_asset, in the order the
	 * finder returns rows. For example, rows "A" and "B" become "A\nB\n" and then "A\nB" after the
	 * strip. With no rows the method returns "".
	 */
	private static String getAssets()
	{
		String assets = "";
		String query = "SELECT type FROM pm_custom_type_of_asset";
		logger.info("Query - find type of asset: " + query);
		
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(query);
		builder.addScalar("type", StandardBasicTypes.STRING);
		
		for(Map<String, Object> record : finder.find(builder)) {
			assets += (String) record.get("type") + "\n";
		}
		// strip the trailing newline
		if (assets.length() > 0) {
			assets = assets.substring(0, assets.length() - 1);
		}
		return assets;
	}

	/**
	 * Builds the same newline-separated form for pm_custom_investment_type, for example rows "X"
	 * and "Y" give "X\nY". No rows give "".
	 */
	private static String getInvestments() {
		String investments = "";
		String query = "SELECT type FROM pm_custom_investment_type";
		logger.info("Query - find investment type query: " + query);
		
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(query);
		builder.addScalar("type", StandardBasicTypes.STRING);
		
		for(Map<String, Object> record : finder.find(builder)) {
			investments += (String) record.get("type") + "\n";
		}
		// strip the trailing newline
		if (investments.length() > 0) {
			investments = investments.substring(0, investments.length() - 1);
		}
		return investments;
	}
}
