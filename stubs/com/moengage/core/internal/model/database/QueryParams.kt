/*
 * Stand-in for the host SDK's core, written for this module: what a query reads and where.
 */
package com.moengage.core.internal.model.database

import android.content.SharedPreferences
import com.moengage.core.internal.storage.database.DbAdapter

class WhereClause(val selection: String, val selectionArgs: Array<String>)

class QueryParams(val projection: Array<String>, val whereClause: WhereClause?)

class DataAccessor(val preference: SharedPreferences, val dbAdapter: DbAdapter)
