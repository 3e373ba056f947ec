/*
 * Stand-in for the host SDK's core, written for this module: what the core calls on this module.
 */
package com.moengage.core.internal.triggerevaluator

import android.content.Context
import com.moengage.core.internal.model.ModuleInfo
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.database.DbAdapter

interface TriggerEvaluatorHandler {
    fun getModuleInfo(): List<ModuleInfo>

    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    )
}
