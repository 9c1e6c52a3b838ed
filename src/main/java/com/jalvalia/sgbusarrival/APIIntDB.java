/*
 * A SQLite helper that creates four tables, searches the bus service and bus stop tables by
 * substring, and stores favourite stops keyed by their unique stop code. Each search reads cursor
 * rows into new APIUtil.DtoBus or APIUtil.DtoBusStop objects and returns them in a raw ArrayList,
 * which is empty, not null, when nothing matches. Favourites are written by insert-or-update,
 * removed by stop code, checked for existence, and listed in stop-code order. The database is
 * opened lazily by each method through getReadableDatabase or getWritableDatabase.
 */
package com.jalvalia.sgbusarrival;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public final class APIIntDB extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on an existing install, which drops and rebuilds
     * every table.
     */
    public final static int DATABASE_VERSION    = 2;

    public final static String DATABASE_NAME    = "SG_BUS_ARRIVAL.db";
    public final static String TABLE_LOCATION   = "TABLE_LOCATION";
    public final static String TABLE_BUS_STOP   = "TABLE_BUS_STOP";
    public final static String TABLE_BUS_SERVICE= "TABLE_BUS_SERVICE";
    public final static String TABLE_FAVOURITE  = "TABLE_FAVOURITE";

    public final static String LOC_SN           = "LOC_SN";
    public final static String LOC_ID           = "LOC_ID";
    public final static String LOC_NAME         = "LOC_NAME";
    public final static String LOC_TYPE         = "LOC_TYPE";
    public final static String LOC_LATITUDE     = "LOC_LATITUDE";
    public final static String LOC_LONGITUDE    = "LOC_LONGITUDE";

    public final static String TYPE_BUS         = "TYPE_BUS";
    public final static String TYPE_BUS_STOP    = "TYPE_BUS_STOP";

    /**
     * These STOP_* names are column names in both TABLE_BUS_STOP and TABLE_FAVOURITE, so the same
     * cursor-reading code serves both tables.
     */
    public final static String STOP_SN          = "STOP_SN";
    public final static String STOP_ID          = "STOP_ID";
    public final static String STOP_NAME        = "STOP_NAME";
    public final static String STOP_DESCRIPTION = "STOP_DESCRIPTION";
    public final static String STOP_LATITUDE    = "STOP_LATITUDE";
    public final static String STOP_LONGITUDE   = "STOP_LONGITUDE";

    /**
     * Every service column is created as text, including direction and frequencies, so queries
     * compare direction with the string '1'.
     */
    public final static String BUS_SERVICE_NO           = "BUS_SERVICE_NO";
    public final static String BUS_OPERATOR             = "BUS_OPERATOR";
    public final static String BUS_DIRECTION            = "BUS_DIRECTION";
    public final static String BUS_CATEGORY             = "BUS_CATEGORY";
    public final static String BUS_ORIGIN_CODE          = "BUS_ORIGIN_CODE";
    public final static String BUS_DESTINATION_CODE     = "BUS_DESTINATION_CODE";
    public final static String BUS_AM_PEAK_FREQ         = "BUS_AM_PEAK_FREQ";
    public final static String BUS_AM_OFFPEAK_FREQ      = "BUS_AM_OFFPEAK_FREQ";
    public final static String BUS_PM_PEAK_FREQ         = "BUS_PM_PEAK_FREQ";
    public final static String BUS_PM_OFFPEAK_FREQ      = "BUS_PM_OFFPEAK_FREQ";
    public final static String BUS_LOOP_DESC            = "BUS_LOOP_DESC";

    /**
     * Passes a null cursor factory, so the default cursors are used; nothing is opened until the
     * first read or write call.
     */
    public APIIntDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // LOC_ID has no uniqueness constraint, so the same location ID can be stored in more than
        // one row.
        String tableLoc = "create table " + TABLE_LOCATION + "(" +
                LOC_SN + " integer primary key autoincrement, " +
                LOC_ID + " text, " +
                LOC_NAME + " text, " +
                LOC_TYPE + " text, " +
                LOC_LATITUDE + " double, " +
                LOC_LONGITUDE + " double);";
        db.execSQL(tableLoc);

        // UNIQUE on STOP_ID makes a second row with an existing stop code fail to insert.
        String tableBusStop = "create table " + TABLE_BUS_STOP + "(" +
                STOP_SN + " integer primary key autoincrement, " +
                STOP_ID + " text UNIQUE, " +
                STOP_NAME + " text, " +
                STOP_DESCRIPTION + " text, " +
                STOP_LATITUDE + " double, " +
                STOP_LONGITUDE + " double);";
        db.execSQL(tableBusStop);

        // This table has no key or unique constraint, so one service number may occupy several
        // rows, for example one per direction.
        String tableBusService =
                "create table " + TABLE_BUS_SERVICE + "(" +
                        BUS_SERVICE_NO + " text, " +
                        BUS_OPERATOR + " text, " +
                        BUS_DIRECTION + " text, " +
                        BUS_CATEGORY + " text, " +
                        BUS_ORIGIN_CODE + " text, " +
                        BUS_DESTINATION_CODE + " text, " +
                        BUS_AM_PEAK_FREQ + " text, " +
                        BUS_AM_OFFPEAK_FREQ + " text, " +
                        BUS_PM_PEAK_FREQ + " text, " +
                        BUS_PM_OFFPEAK_FREQ + " text, " +
                        BUS_LOOP_DESC + " text);";
        db.execSQL(tableBusService);

        // Same layout as the bus stop table; the UNIQUE STOP_ID is what lets
        // insertFavouriteBusStop detect an existing favourite by a failed insert.
        String tableFav = "create table " + TABLE_FAVOURITE + "(" +
                STOP_SN + " integer primary key autoincrement, " +
                STOP_ID + " text UNIQUE, " +
                STOP_NAME + " text, " +
                STOP_DESCRIPTION + " text, " +
                STOP_LATITUDE + " double, " +
                STOP_LONGITUDE + " double);";
        db.execSQL(tableFav);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All four tables are dropped whatever oldVersion and newVersion are, so saved favourites
        // are lost and onCreate recreates every table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUS_STOP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUS_SERVICE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
        onCreate(db);
    }

    /**
     * Returns services whose number contains the given text, restricted to rows with direction
     * '1', so each matching service appears once per stored direction-1 row.
     */
    public ArrayList searchBus1(String busServiceNumber) {

        ArrayList arrayList = null;
        Cursor c;

        arrayList = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM " + TABLE_BUS_SERVICE +
                " WHERE " + BUS_SERVICE_NO + " LIKE ?" +
                " AND " + BUS_DIRECTION + " = '1'";
        // The input is wrapped in % wildcards: "15" becomes "%15%" and matches "15", "115" and
        // "151"; an empty string becomes "%%" and matches every direction-1 row.
        c = db.rawQuery(query, new String[] {"%" + busServiceNumber + "%"});
        // With no rows, the loop is skipped and the empty list is still returned after the cursor
        // is closed.
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    APIUtil.DtoBus busSvc = new APIUtil.DtoBus();
                    busSvc.busServiceNum = c.getString(c.getColumnIndex(BUS_SERVICE_NO));
                    busSvc.busOperator = c.getString(c.getColumnIndex(BUS_OPERATOR));
                    busSvc.busDirection = c.getString(c.getColumnIndex(BUS_DIRECTION));
                    busSvc.busCategory = c.getString(c.getColumnIndex(BUS_CATEGORY));
                    busSvc.busOriginCode = c.getString(c.getColumnIndex(BUS_ORIGIN_CODE));
                    busSvc.busDestinationCode = c.getString(c.getColumnIndex(BUS_DESTINATION_CODE));
                    busSvc.busAMpeakFreq = c.getString(c.getColumnIndex(BUS_AM_PEAK_FREQ));
                    busSvc.busAMoffpeakFreq = c.getString(c.getColumnIndex(BUS_AM_OFFPEAK_FREQ));
                    busSvc.busPMpeakFreq = c.getString(c.getColumnIndex(BUS_PM_PEAK_FREQ));
                    busSvc.busPMoffpeakFreq = c.getString(c.getColumnIndex(BUS_PM_OFFPEAK_FREQ));
                    busSvc.busLoopDesc = c.getString(c.getColumnIndex(BUS_LOOP_DESC));
                    arrayList.add(busSvc);
                    c.moveToNext();
                }
            }
        }
        c.close();

        return arrayList;

    }

    /**
     * Matches the text against stop code, name and description; a row matching several columns is
     * still returned once, because the columns are ORed in one WHERE clause.
     */
    public ArrayList searchBusStop1(String busStopNameOrCode) {

        ArrayList arrayList = null;
        Cursor c;

        arrayList = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();

        String pattern = "%" + busStopNameOrCode + "%";
        String query =
                "SELECT * FROM " + TABLE_BUS_STOP +
                " WHERE " + STOP_ID + " LIKE ?" +
                " OR " + STOP_NAME + " LIKE ?" +
                " OR " + STOP_DESCRIPTION + " LIKE ?";
        // The same pattern is bound three times, once for each placeholder in the query.
        c = db.rawQuery(query, new String[] {pattern, pattern, pattern});

        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    APIUtil.DtoBusStop busStop = new APIUtil.DtoBusStop();
                    busStop.busStopNum = c.getString(c.getColumnIndex(STOP_ID));
                    busStop.busStopName = c.getString(c.getColumnIndex(STOP_NAME));
                    busStop.busStopDesc = c.getString(c.getColumnIndex(STOP_DESCRIPTION));
                    busStop.busStopLatitude = c.getDouble(c.getColumnIndex(STOP_LATITUDE));
                    busStop.busStopLongitude = c.getDouble(c.getColumnIndex(STOP_LONGITUDE));
                    arrayList.add(busStop);
                    c.moveToNext();
                }
            }
        }
        c.close();

        return arrayList;

    }

    /**
     * Saves a stop as a favourite, or refreshes its stored details if that stop code is already a
     * favourite.
     */
    public void insertFavouriteBusStop(APIUtil.DtoBusStop busStop) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(STOP_ID, busStop.busStopNum);
        contentValues.put(STOP_NAME, busStop.busStopName);
        contentValues.put(STOP_DESCRIPTION, busStop.busStopDesc);
        contentValues.put(STOP_LATITUDE, busStop.busStopLatitude);
        contentValues.put(STOP_LONGITUDE, busStop.busStopLongitude);

        // Insert fails on a duplicate STOP_ID; update the existing row instead
        long result = db.insert(TABLE_FAVOURITE, null, contentValues);
        if (result == -1) {
            // The update rewrites name, description and coordinates but leaves the row's STOP_SN
            // unchanged, since the values contain no STOP_SN.
            db.update(TABLE_FAVOURITE, contentValues, STOP_ID + " = ?", new String[] {busStop.busStopNum});
        }

    }

    /**
     * Removing a stop code that is not a favourite deletes no rows and raises no error.
     */
    public void deleteFavouriteBusStop(String busStopNumber) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FAVOURITE, STOP_ID + " = ?", new String[] {busStopNumber});

    }

    /**
     * Reports whether a favourite row exists with exactly this stop code; unlike the searches,
     * this is an exact match, not a LIKE.
     */
    public boolean isFavouriteBusStop(String busStopNumber) {

        boolean isFav = false;

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_FAVOURITE + " WHERE " + STOP_ID + " = ?";
        // String.valueOf turns a null argument into the text "null", so a null code is looked up
        // as that literal string.
        Cursor c = db.rawQuery(query, new String[] {String.valueOf(busStopNumber)});
        if (c.getCount() > 0) {
            isFav = true;
        }
        c.close();

        return isFav;

    }

    /**
     * Returns every favourite, read with the same column mapping as searchBusStop1.
     */
    public ArrayList retrieveFavouriteBusStop() {

        ArrayList arrayList = null;
        Cursor c;

        arrayList = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM " + TABLE_FAVOURITE +
                " ORDER BY " + STOP_ID + " ASC";
        c = db.rawQuery(query,null);

        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    APIUtil.DtoBusStop busStop = new APIUtil.DtoBusStop();
                    busStop.busStopNum      = c.getString(c.getColumnIndex(STOP_ID));
                    busStop.busStopName     = c.getString(c.getColumnIndex(STOP_NAME));
                    busStop.busStopDesc     = c.getString(c.getColumnIndex(STOP_DESCRIPTION));
                    busStop.busStopLatitude = c.getDouble(c.getColumnIndex(STOP_LATITUDE));
                    busStop.busStopLongitude= c.getDouble(c.getColumnIndex(STOP_LONGITUDE));
                    arrayList.add(busStop);
                    c.moveToNext();
                }
            }
        }
        c.close();

        return arrayList;

    }

}
