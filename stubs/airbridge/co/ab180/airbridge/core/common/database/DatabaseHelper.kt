// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call.
package co.ab180.airbridge.core.common.database

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper

/** SQLite helper opening one database file per prefix, app name and table. */
abstract class DatabaseHelper(
    context: Context,
    prefix: String,
    appName: String,
    table: String,
    version: Int,
) : SQLiteOpenHelper(context, "$prefix-$appName-$table.db", null, version)
