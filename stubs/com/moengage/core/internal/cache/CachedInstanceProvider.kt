/*
 * Stand-in for the host SDK's core, written for this module: one cached object per instance id.
 */
package com.moengage.core.internal.cache

class CachedInstanceProvider<T> {
    private val instances = mutableMapOf<String, T>()

    fun getOrPut(instanceId: String, factory: () -> T): T =
        synchronized(instances) { instances.getOrPut(instanceId, factory) }

    fun removeInstance(instanceId: String) {
        synchronized(instances) { instances.remove(instanceId) }
    }
}
