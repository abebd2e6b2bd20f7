/*
 * Stores scheduled calls in one SQLite table whose primary key is the id given to saveData.
 * callHistory reads rows back into CallDetails by column index, so the column order in onCreate
 * must match that constructor order. delete removes one row by id text, and deleteAll empties the
 * table.
 */
package com.ralsanix.fake.call

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ralsanix.fake.call.model.CallDetails

/** The scheduled calls, one row per call, keyed by the call id the caller gives. */
class CallHistoryDBOpenHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // The columns are created in the same order that callHistory reads them, as indexes 0 to
        // 6.
        db.execSQL(
            "CREATE TABLE $TABLE ($ID INTEGER PRIMARY KEY, $NAME TEXT, $NUMBER TEXT, $DATE TEXT, " +
                    "$DEVICE INTEGER, $IMAGE TEXT, $AUDIO TEXT)"
        )
    }

    /**
     * Version 1 with an empty upgrade: raising DATABASE_VERSION would leave the existing table
     * unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Returns the new row id, or -1 when the insert failed (such as an id already used). */
    fun saveData(id: Int, name: String, number: String, date: String, device: Int, image: String, audio: String): Long {
        val values = ContentValues()
        values.put(ID, id)
        values.put(NAME, name)
        values.put(NUMBER, number)
        values.put(DATE, date)
        values.put(DEVICE, device)
        values.put(IMAGE, image)
        values.put(AUDIO, audio)
        // writableDatabase opens or creates the file on first use, and runs onCreate when it
        // creates it.
        return writableDatabase.insert(TABLE, null, values)
    }

    /** Every scheduled call, in id order. */
    val callHistory: ArrayList<CallDetails>
        get() {
            val list = ArrayList<CallDetails>()
            // Rows come back in ascending id order. use closes the cursor even if a getter throws.
            readableDatabase.query(TABLE, null, null, null, null, null, ID).use { c ->
                while (c.moveToNext()) {
                    list.add(
                        CallDetails(
                            c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
                            c.getInt(4), c.getString(5), c.getString(6)
                        )
                    )
                }
            }
            return list
        }

    /**
     * The id is bound as a ? argument. The result is true only when at least one row matched.
     */
    fun delete(id: String): Boolean = writableDatabase.delete(TABLE, "$ID = ?", arrayOf(id)) > 0

    /**
     * Returns false when the table was already empty, because no rows were deleted.
     */
    fun deleteAll(): Boolean = writableDatabase.delete(TABLE, null, null) > 0

    companion object {
        private const val DATABASE_NAME = "call_history.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE = "call_history"
        private const val ID = "id"
        private const val NAME = "name"
        private const val NUMBER = "number"
        private const val DATE = "date"
        private const val DEVICE = "device"
        private const val IMAGE = "image"
        private const val AUDIO = "audio"
    }
}
