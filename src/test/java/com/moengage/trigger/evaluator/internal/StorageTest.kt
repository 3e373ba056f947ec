/*
 * Sends TriggerCampaignEntity rows through MarshallingHelper into the database and back. It also
 * checks how LocalRepositoryImpl updates rows, which rows it returns as active, and the last
 * scheduled job id it keeps. Each entity has a one-event trigger, primary event time 12, allowed
 * secondary duration 3_000, job id 7 and an optional last primary event. The database file name
 * includes the instance id, so the fresh instance gives each test a database of its own.
 */
package com.moengage.trigger.evaluator.internal

import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.storage.database.contract.PROJECTION_TRIGGERED_CAMPAIGN_PATHS
import com.moengage.core.internal.storage.database.contract.TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS
import com.moengage.core.internal.utils.currentMillis
import com.moengage.trigger.evaluator.internal.models.CampaignModule
import com.moengage.trigger.evaluator.internal.models.entity.TriggerCampaignEntity
import com.moengage.trigger.evaluator.internal.repository.local.LocalRepositoryImpl
import com.moengage.trigger.evaluator.internal.repository.local.MarshallingHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** LocalRepositoryImpl and MarshallingHelper over the instance's database. */
@RunWith(RobolectricTestRunner::class)
class StorageTest {

    private val context = RuntimeEnvironment.getApplication()
    private val sdkInstance = newSdkInstance()
    private val dataAccessor = CoreInternalHelper.getDataAccessor(context, sdkInstance)
    private val repository = LocalRepositoryImpl(context, dataAccessor, sdkInstance)
    /**
     * One minute ahead, so a campaign given this expiry counts as active for the whole test.
     */
    private val future = currentMillis() + 60_000

    private fun entity(id: String, expiry: Long = future, event: Event? = null) = TriggerCampaignEntity(
        id, CampaignModule.IN_APP, trigger(group("or", filter("open"))), 12, expiry, 3_000, 7, event
    )

    @Test
    fun entityGoesThroughContentValuesAndCursorWithAndWithoutLastEvent() {
        val helper = MarshallingHelper(context, sdkInstance)
        // Rows are written straight through dbAdapter, not through the repository, so only the
        // marshalling is tested.
        dataAccessor.dbAdapter.insert(
            TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS,
            helper.contentValuesFromCampaignEntity(entity("with", event = Event("open", JSONObject().put("k", 1))))
        )
        dataAccessor.dbAdapter.insert(TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS, helper.contentValuesFromCampaignEntity(entity("without")))

        // use closes the cursor once the helper has turned it into entities.
        val read = dataAccessor.dbAdapter
            .query(TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS, QueryParams(PROJECTION_TRIGGERED_CAMPAIGN_PATHS, null))
            .use { helper.triggerCampaignEntitiesFromCursor(it) }

        // The test expects the rows back in the order they were inserted.
        assertEquals(listOf("with", "without"), read.map { it.campaignId })
        val with = read[0]
        assertEquals(
            listOf(CampaignModule.IN_APP, 12L, future, 3_000L, 7),
            listOf(with.campaignModule, with.primaryEventTime, with.campaignExpiryTime, with.allowedDurationForSecondaryCondition, with.jobId)
        )
        // The path is compared as JSON text against the path of a newly built entity.
        assertEquals(entity("x").campaignPath.toString(), with.campaignPath.toString())
        assertEquals("open", with.lastPerformedPrimaryEvent?.name)
        assertEquals(1, with.lastPerformedPrimaryEvent?.attributes?.getInt("k"))
        // A row saved without an event reads back with a null last primary event.
        assertNull(read[1].lastPerformedPrimaryEvent)
    }

    @Test
    fun repositoryChangesRowsByCampaignAndGivesOnlyActiveOnes() {
        repository.saveCampaignForModule(entity("active"))
        repository.saveCampaignForModule(entity("expired", expiry = currentMillis() - 1))
        // isCampaignPathExist also finds the expired row. Only getActiveCampaignsForModule filters
        // rows by expiry.
        assertTrue(repository.isCampaignPathExist("expired"))
        assertFalse(repository.isCampaignPathExist("unknown"))
        assertEquals(listOf("active"), repository.getActiveCampaignsForModule(CampaignModule.IN_APP).map { it.campaignId })

        repository.updateJobIdForCampaign("active", 42)
        repository.updatePrimaryEventTimeForCampaign("active", 99)
        // Moving the expired row's expiry into the future makes both rows active again: primary
        // times read 99 for active and 12 for the untouched row.
        repository.updateExpiryTimeForCampaign("expired", future)
        assertEquals(42, repository.getJobIdForCampaign("active"))
        // An unknown campaign gives the job id -1.
        assertEquals(-1, repository.getJobIdForCampaign("unknown"))
        assertEquals(listOf(42, 7), repository.getAllJobIdsForModule(CampaignModule.IN_APP))
        assertEquals(
            listOf(99L, 12L),
            repository.getActiveCampaignsForModule(CampaignModule.IN_APP).map { it.primaryEventTime }
        )

        repository.deleteCampaign("active")
        assertEquals(listOf("expired"), repository.getActiveCampaignsForModule(CampaignModule.IN_APP).map { it.campaignId })
        // After one row is deleted by id, deleteAllCampaignsForModule removes whatever is left for
        // the module.
        repository.deleteAllCampaignsForModule(CampaignModule.IN_APP)
        assertFalse(repository.isCampaignPathExist("expired"))
    }

    @Test
    fun lastScheduledJobIdIsKept() {
        repository.saveLastScheduledJobId(5)
        // A second repository over the same data accessor reads 5 back, so the value is not held
        // only in the first repository object.
        assertEquals(5, LocalRepositoryImpl(context, dataAccessor, sdkInstance).getLastScheduledJobId())
    }
}
