/*
 * Copies every triggered-campaign path row from the unencrypted database into the encrypted one,
 * one row at a time. Each row is read into a TriggerCampaignEntity by a MarshallingHelper built on
 * the unencrypted instance. A second helper, built on the encrypted instance, turns that entity
 * back into content values for the insert. All logging goes through the encrypted instance's
 * logger. Any Throwable ends the copy and is logged, not rethrown, and the cursor is closed either
 * way.
 */
package com.moengage.trigger.evaluator.internal.repository.local

import android.content.Context
import android.database.Cursor
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.database.contract.PROJECTION_TRIGGERED_CAMPAIGN_PATHS
import com.moengage.core.internal.storage.database.contract.TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS
import com.moengage.trigger.evaluator.internal.models.entity.TriggerCampaignEntity

/**
 * Responsible for handling and managing the database migration.
 */
internal class DatabaseMigrationHandler(
    context: Context,
    unencryptedSdkInstance: SdkInstance,
    private val encryptedSdkInstance: SdkInstance,
    private val unencryptedDbAdapter: DbAdapter,
    private val encryptedDbAdapter: DbAdapter
) {

    /**
     * Prefix for every log line this class writes, so its messages can be told apart from others.
     */
    private val tag = "TriggerEvaluator_1.3.0_DatabaseMigrationHandler"

    /**
     * Rows are read with the helper tied to the source instance and written with the one tied to
     * the destination, so each side is marshalled by the helper of its own database.
     */
    private val unencryptedMarshallingHelper = MarshallingHelper(context, unencryptedSdkInstance)
    private val encryptedMarshallingHelper = MarshallingHelper(context, encryptedSdkInstance)

    /**
     * This method copies all the rows of the TRIGGERED_CAMPAIGN_PATHS table of the
     * unencrypted database into the TRIGGERED_CAMPAIGN_PATHS table of the encrypted database.
     */
    internal fun migrateTriggeredCampaignPathForModule() {
        // Declared outside the try so the finally block can close it even when the query or a
        // later insert throws.
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.log {
                "$tag migrateTriggeredCampaignPathForModule() : will migrate data"
            }

            cursor = unencryptedDbAdapter.query(
                TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS,
                QueryParams(PROJECTION_TRIGGERED_CAMPAIGN_PATHS, null)
            )

            // A null cursor or an empty table skips the loop entirely, and the method still logs
            // that migration completed.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val campaignEntity: TriggerCampaignEntity =
                        unencryptedMarshallingHelper.triggerCampaignEntityFromCursor(cursor)
                    // Rows are inserted one by one with no enclosing transaction in this method,
                    // so if row three fails, rows one and two stay in the encrypted table.
                    encryptedDbAdapter.insert(
                        TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS,
                        encryptedMarshallingHelper.contentValuesFromCampaignEntity(campaignEntity)
                    )
                } while (cursor.moveToNext())
            }

            encryptedSdkInstance.logger.log {
                "$tag migrateTriggeredCampaignPathForModule() : migration completed"
            }
        } catch (t: Throwable) {
            // Catching Throwable means the caller never learns whether the copy failed part-way.
            encryptedSdkInstance.logger.log(LogLevel.ERROR, t) {
                "$tag migrateTriggeredCampaignPathForModule() : "
            }
        } finally {
            // Runs on success and on failure, so the cursor is always released.
            cursor?.close()
        }
    }
}
