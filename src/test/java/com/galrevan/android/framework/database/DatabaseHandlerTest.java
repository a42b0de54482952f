/*
 * Exercises DatabaseHandler on the app's journey and GPS tables. Each test makes the database
 * through DBHelper, takes the handlers from Commander by name, and adds rows through the journey
 * helper. The tests check that an insert writes the generated key back into the DataObject, that
 * values come back typed by their column, and that an OLD object updates its row. They also check
 * how criteria select, order, update and delete rows.
 */
package com.galrevan.android.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.dataobject.DataObject;
import com.zalvobex.innobiker.db.DBHelper;
import com.zalvobex.innobiker2013.AppTestCase;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** DatabaseHandler on the app's own database file, made as at the start. */
public class DatabaseHandlerTest extends AppTestCase {
	private DatabaseHandler journeys;

	@Before
	public void createTheDatabase() {
		// checkVersion makes the database file and brings it up to date; AppTestCase resets the
		// DBHelper singleton before each test, which is why the ids below start at 1 in every
		// test.
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).checkVersion();
		journeys = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey");
	}

	private DataObject journey(String name, String date) {
		DataObject journey = new DataObject();
		journey.setVariable("journey.name", name);
		journey.setVariable("journey.date", date);
		journey.setVariable("journey.status", 1);
		// A successful insert sets journey.id on this same object, which the tests read back.
		assertTrue(journeys.insertByDataObject(journey));
		return journey;
	}

	@Test
	public void insertGivesTheKeyAndTypedValuesComeBack() {
		DataObject first = journey("first", "1000");
		DataObject second = journey("second", "2000");
		assertEquals(1, first.getVariable("journey.id"));
		assertEquals(2, second.getVariable("journey.id"));

		DataObject row = journeys.getDataByPrivateKey(2);
		assertEquals("second", row.getVariable("journey.name"));
		assertEquals(1, row.getVariable("journey.status"));
		// Columns never set come back as zero of their column type: the integer 0 for elapsed and
		// the float 0f for distance.
		assertEquals(0, row.getVariable("journey.elapsed"));
		assertEquals(0f, row.getVariable("journey.distance"));
		// A key with no row gives null, not an empty object.
		assertNull(journeys.getDataByPrivateKey(3));
	}

	@Test
	public void anOldObjectUpdatesItsRow() {
		journey("ride", "1000");
		DataObject row = journeys.getDataByPrivateKey(1);
		// Marked OLD, the object makes insertByDataObject update the row under its key instead of
		// adding a second row; the count of 1 below checks this.
		row.setStatus(DataObject.OLD);
		// The double 12.5 comes back as the float 12.5f and the long 3600 as the int 3600, so what
		// is read follows the table's column types, not the values that were set.
		row.setVariable("journey.distance", 12.5);
		row.setVariable("journey.elapsed", 3600L);
		assertTrue(journeys.insertByDataObject(row));
		assertEquals(1, journeys.getDataByCriteria(null).size());
		assertEquals(12.5f, journeys.getDataByPrivateKey(1).getVariable("journey.distance"));
		assertEquals(3600, journeys.getDataByPrivateKey(1).getVariable("journey.elapsed"));
	}

	@Test
	public void criteriaSelectAndOrder() {
		journey("a", "1000");
		journey("b", "3000");
		journey("c", "2000");
		CriteriaCompo newestFirst = new CriteriaCompo();
		// The column name holds a dot, so it is quoted with backquotes in the ORDER BY text; dates
		// 3000, 2000 and 1000 put b first and a last.
		newestFirst.orderBy = "`journey.date` DESC";
		List<DataObject> rows = journeys.getDataByCriteria(newestFirst);
		assertEquals("b", rows.get(0).getVariable("journey.name"));
		assertEquals("a", rows.get(2).getVariable("journey.name"));

		CriteriaCompo both = new CriteriaCompo();
		// Both conditions must hold: every row has status 1 but only the third is named c, so id 3
		// comes first.
		both.add(new Criteria("journey.status", 1)).add(new Criteria("journey.name", "c"));
		assertEquals(3, journeys.getDataByCriteria(both).get(0).getVariable("journey.id"));
		// The string "2" still matches the integer id 2.
		assertEquals(1, journeys.getDataByCriteria(new Criteria("journey.id", "2")).size());
		// The value with quotes and OR is compared as one whole name, so it matches none of the
		// three rows.
		assertEquals(0, journeys.getDataByCriteria(new Criteria("journey.name", "x' OR '1'='1")).size());
	}

	@Test
	public void deleteAndUpdateByMapTouchOnlyTheRowsMeant() {
		journey("a", "1000");
		journey("b", "2000");
		HashMap<String, Object> name = new HashMap<String, Object>();
		name.put("journey.name", "renamed");
		// Only the columns in the map change, and only on rows matching the criteria, so row 1
		// keeps its name a.
		assertTrue(journeys.updateByHashMap(name, new Criteria("journey.id", 2)));
		assertEquals("a", journeys.getDataByPrivateKey(1).getVariable("journey.name"));
		assertEquals("renamed", journeys.getDataByPrivateKey(2).getVariable("journey.name"));

		DatabaseHandler gps = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.gps");
		DataObject fix = new DataObject();
		fix.setVariable("journey.id", 1);
		fix.setVariable("gps.latitude", 25.5);
		fix.setVariable("gps.date", 1700000000000L);
		assertTrue(gps.insertByDataObject(fix));
		// The GPS table keeps its own keys, so this first fix gets gps.id 1 whatever the journey
		// ids are.
		assertEquals(1, fix.getVariable("gps.id"));
		assertEquals(1700000000000L, gps.getDataByPrivateKey(1).getVariable("gps.date"));

		assertTrue(journeys.deleteByCriteria(new Criteria("journey.id", 1)));
		assertNull(journeys.getDataByPrivateKey(1));
		assertEquals(1, journeys.getDataByCriteria(null).size());
		// Deleting journey 1 leaves its GPS fixes in place; the journey handler removes rows from
		// its own table only.
		assertFalse(gps.getDataByCriteria(new Criteria("journey.id", 1)).isEmpty());
	}
}
