package com.moengage.trigger.evaluator.internal

import androidx.annotation.VisibleForTesting
import com.moengage.core.internal.model.SdkInstance
import com.moengage.trigger.evaluator.internal.models.CampaignPathInfo
import com.moengage.trigger.evaluator.internal.models.EnrichedEvent
import com.moengage.trigger.evaluator.internal.models.EvaluationTriggerPoint
import com.moengage.trigger.evaluator.internal.models.EventNode
import com.moengage.trigger.evaluator.internal.models.EventType
import com.moengage.trigger.evaluator.internal.models.NodeType
import java.util.Stack
import org.json.JSONArray
import org.json.JSONObject

internal class CampaignPathManager(private val sdkInstance: SdkInstance) {

    internal val tag = "TriggerEvaluator_1.3.0_CampaignPathManager"
    private val evaluator = Evaluator(sdkInstance)

    /**
     * Builds the path for the provided [campaignTrigger]. The secondary path, if present,
     * is appended at the last nodes of the primary path.
     *
     * @param campaignTrigger corresponding to the trigger
     * of the campaign delivered from the server.
     * @return [Set] of [EventNode]
     */
    fun buildCampaignTriggeredPath(campaignTrigger: JSONObject): Set<EventNode> {
        sdkInstance.logger.log {
            "$tag buildCampaignTriggeredPath() : trigger = $campaignTrigger"
        }
        // Missing `primary_condition`, `included_filters` or `filters` makes the JSONObject
        // getters throw JSONException. This method does not catch it.
        val primaryTriggeredPathHead =
            buildPrimaryTriggeredPath(
                campaignTrigger.getJSONObject("primary_condition").getJSONObject("included_filters")
            )
        // Without a secondary condition the primary nodes are returned with no next nodes, so each
        // primary node is an end node on its own.
        if (campaignTrigger.has("secondary_condition").not()) {
            sdkInstance.logger.log {
                "$tag buildCampaignTriggeredPath() : no secondary condition available"
            }
            return primaryTriggeredPathHead
        }
        val secondaryTriggeredPathHead =
            buildSecondaryTriggeredPath(
                campaignTrigger.getJSONObject("secondary_condition").getJSONObject("included_filters")
            )
        return appendTwoPathsWithAndOperator(
            primaryTriggeredPathHead,
            secondaryTriggeredPathHead
        )
    }

    /**
     * Builds the path for the provided [primaryTrigger]. Each filter becomes a primary node
     * with no next nodes.
     *
     * @param primaryTrigger corresponding to the primary trigger of the
     * campaign delivered from the server.
     * @return [Set] of [EventNode]
     */
    @VisibleForTesting
    fun buildPrimaryTriggeredPath(primaryTrigger: JSONObject): Set<EventNode> {
        sdkInstance.logger.log {
            "$tag buildPrimaryTriggeredPath() : trigger = $primaryTrigger"
        }

        val triggerFilters = primaryTrigger.getJSONArray("filters")

        val primaryNodes = mutableSetOf<EventNode>()
        for (index in 0 until triggerFilters.length()) {
            val triggerFilter = triggerFilters.getJSONObject(index)
            // Primary nodes are kept side by side and never chained, so matching any one of them
            // starts the path.
            primaryNodes.add(
                EventNode(
                    triggerFilter.getString("action_name"),
                    triggerFilter.optJSONObject("attributes"),
                    triggerFilter.getEventType(),
                    NodeType.PRIMARY,
                    triggerFilter.optBoolean(
                        "has_condition_satisfied",
                        false
                    ),
                    mutableSetOf(),
                )
            )
        }
        return primaryNodes
    }

    /**
     * Builds the secondary campaign path structure for the provided [JSONObject].
     * This can contain a nested structure or just a single event.
     * Filters joined by `or` are added side by side, filters joined by any other
     * operator are appended one after the other.
     *
     * @param secondaryTrigger corresponding to the trigger condition of the operation
     * @return [Set] of [EventNode] built for the secondary condition.
     */
    @VisibleForTesting
    fun buildSecondaryTriggeredPath(secondaryTrigger: JSONObject): Set<EventNode> {
        sdkInstance.logger.log {
            "$tag buildSecondaryTriggeredPath() : trigger = $secondaryTrigger"
        }

        // An object without `filter_operator` is treated as one event rather than a group, so it
        // must carry `action_name`.
        if (secondaryTrigger.has("filter_operator").not()) {
            sdkInstance.logger.log {
                "$tag buildSecondaryTriggeredPath() : trigger is of type event"
            }
            return setOf(
                EventNode(
                    secondaryTrigger.getString("action_name"),
                    secondaryTrigger.optJSONObject("attributes"),
                    secondaryTrigger.getEventType(),
                    NodeType.SECONDARY,
                    secondaryTrigger.optBoolean(
                        "has_condition_satisfied",
                        false
                    ),
                    mutableSetOf(),
                )
            )
        }

        val filterOperator = secondaryTrigger.getString("filter_operator")
        val filters = secondaryTrigger.getJSONArray("filters")

        sdkInstance.logger.log {
            "$tag buildSecondaryTriggeredPath() : filters = $filters, filterOperator = $filterOperator"
        }

        var secondaryNodeHead: MutableSet<EventNode> = mutableSetOf()

        for (index in 0 until filters.length()) {
            val jsonObject = filters.getJSONObject(index)
            // Nested filters recurse, and a filter without `filter_operator` ends the recursion as
            // a single secondary node.
            val nodes = buildSecondaryTriggeredPath(jsonObject)
            if (filterOperator ==  "or") {
                secondaryNodeHead.addAll(nodes)
            } else {
                // The first filter of a chained group has nothing to append to, so its nodes
                // become the head directly.
                if (secondaryNodeHead.isEmpty()) {
                    secondaryNodeHead.addAll(nodes)
                } else {
                    // Any operator other than `or` chains the sets: the nodes built so far gain
                    // the new filter's nodes as next nodes. For filters A, B, C under `and` the
                    // result is A -> B -> C, while under `or` the result is {A, B, C} side by
                    // side.
                    secondaryNodeHead =
                        appendTwoPathsWithAndOperator(secondaryNodeHead, nodes).toMutableSet()
                }
            }
        }

        sdkInstance.logger.log {
            "$tag buildSecondaryTriggeredPath() : path built $secondaryNodeHead"
        }

        return secondaryNodeHead
    }

    /**
     * Appends the provided two [Set] of [EventNode] in one [Set] of [EventNode].
     * This is how the first path is extended by adding AND operator between the
     * two sets.
     *
     * @param pathNodes1
     * @param pathNodes2
     * @return [pathNodes1] extended with [pathNodes2] connected by AND operator.
     */
    @VisibleForTesting
    fun appendTwoPathsWithAndOperator(
        pathNodes1: Set<EventNode>,
        pathNodes2: Set<EventNode>
    ): Set<EventNode> {
        sdkInstance.logger.log {
            "$tag appendTwoPathsWithAndOperator() : "
        }

        if (pathNodes2.isEmpty()) {
            sdkInstance.logger.log {
                "$tag appendTwoPathsWithAndOperator() : second path is empty"
            }
            return pathNodes1
        }

        if (pathNodes1.isEmpty()) {
            sdkInstance.logger.log {
                "$tag appendTwoPathsWithAndOperator() : first path is empty"
            }
            return pathNodes2
        }

        // Every end node of the first path gets the whole second set as its next nodes, so the
        // second path's nodes are shared, not copied. A later mutation of a shared node, like
        // hasNodeMatched, is seen from every branch that reaches it.
        for (eventNode1 in getLastNodesForPath(pathNodes1)) {
            for (eventNode2 in pathNodes2) {
                eventNode1.nextNodes.add(eventNode2)
            }
        }
        // The first set itself is returned after its end nodes have been mutated in place, so
        // callers holding the first set see the appended path too.
        return pathNodes1
    }

    /**
     * Builds the list of last nodes for the provided campaign path
     *
     * @param pathNodes for which we need the last nodes
     * @return [Set] of [EventNode] corresponding to last nodes for the provided path.
     */
    @VisibleForTesting
    fun getLastNodesForPath(pathNodes: Set<EventNode>): Set<EventNode> {
        sdkInstance.logger.log {
            "$tag getLastNodesForPath() : pathNode size = ${pathNodes.size}"
        }
        // This is a depth-first walk with no visited set. Nodes shared by several branches are
        // reached once per branch, and the result set removes the duplicates. A cycle in nextNodes
        // would make this loop forever.
        val processingNodes = Stack<EventNode>()
        processingNodes.addAll(pathNodes)
        val lastNodes = mutableSetOf<EventNode>()

        while (processingNodes.isNotEmpty()) {
            val currentProcessingNode = processingNodes.pop()
            if (currentProcessingNode.nextNodes.isEmpty()) {
                lastNodes.add(currentProcessingNode)
                continue
            }
            processingNodes.addAll(currentProcessingNode.nextNodes)
        }
        sdkInstance.logger.log {
            "$tag getLastNodesForPath() : last size = ${lastNodes.size}"
        }
        return lastNodes
    }

    /**
     * In this method we reset all the matching nodes corresponding to the path.
     * The method traverses the entire path and sets [EventNode.hasNodeMatched] to false.
     *
     * @param eventNodes for which we want to reset the stored state
     */
    fun resetCampaignNodes(eventNodes: Set<EventNode>) {
        sdkInstance.logger.log {
            "$tag resetCampaignNodes() : "
        }
        // Shared nodes may be reset more than once, which is harmless because the reset is
        // idempotent.
        val nodesToBeReset = Stack<EventNode>()
        nodesToBeReset.addAll(eventNodes)
        while (nodesToBeReset.isNotEmpty()) {
            val currentProcessingNode = nodesToBeReset.pop()
            currentProcessingNode.hasNodeMatched = false
            nodesToBeReset.addAll(currentProcessingNode.nextNodes)
        }
    }

    /**
     * In this method we provide the enriched event for which the campaign path nodes are
     * validated. For the provided [EnrichedEvent], we consider only primary nodes and
     * evaluate them with the event. For nodes that matches we mark the node as `hasNodeMatched`
     * as true, here-by marking the node.
     *
     * For the event that do not match, we ignore them.
     *
     * @param campaignPathNodes stored in the cache
     * @param event for which we are marking the node
     * @return `true` if the nodes were updated, `false` otherwise.
     */
    fun markMatchingPrimaryNodesForEvent(
        campaignPathNodes: Set<EventNode>,
        event: EnrichedEvent
    ): Boolean {
        sdkInstance.logger.log {
            "$tag markMatchingPrimaryNodesForEvent() : event = $event"
        }

        var isNodeMarked = false
        // Only the top-level primary nodes are checked, since secondary nodes never appear in this
        // set. The loop goes on after a match so every matching primary node gets marked.
        for (node in campaignPathNodes) {
            if (node.nodeType == NodeType.PRIMARY && evaluator.evaluateEnrichedEvent(
                    event,
                    node.eventName,
                    node.eventAttribute
                )
            ) {
                sdkInstance.logger.log {
                    "$tag markMatchingPrimaryNodesForEvent() : node matched"
                }
                node.hasNodeMatched = true
                isNodeMarked = true
            }
        }
        sdkInstance.logger.log {
            "$tag markMatchingPrimaryNodesForEvent() : isNodeMarked = $isNodeMarked"
        }
        return isNodeMarked
    }

    /**
     * Primary nodes of the stored campaign path that do not match the provided enriched event
     * are reset with `hasNodeMatched = false`.
     */
    fun resetNonMatchingPrimaryEvent(campaignPathNodes: Set<EventNode>, event: EnrichedEvent) {
        sdkInstance.logger.log {
            "$tag resetNonMatchingPrimaryEvent() : event = $event"
        }
        // Nodes that match the event are left unchanged rather than set to true. Secondary nodes
        // are never touched here.
        for (node in campaignPathNodes) {
            if (node.nodeType == NodeType.PRIMARY && evaluator.evaluateEnrichedEvent(
                    event,
                    node.eventName,
                    node.eventAttribute
                ).not()
            ) {
                sdkInstance.logger.log {
                    "$tag resetNonMatchingPrimaryEvent() : node matched"
                }
                node.hasNodeMatched = false
            }
        }
    }

    /**
     * Traverse the stored campaign path. Primary nodes that are not marked are skipped, for
     * primary nodes that are already marked, we enqueue their next nodes for validation.
     * Secondary nodes that are not marked yet are evaluated against the event and marked if
     * they match, then their next nodes are enqueued.
     *
     * @param campaignPathNodes corresponding to the stored cache
     * @param event for which we are trying to validate the node
     * @return `true` if the state is updated, `false` otherwise.
     */
    fun markMatchingSecondaryNodesForEvent(
        campaignPathNodes: Set<EventNode>,
        event: EnrichedEvent
    ): Boolean {
        sdkInstance.logger.log {
            "$tag markMatchingSecondaryNodesForEvent() : event = $event"
        }
        if (campaignPathNodes.isEmpty()) {
            sdkInstance.logger.log {
                "$tag markMatchingSecondaryNodesForEvent() : returning node is empty"
            }
            return false
        }
        val pendingNodes = Stack<EventNode>()
        pendingNodes.addAll(campaignPathNodes)

        var isNodeMarked = false
        while (pendingNodes.isNotEmpty()) {
            val node = pendingNodes.pop()
            when (node.nodeType) {
                NodeType.PRIMARY -> {
                    // An unmarked primary node cuts off its branch, so secondary nodes are only
                    // marked once a primary node ahead of them has matched.
                    if (node.hasNodeMatched) {
                        pendingNodes.addAll(node.nextNodes)
                        sdkInstance.logger.log {
                            "$tag markMatchingSecondaryNodesForEvent() : calling for next nodes"
                        }
                    } else {
                        sdkInstance.logger.log {
                            "$tag markMatchingSecondaryNodesForEvent() : primary node not marked, checking for other primary node if any"
                        }
                    }
                }

                NodeType.SECONDARY -> {
                    // A node that is already marked is not evaluated again and does not count as a
                    // change. Its next nodes are still visited, so deeper nodes can still match.
                    if (node.hasNodeMatched.not() && evaluator.evaluateEnrichedEvent(
                            event,
                            node.eventName,
                            node.eventAttribute
                        )
                    ) {
                        node.hasNodeMatched = true
                        isNodeMarked = true
                        sdkInstance.logger.log {
                            "$tag markMatchingSecondaryNodesForEvent() : nodes matched"
                        }
                    }
                    sdkInstance.logger.log {
                        "$tag markMatchingSecondaryNodesForEvent() : calling for next nodes"
                    }
                    pendingNodes.addAll(node.nextNodes)
                }

                else -> continue // this should never happen.
            }
        }
        sdkInstance.logger.log {
            "$tag markMatchingSecondaryNodesForEvent() : isNodeMarked = $isNodeMarked"
        }
        return isNodeMarked
    }

    /**
     * This method traverses the cached campaign path and returns `true` as soon as a last node
     * is reached through nodes whose cached conditions are satisfied.
     *
     * Primary and has-executed secondary nodes must be matched to continue on their path.
     * Has-not-executed secondary nodes must not be matched, and their path is only followed
     * when the [triggerPoint] is [EvaluationTriggerPoint.SCHEDULED_JOB].
     *
     * @param triggerPoint from which the evaluation was started
     * @param campaignPaths : stored cached paths for the campaign
     * @return `true` if there exists a path satisfying the state, `false`
     * in case the path does not result in the completion of the campaign
     */
    fun doesPathExistForCampaign(
        triggerPoint: EvaluationTriggerPoint,
        campaignPaths: Set<EventNode>
    ): Boolean {
        sdkInstance.logger.log {
            "$tag doesPathExistForCampaign() : triggerPoint = $triggerPoint"
        }
        val processingNodes = Stack<EventNode>()
        processingNodes.addAll(campaignPaths)
        while (processingNodes.isNotEmpty()) {
            val currentProcessingNode = processingNodes.pop()
            when (currentProcessingNode.nodeType) {
                NodeType.PRIMARY -> {
                    sdkInstance.logger.log {
                        "$tag doesPathExistForCampaign() : processing primary node"
                    }
                    // Unmarked primary nodes end this branch only. Other primary nodes remain on
                    // the stack, so any one matched branch can still complete.
                    if (currentProcessingNode.hasNodeMatched.not()) {
                        sdkInstance.logger.log {
                            "$tag doesPathExistForCampaign() : node not matched, continue with next primary node"
                        }
                        continue
                    }
                    sdkInstance.logger.log {
                        "$tag doesPathExistForCampaign() : node matched, checking for next nodes"
                    }
                    // A node with no next nodes is an end node. Reaching it with every condition
                    // along the branch met completes the campaign.
                    if (currentProcessingNode.nextNodes.isEmpty()) {
                        sdkInstance.logger.log {
                            "$tag doesPathExistForCampaign() : path found with primary events only"
                        }
                        return true
                    }
                    processingNodes.addAll(currentProcessingNode.nextNodes)
                }

                NodeType.SECONDARY -> {
                    sdkInstance.logger.log {
                        "$tag doesPathExistForCampaign() : processing secondary node"
                    }

                    when (currentProcessingNode.eventType) {
                        EventType.HAS_EXECUTED -> {
                            sdkInstance.logger.log {
                                "$tag doesPathExistForCampaign() : eventType hasExecuted"
                            }
                            if (currentProcessingNode.hasNodeMatched.not()) {
                                sdkInstance.logger.log {
                                    "$tag doesPathExistForCampaign() : node not matched checking for other path"
                                }
                                continue
                            }
                            sdkInstance.logger.log {
                                "$tag doesPathExistForCampaign() : node matched, checking for next nodes"
                            }
                            if (currentProcessingNode.nextNodes.isEmpty()) {
                                sdkInstance.logger.log {
                                    "$tag doesPathExistForCampaign() : path found for secondary events"
                                }
                                return true
                            }
                            processingNodes.addAll(currentProcessingNode.nextNodes)
                        }

                        EventType.HAS_NOT_EXECUTED -> {
                            sdkInstance.logger.log {
                                "$tag doesPathExistForCampaign() : eventType hasNotExecuted"
                            }
                            // A matched has-not-executed node means the event happened, so this
                            // branch fails.
                            if (currentProcessingNode.hasNodeMatched) {
                                sdkInstance.logger.log {
                                    "$tag doesPathExistForCampaign() : node matched, checking for other path if any"
                                }
                                continue
                            }

                            // An unmatched has-not-executed node only counts as satisfied at the
                            // scheduled job, once the wait is over. For other trigger points this
                            // branch ends without success.
                            if (triggerPoint == EvaluationTriggerPoint.SCHEDULED_JOB) {
                                sdkInstance.logger.log {
                                    "$tag doesPathExistForCampaign() : proceeding with next nodes as trigger point is scheduled job"
                                }
                                if (currentProcessingNode.nextNodes.isEmpty()) {
                                    sdkInstance.logger.log {
                                        "$tag doesPathExistForCampaign() : path found for secondary events"
                                    }
                                    return true
                                }
                                processingNodes.addAll(currentProcessingNode.nextNodes)
                            }
                        }

                        else -> continue // this should never happen
                    }
                }

                else -> continue // this should never happen.
            }
        }
        sdkInstance.logger.log {
            "$tag doesPathExistForCampaign() : no path exist"
        }
        return false
    }

    /**
     * Builds the trigger condition for the provided path. In case only a path for primary node exists
     * we only build primary path and no secondary path. We do not create a object for secondary
     * condition as well.
     *
     * @param campaignPathInfo holding the campaign path and the allowed duration
     * for the secondary condition in milliseconds
     * @return [JSONObject] representing the trigger condition
     */
    fun buildTriggerCondition(campaignPathInfo: CampaignPathInfo): JSONObject {
        val campaignPaths = campaignPathInfo.campaignPath
        sdkInstance.logger.log {
            "$tag buildTriggerCondition() : paths = $campaignPaths"
        }

        // An empty path gives an empty object with no primary condition at all.
        if (campaignPaths.isEmpty()) {
            sdkInstance.logger.log {
                "$tag buildTriggerCondition() : campaign path is empty returning empty object"
            }
            return JSONObject()
        }

        val triggeredCondition = JSONObject()
            .put(
                "primary_condition",
                JSONObject()
                    .put(
                        "included_filters",
                        buildPrimaryTriggeredCondition(campaignPaths)
                    )
            )

        sdkInstance.logger.log {
            "$tag buildTriggerCondition() : primaryCondition = $triggeredCondition"
        }
        // Only the last primary node's next nodes are read, because appending a secondary path
        // links it to every primary node, so all of them hold the same next set. This relies on
        // the set keeping insertion order; with one primary node it is also its only node.
        if (campaignPaths.last().nextNodes.isNotEmpty()) {
            sdkInstance.logger.log {
                "$tag buildTriggerCondition() : adding secondary condition"
            }
            triggeredCondition.put(
                "trigger_wait_time",
                getTriggerWaitTime(campaignPathInfo.allowedDurationForSecondaryCondition)
            )
            triggeredCondition.put(
                "secondary_condition",
                JSONObject()
                    .put(
                        "included_filters",
                        buildSecondaryTriggeredCondition(campaignPaths.last().nextNodes)
                    )
            )
        }
        sdkInstance.logger.log {
            "$tag buildTriggerCondition() : built condition $triggeredCondition"
        }

        return triggeredCondition
    }

    /**
     * Builds the `or` filter of all the provided primary nodes.
     *
     * @param eventNodes
     * @return [JSONObject]
     */
    @VisibleForTesting
    fun buildPrimaryTriggeredCondition(eventNodes: Set<EventNode>): JSONObject {
        sdkInstance.logger.log {
            "$tag buildPrimaryTriggeredCondition() : "
        }
        val filters = JSONArray()
        for (eventNode in eventNodes) {
            filters.put(getFilterObject(eventNode))
        }
        sdkInstance.logger.log {
            "$tag buildPrimaryTriggeredCondition() : filters = $filters"
        }
        return JSONObject()
            .put("filter_operator", "or")
            .put("filters", filters)
    }

    /**
     * Builds the secondary filter for the provided nodes, wrapped in an `or` filter
     * unless a single node already yields a filter with an operator.
     *
     * @param eventNodes
     * @return [JSONObject]
     */
    @VisibleForTesting
    fun buildSecondaryTriggeredCondition(eventNodes: Set<EventNode>): JSONObject {
        sdkInstance.logger.log {
            "$tag buildSecondaryTriggeredCondition() : "
        }
        // A single next node that already gives an operator filter is returned as it is, so it is
        // not wrapped in a second `or`. A plain filter is wrapped so the secondary condition
        // always has an operator at the top.
        if (eventNodes.size == 1) {
            sdkInstance.logger.log {
                "$tag buildSecondaryTriggeredCondition() : returning single node filters"
            }
            val secondaryNodeFilter = getSecondaryNodeFilters(eventNodes.last())
            if (secondaryNodeFilter.has("filter_operator")) {
                return secondaryNodeFilter
            } else {
                return JSONObject()
                    .put("filter_operator", "or")
                    .put(
                        "filters",
                        JSONArray(setOf(secondaryNodeFilter))
                    )
            }
        }
        val filters = JSONArray()
        for (eventNode in eventNodes) {
            filters.put(getSecondaryNodeFilters(eventNode))
        }
        sdkInstance.logger.log {
            "$tag buildSecondaryTriggeredCondition() : filters = $filters"
        }
        return JSONObject()
            .put("filter_operator", "or")
            .put("filters", filters)
    }

    /**
     * This is a recursive method that is responsible for creating the secondary condition
     * for the provided node and its next nodes.
     *
     * A node without next nodes yields its own filter object. With a single next node, the
     * current node is either added to the next node's filters or joined with it by `and`.
     * With several next nodes, these are grouped with `or` and joined with the current node by `and`.
     *
     * @param eventNode for which we need to build the condition
     * @return [JSONObject] representing the secondary condition.
     */
    @VisibleForTesting
    fun getSecondaryNodeFilters(eventNode: EventNode): JSONObject {
        sdkInstance.logger.log {
            "$tag getSecondaryNodeFilters() : "
        }
        if (eventNode.nextNodes.isEmpty()) {
            sdkInstance.logger.log {
                "$tag getSecondaryNodeFilters() : no next nodes, returning filter object"
            }
            return getFilterObject(eventNode)
        }
        // The set keeps one JSON object per next node because JSONObject uses identity equality.
        // Every branch is kept, even if two produce the same content.
        val nextNodes = mutableSetOf<JSONObject>()
        for (node in eventNode.nextNodes) {
            sdkInstance.logger.log {
                "$tag getSecondaryNodeFilters() : building filters for next node"
            }
            val nodeJson = getSecondaryNodeFilters(node)
            nextNodes.add(nodeJson)
        }
        val currentNode = getFilterObject(eventNode)

        // When the single next node's filter is already a group, the current node is added into
        // that group's filters. The group's operator is kept, so this does not add a new `and`
        // level.
        if (nextNodes.size == 1) {
            sdkInstance.logger.log {
                "$tag getSecondaryNodeFilters() : single next node"
            }
            val nextNodeJson = nextNodes.last()
            return if (nextNodeJson.has("filter_operator")) {
                sdkInstance.logger.log {
                    "$tag getSecondaryNodeFilters() : next node has filter operator, adding current node"
                }
                // The current node is appended after the next node's filters, so in the output it
                // follows them.
                nextNodeJson.getJSONArray("filters").put(currentNode)
                nextNodeJson
            } else {
                sdkInstance.logger.log {
                    "$tag getSecondaryNodeFilters() : joining current node with next node"
                }
                JSONObject()
                    .put(
                        "filter_operator",
                        "and"
                    )
                    .put(
                        "filter_type",
                        "nested_filters"
                    )
                    .put(
                        "filters",
                        JSONArray(setOf(currentNode, nextNodeJson))
                    )
            }
        }
        sdkInstance.logger.log {
            "$tag getSecondaryNodeFilters() : multiple next nodes, building nested filters"
        }
        // Several next nodes are alternatives, so they are grouped with `or` and then required
        // together with the current node through `and`.
        val nextNodeFilter = JSONObject()
            .put("filter_operator", "or")
            .put(
                "filter_type",
                "nested_filters"
            )
            .put(
                "filters",
                JSONArray(nextNodes)
            )
        return JSONObject()
            .put("filter_operator", "and")
            .put(
                "filter_type",
                "nested_filters"
            )
            .put(
                "filters",
                JSONArray(
                    setOf(
                        currentNode,
                        nextNodeFilter
                    )
                )
            )
    }

    /**
     * Helper method to build the object for provided [EventNode]
     *
     * @param node for which the object needs to be built
     * @return [JSONObject] corresponding to the [EventNode]
     */
    @VisibleForTesting
    fun getFilterObject(node: EventNode): JSONObject {
        sdkInstance.logger.log {
            "$tag getFilterObject() : "
        }
        // `executed` is true only for HAS_EXECUTED, so any other event type is written as not
        // executed.
        return JSONObject()
            .put("action_name", node.eventName)
            .put("attributes", node.eventAttribute)
            .put(
                "executed",
                node.eventType == EventType.HAS_EXECUTED
            )
            .put(
                "has_condition_satisfied",
                node.hasNodeMatched
            )
    }

    /**
     * Builds the wait time object, converting [waitTime] from milliseconds to seconds.
     */
    @VisibleForTesting
    fun getTriggerWaitTime(waitTime: Long): JSONObject {
        // Integer division drops the remainder, so 90500 ms becomes 90 seconds and anything below
        // 1000 ms becomes 0.
        return JSONObject()
            .put("wait_period", waitTime / 1000)
            .put("unit", "seconds")
    }

    /**
     * This method checks if there exists any node in the cached campaign path that is
     * of the type `HAS_NOT_EXECUTED`
     *
     * @param campaignPathNodes stored in the cache
     * @return `true` is hasNot event is found, `false` otherwise.
     */
    fun doesContainHasNotEvent(campaignPathNodes: Set<EventNode>): Boolean {
        sdkInstance.logger.log {
            "$tag doesContainHasNotEvent() : "
        }
        if (campaignPathNodes.isEmpty()) {
            sdkInstance.logger.log {
                "$tag doesContainHasNotEvent() : no nodes available, returning false"
            }
            return false
        }
        val processingNodes = Stack<EventNode>()
        processingNodes.addAll(campaignPathNodes)
        while (processingNodes.isNotEmpty()) {
            val currentProcessingNode = processingNodes.pop()
            // The search stops at the first has-not-executed node. Shared nodes may be visited
            // more than once before that.
            if (currentProcessingNode.eventType == EventType.HAS_NOT_EXECUTED) {
                sdkInstance.logger.log {
                    "$tag doesContainHasNotEvent() : event type hasNot, returning true"
                }
                return true
            }
            processingNodes.addAll(currentProcessingNode.nextNodes)
        }
        sdkInstance.logger.log {
            "$tag doesContainHasNotEvent() : no hasNot event found"
        }
        return false
    }
}
