/*
 * Stand-in for the host SDK's core, written for this module: hands out an instance's storage, a
 * database and a preference of its own, apart for plain and encrypted storage, opened once for
 * each database file.
 */
package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.storage.database.DbAdapter

object CoreInternalHelper {
    private val dataAccessors = mutableMapOf<String, DataAccessor>()

    fun getDataAccessor(context: Context, sdkInstance: SdkInstance): DataAccessor {
        val name = "moe_" + sdkInstance.instanceMeta.instanceId +
            if (sdkInstance.isStorageEncryptionEnabled) "_encrypted" else ""
        return synchronized(dataAccessors) {
            dataAccessors.getOrPut(context.getDatabasePath("$name.db").path) {
                DataAccessor(context.getSharedPreferences(name, Context.MODE_PRIVATE), DbAdapter(context, "$name.db"))
            }
        }
    }
}
