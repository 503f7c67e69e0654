package com.valdador.pwfl.client.util.extension.plannedtasks.emailarchiver.functions;

import com.valdador.pwfl.database.sequence.SequenceUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.jfree.util.Log;
import org.springframework.util.StringUtils;

/**
 * Static helpers for dates, sequence numbers, file streams and checking mailbox connection
 * parameters.
 */
public class EATools {
// ---------------------------------------------------------------------------------- Parametry klasy -------------------------------------------------------------------	
	public static Logger log = Logger.getLogger(EATools.class);


	
	
	
	
// ----------------------------------------------------------------------------------- Metody Klasy ---------------------------------------------------------------------
    /**
     * Zwraca obiekt daty skonstruowanej na podstawie aktualnej daty pomniejszonej o zadana ilosc dni, z godzina ustawiona na 00:01
     * @param amountOfDays - ilosc dni, o ktora ma zostac pomniejszona aktualna data  
     * @return - zwraca obiekt Date
     */
    public static Date returnCurrentDateMinusTheGivenNumberOfDays(int amountOfDays){
		  // Stays null if anything in the try block fails, so callers get null rather than an
		  // exception.
		  Date finalDate = null;
		  log.debug("Wywoluje funkcje returnCurrentDateMinusTheGivenNumberOfDays");
    	  try {
    		  Date currentDate = new Date();
    		  log.debug("Aktualna data to : "+returnDateInGivenFormat(currentDate, "yyyy-MM-dd HH:mm"));
    		  // Only hour and minute are set to 00:01; the seconds and milliseconds of the current
    		  // time are kept.
    		  currentDate = returnDateWithProperHourAndMinutes(currentDate,0,1);
    		  log.debug("Data  startowa używa do zwrócenia daty filtrowania : "+returnDateInGivenFormat(currentDate, "yyyy-MM-dd HH:mm"));
    		  log.debug("Ilosc dni  jaka nalezy odjąć od aktualnej daty : "+amountOfDays);
    		  Calendar myCal = new GregorianCalendar();
    		  myCal.setTime(currentDate);
    		  // Calendar.DATE rolls across month and year boundaries; 0 gives today at 00:01 and a
    		  // negative value moves forward.
    		  myCal.add(Calendar.DATE, -amountOfDays);
    		  finalDate = myCal.getTime();
    		  log.debug("Aktualna data : "+returnDateInGivenFormat(currentDate, "yyyy-MM-dd HH:mm")+" po odjęciu :"+amountOfDays+" dni to  : "+returnDateInGivenFormat(finalDate, "yyyy-MM-dd HH:mm"));
    	  }catch (Exception e)
          {log.debug("Wystąpił błąd podczas uzyskiwania aktualnej daty pomniejszonej o  :"+amountOfDays+" dni");
    	   log.debug(e.getCause(), e);
           }	
    	
		  log.debug("Zakonczylem wywolywanie funkcji returnCurrentDateMinusTheGivenNumberOfDays");
		  return finalDate;
	}
	
	
    

    /**
     * Metoda przyjmuje jako argument datę typu Date oraz następnie ustawia wskazana godzine i minute
     * @param dateToChanege - data na podstawie ktorej konstruowana zostanie NOWA data typu Date z ustawiona wskazana godzina i minuta
     * @param hour - godzina na jaka ma zostac ustawiona
     * @param minutes - ilosc minut na jaka ma zostac ustawiona
     * 
     * @return zwraca obiekt typu Date zbudowany na podstawie parametru "dateToChanege" z ustawiona godzina i minuta zgodnie z argumentami hour i minutes
     */
    public static Date returnDateWithProperHourAndMinutes(Date dateToChanege , int hour , int minutes)
    {
        // Uses the JVM default time zone; the calendar is lenient, so hour 24 becomes 00 of the
        // next day. The passed Date is not changed.
        Calendar myCal = new GregorianCalendar();
		myCal.setTime(dateToChanege);
		myCal.set(Calendar.HOUR_OF_DAY, hour); // ustawiam godzine
		myCal.set(Calendar.MINUTE, minutes);   // ustawiam minute
		Date modifiedDate = myCal.getTime();           // pobieram nowa date
		return modifiedDate;
		
    }
    
    
    /**
     * Metoda konstruuje obiekt daty w formacie Stringa w postaci skonstruowanej na podstawie przekazanego jako argument wzoru i konstruuje ją na podstawie przekazanego jako argument obiektu daty
     * @param date - data na podstawie ktorej ma zostac zbudowany obiekt daty w postaci stringa
     * @param stringDateFormat - dowolny wzor wedlu którego chcemy aby NASZA skonstruowana data w postaci stringa wygladała
     * @return - zwraca obiekt typu Srting , ktory ma dokładna konstrukcje na podstawie parametru "stringDateFormat",  a wartosc tego eobkietu ma odzwierciedlac wartosc daty przekazanej za posrednictwem argumentu "date".
     */
    public static String returnDateInGivenFormat(Date date, String stringDateFormat)
    {
    	// A new formatter per call means none is shared between threads; SimpleDateFormat is not
    	// thread-safe. An invalid pattern throws IllegalArgumentException.
    	DateFormat dateFormat = new SimpleDateFormat(stringDateFormat);
		return dateFormat.format(date);
    }
    
    /**
     * Metoda konwertuje obiekt Date na String w postaci za pomoca obiektu klasy DateFormatUtils
     * @param dateObject - obiekt daty ktory ma zostac skonwertowany
     * @param timePattern - wzor jaki ma mieć data w postaci stringa
     * @return - zwraca sformatowany String na podstawie obiektu daty przekazanego jako argument
     */
    public static String returnStringInGivenFormatFromDate(Date dateObject , String timePattern) {
		// DateFormatUtils uses the same pattern letters as SimpleDateFormat but a thread-safe
		// formatter.
		return DateFormatUtils.format(dateObject, timePattern);
	}
    
    
    /**
     * Metoda uzyskuje następna wartosc sekwencji na podstawie jej nazwy
     * @param sequencerName - nazwa sekwencji, ktorej nastepna wartosc ma zostac uzyskana
     * @return - string zawierajacy następna liczbe sekwencji. 
     */
    public static String getNexSequenceValue(String sequencerName){
    	// The next value is returned as a decimal string, so 42 becomes "42".
    	long lNextNumber = SequenceUtils.getNextSequenceValue(sequencerName);
 		return String.valueOf(lNextNumber);
    }
    
    
    /**
     * Metoda zwraca strumien typu InputStream do przkazanego jako argument pliku.
     * @param fullPathToFile - sciezka do pliku zawierajaca jego nazwe do ktorego 
     * @return - zwraca obiekt typu InputStream
     */
    public static InputStream returnInputStreamFromPathToFile(String fullPathToFile) throws FileNotFoundException {
    	log.debug("Wywoluje funkcje returnInputStreamFromPathToFile()");
    	// The stream is returned open; the caller must close it. FileNotFoundException is passed
    	// on to the caller.
    	InputStream is = new FileInputStream(fullPathToFile);          // Konstruuje strumien do pliku
    	log.debug("Zakonczylem wywolywanie funkcji returnInputStreamFromPathToFile()");
        return is;
    }
    
    
    
    
    /**
     * Metoda sprawdza czy przkazane jako parametr parametry EmailConnectionParameters nie sa puste.
     * @param emailConnectionParameters - obiekt zawierajacy parametry niezbedne do zestawienia polaczenia ze skrzynka email
     * @return - zwraca true jesli sprawdzenie przebieglo pomyslnie albo false jesli wykryto nieprawidłowosci
     */
    public static boolean checkIfConnectionParametersAreNotEmpty(EmailConnectionParameters emailConnectionParameters){
    	     log.debug("Wywoluje funkcje checkIfConnectionParametersAreNotEmpty()");
             boolean validation = true;
             // isEmpty is true only for null or "", so a value of spaces passes this check. The
             // port is not checked.
             if(StringUtils.isEmpty(emailConnectionParameters.getHostName()) ||        // Jeśli przekazane parametry sa puste
            	StringUtils.isEmpty(emailConnectionParameters.getPassword()) || 
            	StringUtils.isEmpty(emailConnectionParameters.getUserName()))
             {
		          validation = false;
                  log.debug("Którys z parametrow polaczenia ze skrzynką email nie został wypełniony.");
            }
    	return validation;
    }
    
    
    
    /**
     * Metoda zwraca obiekt klasy Date na podstawie jego wartosci typu String, oraz sformatowany zgodnie wskazanym formatem
     * @param dateInString - wartosc daty typu String, na podstawie ktorej ma zostac skonstruowany obiekt daty
     * @param simpleDateFormatString - format na podstawie ktorego ma zostac skonstruowana data
     * @return - zwraca obiekt daty typu Date.
     */
    public static Date returnDateObjectFromGivenString(String dateInString , String simpleDateFormatString){
    	Log.debug("Wywoluje funkcje returnDateObjectFromGivenString() na podstawie zadanej daty : "+dateInString);
    	// The current time is returned when the input is null or empty; null is returned when
    	// parsing fails.
    	Date dateToReturn = new Date();
    	SimpleDateFormat sdf = new SimpleDateFormat(simpleDateFormatString);
    	try {
			if (!StringUtils.isEmpty(dateInString)){
    		// parse reads from the start of the text and may ignore trailing characters after a
    		// valid date.
    		dateToReturn = sdf.parse(dateInString);}
		} catch (ParseException e) {
			log.debug("Wystąpił błąd podczas działania funkcji returnDateObjectFromGivenString()");
			log.debug(e.getCause(),e);
			dateToReturn = null;
		}
   	return dateToReturn;
    }    
}
