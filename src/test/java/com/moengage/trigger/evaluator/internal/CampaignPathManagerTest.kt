/*
 * Checks how CampaignPathManager builds and matches paths. Each test builds a node set from
 * trigger JSON made with the trigger, group and filter helpers, sends events to it and asks
 * whether the path is complete. The nodes keep their matched state between calls, so each
 * assertion depends on the events sent before it. The complete helper passes either the
 * event-performed or the scheduled-job trigger point to doesPathExistForCampaign. The last test
 * turns a partly matched path into JSON and builds it again, so the matched state has to survive
 * that round trip.
 */
package com.moengage.trigger.evaluator.internal

import com.moengage.trigger.evaluator.internal.models.CampaignModule
import com.moengage.trigger.evaluator.internal.models.CampaignPathInfo
import com.moengage.trigger.evaluator.internal.models.EnrichedEvent
import com.moengage.trigger.evaluator.internal.models.EvaluationTriggerPoint
import com.moengage.trigger.evaluator.internal.models.EvaluationTriggerPoint.EVENT_PERFORMED
import com.moengage.trigger.evaluator.internal.models.EvaluationTriggerPoint.SCHEDULED_JOB
import com.moengage.trigger.evaluator.internal.models.EventNode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CampaignPathManagerTest {

    /**
     * JUnit makes a new test-class instance for each test, so every test gets its own manager over
     * a fresh SDK instance.
     */
    private val manager = CampaignPathManager(newSdkInstance())

    /**
     * Marks the path with the event as CampaignHandler does: secondary nodes first, then the
     * primary nodes of a path that has the event among its primary events.
     */
    private fun Set<EventNode>.perform(name: String, attributes: JSONObject = JSONObject()) {
        val event = EnrichedEvent(name, attributes)
        manager.markMatchingSecondaryNodesForEvent(this, event)
        // The primary reset and marking run only when a node of this set has the event's name. Any
        // other event goes through secondary marking alone.
        if (any { it.eventName == name }) {
            manager.resetNonMatchingPrimaryEvent(this, event)
            manager.markMatchingPrimaryNodesForEvent(this, event)
        }
    }

    /**
     * The default trigger point is EVENT_PERFORMED. The has-not tests pass SCHEDULED_JOB to check
     * the other mode.
     */
    private fun Set<EventNode>.complete(triggerPoint: EvaluationTriggerPoint = EVENT_PERFORMED) =
        manager.doesPathExistForCampaign(triggerPoint, this)

    @Test
    fun primaryEventsAreAlternativesAndCarryAttributeConditions() {
        val path = manager.buildCampaignTriggeredPath(
            trigger(group("or", filter("app_open"), filter("view", attributes = JSONObject().put("page", "home"))))
        )

        // page=cart fails the page=home condition on the view filter, and app_open was never sent,
        // so neither alternative matches.
        path.perform("view", JSONObject().put("page", "cart"))
        assertFalse(path.complete())
        // This time page is home and there is an extra user key, which shows that attributes
        // outside the condition do not stop a match.
        path.perform("view", JSONObject().put("page", "home").put("user", "a"))
        assertTrue(path.complete())
    }

    @Test
    fun secondaryAndNeedsEveryEventAfterThePrimaryWhileOrNeedsOne() {
        val andPath = manager.buildCampaignTriggeredPath(
            trigger(group("or", filter("open")), group("and", filter("a"), filter("b")))
        )
        // The a sent before open does not count. After open and b the path is still incomplete,
        // and only the a that comes after the primary event completes the and-group.
        andPath.perform("a")
        andPath.perform("open")
        andPath.perform("b")
        assertFalse(andPath.complete())
        andPath.perform("a")
        assertTrue(andPath.complete())

        val orPath = manager.buildCampaignTriggeredPath(
            trigger(group("or", filter("open")), group("or", filter("a"), filter("b")))
        )
        // With an or-group, one secondary event after the primary event is enough.
        orPath.perform("open")
        orPath.perform("b")
        assertTrue(orPath.complete())
    }

    @Test
    fun nestedGroupsChainAndBranch() {
        // open, then (a and b) or c, then d
        val path = manager.buildCampaignTriggeredPath(
            trigger(
                group("or", filter("open")),
                group("and", group("or", group("and", filter("a"), filter("b")), filter("c")), filter("d"))
            )
        )
        // c satisfies the inner or-group without a or b, but the outer and-group still waits for
        // d.
        path.perform("open")
        path.perform("c")
        assertFalse(path.complete())
        path.perform("d")
        assertTrue(path.complete())
        // getLastNodesForPath gives the end of the chain, which here is only the node for d.
        assertEquals(setOf("d"), manager.getLastNodesForPath(path).map { it.eventName }.toSet())
    }

    @Test
    fun hasNotExecutedNodeCompletesOnlyAtScheduledJobAndOnlyWithoutItsEvent() {
        // The secondary filter has executed=false, so it is a has-not condition on purchase.
        val path = manager.buildCampaignTriggeredPath(
            trigger(group("or", filter("cart")), group("or", filter("purchase", executed = false)))
        )
        assertTrue(manager.doesContainHasNotEvent(path))
        // The path is not complete without the primary cart event, even at a scheduled job.
        assertFalse(path.complete(SCHEDULED_JOB))

        path.perform("cart")
        // After cart, an event-performed check fails and only the scheduled-job check passes,
        // because purchase has still not been sent.
        assertFalse(path.complete(EVENT_PERFORMED))
        assertTrue(path.complete(SCHEDULED_JOB))

        // Sending purchase after cart breaks the has-not condition.
        path.perform("purchase")
        assertFalse(path.complete(SCHEDULED_JOB))

        // resetCampaignNodes clears the cart match, so the scheduled-job check fails again.
        manager.resetCampaignNodes(path)
        assertFalse(path.complete(SCHEDULED_JOB))
    }

    @Test
    fun hasExecutedNodeAfterHasNotExecutedNodeIsStillNeeded() {
        val path = manager.buildCampaignTriggeredPath(
            trigger(group("or", filter("cart")), group("and", filter("purchase", executed = false), filter("visit")))
        )
        // A path with only a primary condition holds no has-not node.
        assertFalse(manager.doesContainHasNotEvent(manager.buildCampaignTriggeredPath(trigger(group("or", filter("cart"))))))
        path.perform("cart")
        // purchase has not happened, but visit is still missing from the and-group, so the path is
        // incomplete.
        assertFalse(path.complete(SCHEDULED_JOB))
        path.perform("visit")
        assertTrue(path.complete(SCHEDULED_JOB))
    }

    @Test
    fun builtTriggerConditionReadsBackWithMatchedState() {
        val attributes = JSONObject().put("page", "home")
        // Primary: open or launch. Secondary: a with page=home, and then b or a has-not c. The
        // wait is 90 seconds.
        val path = manager.buildCampaignTriggeredPath(
            trigger(
                group("or", filter("open"), filter("launch")),
                group("and", filter("a", attributes = attributes), group("or", filter("b"), filter("c", executed = false))),
                waitSeconds = 90
            )
        )
        path.perform("open")
        path.perform("a", attributes)

        // The arguments are module, campaign id, expiry 0, the path, a primary event time of -1
        // and an allowed secondary duration of 90_000 ms.
        val condition = manager.buildTriggerCondition(CampaignPathInfo(CampaignModule.IN_APP, "c1", 0, path, -1, 90_000))
        // The same condition holds the wait as 90 seconds, while
        // getAllowedDurationForSecondaryEvent reads it as 90_000 ms.
        assertEquals(90, condition.getJSONObject("trigger_wait_time").getLong("wait_period"))
        assertEquals(90_000, getAllowedDurationForSecondaryEvent(condition))
        val rebuilt = manager.buildCampaignTriggeredPath(condition)

        // The rebuilt path keeps open and a as matched. It fails the event check, but at a
        // scheduled job the has-not c branch already satisfies the or-group.
        assertFalse(rebuilt.complete(EVENT_PERFORMED))
        assertTrue(rebuilt.complete(SCHEDULED_JOB))
        // b satisfies the or-group through its executed branch, so the event check now passes as
        // well.
        rebuilt.perform("b")
        assertTrue(rebuilt.complete(EVENT_PERFORMED))
        // An empty path gives an empty JSON object. The last two constructor arguments are left at
        // their defaults here.
        assertEquals(JSONObject().toString(), manager.buildTriggerCondition(
            CampaignPathInfo(CampaignModule.IN_APP, "c2", 0, mutableSetOf())
        ).toString())
    }
}
