package com.talrarex.util.virtualtables;

import com.talrarex.database.virtualtables.Hibernator;
import com.talrarex.database.virtualtables.Table;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Here each changed object is itself a virtual table, so the tableId arguments are ignored.
 */
public class ObslugaZmianTabele extends ObslugaZmian {

	public ObslugaZmianTabele(ArrayList<Hashtable<String, String>> modified,
			String tableId, String userId) {
		super(modified, tableId, userId);
	}

	/**
	 * Tworzy nowa tabele wirtualna i zapisuje id
	 */
	protected void createNew(String id) {
		// Creates the table with an empty name and description, which the later VTable.update
		// overwrites. It also records the id in the shared id field.
		TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateRunnable) (session) -> {
			Table table = new Table();
			table.setId(id);
			this.id = id;
			table.setUserId(this.userId);
			table.setName("");
			table.setDescription("");
			Hibernator.save(table);
		});
	}
	
    /**
     * Metoda sprawdza czy tabela wirtualna juz istnieje
     * @param id - id sprawdzanego obiektu
     * @param tableId - ID tabeli wirtualnej
     * @return - informacja, czy dany obiekt znajduje sie w tabeli  
     */
	protected boolean exists(String id, String tableId) {
		return VTManager.exists(id);
	}



	
	/**
	 * Metoda zapisuje nowe wartosci zmiennych tabeli wirtualnej dla okreslonego obiektu
	 * @param id                id obiektu
	 * @param singleModified    informacje o zmianach
	 */
	@Override
	protected void zapiszLubDodajNoweWartosci(String id,
			Hashtable<String, String> singleModified) {
		TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateRunnable) (session) -> {
	    	// A missing table is created on demand, so entries without "oldId" can also create
	    	// tables.
	    	if(!VTManager.exists(id)){
	    		this.createNew(id);
	    	}
	    	log.info("tableName: " + singleModified.get("tableName"));
	    	log.info("tableDesc: " + singleModified.get("tableDesc"));
	        VTable.update(id, singleModified.get("tableName"), singleModified.get("tableDesc"));
    	});
	}

	@Override
	protected boolean createNew(String id, String tableId) {
		return (Boolean) TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateCallable) (session) -> {
	    	// Returning false makes the base class throw MyIdExistsException for this entry.
	    	if(VTable.exists(id)){
	    		return false;
	    	}
	    	this.createNew(id);
	    	return true;
    	});
	}	
}
