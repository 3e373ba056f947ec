/*
 * Stand-in for the host SDK's core, written for this module: one instance's SQLite database.
 */
package com.moengage.core.internal.storage.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.storage.database.contract.DDL_TRIGGERED_CAMPAIGN_PATHS

class DbAdapter(context: Context, databaseName: String) {

    /**
     * This stub creates only the triggered campaign paths table, at schema version 1, and its
     * upgrade does nothing, unlike the host core's database, which holds many tables and migrates
     * them on upgrade.
     */
    private val helper = object : SQLiteOpenHelper(context, databaseName, null, 1) {
        override fun onCreate(db: SQLiteDatabase) = db.execSQL(DDL_TRIGGERED_CAMPAIGN_PATHS)

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    fun query(tableName: String, queryParams: QueryParams): Cursor = helper.readableDatabase.query(
        tableName,
        queryParams.projection,
        queryParams.whereClause?.selection,
        queryParams.whereClause?.selectionArgs,
        null,
        null,
        null
    )

    fun insert(tableName: String, contentValues: ContentValues): Long =
        helper.writableDatabase.insert(tableName, null, contentValues)

    fun update(tableName: String, contentValues: ContentValues, whereClause: WhereClause?): Int =
        helper.writableDatabase.update(tableName, contentValues, whereClause?.selection, whereClause?.selectionArgs)

    fun delete(tableName: String, whereClause: WhereClause?): Int =
        helper.writableDatabase.delete(tableName, whereClause?.selection, whereClause?.selectionArgs)
}
