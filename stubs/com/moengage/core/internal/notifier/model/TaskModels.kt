/*
 * Stand-in for the host SDK's core, written for this module: how a state observer hands its work
 * to the instance's task handler.
 */
package com.moengage.core.internal.notifier.model

enum class TaskType { SUBMIT_JOB, SUBMIT_RUNNABLE, EXECUTE_JOB, EXECUTE_RUNNABLE }

sealed class TaskData {
    class EmptyTaskData : TaskData()

    class JobTaskData(val jobTag: String, val isSingleInstanceJob: Boolean) : TaskData()
}
