/*
 * Declares an internal string key constant for the last scheduled job, shared across this package.
 */
package com.moengage.trigger.evaluator.internal.repository.local

internal const val KEY_LAST_SCHEDULED_JOB = "evl_trg_last_scheduled_job"
