package com.talrarex.util.form.dynamictable;

import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/*
 * Klasa DynamicTableManager do zarz¹dzania wartoœciami s³u¿¹cymi do obs³ugi
 * tabelki dynamicznej. Umo¿liwia dodawanie, usuwanie i modyfikowanie 
 * rekordów tabelki. Dostarcza metody zwracaj¹ce kolumny, kolumny ze wzglêdu 
 * na rekordy oraz kolumny modyfikowane wype³nione w zadany sposób reprezentuj¹ce
 * dany zakres modyfikacji.
 */
public class DynamicTableManager
{
	/**
	 * Columns are parallel arrays keyed by column id, and row i is index i of every array. All
	 * arrays must have equal length, because the row count is read from just one of them.
	 */
	public static final Logger log = Logger.getLogger(DynamicTableManager.class);
	public final I18N i18n = new I18N();
	public final I18Nxpdl xpdl = new I18Nxpdl();

	// Mapa kolumn, gdzie kluczem jest identyfikator kolumny, a wartoœci¹ tablica
	// wartoœci kolumny
	private Map<String, String[]> mColumns;
	
	// Mapa modyfikowanych kolumn, gdzie kluczem jest identyfikator kolumny, a wartoœci¹ tablica
	// wartoœci kolumny
	private Map<String, String[]> mLastModifiedColumns;
	
	/**
	 * Tworzy obiekt i przetwarza dane wejœciowe tak, aby dostarczyæ metody do 
	 * manipulacji tabelk¹.
	 * 
	 * @param mInputColumns kolumny: identyfikator (klucz) i wartoœci kolumny (tablica stringów)	
	 * 
	 */
	public DynamicTableManager (Map <String, String[]> mInputColumns, HttpServletRequest httpServletRequest) 
	{
		// Each array is cloned so edits here never write into the caller's arrays. The request
		// argument is not kept.
		mColumns = new HashMap<String, String[]> (mInputColumns.size());
		for (String sKey : mInputColumns.keySet())
		{
			mColumns.put(sKey, mInputColumns.get(sKey).clone());
		}
		// Holds only what the last add, modify or remove call produced, since each of them clears
		// it first.
		mLastModifiedColumns = new HashMap<String, String[]> (mInputColumns.size());
	} // konstruktor
	
	/**
	 * Przekszta³ca kolumny tabelki na mapê kolumn w postaci akceptowanej przez metody 
	 * backendowe, takie jak w skrypcie. Przyjmuje tablicê wartoœci kolumny i tworzy z
	 * niej ³¹cuch, w którym separatorem jest œrednik. 
	 * 
	 * @param mColumns mapa kolumn: identyfikator (klucz) i tablica wartoœci kolumny
	 * @return mapa, gdzie kluczem jest identyfikator wsp. procesu i wartoœci¹ ³¹cuch wyliczenia
	 */
	public static Map<String, Object> convertColumnsToActivityContext(Map <String, String[]> mColumns)
	{
		// Joins each column into one ';'-separated string, with null cells as empty fields. For
		// example, {"a", null, "c"} gives "a;;c", and an empty array gives "".
		Map<String, Object> mActivityContext = new HashMap<String, Object> ();
		
		// Przekszta³æ ka¿d¹ kolumnê na format akceptowany w parametrach aktywnoœci
		for (String sWorkflowVariableId : mColumns.keySet()) 
		{
			StringBuilder sbColumnValue = new StringBuilder();

			// Z³¹cz wszystkie wartoœci kolumny do jednej zmiennej. Wartoœci w kolumnie s¹
			// oddzielone œrednikiem.
			String[] sColumnValues = mColumns.get(sWorkflowVariableId);
			for (String sColValue : sColumnValues)
			{
				if (sColValue != null)
				{
					sbColumnValue.append(sColValue);
				}
				// Appended even after a null cell so that field positions stay aligned.
				sbColumnValue.append(";");
			}

			// Usuñ ostatni znak, je¿eli by³ œrednikiem, aby wartoœæ w kolumnie mia³a
			// rozmiar zgodny z rozmiarem pola w tabelce
			if (sbColumnValue.length() > 0 && String.valueOf(sbColumnValue.charAt(sbColumnValue.length() - 1))
					.compareToIgnoreCase(";") == 0)
			{
				// Removes only the separator after the last cell. For example, {"a", ""} gives
				// "a;", which still has two fields.
				sbColumnValue.deleteCharAt(sbColumnValue.length() - 1);
			}

			mActivityContext.put(sWorkflowVariableId, sbColumnValue.toString());
		}
		
		return mActivityContext;
	} // convertColumnsToActivityContext
	
	/**
	 * Sprawdza czy rekord jest pusty w ten sposób, ¿e wszystkie jego pola nie 
	 * zawieraj¹ informacji. Zak³ada, ¿e klucze "row_number_column_id" nie ma
	 * znaczenia przy ocenie zapenienia. Je¿eli rekord jest pusty, podana metoda
	 * zwróci wartoœæ true.
	 * 
	 * @param mRecord rekord wyra¿ony jako mapa <identyfikator_kolumny, wartoœæ_kolumny>	
	 * @return true, je¿eli rekord jest pusty, w innym przypadku false
	 */
	private static boolean isRecordEmpty (Map <String, String> mRecord)
	{
		// A record with no keys counts as empty.
		if (mRecord.isEmpty())
		{
			return true;
		}
		
		boolean bEmpty = true;
		for (String sKey : mRecord.keySet())
		{
			// Pomiñ sprawdzanie wartoœci w kolumnie aktualnego numeru wiersza,
			// poniewa¿ wartoœæ w niej zale¿y od kolejnoœci przekazanego rekordu.
			if (sKey.compareToIgnoreCase("row_number_column_id") == 0)
			{
				continue;
			}
			if (Tools.isNullOrEmpty(mRecord.get(sKey)) == false)
			{
				bEmpty = false;
				break;
			}
		}
		return bEmpty;
	} // isRecordEmpty
	
	/**
	 * Metoda s³u¿¹ca do dodawania rekordów do tabelki.
	 * Aktualnej pozycji nie wlicza siê do pozycji docelowej. 
	 * Na przyk³ad, gdy aktualnie w tabelce jest 5 wierszy, to mimo, ¿e ostatni znajduje
	 * siê na pozycji 4, rekord zostanie dodany na pozycji 5 (w pustym miejscu za
	 * ostatnim wierszem).
	 * 
	 * @param lmRecords lista rekordów, które maj¹ zostaæ dodane, przyjmuje wartoœæ null
	 *        tylko tych kolumn, dla których wartoœci jeszcze nie wprowadzono	
	 * @return lista rekordów, które zosta³y dodane do tabelki
	 * @throws NullPointerException jeœli lmRecords == null
	 * @throws IllegalArgumentException jeœli istnia³ pusty rekord na liœcie
	 */
	public List<Map<String, String>> addRecords (
			List<Map <String, String>> lmRecords) throws NullPointerException, IllegalArgumentException
	{
		// New rows are always appended after the last existing row.
		mLastModifiedColumns.clear();
		// With no columns this is 0, and the loop below stores nothing because only existing
		// columns are extended.
		int nInsertPosition = getRecordsCount();
		List<Map <String, String>> lmPreparedRecords = prepareRecordsForInsert (nInsertPosition, lmRecords);
		
		// Dla ka¿dej kolumny wyumkaj kolumnê do sprawdzenia, sporz¹dŸ now¹ list¹ wartoœci,
		// na koñcu przypisz wynik do kolumny z mapy kolumn. Zrób dok³adnie to samo dla
		// modyfikowanych.
		for (String sWorkflowVariableId : mColumns.keySet()) 
		{
			// Arrays.asList is fixed-size, hence the copy into an ArrayList before inserting.
			List<String> lColumnValues = Arrays.asList(mColumns.get(sWorkflowVariableId));
			List<String> lNewColumnValues = new ArrayList<String>(lColumnValues);

			// Podczas iteracji musi post¹piæ aktualizacja indeksów, bo jeœli jeden
			// indeks zostanie u¿yty 2x, to jeden wiersz pójdzie do innej komórki, a
			// t¹ miejscu zostanie przypisana wartooœæ null
			int nInsertPositionTemp = nInsertPosition;
			// Each prepared record fills the next position, and a column absent from the record
			// gets null there. Keys that are not table columns are ignored.
			for (Map <String, String> mPreparedRecord : lmPreparedRecords)
			{
				if (mPreparedRecord.containsKey(sWorkflowVariableId))
				{
					lNewColumnValues.add(nInsertPositionTemp++, mPreparedRecord.get(sWorkflowVariableId));
				}
				else
				{
					lNewColumnValues.add(nInsertPositionTemp++, null);
				}
			}
			String[] sNewColumnValues = new String[lNewColumnValues.size()];
			// Separate arrays go to mColumns and mLastModifiedColumns, so writing into one does
			// not show in the other.
			mColumns.put(sWorkflowVariableId, lNewColumnValues.toArray(sNewColumnValues));
			
			String[] sNewModifiedColumnValues = new String[lNewColumnValues.size()];
			// After an add, the modified map holds every column in full, not just the new rows.
			mLastModifiedColumns.put(sWorkflowVariableId, lNewColumnValues.toArray(sNewModifiedColumnValues));
		}
		
		return lmPreparedRecords;
	} // addRecords
	
	/**
	 * Zwraca wszystkie kolumny tabelki w formie mapy kolumn akceptowanej przez
	 * metody backendowe.
	 * 
	 * @return mapa kolumn: identyfikator (klucz) i wartoœci kolumny (string, w
	 *         którym separatorem wartoœci is œrednik)
	 */
	public Map <String, Object> getColumnsAsActivityContext ()
	{
		return convertColumnsToActivityContext(mColumns);
	} // getColumnsAsActivityContext
	
	/**
	 * Tworzy rekordy z kolumn. Zak³ada, ¿e kolumny s¹ niepuste i cz³onki poszczególnych
	 * kolumn s¹ równolicze.
	 * 
	 * @return kolekcja rekordów z kolumn tabelki
	 */
	public List <Map<String, String>> getColumnsAsRecords ()
	{
		// Each record gets its index under "row_number_column_id". A column with that same id
		// would overwrite it.
		int nRowAmount = getRecordsCount();
		List <Map<String, String>> lRecords = new ArrayList<Map<String, String>> (nRowAmount);
		for (int i=0; i<nRowAmount; i++) 
		{
			Map <String, String> mRecord = new HashMap<String, String> (mColumns.size());
			mRecord.put("row_number_column_id", String.valueOf(i));
			for (String sKey : mColumns.keySet()) 
			{
				String[] sColumnValues = mColumns.get(sKey);
				// Every column must have at least nRowAmount cells. A shorter one throws
				// ArrayIndexOutOfBoundsException.
				mRecord.put(sKey, sColumnValues[i]);
			}
			lRecords.add(mRecord);
		}
		return lRecords;
	} // getColumnsAsRecords
	
	/**
	 * Zwraca tylko modyfikowane kolumny tabelki w formie mapy kolumn akceptowanej przez
	 * metody backendowe.
	 * 
	 * @return mapa kolumn: identyfikator (klucz) i wartoœci kolumny (string, w
	 *         którym separatorem wartoœci is œrednik)
	 */
	public Map <String, Object> getLastModifiedColumnsAsActivityContext ()
	{
		return convertColumnsToActivityContext(mLastModifiedColumns);
	} // getLastModifiedColumnsAsActivityContext
	
	/**
	 * Zwraca obiekt zawieraj¹cy kolumny tabeli.
	 * 
	 * @return mapa kolumn: identyfikator (klucz) i tablica wartoœci kolumny
	 */
	public Map <String, String[]> getmColumns ()
	{
		// Returns the live map, so changes made by the caller alter the table state.
		return this.mColumns;
	} // getmColumns
	
	/**
	 * Zwraca obiekt zawieraj¹cy modyfikowane kolumny tabelki.
	 * 
	 * @return mapa modyfikowanych kolumn: identyfikator (klucz) i tablica wartoœci
	 *         kolumny
	 */
	public Map <String, String[]> getmLastModifiedColumns ()
	{
		return mLastModifiedColumns;
	} // getmLastModifiedColumns
		
	/**
	 * Metoda s³u¿¹ca do modyfikacji istniej¹cych w tabeli rekordów.
	 * 
	 * @param lClientRecords lista rekordów z interfejsu u¿ytkownika	
	 * @return lista przygotowanych rekordów, które zosta³y zmodyfikowane
	 * @throws IndexOutOfBoundsException jeœli indeks rekordu by³ ujemny lub nie wskazywa³ na
	 *         istniej¹cy rekord
	 * @throws IllegalArgumentException jeœli numer rekordu nie zosta³ przekazany 
	 *         albo rekord, w trakcie edycji zosta³ zbytnio og³oszony - usunêto dane i
	 *         pozosta³ ca³kowicie pusty
	 */
	public List<Map<String, String>> modifyRecords (
			List<Map <String, String>> lClientRecords) throws IndexOutOfBoundsException, IllegalArgumentException	
	{
		mLastModifiedColumns.clear();
		List<Map <String, String>> lmPreparedRecords = prepareRecordsForModification(lClientRecords);
		
		for (Map <String, String> mRecord : lmPreparedRecords)
		{
			// Already parsed once in prepareRecordsForModification, so it is known to be numeric
			// here.
			int nRecordId = Integer.parseInt(mRecord.get("row_number_column_id"));
			for (String sWorkflowVariableId : mColumns.keySet()) 
			{
				// A row index at or beyond the column length throws
				// ArrayIndexOutOfBoundsException.
				String sCellOldValue = mColumns.get(sWorkflowVariableId)[nRecordId];
				String sCellNewValue = mRecord.get(sWorkflowVariableId);
				
				// Sprawdzamy:
				// Czy nowa wartoœæ jak i podana by³y niepuste i ró¿ne
				if ((sCellNewValue != null && sCellOldValue != null
						&& sCellNewValue.compareTo(sCellOldValue) != 0)
					// albo czy nowa wartoœæ by³a pusta, a stara nie
				|| (sCellNewValue == null && sCellOldValue != null) 
					// albo czy stara wartoœæ by³a pusta, a nowa nie
				|| (sCellNewValue != null && sCellOldValue == null))
				{
					// Only changed cells are written. A change from or to null counts as a change.
					mColumns.get(sWorkflowVariableId)[nRecordId] = sCellNewValue;
					// The first change in a column copies the whole updated column, so the
					// modified map holds full columns. Columns with no change stay absent.
					if (mLastModifiedColumns.containsKey(sWorkflowVariableId) == false) 
					{
						// Je¿eli w mLastModifiedColumns nie by³o jeszcze zmienionych wpisów
						// w tej kolumnie, to skopiuj ca³kowicie 
						mLastModifiedColumns.put(sWorkflowVariableId,
								mColumns.get(sWorkflowVariableId).clone());
					} 
					else 
					{
						// Zastêpuj tylko te wpisy, które by³y zmieniane - dla wszystkich
						// kolumn w tym wierszu
																		
						mLastModifiedColumns.get(sWorkflowVariableId)[nRecordId] = sCellNewValue;
					}
				}
			}
		}
		return lmPreparedRecords;
	} // modifyRecords
	
	/**
	 * Metoda do usuwania rekordów o wskazanych pozycjach z numerem zaczynaj¹cym
	 * od zera.
	 * 
	 * @param setRowNumbers zbiór numerów rekordów
	 * @throws IndexOutOfBoundsException jeœli któryœ z indeksów by³ ujemny lub
	 *         wskazywa³ na nieistniej¹cy rekord
	 */
	public void removeRecords (Set<Integer> setRowNumbers) throws IndexOutOfBoundsException
	{
		mLastModifiedColumns.clear();
		int nRowAmount = getRecordsCount();
		
		// Sprawdzamy argumenty zanim podda sie wykonanie
		for (Integer nRowToDelete : setRowNumbers)
		{
			// All indices are checked before any column is rebuilt, so a rejected call leaves
			// mColumns unchanged.
			if (nRowToDelete < 0 || nRowAmount <= nRowToDelete)
			{
				throw new IndexOutOfBoundsException(i18n.getString("Nieprawidlowy_identyfikator_rekordu")+ ": " + nRowToDelete);
			}
		}

		// Dla ka¿dej kolumny sporz¹dŸ now¹ listê tych wierszy, których id nie by³o
		// w podanym zbiorze z numerami wierszy do usuniêcia. Zanim utworzona lista
		// trafi do mapy, to zostanie przekszta³cona do tablicy. Zrób to samo dla
		// kolumn modyfikowanych.
		for (String sWorkflowVariableId : mColumns.keySet()) 
		{
			String[] sColumnValues = mColumns.get(sWorkflowVariableId);
			List<String> lNewColumnValues = new ArrayList<String> (
					sColumnValues.length - setRowNumbers.size());
			for (int i=0; i < sColumnValues.length; i++)
			{
				// Keeps the remaining rows in order. For example, removing {1, 3} from 5 rows
				// keeps old rows 0, 2 and 4 as new rows 0, 1 and 2.
				if (setRowNumbers.contains(i) == false)
				{
					lNewColumnValues.add(sColumnValues[i]);
				}
			}
			String[] sNewColumnValues = new String[lNewColumnValues.size()];
			mColumns.put(sWorkflowVariableId, lNewColumnValues.toArray(sNewColumnValues));
			
			String[] sNewModifiedColumnValues = new String[lNewColumnValues.size()];
			// As with add, a removal leaves every column in full in the modified map.
			mLastModifiedColumns.put(sWorkflowVariableId, lNewColumnValues.toArray(sNewModifiedColumnValues));
		} // for kolumny
	} // removeRecords
	
	/**
	 * Zwraca liczbê rekordów w tabelce, na podstawie liczby komórek w pierwszej
	 * kolumnie.
	 */
	private int getRecordsCount ()
	{
		// Uses the length of whichever column the HashMap yields first. No columns, or a null
		// first column, gives 0.
		int nRowAmount = 0;
		Collection<String[]> columnsCollection = mColumns.values();
		Iterator<String[]> columnsIterator = columnsCollection.iterator();
		
		if (columnsIterator.hasNext()) 
		{
			String[] sColumn = columnsIterator.next();
			if (sColumn != null) 
			{
				nRowAmount = sColumn.length;
			}
		}
		return nRowAmount;
	} // getRecordsCount
	
	/**
	 * Przygotowuje listê rekordów do sp³aszczenia. Sprawdza poprawnoœæ przekazanych 
	 * argumentów aby dostarczyæ efektywnych metod dodawania rekordów.
	 * 
	 * @param nInsertPosition miejsce do wstawienia	
	 * @param lmRecords lista rekordów
	 * @return list rekordów po zmodyfikowaniu i dodaniu komórki z numerem
	 *         zaczynaj¹cym siê od zera odpowiadaj¹cym miejscu wstawienia
	 * @throws IllegalArgumentException jeœli istnia³ pusty rekord na liœcie
	 */
	private List<Map <String, String>> prepareRecordsForInsert (int nInsertPosition, 
			List<Map <String, String>> lmRecords) throws IllegalArgumentException	
	{
		// Sprawdzamy czy istnieje jakiœ pusty rekord.
		for (Map <String, String> mRecord : lmRecords)
		{
			// The whole list is checked first, so a single empty record rejects the call and
			// nothing is inserted.
			if (isRecordEmpty(mRecord) == true)
			{
				throw new IllegalArgumentException(i18n.getString("Nie_mozna_wstawiac_do_tabelki_pustych_rekordow") + ".");
			}
		}
		
		List <Map <String, String>> lmNewRecords = new ArrayList <Map <String, String>> (lmRecords.size());
		for (Map <String, String> mRecord : lmRecords)
		{
			Map<String, String> mNewRecord = new HashMap<String, String> (mRecord.size());
			for (String sWorkflowVariableId : mRecord.keySet())
			{
				String sNewCellValue = mRecord.get(sWorkflowVariableId);
				if (sNewCellValue != null)
				{
					// Pozbywamy siê œrednika, poniewa¿ pe³ni on rolê separatora, a nie mo¿e
					// byæ sk³adnikiem wartoœci.
					sNewCellValue = sNewCellValue.replaceAll(Matcher.quoteReplacement(";"), "");
				}
				mNewRecord.put(sWorkflowVariableId, sNewCellValue);
			}
			// Rows are numbered consecutively from the insert position, and any row number given
			// in the input is overwritten. For example, 5 existing rows and 2 records give 5 and
			// 6.
			mNewRecord.put("row_number_column_id", String.valueOf(nInsertPosition++));
			lmNewRecords.add(mNewRecord);
		}
		return lmNewRecords;		
	} // prepareRecordsForInsert
	
	/**
	 * Przygotowuje listê zmodyfikowanych rekordów do zatwierdzenia, wype³niaj¹c po
	 * drodze braki za pomoc¹ obecnie zapisanych wartoœci.
	 * 
	 * @param lmRecords lista modyfikowanych rekordów z interfejsu u¿ytkownika	
	 * @return lista przygotowanych rekordów do zatwierdzenia
	 * @throws IllegalArgumentException jeœli istnia³ pusty rekord na liœcie
	 */
	private List<Map <String, String>> prepareRecordsForModification (
			List<Map <String, String>> lmRecords) throws IllegalArgumentException	
	{
		List <Map <String, String>> lmNewRecords = new ArrayList <Map <String, String>> (lmRecords.size());
		for (Map <String, String> mRecord : lmRecords)
		{
			// The row number is required. A missing or non-numeric value throws
			// NumberFormatException.
			int nRecordId = Integer.parseInt(mRecord.get("row_number_column_id"));
			Map<String, String> mNewRecord = new HashMap<String, String> (mRecord.size());
			mNewRecord.put("row_number_column_id", String.valueOf(nRecordId));
			
			// Only table columns are copied, and other keys in the client record are dropped.
			for (String sWorkflowVariableId : mColumns.keySet())
			{
				if (mRecord.containsKey(sWorkflowVariableId))
				{
					// Do trzymanej kolumny, która by³a przekazana z interfejsu u¿ytkownika 
					// dodaj zmodyfikowan¹ komórkê we wskazanym wierszu.
					if (mRecord.get(sWorkflowVariableId) == null)
					{
						// An explicit null clears the cell, while an absent key keeps the stored
						// value.
						mNewRecord.put(sWorkflowVariableId, null);
					}
					else
					{
						String sNewCellValue = mRecord.get(sWorkflowVariableId);
						sNewCellValue = sNewCellValue.replaceAll(Matcher.quoteReplacement(";"), "");
						mNewRecord.put(sWorkflowVariableId, sNewCellValue);
					}
				}
				else
				{
					// Jezeli wartosc dla kolumny nie byla przekazana, to wstaw obecna wartosc
					// komorki, a gdy takiego wiersza nie ma - pusty lancuch.
					if (mColumns.get(sWorkflowVariableId).length > nRecordId)
					{
						// A column not sent by the client keeps its stored value.
						mNewRecord.put(sWorkflowVariableId, mColumns.get(sWorkflowVariableId)[nRecordId]);
					}
					else
					{
						mNewRecord.put(sWorkflowVariableId, "");
					}
				}
			}
			lmNewRecords.add(mNewRecord);
		}
		
		// Atrybuty po edycji ogóle s¹ spoko, ale zachodzi potrzeba sprawdzenia czy
		// rekord edytowany siê nie opró¿ni³.
		for (Map <String, String> mNewRecord : lmNewRecords)
		{
			// Checked after stored values are filled in, so a partial update is rejected only when
			// the whole row ends up empty. No column has been changed yet when this throws.
			if (isRecordEmpty(mNewRecord) == true)
			{
				throw new IllegalArgumentException(i18n.getString("Rekord_po_edycji_nie_moze_pozostac_pusty") + ".");
			}
		}
		
		return lmNewRecords;
	} // prepareRecordsForModification

} // Class DynamicTableManager
