/*
 * Stand-in for the host SDK's core, written for this module: runs an instance's background work on
 * an executor. A single-instance job is dropped while another job of its tag is still running.
 */
package com.moengage.core.internal.executor

import com.moengage.core.LogLevel
import com.moengage.core.internal.logger.Logger
import java.util.concurrent.Executors

class Job(val jobTag: String, val isSingleInstanceJob: Boolean, val runnable: Runnable)

class TaskHandler(private val logger: Logger) {
    private val executor = Executors.newCachedThreadPool()
    private val runningTags = mutableSetOf<String>()

    fun submit(job: Job) {
        if (start(job)) executor.submit { run(job) }
    }

    fun execute(job: Job) {
        if (start(job)) executor.execute { run(job) }
    }

    fun submitRunnable(runnable: Runnable) {
        executor.submit(runnable)
    }

    fun executeRunnable(runnable: Runnable) {
        executor.execute(runnable)
    }

    private fun start(job: Job): Boolean = synchronized(runningTags) {
        (!job.isSingleInstanceJob || job.jobTag !in runningTags).also {
            if (it) runningTags.add(job.jobTag) else logger.log(LogLevel.WARN) { "${job.jobTag} already running" }
        }
    }

    private fun run(job: Job) {
        try {
            job.runnable.run()
        } finally {
            synchronized(runningTags) { runningTags.remove(job.jobTag) }
        }
    }
}
