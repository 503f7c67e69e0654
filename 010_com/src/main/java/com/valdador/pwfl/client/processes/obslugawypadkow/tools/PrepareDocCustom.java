package com.valdador.pwfl.client.processes.obslugawypadkow.tools;

import com.talrarex.CUF.util.extension.ArchiveServices;
import com.talrarex.util.Tools;
import com.talrarex.util.workflowData.ProcessData;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import org.apache.log4j.Logger;
import org.docx4j.convert.out.pdf.PdfConversion;
import org.docx4j.convert.out.pdf.viaXSLFO.Conversion;
import org.docx4j.jaxb.Context;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.io.SaveToZipFile;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.R;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.TblGridCol;
import org.docx4j.wml.Tc;
import org.docx4j.wml.Text;
import org.docx4j.wml.Tr;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfservice.AdminMisc;

/**
 * Fills a .docx template. Each marker+name+marker placeholder is replaced with a value, selected
 * tables get new rows appended, and the result is saved next to the template, from where it can be
 * archived or converted to pdf.
 */
public class PrepareDocCustom {

	public static Logger log = Logger.getLogger(PrepareDocCustom.class);
	public final static String TAB_TO_PROC_STR = "TABLE_TO_PROCESS_MARKER"; //-- ten znacznik informuje o tym, że tabela ma być uzupelniona (wiersz ze znacznikiem jest usuwany)
	public final static String TAB_NOT_TO_PROC_STR = "TABLE_NOT_TO_PROCESS_MARKER"; //-- ten znacznik informuje o tym, że tabela nie bedzie uzupelniana (wiersz ze znacznikiem jest usuwany)
	public final static String TAB_WOUT_HDS_STRING = "TABLE_WITHOUT_HEADERS_MARKER"; //-- ten znacznik informuje o tym, że nagłówek tabeli ma zostać usunięty
	private static final SecureRandom random = new SecureRandom();
	
	/**
	 * Breaks txt so each line fits colWidth, the column width in grid units, when measured with
	 * the given AWT font. Fitting words are joined by spaces; a word that is too wide is cut into
	 * pieces, each on its own line.
	 */
	private static String fitTextToColumn(String txt, int colWidth, String font, int fontSize, boolean isBold, boolean isItalic){
		log.trace("***fitTextToColumn(txt="+ txt + ",colWidth=" + colWidth + ",font=" + font + ",fontSize=" + fontSize + ",isBold=" + isBold + ",isItalic=" + isItalic + ")****");
		AffineTransform af = new AffineTransform();
		FontRenderContext fr = new FontRenderContext(af, true, true);
		int style = Font.PLAIN;
		if(isBold && isItalic) style = Font.BOLD + Font.ITALIC;
		else if(isBold) style = Font.BOLD;
		else if(isItalic) style = Font.ITALIC;
		Font f = new Font(font, style, fontSize ); 
		String newTxt = "";
		// The usable width is 100 units less than the grid width.
		colWidth = colWidth-100;
		log.debug("Szerokosc kolumny: " + colWidth);
		String[] words = txt.split(" ");
		// Measured widths are multiplied by a factor that drops by one per full 1000 units of
		// width, using integer division. A usable width of 3000 gives 25 - 3 = 22, so a word the
		// font measures as 100 wide counts as 2200 and fits.
		double scale = 25;
		scale -= colWidth/1000;
		for (int i = 0; i < words.length; i++) {
			String w = words[i];
			log.debug("słowo: " + w);
			double width = f.getStringBounds(w, fr).getWidth()*scale;
			log.debug("szerokość słowa: " + width);
			if(width > colWidth){
				log.debug("słowo się nie miesci w kolumnie");
				// Example: a word 7000 wide in a usable width of 3000 gives 3 pieces, each first
				// tried at a third of the word's characters.
				int lines = (int)Math.ceil(width/colWidth);
				log.debug("Słowo zostanie rozbite na okolo " + lines + " linii");
				int len = w.length();
				int offset = 0;
				//trzeba rozbic wyraz na lines czesci
				for(int k=0; k<lines; k++) {
					String line = w.substring(offset, Math.min(w.length(), (len / lines) + offset));
					double lw = f.getStringBounds(line, fr).getWidth()*scale;
					// Shrinks the first guess one character at a time until it fits.
					while(lw > colWidth) {
						line = line.substring(0, line.length()-1);
						lw = f.getStringBounds(line, fr).getWidth()*scale;
					}
					//wyciagnelimy odpowiedniej dlugosci kawałek tekstu, teraz moze sie jeszcze zwiekszyc, jelsi nie byl na ostatniej literze
					int endLine;
					// Then grows the piece one character at a time until the next character would
					// overflow or the word ends.
					do {
						endLine = Math.min(line.length()+1+offset, w.length());
						line = w.substring(offset, endLine);
						lw = f.getStringBounds(line, fr).getWidth()*scale;
						if (lw > colWidth) {
							line = line.substring(0, line.length()-1);
							break;
						}
					} while(endLine != w.length());
					//mamy juz faktyczna dlugosc kawałka - teraz mozna robic offset
					offset += line.length();
					log.debug("dodaje linie: " + line); 
					// Each piece of a split word ends with "\n". Fitting words end with a space,
					// and empty words from repeated spaces are dropped.
					newTxt += line + "\n"; //dodaje nową linię
					// If the planned pieces are used up but characters remain, k is stepped back
					// so one more piece is produced.
					if (k+1 == lines && offset < w.length() && !Tools.isNullOrEmpty(line)) { //nie jest juz wykorzystane calae slowo i ostatni kawałek nie jest pustym stringiem!
						k--; //skoro juz dalem jeden rzad jako fragment slowa, to kolejny bedize ostatnim, na ktorym bedzie ta reste zawarlem
					}
				}
			} else {
				if(!Tools.isNullOrEmpty(w)){
					log.debug("słowo miesci sie w kolumnie");
					newTxt += w + " ";
				}
			}
		}
		return newTxt;
	}
	
	
	/**
	 * 
	 * @param sInputFilePathOldDocx - sieżka do szablonu .docx
	 * @param sOutputFilePathPdf - ścieżka do pliku wyjściowego .pdf
	 * @param mMappings - mapa zawierająca zmienne i ich wartości
	 * @param lTables - lista map zawieracjacych wartości tabelaryczne
	 * @param sVariablesMarker - znacznik zmiennych np. " ~ "
	 * @param sProcessId - id procesu
	 * @param lWhichTables - lista zawierająca informacje, które tabele mają być uzupelnione
	 * @param lWhichHeaders - lista zawierająca informacje, które tabele mają mieć usunięte nagłówki
	 * @return plik .docx lub null - w przypaku błędu
	 */
	public static File  prepeareWordDocument(String sInputFilePathOldDocx, String sOutputFilePathPdf, Map<String, Object> mMappings, 
												List<Map<String, String>> lTables, String sVariablesMarker, String sProcessId,
												List<Boolean> lWhichTables, List<Boolean> lWhichHeaders){
		// Runs the work in its own Shark transaction. It commits on success; on any Throwable it
		// empties caches and rolls back; it always unlocks processes and releases the transaction.
		// Returns null on failure.
		SharkTransaction st = null;
		try{
			st = org.enhydra.shark.Shark.getInstance().createTransaction();
			File file = prepeareWordDocument(st, sInputFilePathOldDocx, sOutputFilePathPdf, mMappings, lTables, sVariablesMarker, sProcessId, lWhichTables, lWhichHeaders);
			st.commit();
			return file;
		} catch(Throwable t) {
			log.error(t.getMessage(), t);
			try {
				org.enhydra.shark.Shark.getInstance().emptyCaches(st);
			} catch(Exception e){
				log.error(e.getMessage(), e);
			}
			try {
				st.rollback();
			} catch(Exception e2){
				log.error(e2.getMessage(), e2);
			}
		} finally{
			try{
				org.enhydra.shark.Shark.getInstance().unlockProcesses(st);
			} catch (Exception e){
				log.error(e.getMessage(), e);
			}
			try{
				st.release(); 
			} catch(Exception e2){
				log.error(e2.getMessage(), e2);
			}
		}
		return null;
	}

	/**
	 * 
	 * @param sInputFilePathOldDocx - sieżka do szablonu .docx
	 * @param sOutputFilePathPdf - ścieżka do pliku wyjściowego .pdf
	 * @param mMappings - mapa zawierająca zmienne i ich wartości
	 * @param lTables - lista map zawieracjacych wartości tabelaryczne
	 * @param sVariablesMarker - znacznik zmiennych np. " ~ "
	 * @param sProcessId - id procesu
	 * @param lWhichTables - lista zawierająca informacje, które tabele mają być uzupelnione
	 * @param lWhichHeaders - lista zawierająca informacje, które tabele mają mieć usunięte nagłówki
	 * @return plik .docx lub null - w przypaku błędu
	 */
	public static File  prepeareWordDocument(SharkTransaction st, String sInputFilePathOldDocx, String sOutputFilePathPdf, Map<String, Object> mMappings, 
												List<Map<String, String>> lTables, String sVariablesMarker, String sProcessId, 
												List<Boolean> lWhichTables, List<Boolean> lWhichHeaders){
		log.trace("************************* prepeareWordDocument() ********************");

		String sOutputFilePathNewDocx = "";
		try{
			//Pobieranie pliku .docx
			log.debug("Pobieranie WMLPackage dla pliku: " + sInputFilePathOldDocx);
			WordprocessingMLPackage wordMLPackage = WordprocessingMLPackage.load(new java.io.File(sInputFilePathOldDocx));
			log.debug("Pobieranie WMLPackage powiodlo sie.");
			log.debug("Pobieranie MainDocumentPart.");
			org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart documentPart = wordMLPackage.getMainDocumentPart();
			log.debug("Pobieranie MainDocumentPart powiodlo sie.");
			log.debug("Pobieranie JAXBElement - DocumentElement.");
			org.docx4j.wml.Document wmlDocumentEl = documentPart.getJaxbElement();
			log.debug("Pobieranie JAXBElement powiodlo sie.");
			
			//pobieranie wszystkich tabel z dokumentu: Xpath
			log.debug("Pobieranie wezlow table z dokumentu.");
			List<Object> lNodes = documentPart.getJAXBNodesViaXPath("//w:tbl", false); //false = bez odswiezania XML przed zapytaniem
			if(lNodes == null){
				return null;
			}
			log.debug("Pobieranie wezlow z tabelami powiodlo sie.");
			List<org.docx4j.wml.Tbl> lTbls = new ArrayList<org.docx4j.wml.Tbl>();
			List<Boolean> lWhichTablesTmp = new ArrayList<Boolean>();
			List<Boolean> lWhichHeadersTmp = new ArrayList<Boolean>();
			List<String> lTableValues = null;
			
			/** KOLEJNOSC DZIALAN
			 *
			 * 	1. Zaladowac tabele do listy lTbls
			 * 	2. Odczytac wiersze znacznikowe kazdej z tabel i ustawic flagi
			 * 	3. Pobrac formatowanie kolumn (jesli tabela ma wiecej niz jeden wiersz, formatowanie bierze się z drugiego wiersza)
			 * 	3a. Jesli podano id procesu, odczytaj nazwy zmiennych z nagłówka
			 * 	4. wypełnić formatowanie
			 * 5. Wygenerować tabelę
			 */
			
			//	1.1 Załaduj tabele z całego dokumentu do listy lTbls 
			for(int i=0; i<lNodes.size(); i++){
				log.debug("Pobieranie węzła dla i = " + i);
				JAXBElement jaxbeTmp = (JAXBElement) lNodes.get(i);
				JAXBElement<org.docx4j.wml.Tbl> elem = null;
				if(jaxbeTmp != null){
					// The declared type is compared by its class name string. A node that is not a
					// table leaves elem null.
					if (jaxbeTmp.getDeclaredType().toString().equalsIgnoreCase("class org.docx4j.wml.Tbl")){
						log.debug("Wezel jest tabela."); 
						elem = (JAXBElement) lNodes.get(i);
					}
				}
				
				log.debug("Pobieranie wartosci wezla tabeli.");
				org.docx4j.wml.Tbl tbl = elem.getValue();
				lTbls.add(tbl);
				log.debug("Pobieranie wezla tabeli powiodlo sie.");
			}
			
			//	1.2 Dodaj puste flagi tabel i ich nagłówków
			//	1.3 Znajdź tabele które mają być wypełnione, do których wierszy należy wstawić wartości i których nagłówków nie usunąć
			for(int i=0; i<lTbls.size(); i++){
				// One flag per table is added, so index i matches table i; null means no marker
				// was found.
				lWhichTablesTmp.add(null);
				lWhichHeadersTmp.add(null);
				//2a. Pobranie wierszy tabeli
				log.debug("Pobranie wierszy z tabeli.");
				List<Object> lCurrentTableRows = lTbls.get(i).getContent();
				if(lCurrentTableRows != null && lCurrentTableRows.size() > 0){
					log.debug("Pobieranie wierszy z tabeli powiodło się, liczba wierszy = " + lCurrentTableRows.size());
					
					//	2b. Sprawdzanie wierszy znacznikowych tabeli
					if(lCurrentTableRows.size() >= 2){
						log.debug("Liczba wierszy >= 2.");
						for(int j=0; j<2; j++){
							org.docx4j.wml.Tr tr = null;
							try{
								log.debug("Pobieranie obiektu Tr dla wiersza j = " + j);
								tr = (org.docx4j.wml.Tr) lCurrentTableRows.get(j);
							} catch(ClassCastException e){}
							
							if(tr != null){
								log.debug("Pobieranie obiektu Tr powiodło się.");
								log.debug("Pobieranie wartości komórek dla wiersza j = " + j);
								List<Object> cells = tr.getContent();
								// A row is a marker only if it has exactly one cell whose first
								// block's string form equals a marker constant exactly. Only the
								// first two rows are checked, and only in tables with at least two
								// rows.
								if(cells.size() == 1 && cells.get(0) != null){ //to moze byc znacznik - sprawdzamy jego wartosc
									log.debug("Pierwszy wiersz posiada tylko jedną kolumnę, może być znacznikiem.");
									log.debug("Pobieranie elementu komórki.");
									JAXBElement<org.docx4j.wml.Tc> tcElem = (JAXBElement<org.docx4j.wml.Tc>)cells.get(0);
									org.docx4j.wml.Tc tc = null;
									if(tcElem != null){
										log.debug("Pobieranie elementu komórki powiodło się.");
										log.debug("Pobieranie listy wartości komórki.");
										tc = tcElem.getValue();
									} else{
										log.debug("BŁĄD - Problem z pobraniem elementu komórki.");
									}
									
									String sCellValue = null;
									if(tc != null){
										log.debug("Pobieranie listy wartości komórki powiodło się.");
										List<Object> lCellValues = tc.getContent();
										if(lCellValues != null && lCellValues.size() > 0 && lCellValues.get(0) != null){
											log.debug("Pobieranie pierwszej wartości z listy powiodło się.");
											sCellValue = String.valueOf(lCellValues.get(0));
											log.debug("sCellValue = " + sCellValue);
											if(sCellValue.compareTo(TAB_TO_PROC_STR) == 0){
												log.debug("sCellValue to znacznik przetwarzania tabeli.");
												lWhichTablesTmp.remove(lWhichTablesTmp.size()-1); //usun ostatni
												lWhichTablesTmp.add(true); //dodaj znacznik informujacy, ze tabela ma byc przetworzona
											}
											if(sCellValue.compareTo(TAB_NOT_TO_PROC_STR) == 0){
												log.debug("sCellValue to znacznik wyłączający domyślne przetwarzanie tabeli.");
												lWhichTablesTmp.remove(lWhichTablesTmp.size()-1); //usun ostatni
												lWhichTablesTmp.add(false); //dodaj znacznik informujacy, ze tabela nie ma byc przetworzona
											}
											if(sCellValue.compareTo(TAB_WOUT_HDS_STRING) == 0){
												log.debug("sCellValue to znacznik usunięcia nagłówka.");
												lWhichHeadersTmp.remove(lWhichHeadersTmp.size()-1); //usun ostatni
												lWhichHeadersTmp.add(false); //dodaj znacznik informujacy, ze nagłówek ma być usunięty
											}
										} else {
											log.debug("BŁĄD - problem z pobraniem pierwszej wartości z listy.");
										}
									} else{
										log.debug("BŁĄD - Problem z pobraniem wartości komórki.");
									}
								} else{
									log.debug("Pierwszy wiersz posiada więcej niż jedną kolumnę, nie jest znacznikiem.");
								}
							} else{
								log.debug("Problem z pobraniem obiektu Tr dla wiersza.");
							}
						}
					} else{
						log.debug("Tabela posiada tylko jeden wiersz.");
					}
				} else{
					log.debug("BŁĄD - Problem z pobieraniem wierszy tabeli.");
				}
				
				//Usuwanie wierszy znacznikowych (tylko jesli sa takie znaczniki)
				log.debug("Usuwanie wierszy znacznikowych.");
				// Marker rows must be the first rows of the table. The table marker row is removed
				// first; a header-removal marker row then becomes row 0 and is removed next. This
				// removal happens even when explicit lists later override the flags.
				if(lWhichTablesTmp.get(i) != null){
					log.debug("Wiersz znacznikowy przetwarzania tabeli - usunięty.");
					lCurrentTableRows.remove(0);
				}
				if(lWhichHeadersTmp.get(i) != null && !lWhichHeadersTmp.get(i)){
					//nie ma nagłowka w tej tableli
					log.debug("Wiersz znacznikowy usunięcia nagłówka tabeli - usunięty.");
					lCurrentTableRows.remove(0);
				}
				
				log.debug("Usuwanie wierszy znacznikowych powiodło się.");
			}
			
			//	2c. Sprawdzanie czy wszystkie tabele maja wypełnioną flagę, jesli nie to wypełnić
			log.debug("Ustawianie flag wszystkich tabel.");
			boolean bTablesToProcessMarkers = true;
			if(lWhichTables == null){
				log.debug("lWhichTables = null.");
				//sprawdza czy cokolwiek z orginalnych znacznikow znalazło się na liscie
				if(lWhichTablesTmp.contains(true) || lWhichTablesTmp.contains(false)){
					bTablesToProcessMarkers = false; //znaczy że w dokumencie użyto pierwotnych znaczników, ale mimo to jakas jedna tabela nie zostala dodana do listy lWhichTablesTmp
				}
				for(int i=0; i<lNodes.size(); i++){
					if(lWhichTablesTmp.get(i) == null){
						lWhichTablesTmp.remove(i); //usun tmp i wstaw wartosc domyslna (zmienna bTablesToProcessMarkers)
						lWhichTablesTmp.add(i, bTablesToProcessMarkers);
					}
				} 
			} else {
				log.debug("lWhichTables != null.");
				//kopiowanie listy która przjmuje kontrolowanie co ma być przetworzone 
				log.debug("Przepisanie wartości z lWhichTables do lWhichTablesTmp.");
				// An explicit list replaces the marker flags entirely and must hold one entry per
				// table, or the size check below returns null.
				lWhichTablesTmp.clear();
				lWhichTablesTmp.addAll(lWhichTables);
				log.debug("Przepisanie wartości powiodło się.");
			}
			
			if(lWhichHeaders == null){
				log.debug("lWhichHeaders = null.");
				for(int i=0; i<lNodes.size(); i++){
					if(lWhichHeadersTmp.get(i) == null){
						// Tables without a header-removal marker keep their header.
						lWhichHeadersTmp.remove(i); //usun tmp i wstaw wartosc domyslna (true)
						lWhichHeadersTmp.add(i, true);
					}
				}
			} else {
				//kopiowanie listy która przjmuje kontrolowanie nagłówków
				log.debug("lWhichHeaders != null.");
				log.debug("Przepisanie wartości z lWhichHeaders do lWhichHeadersTmp.");
				lWhichHeadersTmp.clear();
				lWhichHeadersTmp.addAll(lWhichHeaders);
				log.debug("Przepisanie wartości powiodło się.");
			}
			
			//Sprawdzenie czy wczytano wszystkie tabele (w wzystkich listach)
			log.debug("Ustawianie flag powiodlo sie.");
			log.debug("lWhichTablesTmp: "); 
			log.debug(lWhichTablesTmp);
			log.debug("lWhichHeadersTmp: "); 
			log.debug(lWhichHeadersTmp);
			if(lWhichTablesTmp.size() != lNodes.size()){
				log.error("BŁĄD - liczba tabel do uzupelnienia na liscie lWhichTables jest różna od liczby tabel w dokumencie");
				return null;
			}
			if(lWhichHeadersTmp.size() != lNodes.size()){
				log.error("BŁĄD - liczba tabel na liscie lWhichHeaders jest różna od liczby tabel w dokumencie");
				return null;
			}
			
			//	3a. Przygotowanie wartości do uzpelnienia tabel
			log.debug("Przygotowanie wartosci do uzpelnienia tabel.");
			for(int i=0; i<lTbls.size(); i++){
				if(lWhichTablesTmp.get(i)){
					log.debug("Ustawianie formatowania wierszy w tabeli.");
					//Dla ustawienia konkretnej wartości paragrafu w komórce przechowywać będę mapę o strukturze:
					//	- "pPr" -> PPr
					// jedna mapa zawiera formatowanie kolejenej kolumny od lewej do prawej
					List<Map<String, Object>> lParagraphsProperties = new ArrayList<Map<String, Object>>(); //formatowanie kazdej komórki wiersza definiujacego formatowanie
					
					//2b. POBIERANIE FORMATOWANIA WIERSZA
					log.debug("Pobieranie wierszy z tabeli i = " + i);
					List<Object> lCurrentTableRows = lTbls.get(i).getContent();
					log.debug("Pobieranie wierszy z tabeli powiodło się.");
					if(lCurrentTableRows != null && lCurrentTableRows.size() > 0){
						log.debug("Tabla nie jest pusta.");
						int whichRow = 0; //z ktorego wiersza pobierane jest formatowanie, 0 oznacza pierwszy (tzw. nagłówek)
						int iDefaultRowNo = 1; //iloma wierszami się nie przejmować - wliczając w to nagłówek
						// A one-row table yields no formatting entries, so its new cells get the
						// default font and no paragraph properties.
						if(lCurrentTableRows.size() > 1){
							log.debug("Formatowanie wierszy jest pobierane z drugiego wiersza tabeli (nie z nagłówka).");
							whichRow = 1;
							//Pobieranie formatowania paragrafów
							log.debug("Pobieranie paragrafów tekstowych(kolumn) z wiersza definiujacego formatowanie.");
							// Collects one entry per paragraph, not per cell. A cell with two
							// paragraphs shifts the formatting of every following column.
							List<Object> lParagraphs = documentPart.getJAXBNodesViaXPath("./w:tc/w:p", lCurrentTableRows.get(whichRow), false);
							
							if(lParagraphs != null && lParagraphs.size() > 0){
								log.debug("Pobieranie paragrafów tekstowych (kolumn) powiodlo sie. Liczba kolumn: " + lParagraphs.size());
								log.debug("Pobieranie formatowania poszczegolnych kolumn.");
								for(int j=0; j<lParagraphs.size(); j++){
									Map<String, Object> mParagraphProperties = new HashMap<String, Object>(); //aktualna mapa paragrafu
									P pParagraph = (P)lParagraphs.get(j);
									
									PPr paragraph_pPr = pParagraph.getPPr(); //pobranie formatowania
									mParagraphProperties.put("pPr", paragraph_pPr);
									lParagraphsProperties.add(mParagraphProperties); //dodaje mapę paragrafu (z obecnie przetwarzanej kolumny) na liste paragrafów
								}
								log.debug("Pobieranie formatowania dla poszczegolnych kolumn powiodlo sie.");
								log.debug(lParagraphsProperties);
							}
							//Koniec pobierania formatowania paragrafów
						}
						
						//	3a. Pobieranie wartosci do uzupelnienia tabeli
						log.debug("Pobieranie wartosci do uzpelnienia tabeli."); 
						if(!Tools.isNullOrEmpty(sProcessId)){
							log.debug("sProcessId rozne od null i nie jest puste.");
							//3.b Ustawianie wartości w odpowiednich komórkach
							log.debug("Pobieranie wezlow z wartosciami komorek z tabeli, dla wiersza: " + i);
							log.debug("Pobieranie wezlow z wartosciami komorek powiodlo sie.");

							//3. Wyciągnąć wartości z wiersza jako nagłówki
							String sTableHeaders = "";
							
							//pobranie obiektu TR
							Tr tr = (Tr)lCurrentTableRows.get(0); //pierwszy wiersz zawiera nagłówki ze zmiennymi
							//pobranie listy wartości komórek w danym wierszu
							List<Object> lTcElements = tr.getContent();
							
							// Counts only Tc cells. Header names beyond this count are skipped
							// below.
							int iColumnsCount = 0; //liczba kolumn w tabeli - liczona, bo nie kazdy element wiersza jest komórką
							log.debug("Pobieranie naglowkow.");
							for(int j=0; j<lTcElements.size(); j++){
								Tc tc = null;
								try{
									//pobieram element komÓrki Tc
									JAXBElement<Tc> tcElem = (JAXBElement<Tc>)lTcElements.get(j);
									//pobieram wartosc komórki Tc 
									tc = tcElem.getValue();
									iColumnsCount++;
								} catch(ClassCastException e){}
								
								if(tc != null){
									// Joins the string form of each cell's first block only, so
									// later paragraphs in a header cell are ignored.
									sTableHeaders += String.valueOf(tc.getEGBlockLevelElts().get(0)); //pierwszy element komórki
								}
							}
							log.debug("Pobieranie naglowkow powiodlo sie.");
							log.debug(sTableHeaders);
							
							log.debug("lWhichHeadersTmp dla i = " + i + " = " + lWhichHeadersTmp.get(i));
							if(!lWhichHeadersTmp.get(i)){
								log.debug("W tabeli o indeksie " + i + " nagłówek ma zostać usunięty.");
								iDefaultRowNo = 0;
							}
							
							log.debug("Usuwanie wiersza z nagłówkiem.");
							// Drops every row after the header, or every row when the header is to
							// be removed. This includes the formatting row read above; new rows
							// are appended after whatever remains.
							while(lCurrentTableRows.size() > iDefaultRowNo){ //zostawia tylko iDefaultRowNo pierwszych wierszy
								lCurrentTableRows.remove(lCurrentTableRows.size()-1);
							}
							log.debug("Usuwanie wierszy powiodlo sie.");
							
							AdminMisc am = Shark.getInstance().getAdminInterface().getAdminMisc();
							String sProcDefId = am.getProcessDefinitionId(st, sProcessId);
							new ProcessData();
							//usuniecie pierwszego i ostatniego znaku naglowkow
							sTableHeaders = sTableHeaders.substring(1, sTableHeaders.length() - 1);
							
							log.debug("Usuniecie nadmiarowych znacznikow zmiennych.");
							log.debug(sTableHeaders);
							//usuniecie nadmiarowych znacznikow: podwojny znacznik zastepowany pojedynczym
							sTableHeaders = sTableHeaders.replace(sVariablesMarker + sVariablesMarker, sVariablesMarker);
							log.debug("Usuniecie nadmiarowych znacznikow zmiennych powiodlo sie.");
							log.debug(sTableHeaders);
							log.debug("Splitowanie zmiennych.");
							// split reads the marker as a regular expression, so a marker with
							// regex meaning such as "|" or "." splits differently from the plain
							// replace calls.
							String[] saTableHeadersAsProcessVariables = sTableHeaders.split(sVariablesMarker);
							log.debug("Splitowanie zmiennych powiodlo sie.");
							log.debug(saTableHeadersAsProcessVariables);
							
							log.debug("Ustawianie naglowkow.");
							try {
								lTableValues = new ArrayList<String>(); //lista wartosci - a kazda wartosc bedzie lista/stringiem
								for(int j=0; j<saTableHeadersAsProcessVariables.length; j++){
									if(j < iColumnsCount){ //nie przetwarzaj tych wartości, które byłyby dodatkowymi znacznikami powyżej dozwolonej liczby kolumn
										if(saTableHeadersAsProcessVariables[j].contains("|")){
											String[] tmp = saTableHeadersAsProcessVariables[j].split("\\|"); //split przyjmuje wyrazenie regularne, dlatego | musi byc poprzedzony escape
											if(mMappings.get(tmp[0]) != null){
												lTableValues.add(mMappings.get(tmp[0]).toString()); //wartosc zmiennej
												// A header "var|Label" takes its column value from
												// the mapping "var". It also adds the key
												// "var|Label" mapped to "Label", so the header
												// cell's placeholder later prints the label. A
												// header whose variable is absent from mMappings
												// adds an empty value, so later columns keep their
												// place.
												mMappings.put(saTableHeadersAsProcessVariables[j], tmp[1]); //naglowek kolumny - tekst po znaku |
											} else {
												lTableValues.add(""); //pusta wartosc kolumny
											}
										} else if(mMappings.get(saTableHeadersAsProcessVariables[j]) != null) {
											lTableValues.add(mMappings.get(saTableHeadersAsProcessVariables[j]).toString()); //wartosc zmiennej
											// From here on the plain key maps to the process
											// variable's name from the process definition, not to
											// its value. Every ~key~ placeholder elsewhere in the
											// document therefore prints the name too. A key
											// missing from that name map throws, and the catch
											// below turns that into a null result.
											mMappings.put(saTableHeadersAsProcessVariables[j], ProcessData.getProcessVariableIdNameMap(sProcDefId).get(saTableHeadersAsProcessVariables[j]).toString()); //naglowek kolumny - nazwa zmiennej procesowej
										} else {
											lTableValues.add(""); //pusta wartosc kolumny
										}
									}
								}
							} catch (Exception e) {
								log.debug("BŁĄD - problem z ustawianiem nagłówków.");
								log.error(e.getMessage(), e);
								return null;
							}
							log.debug("Ustawianie naglowkow powiodlo sie.");
							
							log.debug(mMappings);
						

							log.debug("Tworzenie tabel z wypelnionymi wartosciami.");
							createTableWithValues(documentPart, lTbls.get(i), lTableValues, lParagraphsProperties);
							log.debug("Tworzenie tabel z wypelnionymi wartosciami powiodlo sie.");
						} else{
							log.debug("sProcessId = null");
							log.debug("Tworzenie tabel z wypelnionymi wartosciami.");
							// Without a process id the values come from lTables by document table
							// index. lTables needs an entry at the index of every processed table.
							createTableWithValues(documentPart, i, lTbls.get(i), lTables.get(i), lParagraphsProperties);
							log.debug("Tworzenie tabel z wypelnionymi wartosciami powiodlo sie.");
						}
					} else{
						log.error("BŁĄD - tabela nr" + (i+1) + " w szablonie " + sInputFilePathOldDocx + " nie zawiera wierszy.");
					}
				} else{
					log.debug("Tabla o indeksie: " + i + " nie ma byc uzupelniana");
				}
			}
			
			log.debug("MarshalToString.");
			// Placeholders are replaced in the marshalled XML of the whole document, so those
			// inside the newly built cells are filled as well. The result is parsed back into the
			// document below.
			String xml = org.docx4j.XmlUtils.marshaltoString(wmlDocumentEl, true);
			log.debug("MarshalToString powiodlo sie.");
			
			//uzupelnienie zmiennych 
			log.debug("Uzupełnianie zmiennych w szablonie.");
			String tmp = replaceVariablesInTemplate(xml, mMappings, sVariablesMarker);
			log.debug("Uzupelnianie zmiennych w szablonie powiodlo sie.");
			
			log.debug("UnmarshalString");
			Object obj = org.docx4j.XmlUtils.unmarshalString(tmp);
			log.debug("UnmarshalString powiodlo sie.");
			
			log.debug("Ustawianie elementu JAXB na uzupelniony wartosciami.");
			documentPart.setJaxbElement((org.docx4j.wml.Document) obj);
			log.debug("Ustawianie elementu JAXB powiodlo sie.");
			
			log.debug("Zapis to pliku docx.");
			SaveToZipFile saver = null;
	        saver = new SaveToZipFile(wordMLPackage);
			
	        //zapis docx-a 
	        Calendar c = Calendar.getInstance();
			// Every ".docx" in the path is replaced, not just the extension. Milliseconds plus a
			// random number keep repeated runs from overwriting each other.
			sOutputFilePathNewDocx = sInputFilePathOldDocx.replace(".docx", "_"+String.valueOf(c.getTimeInMillis())+Math.abs(random.nextInt())+".docx");
			saver.save(sOutputFilePathNewDocx);
			log.debug("Zapis do pliku docx powiodl sie: " + sOutputFilePathNewDocx);
			
			File f = new File(sOutputFilePathNewDocx);
			if(f.exists() == false) { 
			    log.error("BŁĄD - nowy dokument się nie utworzył, nie ma uzupelnionego szablonu .docx: " + sOutputFilePathNewDocx);
			    return null;
			}
			log.debug("Generated docx path: " + f.getAbsolutePath());
			
			return f;
		} catch(Exception e){
			log.error(e.getMessage(), e);
			log.debug("BŁĄD - przy pobieraniu węzłów z tabelami (z pliku XML - XPath)");
		}
		return null;
	}

	
	/**
	 * Nie zastępuje znaków @ w wartościach
	 * 
	 * @param mdp - MainDocumentPart
	 * @param iTableNr - numer tabeli do wygenerowania
	 * @param table - tabela do uzupełnienia
	 * @param mValues - wartości kolumn pod kluczami t{nr tabeli}c{nr kolumny}, kolejne wiersze oddzielone średnikami np. 00;1;2
	 * @param lParagraphProperties - formatowanie paragrafów (kolumn)
	 */
	public static void createTableWithValues(MainDocumentPart mdp, int iTableNr, Tbl table, Map<String, String> mValues, List<Map<String, Object>> lParagraphProperties){
		log.trace("************************* createTableWithValues() ********************");
		log.debug("Tworzenie tabeli nr: " + iTableNr);
		int iSize = mValues.size(); //liczba kolumn w jednym wierszu
		log.debug("mValues.size() = " + iSize);
		int iRowsNr = 0; //liczba wierszy w kolumnie
		List<String[]> alColumns = new ArrayList<String[]>();
		
		//WYPEŁNIENIE TREŚCI TABELI
		//Tworzenie komórek (w kolumnach, czyli jedna komórka jest nad drugą)
		log.debug("Przygotowanie wartosci tabelarycznych."); 
		for(int i=0; i<iSize; i++){
			// Limit -1 keeps trailing empty fields: "a;;" gives three rows.
			alColumns.add(mValues.get("t"+String.valueOf(iTableNr+1)+"c"+String.valueOf(i+1)).split(";", -1)); //-1 zachowuje puste wartosci
		}
		log.debug("Przygotowanie wartosci tabelarycznych powiodlo sie.");
		log.debug(alColumns);
		//uzupełnianie wartości tabel z jednoczscnym tworzeniem komórek w poszczególnych kolumnach
		iRowsNr = alColumns.get(0).length; //ustaw liczbe wierszy na liczbe wierszy w pierwszej kolumnie, zakladamy że każda następna kolumna ma tyle samo wierszy
		log.debug("Uzupełnianie wartości tabelarycznych.");
			for(int i=0; i<iRowsNr; i++){
				org.docx4j.wml.Tr tr = Context.getWmlObjectFactory().createTr();
				table.getEGContentRowContent().add(tr);
				
				for(int j=0; j<iSize; j++){ //dodaj tyle komórek
		            org.docx4j.wml.Tc tc = Context.getWmlObjectFactory().createTc();
		            tr.getEGContentCellContent().add(tc);
		            
		            //TableCellProperties - żeby komórki w wierszu się równo rozstawiały
		            org.docx4j.wml.TcPr tcPr = Context.getWmlObjectFactory().createTcPr();
		            tc.setTcPr(tcPr);
		            org.docx4j.wml.TblWidth cellWidth = Context.getWmlObjectFactory().createTblWidth();
		            tcPr.setTcW(cellWidth);
		            cellWidth.setType("dxa");
		            // Every cell gets a fixed width of 2 dxa.
		            cellWidth.setW(java.math.BigInteger.valueOf(2));

		            P p = mdp.createParagraphOfText(alColumns.get(j)[i]);
		            
					try{
						p = mdp.createParagraphOfText(alColumns.get(j)[i]);
						ObjectFactory factory = Context.getWmlObjectFactory();
						R r = (R)p.getContent().get(0);
						Text t = (Text)r.getContent().get(0);
						log.debug(t.getValue());
	
						
						String[] rows;
						//kazda linia wartosci jako osobny tekst zakonczony lamaniem wiersza
						rows = t.getValue().split("\r\n");
						r.getContent().clear();
						for(String row : rows){
							Text text = factory.createText();
							text.setValue(row);
							r.getContent().add(text);
				            r.getContent().add(factory.createBr());
						}
					} catch(Exception e){
						p = mdp.createParagraphOfText(alColumns.get(j)[i]);
					}
					
					tc.getEGBlockLevelElts().add(p);
				}
			}
		log.debug("Uzupełnienie wartości tabelarycznych powiodło się.");
	}
	
	public static void createTableWithValues(MainDocumentPart mdp, Tbl table, List<String> lValues, List<Map<String, Object>> lParagraphProperties){
		log.trace("************************* createTableWithValues() ********************");
		//zastapienie znakow @ znacznikiem tymczasowym
		for(int i=0; i < lValues.size(); i++){
			// '@' is swapped for a placeholder in the caller's own list.
			// replaceVariablesInTemplate turns it back into '@' at the end.
			lValues.set(i, lValues.get(i).replaceAll("@", "Xmarker-atX"));
		}
		int iSize = lValues.size(); //liczba kolumn w jednym wierszu
		log.debug("mValues.size() = " + iSize);
		int iRowsNr = 0; //liczba wierszy - ustawie najwieksza liczbe wierszy sposrod kolumn
		List<String[]> alColumns = new ArrayList<String[]>();
		
		//WYPEŁNIENIE TREŚCI TABELI
		//Tworzenie komórek (w kolumnach, czyli jedna komórka jest nad drugą)
		log.debug("Splitowanie wartosci tabelarycznych."); 
		for(int i=0; i<iSize; i++){
			alColumns.add(lValues.get(i).split(";", -1)); //kolumny
			int tmpLength = alColumns.get(i).length;
			// The row count is that of the longest column.
			if(tmpLength > iRowsNr){ //usatwiam liczbe kolejnych wierszy na najwieksza możliwa liczbe kolejnych wierszy w pojedynczej kolumnie
				iRowsNr = tmpLength;
			};
		}
		log.debug("Splitowanie wartosci tabelarycznych powiodlo sie.");
		log.debug(alColumns);
		//uzupełnianie wartości tabel z jednoczscnym tworzeniem komórek w poszczególnych kolumnach
		log.debug("Uzupełnianie wartości tabelarycznych.");
			for(int i=0; i<iRowsNr; i++){ //potrzeba utworzyc tyle wierszy ile jest w najdluzszej kolumnie
				org.docx4j.wml.Tr tr = Context.getWmlObjectFactory().createTr();
				table.getEGContentRowContent().add(tr);
				
				for(int j=0; j<iSize; j++){ //dodaj tyle komórek
		            org.docx4j.wml.Tc tc = Context.getWmlObjectFactory().createTc();
		            tr.getEGContentCellContent().add(tc);
		            
		            //TableCellProperties - żeby komórki w wierszu się równo rozstawiały
		            org.docx4j.wml.TcPr tcPr = Context.getWmlObjectFactory().createTcPr();
		            tc.setTcPr(tcPr);
		            org.docx4j.wml.TblWidth cellWidth = Context.getWmlObjectFactory().createTblWidth();
		            tcPr.setTcW(cellWidth);
		            cellWidth.setType("dxa");
                    
                    //szerokość komórki = szerokość kolumny z siatki tabeli
                    TblGridCol tgc = table.getTblGrid().getGridCol().get(j);
                    int colWidth = tgc.getW().intValue();
                    cellWidth.setW(java.math.BigInteger.valueOf(colWidth));

		          	P p = null;
		          	// Columns shorter than the longest get an empty paragraph, so every row has
		          	// iSize cells.
		          	if(i < alColumns.get(j).length){ //czasami kolejne kolumny sa krótsze, wtedy komórka zostaje pusta
			            String txt = alColumns.get(j)[i];
	
			            String font = "Times New Roman";
			            boolean isBold = false;
			            boolean isItalic = false;
			            int size = 12;
			            
			            // Font, bold, italic and size stay Times New Roman, regular, 12 unless the
			            // formatting row's run properties set them. Each missing property keeps
			            // its default.
			            if(j < lParagraphProperties.size()){
			            	PPr ppr = (PPr)lParagraphProperties.get(j).get("pPr");
			            	try{
			            		font = ppr.getRPr().getRFonts().getAscii();
			            	}  catch(Exception e){
			            		log.debug("nie mozna wczytac czcionki");
			            	}
			            	try{
			            		isBold = ppr.getRPr().getB().isVal();
			            	}  catch(Exception e){
	
			            	}
			            	try{
			            		isItalic = ppr.getRPr().getI().isVal();
			            	}  catch(Exception e){

			            	}
			            	try{
			            		
			            		log.debug(ppr.getRPr().getSz().getVal().doubleValue());
			            		// Run size is in half-points: a size of 23 gives ceil(11.5) = 12.
			            		size = (int)Math.ceil((ppr.getRPr().getSz().getVal().doubleValue()/2.0));
			            	  }  catch(Exception e){
			            		  	log.error(e, e);
			            	  }
	
			            	log.debug( colWidth);
			            	
			            }
			            
			            String newTxt = fitTextToColumn(txt,colWidth,font, size, isBold, isItalic);
			            try{
		            		p = mdp.createParagraphOfText(newTxt);
							ObjectFactory factory = Context.getWmlObjectFactory();
							R r = (R)p.getContent().get(0);
							Text t = (Text)r.getContent().get(0);
							log.debug(t.getValue());

							String[] rows;
							//kazda linia wartosci jako osobny tekst zakonczony lamaniem wiersza
							rows = t.getValue().split("\r?\n");
							r.getContent().clear();
							for(String row : rows){
								Text text = factory.createText();
								text.setValue(row);
								r.getContent().add(text);
					            r.getContent().add(factory.createBr());
							}
		            	} catch(Exception e){
		            		p = mdp.createParagraphOfText(newTxt);
		            	}
		          	} else{
		          		p = mdp.createParagraphOfText("");
		          	}
					
						
					if(p != null){
						if(j < lParagraphProperties.size()){
			            	// The same PPr object from the formatting row is attached to this
			            	// column's paragraph in every row.
			            	p.setPPr((PPr)lParagraphProperties.get(j).get("pPr"));
						}
						tc.getContent().add(p);
					} else {
						log.debug("BŁĄD - problem z utworzeniem komorki tesktowej.");
					}
				}
			}
		log.debug("Uzupełnienie wartości tabelarycznych powiodło się.");
	}
	
	/**
	 * Replaces each marker+key+marker in the document XML with the string form of its value, after
	 * merging placeholders that Word split across runs.
	 */
	public static String replaceVariablesInTemplate(String sTemplate, Map<String, Object> mVariables, String sVariablesMarker){
		log.trace("************************* replaceVariablesInTemplate() ********************");
		String newTemplate = sTemplate;
		log.debug("Scalanie wezłów tekstowych.");
		newTemplate = mergeVariablesTextNodes(newTemplate, sVariablesMarker);
		log.debug("Scalanie węzłów tesktowych powiodło się.");
		log.debug(mVariables);
		log.debug("Podstawianie zmiennych.");
		// Keys are visited in map order. A value that itself contains another placeholder is
		// filled only if that key comes later.
		for(String s : mVariables.keySet()){
			String tmp = mVariables.get(s).toString();
			// Values are escaped because they are spliced into raw markup. "&" goes first so the
			// entities added after it are not escaped twice.
			tmp = tmp.replace("&", "&amp;");
			tmp = tmp.replace("<", "&lt;");
			tmp = tmp.replace(">", "&gt;");
			if(tmp.contains("\r\n")){
				// A multi-line value replaces only a placeholder that is the whole content of a
				// <w:t> element, because the inserted break must close and reopen the text
				// element. A placeholder found elsewhere is left as it is.
				tmp = tmp.replace("\r\n", "</w:t><w:br/><w:t>"); //dzięki temu w Wordzie łamie wiersz
				newTemplate = newTemplate.replace("<w:t>" + sVariablesMarker + s + sVariablesMarker + "</w:t>", "<w:t>" + tmp + "</w:t>");
			} else {
				newTemplate = newTemplate.replace(sVariablesMarker + s + sVariablesMarker, tmp);
			}
		}
		log.debug("Podstawianie zmiennych powiodlo sie.");
		// Restores the '@' characters hidden in table values.
		return newTemplate.replaceAll("Xmarker-atX", "@");
	}	
	
	/**
	 * Word can split a placeholder across runs. This deletes every tag between each opening and
	 * closing marker, so "~na</w:t></w:r><w:r><w:t>me~" becomes "~name~". Markers are paired in
	 * order of appearance, so the marker must not occur in the document outside placeholders.
	 */
	public static String mergeVariablesTextNodes(String sTemplate, String sVariablesMarker){
		//usuwa znaczniki XML znajdujace sie pomiedzy dwoma znacznikami zmiennej, aby nazwa zmiennej byla w jednym wezle tekstowym
		log.trace("************************* mergeVariablesTextNodes(String template, String variablesMarker) ********************");
		StringBuffer mergedString = new StringBuffer(sTemplate);
		int lastIndexOfMarker = 0;
		log.debug("Wyszukiwanie i scalanie wezlow, które zostały podzielone.");
		while(mergedString.indexOf(sVariablesMarker, lastIndexOfMarker) > 0){
			int startIndex = mergedString.indexOf(sVariablesMarker, lastIndexOfMarker);
			lastIndexOfMarker = startIndex+1;
			int endIndex = mergedString.indexOf(sVariablesMarker, lastIndexOfMarker);
			
			StringBuffer tmp = new StringBuffer(mergedString.substring(startIndex, endIndex+1));
			// Each pass removes one whole tag: delete '<', delete the next '>', then the
			// characters between them.
			while(tmp.indexOf("<") > 0){
				int newStartIndex = tmp.indexOf("<");
				tmp.deleteCharAt(newStartIndex);
				int newEndIndex = tmp.indexOf(">");
				tmp.deleteCharAt(newEndIndex);
				tmp.delete(newStartIndex, newEndIndex);
			}
			mergedString.replace(startIndex, endIndex+1, tmp.toString());
			// Continues after the closing marker of the pair just merged.
			lastIndexOfMarker = mergedString.indexOf(sVariablesMarker, lastIndexOfMarker) + 1;
		}
		log.debug("Wyszukiwanie i scalanie wezlow, które zostały podzielone powiodlo sie.");
		
		return mergedString.toString();
	}
	
	/**
	 * Converts a docx to pdf through XSL-FO with docx4j. The intermediate .fo file is written next
	 * to the input and deleted afterwards.
	 */
	public static File doc2PdfWithoutOO(String sInputFilePathDocx, String sOutputFilePathPdf){
		log.trace("************************* doc2PdfWithout(String sInputFilePathDocx, String sOutputFilePathPdf) ********************");
		try {
			log.debug("Ładowanie WMLPackage z pliku: " + sInputFilePathDocx);
			WordprocessingMLPackage wordMLPackage = WordprocessingMLPackage.load(new java.io.File(sInputFilePathDocx));
			
	        PdfConversion c = null;
	        if(wordMLPackage != null){
	        	log.debug("Ładowanie WMLPackage powiodło się.");
	            log.debug("WMLPackage conversion");
				Conversion conversion = new Conversion(wordMLPackage);
	            
				org.docx4j.fonts.Mapper fontMapper = new org.docx4j.fonts.BestMatchingMapper();
	                
	            try{
		            wordMLPackage.setFontMapper(fontMapper);
		        } catch(Exception e) {
		            log.error(e.getMessage(), e);
		            log.debug("BŁĄD - problem z mapperem!");
		        }
				
				if(conversion != null){
					log.debug("WMLPackage conversion powiodło się.");
					log.debug("Tworzenie pliku .fo");
					File tmp = new File(sInputFilePathDocx + ".fo");
					if(tmp != null){
						log.debug("Tworzenie pliku .fo powiodło się.");
						log.debug("SetSaveFO pliku .fo");
						conversion.setSaveFO(tmp);
						log.debug("SetSaveFO powiodło się.");
						File outputFilePdf = new File(sOutputFilePathPdf);
						boolean bPdfCreated = false;
						try{
							log.debug("Stworzenie FileOutputStream dla pliku: " + sOutputFilePathPdf);
							OutputStream os = new FileOutputStream(outputFilePdf);
							try{
								log.debug("Ustawienie FileOutputStream.");
								((PdfConversion) (Object) conversion).output(os, null);
								bPdfCreated = true;
								log.debug("Ustawienie FileOutputStream powiodło się.");
							} catch(Throwable e){
								log.error(e.getMessage(), e);
								log.debug("BŁĄD - brak pliku, problem z utworzeniem pliku .pdf");
							} finally{
								try{
									os.close();
								} catch(Exception e){
									bPdfCreated = false;
									log.error(e.getMessage(), e);
								}
							}
							log.debug("Zapisano do " + sOutputFilePathPdf);
						} catch(FileNotFoundException e){
							log.error(e.getMessage(), e);
							log.debug("BŁĄD - brak pliku, problem z utworzeniem pliku .pdf");
						}
						
						if(tmp.delete() == false){
							log.debug("BŁĄD - problem z usunięciem pliku .fo");
						}
						// The pdf File is returned only when the conversion succeeded; otherwise
						// null is returned.
						if(!bPdfCreated){
							return null;
						}
						return outputFilePdf;
					} else{
						log.error("BŁĄD - brak pliku, problem z utworzeniem pliku .fo");
					}
				} else{
					log.error("BŁĄD - przy tworzeniu PdfConversion");
				}
	        } else{
	        	log.error("BŁĄD - problem z pobieraniem WMLPackage z pliku.");
	        }
		} catch(Docx4JException e){
			log.error(e.getMessage(), e);
			log.debug("BŁĄD - przy tworzeniu wordMLPackage z pliku .docx");
		}
		return null;
	}

	/**
	 * Same transaction handling as prepeareWordDocument, around createDocxOnly.
	 */
	public static Long createPdfAndSaveInArchive (String sInputFilePathOldDocx, String sOutputDocClassName, HashMap<String, String> hmMappings, List<Map<String, String>> lTables, Map<String, Object> mOptionalParameters){
		SharkTransaction st = null;
		File file = null;
		Long archivePdfFileId = null;
		try {
			st = org.enhydra.shark.Shark.getInstance().createTransaction();
			archivePdfFileId = createDocxOnly(st, sInputFilePathOldDocx, sOutputDocClassName, hmMappings, lTables, mOptionalParameters);
			st.commit();
			return archivePdfFileId;
		} catch(Throwable t) {
			log.error(t.getMessage(), t);
			try {
				org.enhydra.shark.Shark.getInstance().emptyCaches(st);
			} catch(Exception e){
				log.error(e.getMessage(), e);
			}
			try {
				st.rollback();
			} catch(Exception e2){
				log.error(e2.getMessage(), e2);
			}
		} finally{
			try{
				org.enhydra.shark.Shark.getInstance().unlockProcesses(st);
			} catch (Exception e){
				log.error(e.getMessage(), e);
			}
			try{
				st.release(); 
			} catch(Exception e2){
				log.error(e2.getMessage(), e2);
			}
		}
		return archivePdfFileId;
	}
	
/**
 * Same transaction handling, around CreateFilledDocx.
 */
public static Long createDocx(String sInputFilePathOldDocx, String sOutputDocClassName, Map<String, Object> processContextMap, Map<String, Object> mOptionalParameters, String sProcessId){		
		SharkTransaction st = null;
		File file = null;
		Long archivePdfFileId = null;
		try {
			st = org.enhydra.shark.Shark.getInstance().createTransaction();
			archivePdfFileId = CreateFilledDocx(st, sInputFilePathOldDocx,  sOutputDocClassName, processContextMap, mOptionalParameters, sProcessId);
			st.commit();
			return archivePdfFileId;
		} catch(Throwable t) {
			log.error(t.getMessage(), t);
			try {
				org.enhydra.shark.Shark.getInstance().emptyCaches(st);
			} catch(Exception e){
				log.error(e.getMessage(), e);
			}
			try {
				st.rollback();
			} catch(Exception e2){
				log.error(e2.getMessage(), e2);
			}
		} finally{
			try{
				org.enhydra.shark.Shark.getInstance().unlockProcesses(st);
			} catch (Exception e){
				log.error(e.getMessage(), e);
			}
			try{
				st.release(); 
			} catch(Exception e2){
				log.error(e2.getMessage(), e2);
			}
		}
		return archivePdfFileId;
	}


	/**
	 * 
	 * @param sInputFilePathOldDocx - ścieżka do szablonu pliku .docx
	 * @param sOutputDocClassName - nazwa klasy dokumentów w archiwum
	 * @param mMappings - mapa zmiennych i ich wartości
	 * @param sProcessId - identyfikator procesu
	 * @param mOptionalParameters - mapa zawierjąca
	 * 			- "variablesMarker" - znacznik zmiennych szablonu e. g. "~"
	 * 			- "whichTables" - lista boolean mówiących, które tabele mają być uzupełnione; jeśli obecna to ma pierwszeństwo nad znacznikami w szablonie
	 * 			- "whichHeaders" - lista boolean mówiąca o tym, czy dana tabela ma usunięty nagłówek 
	 * 			- "documentIndices" - tablica indeksów do archiwum
	 * @return id dokumentu w archiwum lub -1 w przypadku błędu
	 */
	public static Long createPdfAndSaveInArchive (String sInputFilePathOldDocx, String sOutputDocClassName, Map<String, Object> mMappings, String sProcessId, Map<String, Object> mOptionalParameters){
		HashMap<String, String> hmMappings = new HashMap<String, String>();
		Long archivePdfFileId = new Long(-1);
		File file = null;
		try {
			if(!Tools.isNullOrEmpty(sProcessId)){
				log.debug("Dodawanie sProcessId do mapy mOptionalParameters. sProcessId = " + sProcessId); 
				// processId is written into the caller's map. Values become strings through
				// String.valueOf, so a null value becomes "null". Without a process id, -1 is
				// returned.
				mOptionalParameters.put("processId", sProcessId);
				
				for(String key : mMappings.keySet()){
					hmMappings.put(key, String.valueOf(mMappings.get(key)));
				}
				// No table list is passed, so tables are filled from the process variables named
				// in their headers.
				archivePdfFileId = createPdfAndSaveInArchive(sInputFilePathOldDocx, sOutputDocClassName, hmMappings, (List<Map<String, String>>)null, mOptionalParameters);
			} else{
				log.error("BŁĄD - sProcessId jest równe null lub puste.");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return archivePdfFileId;
	}
	
	public static Long createDocxOnly (SharkTransaction st, String sInputFilePathOldDocx, String sOutputDocClassName, HashMap<String, String> hmMappings, List<Map<String, String>> lTables, Map<String, Object> mOptionalParameters){
		log.trace("************************* Long createPdfAndSaveInArchive() ********************");
		Calendar c = Calendar.getInstance();
		Long archiveDocxFileId = new Long(-1);
		File fGeneratedFile = null;
		try {
			String sVariablesMarker = "";
			
			log.debug("Pobieranie znacznika zmiennych - variablesMarker");
			// Without a non-empty variablesMarker nothing is generated and -1 is returned.
			if(mOptionalParameters.containsKey("variablesMarker")){
				log.debug("Znacznik zmiennych znajduje się w mapie.");
				sVariablesMarker = mOptionalParameters.get("variablesMarker").toString();
				if(Tools.isNullOrEmpty(sVariablesMarker)==false){
					log.debug("Pobieranie variablesMarker powiodło się.");
					
					log.debug("Ustawianie nazwy pliku wyjściowego .pdf");
					//Dopisywanie do bazowej nazwy pliku dodatkowego stringa celem uniknięcia nadpisania
					String sOutputFilePathPdf = sInputFilePathOldDocx.replace(".docx", "_"+String.valueOf(c.getTimeInMillis())+Math.abs(random.nextInt())+".pdf");
					
					String sProcessId = "";
					if(mOptionalParameters.containsKey("processId")){
						// processId must be a String, whichTables and whichHeaders lists of
						// Boolean.
						sProcessId = (String)mOptionalParameters.get("processId");
						log.debug("ProcessId znajduje się w mapie mOptionalParameters.");
						log.debug(sProcessId);
					}
					List<Boolean> lWhichTables = null;
					if(mOptionalParameters.containsKey("whichTables")){
						lWhichTables = (List<Boolean>)mOptionalParameters.get("whichTables");
						log.debug("lWhichTables znajduje się w mapie mOptionalParameters.");
						log.debug(lWhichTables);
					}
					List<Boolean> lWhichHeaders = null;
					if(mOptionalParameters.containsKey("whichHeaders")){
						lWhichHeaders = (List<Boolean>)mOptionalParameters.get("whichHeaders");
						log.debug("lWhichHeaders znajduje się w mapie mOptionalParameters.");
						log.debug(lWhichHeaders);
					}
					
					Map<String, Object> mMappingsTmp = new HashMap<String, Object>();
					mMappingsTmp.putAll(hmMappings);
					log.debug(mMappingsTmp);
					log.debug("Generowanie wypełnionego dokumentu .docx z szablonu .docx");
					File docxFile = prepeareWordDocument(st, sInputFilePathOldDocx, sOutputFilePathPdf, mMappingsTmp, lTables, sVariablesMarker, sProcessId, lWhichTables, lWhichHeaders);
					log.debug("Generowanie dokumentu .docx z szablonu .docx powiodło się.");
					
					File f = docxFile;
					
					HashMap<String,String> mapForDataHolder = new HashMap<String,String>();
					// If prepeareWordDocument returned null, getPath throws and the catch returns
					// -1.
					mapForDataHolder.put("docxPath", f.getPath());
					StaticDataHolder.setData(mapForDataHolder);
					
					fGeneratedFile = f;
					log.debug("Podłączanie dokumentu do archiwum.");
					if(f!=null){
						log.debug("Dokumentu wygenerował się.");
						
						//Operacja dodawnia dokumentu do archiwum
						String documentNewVersion = "FALSE";
						if(mOptionalParameters.containsKey("documentNewVersion")){
							documentNewVersion = mOptionalParameters.get("documentNewVersion").toString();
							log.debug("documentNewVersion znajduje się w mapie mOptionalParameters.");
							log.debug(documentNewVersion);
						}
						
						String documentDescription = sOutputDocClassName;
						if(mOptionalParameters.containsKey("documentDescription")){
							documentDescription = mOptionalParameters.get("documentDescription").toString();
							log.debug("documentDescription znajduje się w mapie mOptionalParameters.");
							log.debug(documentDescription);
						}

						String[] asIndices = new String[0];
						if(mOptionalParameters.containsKey("documentIndices")){
							// documentIndices must be a String[].
							asIndices = (String[])mOptionalParameters.get("documentIndices");
							log.debug("documentIndices znajduje się w mapie mOptionalParameters.");
							log.debug(asIndices);
						}
						
						// The docx is archived as user "admin". The version flag defaults to
						// "FALSE", the description to the class name, and the indices to none.
						archiveDocxFileId =  new Long(ArchiveServices.AddFileToArchive(
								sOutputDocClassName,								//class name			- sOutputDocClassName 
								asIndices,											//indices 			- asIndices
								f,																						//file 				- f
								documentDescription, 												//documentDescription
								documentNewVersion, 															//documentNewVersion
								"admin" 																//user: "admin"
						));
					}
				}
			}
		} catch (Exception e) {
			archiveDocxFileId =  new Long(-1);
			log.error(e.getMessage(), e);
		}
		return archiveDocxFileId;
	}
	
	public static Long CreateFilledDocx (SharkTransaction st, String sInputFilePathOldDocx, String sOutputDocClassName, Map<String, Object> mContextMap, Map<String, Object> mOptionalParameters, String sProcessId){
		HashMap<String, String> hmMappings = new HashMap<String, String>();
		String sPath = "";
		File file = null;
		Long archivePdfFileId = null;
		try {
			
			log.debug("Dodawanie sProcessId do mapy mOptionalParameters. sProcessId = ".concat(sProcessId)); 
			mOptionalParameters.put("processId", sProcessId);
			
			// A null or empty context map returns null rather than -1.
			if(mContextMap != null && mContextMap.size() > 0){
				for(String key : mContextMap.keySet()){
					hmMappings.put(key, String.valueOf(mContextMap.get(key)));
				}
				archivePdfFileId = createDocxOnly(st, sInputFilePathOldDocx, sOutputDocClassName, hmMappings, null, mOptionalParameters);
			} else{
				log.error("BŁAD - problem z pobieraniem mapy konekstowej procesu - mapa jest równa null lub nie zawiera elementów.");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return archivePdfFileId;
	}
}
