/*
 * Stores preferences as rows of one SQLite table, keyed by id, where each row's value column holds
 * a JSON object that wraps the stored value under the key "value". Each put method builds that
 * wrapper and passes it to saveJsonObject, which inserts the row or replaces an existing one. Each
 * get and opt method reads the wrapper back through loadJsonObject and unwraps it. The get methods
 * give null for a missing or unreadable value, and the opt methods give the caller's default.
 * Lists and maps are stored as JSON text inside the wrapper and parsed again when read.
 */
package co.ab180.airbridge.core.common.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import co.ab180.airbridge.core.common.extension.optNullableString
import co.ab180.airbridge.core.common.parser.json.JSONFrom
import co.ab180.airbridge.core.common.parser.json.JSONTo

import org.json.JSONArray
import org.json.JSONObject

/**
 * @hide
 */
open class PreferenceDatabase(context: Context, appName: String) : DatabaseHelper(
    context,
    "airbridge",
    appName,
    DATABASE_CONTENT,
    DATABASE_VERSION
),
    PreferenceDatabaseFunc {

    /**
     * DATABASE_CONTENT is used as the table name in every SQL statement and query below.
     */
    companion object {
        const val DATABASE_VERSION = 1
        const val DATABASE_CONTENT = "preference"

        private const val VALUE_COLUMN = "value"

        /**
         * Because id is the primary key, writing to a key that already exists triggers the REPLACE
         * conflict rule in saveJsonObject, so the old row is overwritten.
         */
        private const val CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS $DATABASE_CONTENT (id TEXT PRIMARY KEY," +
            "$VALUE_COLUMN TEXT)"
        private const val DROP_TABLE_SQL = "DROP TABLE IF EXISTS $DATABASE_CONTENT"
    }

    init {
        // Write-ahead logging lets SQLite readers run while a write is in progress.
        setWriteAheadLoggingEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE_SQL)
    }

    /**
     * Leaves the existing table and its rows unchanged when the version rises.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * A downgrade discards every stored preference and recreates an empty table.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(DROP_TABLE_SQL)
        onCreate(db)
    }

    private fun saveJsonObject(id: String, obj: JSONObject) {
        writableDatabase.insertWithOnConflict(
            DATABASE_CONTENT,
            null,
            ContentValues().apply {
                put("id", id)
                put(VALUE_COLUMN, obj.toString())
            },
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    /**
     * Returns null if the query throws, no row matches, the column is absent, or the stored text
     * is not valid JSON.
     */
    private fun loadJsonObject(id: String): JSONObject? {
        val cursor = try {
            readableDatabase.query(
                DATABASE_CONTENT,
                arrayOf(VALUE_COLUMN),
                "id=?",
                arrayOf(id),
                null,
                null,
                null
            )
        } catch (e: Throwable) {
            return null
        }

        return try {
            // use closes the cursor on every path, including the early returns inside the block.
            cursor.use {
                if (!it.moveToFirst()) {
                    return null
                }

                // getColumnIndex gives -1 when the column is not in the result, so that case is
                // checked before reading.
                val columnIndex = it.getColumnIndex(VALUE_COLUMN);
                if (columnIndex != -1) {
                    return JSONObject(it.getString(columnIndex))
                } else {
                    return null
                }
            }
        } catch (e: Throwable) {
            return null
        }
    }

    /**
     * org.json getBoolean throws when the key is missing or the value cannot be coerced; the catch
     * turns that into null.
     */
    override fun getBoolean(key: String): Boolean? {
        return try {
            val obj = loadJsonObject(key)
            if (obj != null) {
                return obj.getBoolean(VALUE_COLUMN)
            } else {
                return null
            }
        } catch (e: Throwable) {
            null
        }
    }

    override fun getDouble(key: String): Double? {
        return try {
            val obj = loadJsonObject(key)
            if (obj != null) {
                return obj.getDouble(VALUE_COLUMN)
            } else {
                return null
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * org.json coerces numbers here, so after putDouble(key, 3.9) this returns 3.
     */
    override fun getInt(key: String): Int? {
        return try {
            val obj = loadJsonObject(key)
            if (obj != null) {
                return obj.getInt(VALUE_COLUMN)
            } else {
                return null
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * The value was stored as JSON text, so it is read with optString and parsed again. There is
     * no try here, so parse errors propagate, and a non-List result throws IllegalAccessException.
     */
    override fun getList(key: String): List<Any?>? {
        return loadJsonObject(key)?.optString(VALUE_COLUMN)?.let {
            JSONTo.toArray(JSONArray(it)) as? List<Any?> ?: throw IllegalAccessException()
        }
    }

    override fun getLong(key: String): Long? {
        return try {
            val obj = loadJsonObject(key)
            if (obj != null) {
                return obj.getLong(VALUE_COLUMN)
            } else {
                return null
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Like getList, this has no try, so a parse failure propagates to the caller.
     */
    override fun getMap(key: String): Map<String, Any?>? {
        return loadJsonObject(key)?.optString(VALUE_COLUMN)?.let {
            JSONTo.toMap(JSONObject(it)) as Map<String, Any?>
        }
    }

    /**
     * org.json getString turns non-string values into text, so a stored Int 5 comes back as "5".
     */
    override fun getString(key: String): String? {
        return try {
            val obj = loadJsonObject(key)
            if (obj != null) {
                return obj.getString(VALUE_COLUMN)
            } else {
                return null
            }
        } catch (e: Throwable) {
            null
        }
    }

    override fun optBoolean(key: String, defaultValue: Boolean): Boolean {
        return loadJsonObject(key)?.optBoolean(VALUE_COLUMN, defaultValue) ?: defaultValue
    }

    override fun optDouble(key: String, defaultValue: Double): Double {
        return loadJsonObject(key)?.optDouble(VALUE_COLUMN, defaultValue) ?: defaultValue
    }

    override fun optInt(key: String, defaultValue: Int): Int {
        return loadJsonObject(key)?.optInt(VALUE_COLUMN, defaultValue) ?: defaultValue
    }

    override fun optLong(key: String, defaultValue: Long): Long {
        return loadJsonObject(key)?.optLong(VALUE_COLUMN, defaultValue) ?: defaultValue
    }

    /**
     * Unlike getString, only an actual String is returned; a stored number yields defaultValue.
     */
    override fun optString(key: String, defaultValue: String): String {
        return loadJsonObject(key)?.optNullableString(VALUE_COLUMN) ?: defaultValue
    }

    override fun putBoolean(key: String, value: Boolean) {
        saveJsonObject(key, JSONObject().put(VALUE_COLUMN, value))
    }

    override fun putDouble(key: String, value: Double) {
        saveJsonObject(key, JSONObject().put(VALUE_COLUMN, value))
    }

    override fun putInt(key: String, value: Int) {
        saveJsonObject(key, JSONObject().put(VALUE_COLUMN, value))
    }

    /**
     * The list is turned into text before wrapping, which matches how getList reads it back.
     */
    override fun putList(key: String, value: List<Any?>) {
        saveJsonObject(key, JSONObject().put(VALUE_COLUMN, JSONFrom.fromArray(value).toString()))
    }

    override fun putLong(key: String, value: Long) {
        saveJsonObject(key, JSONObject().put(VALUE_COLUMN, value))
    }

    override fun putMap(key: String, value: Map<String, Any?>) {
        saveJsonObject(key, JSONObject().put(VALUE_COLUMN, JSONFrom.fromMap(value).toString()))
    }

    override fun putString(key: String, value: String) {
        saveJsonObject(key, JSONObject().put(VALUE_COLUMN, value))
    }

    /**
     * Deleting a key that has no row changes nothing.
     */
    override fun remove(key: String) {
        writableDatabase.delete(DATABASE_CONTENT, "id=?", arrayOf(key))
    }

    /**
     * A null where clause deletes every row in the table.
     */
    override fun removeAll() {
        writableDatabase.delete(DATABASE_CONTENT, null, null)
    }
}
