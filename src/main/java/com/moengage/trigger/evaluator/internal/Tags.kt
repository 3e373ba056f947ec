/*
 * Declares internal string constants that label the trigger evaluator's stages: module
 * initialisation, campaign path creation, event and campaign evaluation, and deleting expired
 * paths. Each constant's value equals its own name.
 */
package com.moengage.trigger.evaluator.internal

internal const val TAG_TRG_EVL_MODULE_INITIALISATION = "TAG_TRG_EVL_MODULE_INITIALISATION"

internal const val TAG_TRG_EVL_CAMPAIGN_PATH_CREATION = "TAG_TRG_EVL_CAMPAIGN_PATH_CREATION"

internal const val TAG_TRG_EVL_EVENT_EVALUATION = "TAG_TRG_EVL_EVENT_EVALUATION"

internal const val TAG_TRG_EVL_CAMPAIGN_EVALUATION = "TAG_TRG_EVL_CAMPAIGN_EVALUATION"

internal const val TAG_TRG_EVL_DELETE_EXPIRED_CAMPAIGN_PATH = "TAG_TRG_EVL_DELETE_EXPIRED_CAMPAIGN_PATH"
