package com.moengage.trigger.evaluator.internal

import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.isNullOrEmpty
import com.moengage.evaluator.ConditionEvaluator
import com.moengage.trigger.evaluator.internal.models.CampaignEvaluationResult
import com.moengage.trigger.evaluator.internal.models.CampaignPathInfo
import com.moengage.trigger.evaluator.internal.models.EnrichedEvent
import com.moengage.trigger.evaluator.internal.models.EvaluationTriggerPoint
import org.json.JSONObject

internal class Evaluator(private val sdkInstance: SdkInstance) {

    private val tag: String = "TriggerEvaluator_1.3.0_Evaluator"

    /**
     * checks whether the campaign secondary path has expired or not
     * checking whether the primary event time of campaign and allowed
     * duration of the campaign is present
     * if it is not saved then assume campaign path would never be expired
     * @param campaignPathInfo campaign path info
     * @return true secondary path expired
     */
    fun hasCampaignSecondaryPathExpired(campaignPathInfo: CampaignPathInfo): Boolean {
        sdkInstance.logger.log { "$tag hasCampaignSecondaryPathExpired() :" }
        var secondaryPathExpired = false

        // -1 marks either value as not saved; if either is -1 the path never expires here, and the
        // sentinel is never added into the sum.
        if (
            campaignPathInfo.allowedDurationForSecondaryCondition != -1L
            && campaignPathInfo.primaryEventTime != -1L
        ) {
            // secondary path not completed within the allowed time plus a one minute buffer
            secondaryPathExpired = (campaignPathInfo.primaryEventTime
                    + campaignPathInfo.allowedDurationForSecondaryCondition
                    + 60000) < currentMillis()
        }

        sdkInstance.logger.log { "$tag hasCampaignSecondaryPathExpired() : $secondaryPathExpired" }

        return secondaryPathExpired
    }

    /***
     * Checks whether event name and event attribute matches the campaign
     * secondary condition
     * @param event event
     * @param eventNameToBeMatch secondary event name
     * @param eventAttributeToBeMatch rules for secondary event
     * @return true if event criteria matches
     */
    fun evaluateEnrichedEvent(
        event: EnrichedEvent,
        eventNameToBeMatch: String,
        eventAttributeToBeMatch: JSONObject?
    ): Boolean = try {
        sdkInstance.logger.log {
            "$tag evaluateEnrichedEvent() : event = $event," +
                    " eventNameToBeMatch = $eventNameToBeMatch, " +
                    "eventAttributeToBeMatch = $eventAttributeToBeMatch"
        }
        val eventNameMatch = event.name == eventNameToBeMatch

        // With no attribute rules (null or empty), a matching name alone decides the result. With
        // rules, the name must match first, so ConditionEvaluator only runs for the named event.
        val eventAttributeMatch = if (
            eventNameMatch &&
            !eventAttributeToBeMatch.isNullOrEmpty()
        ) {
            val conditionEvaluator = ConditionEvaluator(
                conditionJson = eventAttributeToBeMatch,
                attributes = event.attributes
            )
            conditionEvaluator.evaluate()
        } else {
            eventNameMatch
        }
        sdkInstance.logger.log { "$tag evaluateEnrichedEvent() : $eventAttributeMatch" }
        eventAttributeMatch
    } catch (t: Throwable) {
        sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag evaluateEnrichedEvent() : " }
        false
    }

    /**
     * checks whether the campaign has expired, its secondary path has expired or its path is completed
     * @param triggerPoint The event to evaluate [EvaluationTriggerPoint]
     * @param campaignPathInfo campaign to evaluate along with the last processed event time
     * @return the [CampaignEvaluationResult] of the evaluation
     */
    fun evaluateCampaign(
        triggerPoint: EvaluationTriggerPoint,
        campaignPathInfo: CampaignPathInfo
    ): CampaignEvaluationResult {

        sdkInstance.logger.log {
            "$tag evaluateCampaign() : triggerPoint = $triggerPoint, pathInfo = $campaignPathInfo"
        }

        return when {
            (campaignPathInfo.campaignExpiryTime <= currentMillis()) -> {
                sdkInstance.logger.log { "$tag evaluateCampaign(): campaign expired" }
                CampaignEvaluationResult.CAMPAIGN_EXPIRED
            }

            hasCampaignSecondaryPathExpired(campaignPathInfo) -> {
                sdkInstance.logger.log { "$tag evaluateCampaign(): secondary path expired" }
                CampaignEvaluationResult.SECONDARY_PATH_EXPIRED
            }

            // Path traversal runs only after both expiry checks pass, so an expired campaign is
            // never reported as SUCCESS even if its path is complete. A new CampaignPathManager is
            // built on every call.
            CampaignPathManager(sdkInstance)
                .doesPathExistForCampaign(triggerPoint, campaignPathInfo.campaignPath) -> {
                sdkInstance.logger.log { "$tag evaluateCampaign(): campaign evaluated with success" }
                CampaignEvaluationResult.SUCCESS
            }

            else -> {
                sdkInstance.logger.log { "$tag evaluateCampaign(): campaign path not completed" }
                CampaignEvaluationResult.PATH_NOT_COMPLETED
            }
        }
    }
}
