package com.moengage.trigger.evaluator.internal.models

import org.json.JSONObject

/**
 * Basic event structure which is stored for performing conditional checks.
 */
internal data class EventNode(
    val eventName: String,
    val eventAttribute: JSONObject?,
    val eventType: EventType,

    val nodeType: NodeType,

    /**
     * Flag is used to check if node is matched.
     */
    var hasNodeMatched: Boolean,
    /**
     * Secondary or tertiary nodes following this node.
     */
    var nextNodes: MutableSet<EventNode>
)
