package com.moengage.trigger.evaluator.internal.models

/**
 * Available campaign modules on sdk.
 */
internal enum class CampaignModule {
    /**
     * Evaluation is rejected for any module not added here or not initialised.
     */
    IN_APP
}
