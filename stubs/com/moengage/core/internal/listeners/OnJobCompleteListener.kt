/*
 * Stand-in for the host SDK's core, written for this module: told when a job's work is done.
 */
package com.moengage.core.internal.listeners

import com.moengage.core.internal.model.JobMeta

interface OnJobCompleteListener {
    fun jobComplete(jobMeta: JobMeta)
}
