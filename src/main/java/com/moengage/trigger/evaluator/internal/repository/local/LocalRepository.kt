/*
 * Declares the storage contract for trigger campaign paths. It covers saving, updating, checking,
 * listing and deleting campaigns by module or by campaign id. It also covers reading and changing
 * each campaign's job id, primary event time and expiry time, and keeping one last scheduled job
 * id.
 */
package com.moengage.trigger.evaluator.internal.repository.local

import com.moengage.trigger.evaluator.internal.models.CampaignModule
import com.moengage.trigger.evaluator.internal.models.entity.TriggerCampaignEntity

/**
 * Campaign-level methods are keyed by the campaign id string and module-level methods by
 * CampaignModule. The last scheduled job id is a single value tied to no campaign or module, read
 * back with getLastScheduledJobId after saveLastScheduledJobId stores it.
 */
internal interface LocalRepository {
    /**
     * Saves the given campaign into the storage.
     */
    fun saveCampaignForModule(campaignEntity: TriggerCampaignEntity)

    /**
     * Updates the given campaign in the storage.
     */
    fun updateCampaignForModule(campaignEntity: TriggerCampaignEntity)

    /**
     * Returns true if the campaign with the given id exists in the storage, otherwise false.
     */
    fun isCampaignPathExist(campaignId: String): Boolean

    /**
     *  Returns the list of all the active campaigns for the given campaign module.
     */
    fun getActiveCampaignsForModule(module: CampaignModule): List<TriggerCampaignEntity>

    /**
     * Deletes all the campaigns of the given campaign module from the storage.
     */
    fun deleteAllCampaignsForModule(module: CampaignModule)

    /**
     * Deletes the campaign with the given id from the storage.
     */
    fun deleteCampaign(campaignId: String)

    /**
     * Returns the list of job ids for the given campaign module.
     */
    fun getAllJobIdsForModule(module: CampaignModule): List<Int>

    /**
     * Returns the job id for the given campaign id.
     */
    fun getJobIdForCampaign(campaignId: String): Int

    /**
     * Updates the primary event time for the given campaign id.
     */
    fun updatePrimaryEventTimeForCampaign(campaignId: String, primaryEventTime: Long)

    /**
     * Updates the expiry time for the given campaign id.
     */
    fun updateExpiryTimeForCampaign(campaignId: String, expiryTime: Long)

    /**
     * Updates the job id for the given campaign id.
     */
    fun updateJobIdForCampaign(campaignId: String, jobId: Int)

    /**
     * Saves the last scheduled job id.
     */
    fun saveLastScheduledJobId(jobId: Int)

    /**
     * Returns the last scheduled job id.
     */
    fun getLastScheduledJobId(): Int
}
