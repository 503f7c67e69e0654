/*
 * Declares a scheduled advanced task, named and described through its annotation, whose single
 * method has an empty body, so running it returns at once.
 */
package com.valdador.client.plannedtasks;

import com.talrarex.util.scheduledTasks.AbstractAdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateWindowsArchive extends AbstractAdvancedTask{

	private static final Logger log = LoggerFactory.getLogger(UpdateWindowsArchive.class);
	
	@AdvancedTask(description = "Tworzy nowy folder archiwum", name = "Aktualizacja archiwum z nowym rokiem")
	public void updateArchive() {
		
	}

}
