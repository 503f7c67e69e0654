/*
 * Builds an application number from a prefix, a sequence value padded with zeros, a "/" and the
 * i_nr_wniosku value. The sequence name joins the prefix (spaces turned into underscores) with
 * that value (slashes turned into underscores), so each pair is counted separately. For example,
 * "X Y", "3/7", width "4" and next value 12 use seq_X_Y3_7 and yield "X Y0012/3/7".
 */
package com.valdador.pwfl.client.processes.srodki_trwale.automatictask;

import com.valdador.pwfl.database.sequence.SequenceUtils;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class GenerateNo
{
   public static Logger log = Logger.getLogger(GenerateNo.class);

   public static void execute(AppParameter i_przed, AppParameter i_nr_wniosku, AppParameter i_liczba_zer, AppParameter o_nr_wniosku) throws Exception
   {
	  log.info("*** GenerateNo application ***");
      try
      {
         String przed = (String) i_przed.the_value;
         String seq_name = przed.replace(" ", "_");
         String mc_rok = (String) i_nr_wniosku.the_value;
         mc_rok = mc_rok.replace("/", "_");
         
         long lNr = SequenceUtils.nextValue("seq_"+seq_name+mc_rok);
          
         // i_liczba_zer becomes the format width, so "4" gives "%04d". A value longer than the
         // width is printed in full, not cut.
         String sNr = String.format("%0"+(String)i_liczba_zer.the_value+"d",lNr).toString();
         String nr_wniosku = przed+sNr+"/"+i_nr_wniosku.the_value;

         o_nr_wniosku.the_value = nr_wniosku;
         
      }
      catch(Exception e)
      {
         log.error(e.getMessage(), e);
         throw e;
      }
   }

}
