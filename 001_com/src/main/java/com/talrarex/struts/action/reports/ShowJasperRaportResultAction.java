/*
 * Serves a stored report: it either forwards to a parameter page, or fills a JasperReports
 * template and writes HTML, PDF or XLSX directly into the response. execute checks the session and
 * collects parameter values from the database-defined variables (when external is "true") or from
 * the form rows. It then checks the user's permission for the report and passes the values to
 * createJasperReport. createJasperReport loads the report row, opens a database connection that
 * its finally block closes on every path, and either exports a Jasper report or, for other report
 * types, hands off to ReportExecutorService and the showResult page. Once Jasper output has been
 * written it returns null, so Struts does not forward after the response body.
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportVariableTable;
import com.talrarex.database.ReportsTable;
import com.talrarex.struts.form.ReportVariableForm;
import com.talrarex.util.reports.ReportPermissions;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.report.search.ReportExecutorService;
import com.valdador.pwfl.util.SpringContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterConfiguration;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleHtmlReportConfiguration;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleXlsxReportConfiguration;
import net.sf.jasperreports.web.util.WebHtmlResourceHandler;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ShowJasperRaportResultAction extends Action{
	
	public static Logger log = Logger.getLogger(ShowJasperRaportResultAction.class);
	/**
	 * Separate named logger that receives one timing line per exported Jasper report.
	 */
	public static Logger performanceLog = Logger.getLogger("PerformanceLog");
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		log.info("******************************ShowJasperRaportResultAction********************");
		try
		{
			HttpSession oSession = null;
			String userName = null;
			// The assignments inside the condition also fill oSession and userName for later use.
			// Without a session or username the request goes to "welcome".
			if ((oSession=request.getSession(false))==null || (userName = (String)oSession.getAttribute("username"))==null)
			{
				return mapping.findForward("welcome");   
			}
			
			String external = request.getParameter("external");
			
			String source = request.getParameter("source");
			
			String reportId = request.getParameter("reportId");
			
			String reportType = request.getParameter("reportType");

			// A parameter map put on the request by a caller takes precedence. The external path
			// adds values into it, and the form path then reads nothing from the form.
			HashMap<String, String> hmParameters = (HashMap<String, String> )request.getAttribute("params");
			if(source!= null){
				// A request from the parameters page for HTML output, or with no type given, only
				// shows the parameter form. Other types such as pdf continue and produce the file
				// at once.
				if(source.compareTo("params") == 0){
					if(StringUtils.isEmpty(reportType) || reportType.compareTo("html") == 0){
						return mapping.findForward("showJasperRaportParams");
					}
				}
			}
			
			DynaActionForm reportDefinitionForm = (DynaActionForm)form;
			ReportVariableForm[] reportVariables = (ReportVariableForm[])reportDefinitionForm.get("variable");
			

			if (external!=null && external.compareTo("true") == 0){
				
				DBManagement dbm = new DBManagement();
				
				// The double cast converts the untyped list from GetAllVariableInReport into a
				// typed list without a checked conversion.
				ArrayList<ReportVariableTable> alReportVariable = (ArrayList<ReportVariableTable>)(ArrayList<?>)dbm.GetAllVariableInReport(reportId);
				if(hmParameters==null)
				{
					hmParameters = new HashMap<String, String>();
				}
				
				for(ReportVariableTable reportVariableTable : alReportVariable)
				{
					String paramName = reportVariableTable.getName();
					String paramValue = request.getParameter(paramName);
					// A variable with no matching request parameter is passed to the report as an
					// empty string, not left out.
					if(paramValue == null){
						paramValue = "";
					}
					String sParameterType = reportVariableTable.getSortType();
					// A variable whose type is USERNAME (any case) always gets the logged-in user
					// name, whatever the request sent.
					if(sParameterType != null && sParameterType.compareToIgnoreCase("USERNAME") == 0)
					{
						paramValue = userName;
					}
					hmParameters.put(paramName, paramValue);
				}
			}
			else{ // if (external!=null && external.compareTo("true") == 0)
				
				// retrieve parameters from form
				if(hmParameters==null)
				{
					hmParameters = new HashMap<String, String>();
					boolean bReadParams = true;
					int iLoop=0;
					// Reads form rows in order until it reaches a row with a null name. Null rows
					// are skipped, and each named row adds name to value, with USERNAME-typed rows
					// given the session user.
					do
					{
						if(reportVariables[iLoop] != null)
						{
							if(reportVariables[iLoop].getName() != null)
							{
								String sValue = reportVariables[iLoop].getValue();
								String sParameterType = reportVariables[iLoop].getSortType();
								if(sParameterType != null && sParameterType.compareToIgnoreCase("USERNAME") == 0)
								{
									sValue = userName;
								}
								hmParameters.put(reportVariables[iLoop].getName(),sValue);
							}
							else
							{
								bReadParams = false;
							}
						}
						iLoop++;
					}
					while(bReadParams);
				}
			}
			
			// Permission is checked after the parameters are gathered and before any report data
			// is read. A denied user goes to "welcome".
			if(!ReportPermissions.reportPermissions(userName, reportId))
			{
				return mapping.findForward("welcome");
			}
			
			return createJasperReport(mapping, request, response, hmParameters);
		}
		catch(Exception ex)
		{
			log.error("Exception:"+ex.getLocalizedMessage(), ex);
		}
		// Reached only when execute threw; the error is logged and the result page is shown
		// without output.
		return mapping.findForward("showResult");
	}
	
	
	/**
	 * Produces the report for the reportId request parameter using the given name-to-value map. It
	 * returns null after writing Jasper output, and a forward for non-Jasper reports or on any
	 * error.
	 */
	public ActionForward createJasperReport(ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, HashMap<String, String> hmParameters) throws ServletException, IOException{
		log.info("createJasperReport");
		String sJrxml;
		String reportType;
		Date dt2;
		// Starts as an empty string so the error paths can always set reportName, even if the
		// failure happens before the report row is read.
		String sReportName = "";
		Connection con=null;
		try{
			String reportId = request.getParameter("reportId");
			reportType = request.getParameter("reportType");
			
			DBManagement dbm = new DBManagement();		
			ReportsTable reportTable = dbm.getReport(reportId);
			
			sJrxml = "";
			// No reportType means HTML. The value is also matched exactly, so "PDF" in capitals
			// matches none of the export branches.
			if (StringUtils.isEmpty(reportType)) {
				reportType = "html";
			}
			
			log.info("Próba połączenia do bazydanych");
			
			// The connection is opened before the type check, so the non-Jasper path also opens
			// one, and the finally block closes it.
			con = DBUtils.connectToDB();
			
			log.info("Nawiązano połączenie do bazy bazydanych");
			
			// Start of the timing written to performanceLog, which covers template compile, fill
			// and export but not the connection setup above.
			Date dt = new Date();
			if(reportTable.getReportType()!=null && reportTable.getReportType().compareTo(ReportsTable.REPORT_TYPE_JASPER) == 0){
				
				sJrxml = reportTable.getReportDefinitionPath();
				sReportName =  reportTable.getReportName();
				
				// tworzę mapę
				Map<String, Object> map = new HashMap<String, Object>();
				
				// fillReport takes a map with Object values, so the String map is copied into one.
				// Template parameters are matched by these names.
				map.putAll(hmParameters);
				JasperReport jr = null;
				
				// The template is compiled from its stored path on every request; a bad path or
				// invalid JRXML throws JRException and shows showReportError.
				jr = JasperCompileManager.compileReport(sJrxml);

				log.info("map:" +map.toString());
				log.info("map2:" +map.values().toString());
				
				for(String sKey:map.keySet())
				{
					log.info("key:"+sKey+" value"+map.get(sKey));
				}
				
					JasperPrint jasperPrint;
		
					// The filled report's queries run on this connection, with the map supplying
					// the parameter values.
					jasperPrint = JasperFillManager.fillReport(jr, map , con);
					if (reportType.compareTo("html") == 0){
						
						PrintWriter servletOutputStream = response.getWriter();
						
						// The filled report is kept in the session under the attribute
						// JasperReports' image servlet reads, so the image links written by the
						// HTML export can be served after this response.
						request.getSession().setAttribute("net.sf.jasperreports.j2ee.jasper_print", jasperPrint);
			            
						HtmlExporter exporter = new HtmlExporter();
						exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
						SimpleHtmlExporterOutput exporterOutput = new SimpleHtmlExporterOutput( servletOutputStream );
						// Image references in the HTML point to the servlets/image URL, with {0}
						// replaced by each image's name.
						exporterOutput.setImageHandler(new WebHtmlResourceHandler("servlets/image?image={0}"));
						exporter.setExporterOutput(exporterOutput);
						SimpleHtmlExporterConfiguration exporterConfiguration = new SimpleHtmlExporterConfiguration();
						// Header and footer are set to a single space, so the export emits only
						// the report body, ready to embed in a page.
						exporterConfiguration.setHtmlHeader(" ");
						exporterConfiguration.setHtmlFooter(" ");
						exporter.setConfiguration(exporterConfiguration);
						SimpleHtmlReportConfiguration reportConfiguration = new SimpleHtmlReportConfiguration(); 
						reportConfiguration.setRemoveEmptySpaceBetweenRows(true);
						reportConfiguration.setWhitePageBackground(false);        
						exporter.setConfiguration(reportConfiguration);     
			            exporter.exportReport(); 

			        }
					else if(reportType.compareTo("pdf") == 0){
						// The whole PDF is built in memory as a byte array before any of it is
						// written to the response.
						byte[] bytes = JasperExportManager.exportReportToPdf(jasperPrint);
						ServletOutputStream output = response.getOutputStream();
						response.setContentType("application/pdf");
						response.addHeader("Content-Disposition", "filename=raport.pdf");
						IOUtils.write(bytes, output);
					}
					
					else if(reportType.compareTo("xls") == 0){
						response.setContentType("application/xls");
				        // The download is named raport.xlsx and is produced by the XLSX exporter.
				        response.addHeader( "Content-Disposition", "filename=raport.xlsx");
				        ServletOutputStream output = response.getOutputStream();
						JRXlsxExporter exporterXLS = new JRXlsxExporter();
						exporterXLS.setExporterInput(new SimpleExporterInput(jasperPrint));
						exporterXLS.setExporterOutput(new SimpleOutputStreamExporterOutput(output));
						SimpleXlsxReportConfiguration reportConfiguration = new SimpleXlsxReportConfiguration();
						// With one page per sheet off, all pages go into a single sheet. Cell type
						// detection writes numbers and dates as typed cells, not text.
						reportConfiguration.setOnePagePerSheet(false);
						reportConfiguration.setRemoveEmptySpaceBetweenRows(true);
						reportConfiguration.setDetectCellType(true);
						reportConfiguration.setWhitePageBackground(false);
						exporterXLS.setConfiguration(reportConfiguration);
						exporterXLS.exportReport();
				    }
			
				
			} else {
				sReportName = reportTable.getReportName();
				request.setAttribute("reportName", sReportName);
				// Other report types are run through ReportExecutorService by report id, and the
				// results page renders them. This path writes no performance line and sets no
				// auditSuccess.
				request.setAttribute("reportResults", SpringContext.getBean(ReportExecutorService.class).executeReport(reportTable.getId()));
				return mapping.findForward("showResult");
			}
			dt2 = new Date();
			// Writes "|Report|name|elapsed ms"; for example a 1500 ms export of "Sales" logs
			// "|Report|Sales|1500".
			performanceLog.info("|Report|"+sReportName+"|"+(dt2.getTime()-dt.getTime()));
			request.setAttribute("auditSuccess", true);
			
		} catch (JRException jre) {
			log.error("Error in createJasperReport:"+jre.getMessage(), jre);
			request.setAttribute("reportName",sReportName);
			request.setAttribute("errorMessage", jre.getLocalizedMessage());
		
			return mapping.findForward("showReportError");
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			request.setAttribute("reportName",sReportName);
			request.setAttribute("errorMessage", ex.getLocalizedMessage());
			return mapping.findForward("showReportError");
	}finally {
		
		DBUtils.closeConnection(con);
	}
		// Jasper output, or no output for an unknown type, has already gone into the response, so
		// null tells Struts not to forward.
		return null;
	}
}
