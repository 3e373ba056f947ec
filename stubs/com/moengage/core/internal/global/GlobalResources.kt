/*
 * Stand-in for the host SDK's core, written for this module: the executor shared by all instances.
 */
package com.moengage.core.internal.global

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object GlobalResources {
    val executor: ExecutorService = Executors.newCachedThreadPool()
}
