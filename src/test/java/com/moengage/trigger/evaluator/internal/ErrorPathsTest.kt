/*
 * Checks two failure cases: asking the module cache about a module that was never registered, and
 * starting an evaluation job without a campaign id.
 */
package com.moengage.trigger.evaluator.internal

import android.os.PersistableBundle
import com.moengage.trigger.evaluator.internal.exceptions.ModuleNotInitialisedException
import com.moengage.trigger.evaluator.internal.models.CampaignModule
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ErrorPathsTest {

    @Test(expected = ModuleNotInitialisedException::class)
    fun unregisteredModuleThrows() {
        // No module was added for campaign evaluation on this fresh instance, so the query throws.
        ModuleCacheManager(newSdkInstance()).isEvaluationPathAvailable(CampaignModule.IN_APP)
    }

    @Test
    fun jobWithoutCampaignIdEndsAtOnce() {
        val extras = PersistableBundle()
        extras.putString("campaign_module", "IN_APP")
        // The extras carry only the module. onStartJob returns false, and the service is not
        // reported as finished.
        val (runsOn, service) = runEvaluationJob(extras)
        assertFalse(runsOn)
        assertFalse(shadowOf(service).isJobFinished)
    }
}
