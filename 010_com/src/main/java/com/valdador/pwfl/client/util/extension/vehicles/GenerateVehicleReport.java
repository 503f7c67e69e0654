/*
 * Generates a vehicle report PDF and stores it as a document of the process. execute uses two
 * activity variables to choose a template and one of four report types. It takes the report's
 * extra values and document class name, then renders the template through GeneratePdfFromXml with
 * the activity and process contexts. The result is registered as a new document with generated
 * indexes.
 */
package com.valdador.pwfl.client.util.extension.vehicles;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.client.util.extension.documents.GeneratePdfFromXml;
import com.valdador.pwfl.client.util.extension.documents.IndexesUtil;
import com.valdador.pwfl.client.util.extension.vehicles.reports.AllCarsMonthlyReport;
import com.valdador.pwfl.client.util.extension.vehicles.reports.AllCarsPeriodicReport;
import com.valdador.pwfl.client.util.extension.vehicles.reports.CarsReport;
import com.valdador.pwfl.client.util.extension.vehicles.reports.OneCarMonthlyReport;
import com.valdador.pwfl.client.util.extension.vehicles.reports.OneCarPeriodicReport;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.InputStream;
import java.util.Map;

import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class GenerateVehicleReport
{
  public static void execute(AppParameter processId, AppParameter activityId)
    throws Exception
  {
    String sProcessId = (String)processId.the_value;
    String sActivityId = (String)activityId.the_value;

    ProcessService processService = ServiceFactory.getProcessService();
    ActivityService activityService = ServiceFactory.getActivityService();
    Map<String, Object> activityContext = activityService.getActivityContext(sProcessId, sActivityId);
    Map<String, Object> processContext = processService.getProcessContext(sProcessId);

    String sReportType = (String)activityContext.get("typ_raportu");
    String sPeriodType = (String)activityContext.get("okres_raportu");
    String sTemplate;
    CarsReport report = null;
    // "typ_raportu" equal to "Pojedynczy samochód" (any case) selects the single-car template, and
    // any other value selects the all-cars one. Within each, "okres_raportu" equal to "Miesięczny"
    // picks the monthly report and anything else the periodic one. For example, a single car with
    // a non-monthly period gives OneCarPeriodicReport with "SzablonEwidencjaPojedynczy".
    if (sReportType.equalsIgnoreCase("Pojedynczy samochód")) {
      sTemplate = "SzablonEwidencjaPojedynczy";

      if (sPeriodType.equalsIgnoreCase("Miesięczny"))
        report = new OneCarMonthlyReport(activityContext);
      else {
        report = new OneCarPeriodicReport(activityContext);
      }
    }
    else
    {
      sTemplate = "SzablonEwidencjaWszystkie";

      if (sPeriodType.equalsIgnoreCase("Miesięczny"))
        report = new AllCarsMonthlyReport(activityContext);
      else {
        report = new AllCarsPeriodicReport(activityContext);
      }
    }

    // The report object decides both the extra data passed into generation and which document
    // class receives the file.
    Map<String, Object> additionalMap = report.getMap();
    String sDocClass = report.getDocClassName();

    DocumentClassService dcs = ServiceFactory.getDocumentClassService();
    DocumentClass docClass = dcs.getDocumentClass(sDocClass, new String[] { 
      "indexes" });

    DocumentTemplateService templateService = ServiceFactory.getDocumentTemplateService();
    DocumentTemplateTable template = templateService.getByName(sTemplate, new String[0]);

    InputStream is = GeneratePdfFromXml.generate(docClass, template, activityContext, processContext, additionalMap);

    DocumentDefinition newDoc = new DocumentDefinition();
    newDoc.setDocumentClassId(docClass.getId());
    newDoc.setFileName(sTemplate + ".pdf");
    // The stored file is named after the template, for example "SzablonEwidencjaWszystkie.pdf".
    // Its description is the class description followed by a fixed suffix.
    newDoc.setDescription(docClass.getDescription() + " - Plik PDF utworzony automatycznie.");
    newDoc.setUserName(activityContext.get("Initiator").toString());
    newDoc.setInputStream(is);
    newDoc.setProcessId(sProcessId);
    newDoc.setActivityId(sActivityId);
    newDoc.setIndexes(IndexesUtil.generateIndexesFromProcess(docClass, activityContext, sProcessId));

    DocumentService documentService = ServiceFactory.getDocumentService();
    documentService.addDocument(newDoc);
  }
}
