/*
 * Keeps the trigger campaign paths in the TRIGGERED_CAMPAIGN_PATHS table of the instance's
 * database, one row a campaign, and the last scheduled job id in the instance's preference. Every
 * failure is logged and answered with an empty or negative result, and every cursor is closed.
 */
package com.moengage.trigger.evaluator.internal.repository.local

import android.content.ContentValues
import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.storage.database.contract.PROJECTION_TRIGGERED_CAMPAIGN_PATHS
import com.moengage.core.internal.storage.database.contract.TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS
import com.moengage.core.internal.utils.currentMillis
import com.moengage.trigger.evaluator.internal.models.CampaignModule
import com.moengage.trigger.evaluator.internal.models.entity.TriggerCampaignEntity

/**
 * Declares an internal string key constant for the last scheduled job, shared across this package.
 */
internal const val KEY_LAST_SCHEDULED_JOB = "evl_trg_last_scheduled_job"

/**
 * Database methods wrap their work in try/catch, log at ERROR and answer false, -1 or an empty
 * list. Nothing is returned from the write methods, so callers cannot see a failed write.
 */
internal class LocalRepositoryImpl(
    context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) : LocalRepository {

    /**
     * The tag is internal rather than private. The log message objects below are given this
     * repository itself rather than a built string.
     */
    internal val tag = "TriggerEvaluator_1.3.0_LocalRepositoryImpl"

    /**
     * All row conversion goes through this helper: entities become ContentValues for insert and
     * update, and cursor rows become entities or job ids for queries.
     */
    private val marshallingHelper = MarshallingHelper(context, sdkInstance)

    override fun saveCampaignForModule(campaignEntity: TriggerCampaignEntity) {
        try {
            sdkInstance.logger.log { "$tag saveCampaignForModule() : $campaignEntity" }
            // No existing row with this campaign id is looked for first. isCampaignPathExist
            // answers that question, and updateCampaignForModule rewrites a row in place.
            dataAccessor.dbAdapter.insert(
                TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS,
                marshallingHelper.contentValuesFromCampaignEntity(campaignEntity)
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag saveCampaignForModule() : " }
        }
    }

    override fun updateCampaignForModule(campaignEntity: TriggerCampaignEntity) {
        try {
            sdkInstance.logger.log(UpdateCampaignForModuleLogWithEntity(this, campaignEntity))
            // Every column marshalled from the entity is written, and the where clause limits the
            // update to rows with this campaign id.
            dataAccessor.dbAdapter.update(
                TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS,
                marshallingHelper.contentValuesFromCampaignEntity(campaignEntity),
                campaignIdClause(campaignEntity.campaignId)
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, UpdateCampaignForModuleLog(this))
        }
    }

    override fun isCampaignPathExist(campaignId: String): Boolean {
        return try {
            sdkInstance.logger.log(IsCampaignPathExistLogWithId(this, campaignId))
            // Only campaign_id is fetched, and moveToFirst is true when at least one row matches,
            // so existence is decided without reading the path. The cursor is closed before the
            // result is logged.
            val exists = dataAccessor.dbAdapter.query(
                TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS,
                QueryParams(arrayOf("campaign_id"), campaignIdClause(campaignId))
            ).use { it.moveToFirst() }
            sdkInstance.logger.log(
                if (exists) {
                    IsCampaignPathExistPathExistsLog(this, campaignId)
                } else {
                    IsCampaignPathNotExistsLog(this, campaignId)
                }
            )
            exists
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, IsCampaignPathExistLog(this))
            // A failed query answers false, the same as a missing row, so callers cannot tell the
            // two apart.
            false
        }
    }

    override fun getActiveCampaignsForModule(module: CampaignModule): List<TriggerCampaignEntity> {
        return try {
            sdkInstance.logger.log { "$tag getActiveCampaignsForModule() : module = $module" }
            // A row is active when it belongs to the module and its expiry is strictly later than
            // now. With now = 1000, a row expiring at 1000 is excluded and one expiring at 1001 is
            // returned.
            dataAccessor.dbAdapter.query(
                TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS,
                QueryParams(
                    PROJECTION_TRIGGERED_CAMPAIGN_PATHS,
                    WhereClause(
                        "module = ? AND campaign_expiry_time > ?",
                        arrayOf(module.name, currentMillis().toString())
                    )
                )
            ).use { marshallingHelper.triggerCampaignEntitiesFromCursor(it) }
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag getActiveCampaignsForModule() : " }
            emptyList()
        }
    }

    override fun deleteAllCampaignsForModule(module: CampaignModule) {
        try {
            sdkInstance.logger.log { "$tag deleteAllCampaignsForModule() : module = $module" }
            // Every row of the module goes, expired or not. This method does not cancel any
            // scheduled job.
            dataAccessor.dbAdapter.delete(TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS, moduleClause(module))
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag deleteAllCampaignsForModule() : " }
        }
    }

    override fun deleteCampaign(campaignId: String) {
        try {
            sdkInstance.logger.log { "$tag deleteCampaign() : $campaignId" }
            dataAccessor.dbAdapter.delete(TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS, campaignIdClause(campaignId))
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag deleteCampaign() : " }
        }
    }

    override fun getAllJobIdsForModule(module: CampaignModule): List<Int> {
        return try {
            sdkInstance.logger.log { "$tag getAllJobIdsForModule() : module = $module" }
            // Only the module filters here, so job ids of expired rows are returned too.
            dataAccessor.dbAdapter.query(
                TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS,
                QueryParams(arrayOf("job_id"), moduleClause(module))
            ).use { marshallingHelper.cursorToJobIds(it) }
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag getAllJobIdsForModule() : " }
            emptyList()
        }
    }

    override fun getJobIdForCampaign(campaignId: String): Int {
        return try {
            sdkInstance.logger.log(GetJobIdForCampaignLogWithId(this, campaignId))
            // The first matching row's job_id is returned. -1 stands both for no row and for a
            // failed query.
            dataAccessor.dbAdapter.query(
                TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS,
                QueryParams(arrayOf("job_id"), campaignIdClause(campaignId))
            ).use { if (it.moveToFirst()) it.getInt(0) else -1 }
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, GetJobIdForCampaignLog(this))
            -1
        }
    }

    override fun updatePrimaryEventTimeForCampaign(campaignId: String, primaryEventTime: Long) {
        try {
            sdkInstance.logger.log(
                UpdatePrimaryEventTimeForCampaignLogWithValues(this, campaignId, primaryEventTime)
            )
            // Each of the three updaters changes a single column of the campaign's row through
            // updateColumn and leaves the other columns as they are.
            updateColumn(campaignId, ContentValues().apply { put("primary_event_time", primaryEventTime) })
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, UpdatePrimaryEventTimeForCampaignLog(this))
        }
    }

    override fun updateExpiryTimeForCampaign(campaignId: String, expiryTime: Long) {
        try {
            sdkInstance.logger.log(UpdateExpiryTimeForCampaignLogWithValues(this, campaignId, expiryTime))
            updateColumn(campaignId, ContentValues().apply { put("campaign_expiry_time", expiryTime) })
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, UpdateExpiryTimeForCampaignLog(this))
        }
    }

    override fun updateJobIdForCampaign(campaignId: String, jobId: Int) {
        try {
            sdkInstance.logger.log(UpdateJobIdForCampaignLogWithValues(this, campaignId, jobId))
            updateColumn(campaignId, ContentValues().apply { put("job_id", jobId) })
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, UpdateJobIdForCampaignLog(this))
        }
    }

    /**
     * Neither this method nor getLastScheduledJobId has a try block, so an exception from the
     * preference reaches the caller.
     */
    override fun saveLastScheduledJobId(jobId: Int) {
        sdkInstance.logger.log { "$tag saveLastScheduledJobId() : $jobId" }
        dataAccessor.preference.edit().putInt(KEY_LAST_SCHEDULED_JOB, jobId).apply()
    }

    /**
     * 0 is returned when no id was ever saved, so a saved 0 and no saved id give the same answer.
     */
    override fun getLastScheduledJobId(): Int =
        dataAccessor.preference.getInt(KEY_LAST_SCHEDULED_JOB, 0)

    /**
     * This method has no catch of its own and relies on the try block of each caller.
     */
    private fun updateColumn(campaignId: String, contentValues: ContentValues) {
        dataAccessor.dbAdapter.update(
            TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS,
            contentValues,
            campaignIdClause(campaignId)
        )
    }

    /**
     * The campaign id is bound as an argument and not spliced into the SQL, so its text is matched
     * literally.
     */
    private fun campaignIdClause(campaignId: String) = WhereClause("campaign_id = ?", arrayOf(campaignId))

    /**
     * Rows store the enum constant's name. Renaming a CampaignModule constant leaves earlier rows
     * unmatched by every module query.
     */
    private fun moduleClause(module: CampaignModule) = WhereClause("module = ?", arrayOf(module.name))
}
