/*
 * Stand-in for the host SDK's core, written for this module: one SDK instance, with its logger,
 * its task handler and whether its storage is encrypted.
 */
package com.moengage.core.internal.model

import com.moengage.core.internal.executor.TaskHandler
import com.moengage.core.internal.logger.Logger

class InstanceMeta(val instanceId: String)

class SdkInstance(val instanceMeta: InstanceMeta, val isStorageEncryptionEnabled: Boolean = false) {
    val logger = Logger("MoEngage_${instanceMeta.instanceId}")
    val taskHandler = TaskHandler(logger)
}
