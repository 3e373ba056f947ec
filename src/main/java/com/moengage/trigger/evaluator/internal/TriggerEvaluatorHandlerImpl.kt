/*
 * Implements the core TriggerEvaluatorHandler contract for this module. It reports the module's
 * name and version, and forwards database migration through TriggerEvaluatorInternalHelper, which
 * passes both instance and adapter pairs to a migration handler.
 */
package com.moengage.trigger.evaluator.internal

import android.content.Context
import com.moengage.core.internal.model.ModuleInfo
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.triggerevaluator.TriggerEvaluatorHandler

class TriggerEvaluatorHandlerImpl : TriggerEvaluatorHandler {

    override fun getModuleInfo(): List<ModuleInfo> =
        listOf(ModuleInfo("trigger-evaluator", "1.3.0", true))

    override fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        // Runs on the caller's thread, and the target is annotated as worker-thread only, so this
        // must not be called from the main thread.
        TriggerEvaluatorInternalHelper.migrateDataForModule(
            context,
            unencryptedSdkInstance = unencryptedSdkInstance,
            encryptedSdkInstance = encryptedSdkInstance,
            unencryptedDbAdapter = unencryptedDbAdapter,
            encryptedDbAdapter = encryptedDbAdapter
        )
    }
}
