/*
 * Stand-in for the host SDK's core, written for this module: AES encryption of stored values for
 * an instance whose storage encryption is on, and the storage change that moves an instance's
 * plain database into an encrypted one.
 */
package com.moengage.core.internal.storage

import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingStateData
import com.moengage.core.internal.triggerevaluator.TriggerEvaluatorHandler
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

private const val TRANSFORMATION = "AES/GCM/NoPadding"
private const val IV_SIZE = 12
private const val KEY_STORAGE_KEY = "storage_encryption_key"
private val keyLock = Any()

fun encryptValueIfRequired(context: Context, sdkInstance: SdkInstance, value: String): String {
    if (!sdkInstance.isStorageEncryptionEnabled) return value
    val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
    val cipher = Cipher.getInstance(TRANSFORMATION)
    cipher.init(Cipher.ENCRYPT_MODE, storageKey(context, sdkInstance), GCMParameterSpec(128, iv))
    return Base64.getEncoder().encodeToString(iv + cipher.doFinal(value.toByteArray()))
}

fun decryptValueIfRequired(context: Context, sdkInstance: SdkInstance, value: String): String {
    if (!sdkInstance.isStorageEncryptionEnabled) return value
    val bytes = Base64.getDecoder().decode(value)
    val cipher = Cipher.getInstance(TRANSFORMATION)
    cipher.init(Cipher.DECRYPT_MODE, storageKey(context, sdkInstance), GCMParameterSpec(128, bytes, 0, IV_SIZE))
    return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
}

/** The instance's key, made on first use and kept in its encrypted storage's preference. */
private fun storageKey(context: Context, sdkInstance: SdkInstance): SecretKey {
    val preference = CoreInternalHelper.getDataAccessor(context, sdkInstance).preference
    val encoded = synchronized(keyLock) {
        preference.getString(KEY_STORAGE_KEY, null) ?: Base64.getEncoder()
            .encodeToString(KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().encoded)
            .also { preference.edit().putString(KEY_STORAGE_KEY, it).commit() }
    }
    return SecretKeySpec(Base64.getDecoder().decode(encoded), "AES")
}

/**
 * Opens the instance's storage with encryption on beside its plain storage, and hands both to the
 * module's migration hook so it copies its data across.
 */
fun handleStorageConfigurationChange(
    context: Context,
    sdkInstance: SdkInstance,
    data: SdkTrackingStateData,
    tag: String,
    triggerEvaluatorHandler: TriggerEvaluatorHandler
) {
    sdkInstance.logger.log { "$tag handleStorageConfigurationChange() : ${data.state}" }
    val encryptedSdkInstance = SdkInstance(sdkInstance.instanceMeta, isStorageEncryptionEnabled = true)
    triggerEvaluatorHandler.onDatabaseMigration(
        context,
        sdkInstance,
        encryptedSdkInstance,
        CoreInternalHelper.getDataAccessor(context, sdkInstance).dbAdapter,
        CoreInternalHelper.getDataAccessor(context, encryptedSdkInstance).dbAdapter
    )
}
