/*
 * Builds a filled PDF for a vehicle process step and stores it as a document of the process.
 * execute reads the activity context and picks either a declaration or a contract template, with
 * its matching document class, from the "rodzaj_zmian" variable. createPdf fills the template's
 * form fields from context values and flattens them. execute then registers the resulting stream
 * as a new document, with indexes derived from the class and the context. createPdf works through
 * a temporary file in the document class directory and removes that file before returning.
 */
package com.valdador.pwfl.client.util.extension.vehicles;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.client.util.extension.documents.IndexesUtil;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;

import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class GenerateVehicleDocument 
{
  public static void execute(AppParameter processId, AppParameter activityId) throws Exception
  {
    // The tool agent passes the ids as AppParameter values, which are cast to String here.
    String sProcessId =(String)processId.the_value;
    String sActivityId =(String)activityId.the_value;

    ActivityService activityService = ServiceFactory.getActivityService();
    Map<String, Object> activityContext = activityService.getActivityContext(sProcessId, sActivityId);

    String templateName;
    String docClassName;
    // Only the text "Generuj oświadczenie", in any letter case, selects the declaration template;
    // every other value selects the contract.
    if(activityContext.get("rodzaj_zmian").toString().equalsIgnoreCase("Generuj oświadczenie"))
    {
      templateName = "Oswiadczenie - ewidencja pojazdow";
      docClassName = "Oswiadczenia - ewidencja pojazdow";
    }
    else
    {
      templateName = "Umowa - ewidencja pojazdow";
      docClassName = "Umowy - ewidencja pojazdow";
    }

    DocumentClassService dcs = ServiceFactory.getDocumentClassService();
    DocumentClass docClass = dcs.getDocumentClass(docClassName, new String[] { "indexes" });

    DocumentTemplateService templateService = ServiceFactory.getDocumentTemplateService();
    DocumentTemplateTable template = templateService.getByName(templateName, new String[0]);

    String docClassDirPath = dcs.getFullPathForDocClass(docClass.getId());
    InputStream is = createPdf(templateName, template, docClassDirPath, activityContext);

    DocumentDefinition newDoc = new DocumentDefinition();
    newDoc.setDocumentClassId(docClass.getId());
    newDoc.setFileName(templateName + ".pdf");
    newDoc.setDescription(templateName);
    newDoc.setUserName(activityContext.get("Initiator").toString());
    newDoc.setInputStream(is);
    newDoc.setProcessId(sProcessId);
    newDoc.setActivityId(sActivityId);
    // Indexes are built from the same class object looked up above, together with the activity
    // context.
    newDoc.setIndexes(IndexesUtil.generateIndexesFromProcess(docClass, activityContext, sProcessId));

    DocumentService documentService = ServiceFactory.getDocumentService();
    documentService.addDocument(newDoc);
  }

  /**
   * Every property read below must be present in the context, because each value is read with
   * toString.
   */
  private static InputStream createPdf(String sTemplateName, DocumentTemplateTable template, String sDirPath, Map<String, Object> activityContextMap) throws IOException, DocumentException
  {
    // The temporary name is the current time in milliseconds, a unique part and "tmp.pdf".
    File tmpFile = File.createTempFile(String.valueOf(new Date().getTime()), "tmp.pdf", new File(sDirPath));
    String sTmpName = tmpFile.getName();
    // The temp file only reserves a unique name, which the output stream then overwrites. For
    // example, directory "/archive/cls" and name "12345678tmp.pdf" give
    // "/archive/cls/12345678tmp.pdf".
    String sNewFilePath = sDirPath.concat("/" + sTmpName);

    PdfReader reader = null;
    FileOutputStream fos = null;
    boolean bDone = false;
    try
    {
    reader = new PdfReader(template.getTemplatePath());
    fos = new FileOutputStream(sNewFilePath);
    PdfStamper stamp = new PdfStamper(reader, fos);

    AcroFields pdfForm = stamp.getAcroFields();

    // Times-Roman is created with the iso-8859-2 encoding, which covers Central European letters,
    // and with embedding enabled. It is applied to each filled field.
    BaseFont defaultFont = BaseFont.createFont("Times-Roman", "iso-8859-2", true);

    UserService userService = ServiceFactory.getUserService();

    String[] properties = new String[0];
    // Contracts fill nine page-one fields plus the start date on page two. The declaration fills
    // seven page-one fields and nothing on page two.
    if(!sTemplateName.equalsIgnoreCase("Oswiadczenie - ewidencja pojazdow"))
    {
      String[] props = { "adres", 
          "data_zawarcia", 
          "nr_dowodu", 
          "model", 
          "marka", 
          "pojemnosc", 
          "nr_rejestracyjny", 
          "wlasciciel", 
          "ilosc_ryczaltu" };

      properties = props;

      pdfForm.setFieldProperty("form1[0].Strona2[0].data_rozpoczecia[0]", 
          "textfont", 
          defaultFont, 
          null);
      pdfForm.setField("form1[0].Strona2[0].data_rozpoczecia[0]", 
          activityContextMap.get("data_rozpoczecia").toString());
    }
    else
    {
      String[] props = { "adres", 
          "data_zawarcia", 
          "model", 
          "marka", 
          "pojemnosc", 
          "nr_rejestracyjny", 
          "wlasciciel" };
      properties = props;
    }

    for (String prop : properties)
    {
      // Field names follow the template's form layout, so for example "model" becomes
      // "form1[0].Strona1[0].model[0]". The font is set before the value so that the value's
      // appearance uses it.
      pdfForm.setFieldProperty("form1[0].Strona1[0]." + prop + "[0]", 
          "textfont", 
          defaultFont, 
          null);
      pdfForm.setField("form1[0].Strona1[0]." + prop + "[0]", 
          activityContextMap.get(prop).toString());
    }

    pdfForm.setFieldProperty("form1[0].Strona1[0].nazwisko[0]", 
        "textfont", 
        defaultFont, 
        null);
    // The context's "nazwisko" value is used to look up a user, and the field shows that user's
    // full name.
    pdfForm.setField("form1[0].Strona1[0].nazwisko[0]", 
        userService.getUser((String)activityContextMap.get("nazwisko"), 
            new String[0]).getFullName());

    // Flattening turns the fields into fixed page content; close then writes the PDF and closes
    // the output stream.
    stamp.setFormFlattening(true);
    stamp.close();
    bDone = true;
    }
    finally
    {
      // On any failure, the reader and the stream are closed and the partial file is deleted
      // before the exception propagates.
      if (!bDone)
      {
        if (reader != null)
        {
          reader.close();
        }
        if (fos != null)
        {
          fos.close();
        }
        new File(sNewFilePath).delete();
      }
    }

    // The stream is opened before the file is deleted, so on systems that allow removing an open
    // file the caller still reads the full PDF.
    InputStream is = new FileInputStream(sNewFilePath);
    File file = new File(sNewFilePath);
    file.delete();

    return is;
  }
}
