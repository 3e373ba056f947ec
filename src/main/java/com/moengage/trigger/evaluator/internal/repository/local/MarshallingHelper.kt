/*
 * Maps trigger campaign entities to database ContentValues and rebuilds them from cursor rows,
 * encrypting the campaign path and last primary event when required on write and decrypting them
 * on read. Writes address columns by name, but reads address them by fixed positions 1 through 8,
 * so the table's column order must match those positions. The last primary event passes through
 * eventToJson() and jsonToEvent(), so a null event is stored as an empty JSON object and read back
 * as null. The list readers return an empty list for a null or empty cursor and leave closing the
 * cursor to the caller.
 */
package com.moengage.trigger.evaluator.internal.repository.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.decryptValueIfRequired
import com.moengage.core.internal.storage.encryptValueIfRequired
import com.moengage.trigger.evaluator.internal.models.CampaignModule
import com.moengage.trigger.evaluator.internal.models.entity.TriggerCampaignEntity
import org.json.JSONObject

/**
 * The context and sdkInstance are used only by the encrypt and decrypt helpers.
 */
internal class MarshallingHelper(private val context: Context, private val sdkInstance: SdkInstance) {
    /**
     * This method is used to convert the [TriggerCampaignEntity] object to [ContentValues] object for storing it
     * in the database.
     *
     * @param campaignEntity Trigger campaign entity
     *
     * @return ContentValues created with the given [TriggerCampaignEntity]
     */
    fun contentValuesFromCampaignEntity(campaignEntity: TriggerCampaignEntity): ContentValues {
        val contentValue = ContentValues()
        contentValue.put("campaign_id", campaignEntity.campaignId)
        contentValue.put("module", campaignEntity.campaignModule.name)

        // The path is stored as its JSON string form, possibly encrypted, so a reader must decrypt
        // it before parsing it as JSON.
        contentValue.put(
            "trigger_campaign_path",
            encryptValueIfRequired(context, sdkInstance, campaignEntity.campaignPath.toString())
        )

        contentValue.put("primary_event_time", campaignEntity.primaryEventTime)

        contentValue.put("campaign_expiry_time", campaignEntity.campaignExpiryTime)

        contentValue.put(
            "time_for_secondary_event",
            campaignEntity.allowedDurationForSecondaryCondition
        )

        contentValue.put("job_id", campaignEntity.jobId)

        contentValue.put(
            "last_primary_event",
            encryptValueIfRequired(context, sdkInstance, eventToJson(campaignEntity.lastPerformedPrimaryEvent).toString())
        )

        return contentValue
    }

    /**
     * Converts given cursor to list of TriggerCampaignEntity
     *
     * @param cursor Cursor over stored trigger campaigns
     *
     * @return List of trigger campaign entity
     */
    fun triggerCampaignEntitiesFromCursor(cursor: Cursor?): List<TriggerCampaignEntity> {
        // moveToFirst() both positions the cursor and detects an empty result; the do-while then
        // reads the current row before advancing, so three rows give three entities.
        if (cursor == null || !cursor.moveToFirst()) {
            return emptyList()
        }

        val triggerEntities = mutableListOf<TriggerCampaignEntity>()
        do {
            triggerEntities.add(triggerCampaignEntityFromCursor(cursor))
        } while (cursor.moveToNext())

        return triggerEntities
    }

    /**
     * Converts single cursor row to [TriggerCampaignEntity] object.
     *
     * @param cursor Cursor over stored trigger campaigns
     *
     * @return [TriggerCampaignEntity]
     */
    fun triggerCampaignEntityFromCursor(cursor: Cursor): TriggerCampaignEntity {
        // Column 0 is never read here; valueOf() throws if the stored module name matches no
        // CampaignModule constant.
        val campaignId: String = cursor.getString(1)
        val campaignModule = CampaignModule.valueOf(cursor.getString(2))
        val campaignPath =
            JSONObject(decryptValueIfRequired(context, sdkInstance, cursor.getString(3)))
        val primaryEventTime = cursor.getLong(4)
        val campaignExpiryTime = cursor.getLong(5)
        val secondaryAllowedDuration = cursor.getLong(6)
        val jobId = cursor.getInt(7)

        // The stored value is decrypted before JSON parsing; an object lacking the name key, such
        // as the one stored for a null event, yields a null event.
        val lastPrimaryEvent =
            jsonToEvent(JSONObject(decryptValueIfRequired(context, sdkInstance, cursor.getString(8))))

        return TriggerCampaignEntity(
            campaignId,
            campaignModule,
            campaignPath,
            primaryEventTime,
            campaignExpiryTime,
            secondaryAllowedDuration,
            jobId,
            lastPrimaryEvent
        )
    }

    /**
     * Converts cursor rows to JobIds
     *
     * @param cursor Cursor whose first column holds job ids
     *
     * @return list of job Ids
     */
    fun cursorToJobIds(cursor: Cursor?): List<Int> {
        if (cursor == null || !cursor.moveToFirst()) {
            return emptyList()
        }

        val jobIds = mutableListOf<Int>()
        do {
            // Only column 0 is read, so the query behind this cursor must select the job id as its
            // first column.
            jobIds.add(cursor.getInt(0))
        } while (cursor.moveToNext())

        return jobIds
    }
}
