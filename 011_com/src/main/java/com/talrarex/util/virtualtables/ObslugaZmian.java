package com.talrarex.util.virtualtables;

import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Base class for applying a batch of changed objects to a virtual table. Subclasses supply the
 * existence check, creation and saving.
 */
public abstract class ObslugaZmian {
    public static Logger log = Logger.getLogger(ObslugaZmian.class);

    
    /**
     * tablica zawiera wszystkie zmodyfikowane velkilisty, male listy, checkboxy
     */
    protected ArrayList<Hashtable<String, String>> modified;
    
    /**
     * ID modyfikowanej tabeli wirtualnej
     */
    protected String tableId;
    
    /**
     * id zalogowanego usera
     */
    protected String userId;
    
    
    /**
     * id modyfikowanego obiektu
     */
    protected String id;
    
    /**
     * Konstruktor
     * 
     * @param modified        tablica zawiera wszystkie zmodyfikowane velkilisty, 
     *                        male listy, checkboxy
     * @param tableId         ID modyfikowanej tabeli wirtualnej
     * @param userId          id zalogowanego usera
     */
    public ObslugaZmian(ArrayList<Hashtable<String, String>> modified,
    		                String tableId, String userId){
    	this.modified = modified;
    	this.tableId = tableId;
    	// The literal "undefined" skips the VTManager.shouldExist call. A null tableId throws
    	// here.
    	if(tableId.compareTo("undefined")!=0){
        	VTManager.shouldExist(tableId);
    	}
    	this.userId = userId;

    }
    
    
    /**
     * Podstawowa metoda przetwarzajaca wszystkie dane
     * @throws MyIdExistsException 
     */
    public int process() throws MyIdExistsException {
    	// All entries are handled in one transaction callback. The first conflict throws and stops
    	// the loop, so later entries are not processed.
    	return (Integer) TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateCallable) (session) -> {
	    	int licznik = 0;
	    	boolean ok = true;
	    	for(Hashtable<String, String> singleModified : modified){
	    		// An entry carrying "oldId" must create a new object. If its "id" already exists,
	    		// or creation returns false, the entry fails.
	    		if(hasOldIdKey(singleModified)){
	    			if(this.exists(singleModified.get("id"), this.tableId)){
	    				ok = false;
	    				log.error("nie można zmieniać ID");
	    			}else{
	    				ok = this.createNew(singleModified.get("id"), this.tableId);
	    			}
	    		}
	    		if(ok){
		    		// Removes "oldId" from the caller's map, so subclasses never receive it.
		    		singleModified.remove("oldId"); 
		    		id = singleModified.get("id");
		    		log.info("teraz przetwarzam zmiany dla obiektu o id: " + id);
		    		zapiszLubDodajNoweWartosci(this.id, singleModified);
		    		licznik++;
	    		}else{
	    			MyIdExistsException miee =  new MyIdExistsException("już istnieje obiekt o id: " + 
	    					singleModified.get("id"));
	    			miee.objectId = singleModified.get("id");
	    			throw miee;
	    		}
	    	}
	    	// Count of saved entries, equal to modified.size() when nothing was thrown.
	    	return licznik;
    	});
    	
    }

    /**
     * Metoda dodaje do bazy nowy obiekt
     * @param id          id nowego obiektu
     * @param tableId     ID tabeli wirtualnej, z ktorej pochodzi obiekt
     */
    protected abstract boolean createNew(String id, String tableId);


    /**
     * Metoda zapisuje nowe wartosci zmiennych tabeli wirtualnej dla okreslonego obiektu
     * @param id                id obiektu
     * @param singleModified    informacje o zmianach
     */
    protected abstract void zapiszLubDodajNoweWartosci(String id,
			Hashtable<String, String> singleModified);


    /**
     * Metoda sprawdza czy obiekt o danym id juz istnieje w tabeli wirtualnej
     * @param id - id sprawdzanego obiektu
     * @param tableId - ID tabeli wirtualnej
     * @return - informacja, czy dany obiekt znajduje sie w tabeli  
     */
    protected abstract boolean exists(String id, String tableId);

    
	/**
	 * Metoda sprawdza czy w kontenerze z wartosciami danego obiektu znajduje sie para "oldId"
	 */
	private boolean hasOldIdKey(Hashtable<String, String> singleModified) {
		// Only the presence of the key counts; its value is ignored.
		if(singleModified.keySet().contains("oldId"))
			return true;
		else
			return false;
	}    
    
}
