package com.moengage.trigger.evaluator.internal.models

/**
 * Determines type of event node.
 */
internal enum class NodeType {
    /**
     * Only PRIMARY nodes start a path; SECONDARY nodes hang off them as next nodes.
     */
    PRIMARY,
    SECONDARY
}
