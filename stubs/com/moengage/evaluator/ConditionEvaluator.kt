/*
 * Stand-in for the condition evaluator library, written for this module: a condition holds when
 * every key of the condition is in the attributes with an equal value.
 */
package com.moengage.evaluator

import org.json.JSONObject

class ConditionEvaluator(private val conditionJson: JSONObject, private val attributes: JSONObject) {

    fun evaluate(): Boolean = conditionJson.keys().asSequence().all {
        attributes.has(it) && attributes.get(it).toString() == conditionJson.get(it).toString()
    }
}
