/*
 * Sends grid changes to the setJsonChanges servlet as admin, then checks the rows in
 * pm_virtual_tables, pm_virtual_table_columns and pm_virtual_table_values through a JdbcTemplate
 * on the program's data source. Each post names the grid by type and the table by tableId. It
 * lists deleted ids and modified records, where an empty oldId marks a new record. The tests cover
 * a table built up and torn down step by step, a batch that fails on an id already taken, and
 * input that isn't valid changes.
 */
package com.talrarex.servlet.virtualtables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.start.StartedTomcat;

import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.transaction.UnexpectedRollbackException;

/**
 * The virtual tables' grids save their changes through setJsonChanges, as web.xml registers it: a
 * table, its columns and its records' values, new, changed and deleted.
 */
@ExtendWith(StartedTomcat.class)
class VirtualTablesServletTest {

	private final JdbcTemplate jdbc = new JdbcTemplate(DataSourceFactory.getDataSource());

	/**
	 * Calls the servlet directly through its wrapper, not through a filter chain. It asserts
	 * status 200 before returning the body, so every post here also checks the status. An
	 * exception from the servlet passes through to the caller.
	 */
	private static String post(Tomcat tomcat, String jsonString) throws Exception {
		Context context = (Context) tomcat.getHost().findChildren()[0];
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "POST", "/setJsonChanges");
		request.setParameter("jsonString", jsonString);
		request.getSession().setAttribute("username", "admin");
		Wrapper wrapper = (Wrapper) context.findChild("setJsonChanges");
		Servlet servlet = wrapper.allocate();
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		wrapper.deallocate(servlet);
		assertEquals(200, response.getStatus());
		return response.getContentAsString();
	}

	@Test
	void tableItsColumnsAndItsRecordsAreSavedAndDeleted(Tomcat tomcat) throws Exception {
		String table = "vt" + System.nanoTime();
		String saved = post(tomcat, "{type: 'tablesGrid', tableId: 'undefined', deleted: [], modified: [{id: '" + table
				+ "', oldId: '', tableName: 'Cars', tableDesc: 'Company cars'}]}");
		// The new table's row holds its name, its description and admin as the user who made it.
		assertTrue(saved.contains("PW.t('uwaga')"), saved);
		assertEquals(Map.of("userid", "admin", "name", "Cars", "description", "Company cars"),
				jdbc.queryForMap("SELECT userid, name, description FROM pm_virtual_tables WHERE id = ?", table));

		post(tomcat, "{type: 'columnsGrid', tableId: '" + table + "', deleted: [], modified: [{id: 'plate', oldId: '', "
				+ "columnName: 'Plate'}, {id: 'driver', oldId: '', columnName: 'Driver'}]}");
		// Record r1 also gives colour, a column the table lacks; r2 gives only a plate.
		post(tomcat, "{type: 'valuesGrid', tableId: '" + table + "', deleted: [], modified: [{id: 'r1', oldId: '', plate: 'WA 123', "
				+ "driver: 'clerk', colour: 'red'}, {id: 'r2', oldId: '', plate: 'KR 9'}]}");
		// r1 is changed with no oldId and only its driver, and r2 is deleted together with its
		// values.
		post(tomcat, "{type: 'valuesGrid', tableId: '" + table + "', deleted: ['r2'], modified: [{id: 'r1', driver: 'boss'}]}");
		// a value of a column the table lacks is no value of it
		assertEquals(List.of(Map.of("recordid", "r1", "columnid", "driver", "value", "boss"),
				Map.of("recordid", "r1", "columnid", "plate", "value", "WA 123")), jdbc.queryForList(
						"SELECT recordid, columnid, value FROM pm_virtual_table_values WHERE tableid = ? ORDER BY recordid, columnid", table));

		// a deleted column takes its values with it
		post(tomcat, "{type: 'columnsGrid', tableId: '" + table + "', deleted: ['driver'], modified: []}");
		// After the driver column goes, only r1's plate value is left.
		assertEquals(List.of("plate"), jdbc.queryForList("SELECT columnid FROM pm_virtual_table_values WHERE tableid = ?", String.class, table));
		post(tomcat, "{type: 'tablesGrid', tableId: 'undefined', deleted: ['" + table + "'], modified: []}");
		// Deleting the table also removed its columns.
		assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM pm_virtual_table_columns WHERE tableid = ?", Integer.class, table));
		assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM pm_virtual_tables WHERE id = ?", Integer.class, table));
	}

	@Test
	void batchWithATakenNewIdOrChangesThatAreNoJsonChangeNothing(Tomcat tomcat) throws Exception {
		String table = "vt" + System.nanoTime();
		// A batch with no deleted list at all is taken as deleting nothing.
		post(tomcat, "{type: 'tablesGrid', tableId: 'undefined', modified: [{id: '" + table + "', oldId: '', tableName: 'Cars'}]}");

		// the batch's conflict rolls all of it back: ObslugaZmian's transaction takes part in the servlet's, so the
		// servlet's answer for it ("zduplikowany") can't come and the request fails
		assertThrows(UnexpectedRollbackException.class, () -> post(tomcat, "{type: 'tablesGrid', tableId: 'undefined', modified: [{id: '"
				+ table + "x', tableName: 'Vans'}, {id: '" + table + "', oldId: '', tableName: 'Trucks'}]}"));
		// Neither the rename to Trucks nor the new table with the x suffix, which came first in
		// the batch, was saved.
		assertEquals("Cars", jdbc.queryForObject("SELECT name FROM pm_virtual_tables WHERE id = ?", String.class, table));
		assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM pm_virtual_tables WHERE id = ?", Integer.class, table + "x"));

		// Text that isn't valid JSON still gets status 200, with bad_json_changes in the answer.
		assertTrue(post(tomcat, "{type: ").contains("bad_json_changes"));
		// a grid of no known type changes nothing, nor does it replay the batch before it
		assertTrue(post(tomcat, "{type: 'otherGrid', tableId: 'undefined', modified: []}").contains("bad_json_changes"));
	}
}
