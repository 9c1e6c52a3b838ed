/*
 * Checks APIIntDB and APISharedPref against the Robolectric application's storage. The tests cover
 * replacing, listing and deleting favourite stops, local partial-text search over bus and stop
 * rows written straight into the tables, the emptying of tables on a version change, and reading
 * back a shared preference.
 */
package com.jalvalia.sgbusarrival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APIIntDBTest {

    /**
     * JUnit creates a new test object for each test method, so each test gets its own helper.
     */
    private final APIIntDB db = new APIIntDB(RuntimeEnvironment.getApplication());

    /**
     * Only the code and the name vary. The description is derived as "Opp " + name, and the
     * coordinates are fixed.
     */
    private static APIUtil.DtoBusStop stop(String code, String name) {
        APIUtil.DtoBusStop stop = new APIUtil.DtoBusStop();
        stop.busStopNum = code;
        stop.busStopName = name;
        stop.busStopDesc = "Opp " + name;
        stop.busStopLatitude = 1.3;
        stop.busStopLongitude = 103.8;
        return stop;
    }

    @Test
    public void favouritesInsertUpdateListAndDelete() {
        db.insertFavouriteBusStop(stop("9", "Orchard Rd"));
        db.insertFavouriteBusStop(stop("10009", "Bt Merah"));
        // This reuses code "9" with a new name. The assertions that follow expect it to replace
        // the first "9" rather than add a third row.
        db.insertFavouriteBusStop(stop("9", "Scotts Rd"));

        ArrayList favourites = db.retrieveFavouriteBusStop();
        assertEquals(2, favourites.size());
        // The test requires "10009" to come before "9" in the returned list.
        assertEquals("10009", ((APIUtil.DtoBusStop) favourites.get(0)).busStopNum);
        assertEquals("Scotts Rd", ((APIUtil.DtoBusStop) favourites.get(1)).busStopName);
        assertTrue(db.isFavouriteBusStop("9"));

        // Deleting by code removes the stop from both isFavouriteBusStop and the list.
        db.deleteFavouriteBusStop("9");
        assertFalse(db.isFavouriteBusStop("9"));
        assertEquals(1, db.retrieveFavouriteBusStop().size());
    }

    @Test
    public void localSearchesMatchPartsOfTheText() {
        // Rows go in through the column constants, skipping the app's own insert methods.
        SQLiteDatabase sql = db.getWritableDatabase();
        for (String[] bus : new String[][] {{"10", "1"}, {"10", "2"}, {"100", "1"}, {"14", "1"}}) {
            ContentValues values = new ContentValues();
            values.put(APIIntDB.BUS_SERVICE_NO, bus[0]);
            values.put(APIIntDB.BUS_DIRECTION, bus[1]);
            sql.insert(APIIntDB.TABLE_BUS_SERVICE, null, values);
        }
        for (String[] row : new String[][] {{"01012", "Victoria St", "Hotel Grand"}, {"04111", "Orchard Rd", "Opp Victoria Ctr"}, {"08057", "Dhoby Ghaut", "Stn"}}) {
            ContentValues values = new ContentValues();
            values.put(APIIntDB.STOP_ID, row[0]);
            values.put(APIIntDB.STOP_NAME, row[1]);
            values.put(APIIntDB.STOP_DESCRIPTION, row[2]);
            sql.insert(APIIntDB.TABLE_BUS_STOP, null, values);
        }

        // "10" matches services 10 and 100 but not 14. Service 10 appears once, with direction
        // "1", although rows for both of its directions exist.
        ArrayList buses = db.searchBus1("10");
        assertEquals(2, buses.size());
        assertEquals("1", ((APIUtil.DtoBus) buses.get(0)).busDirection);
        assertEquals("100", ((APIUtil.DtoBus) buses.get(1)).busServiceNum);
        // "Victoria" matches the name of 01012 and the description of 04111. "805" matches inside
        // the code 08057.
        assertEquals(2, db.searchBusStop1("Victoria").size());
        assertEquals("08057", ((APIUtil.DtoBusStop) db.searchBusStop1("805").get(0)).busStopNum);
    }

    @Test
    public void versionChangeRecreatesEmptyTables() {
        db.insertFavouriteBusStop(stop("9", "Orchard Rd"));

        // onUpgrade is called directly with the next version number. Afterwards favourites is
        // empty but still accepts inserts.
        db.onUpgrade(db.getWritableDatabase(), APIIntDB.DATABASE_VERSION, APIIntDB.DATABASE_VERSION + 1);

        assertEquals(0, db.retrieveFavouriteBusStop().size());
        db.insertFavouriteBusStop(stop("9", "Orchard Rd"));
        assertTrue(db.isFavouriteBusStop("9"));
    }

    @Test
    public void sharedPrefReadsWhatTheEditorWrites() {
        // commit writes synchronously, so the read on the next line already sees the value.
        APISharedPref.getEditor(RuntimeEnvironment.getApplication()).putString("key", "value").commit();

        assertEquals("value", APISharedPref.getPref(RuntimeEnvironment.getApplication()).getString("key", null));
    }
}
