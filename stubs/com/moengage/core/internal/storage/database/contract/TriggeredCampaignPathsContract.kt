/*
 * Stand-in for the host SDK's core, written for this module: the table of triggered campaign
 * paths, its columns in the order the module reads them.
 */
package com.moengage.core.internal.storage.database.contract

const val TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS = "TRIGGERED_CAMPAIGN_PATHS"

val PROJECTION_TRIGGERED_CAMPAIGN_PATHS = arrayOf(
    "_id",
    "campaign_id",
    "module",
    "trigger_campaign_path",
    "primary_event_time",
    "campaign_expiry_time",
    "time_for_secondary_event",
    "job_id",
    "last_primary_event"
)

const val DDL_TRIGGERED_CAMPAIGN_PATHS = "CREATE TABLE IF NOT EXISTS $TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS (" +
    "_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_id TEXT, module TEXT, " +
    "trigger_campaign_path TEXT, primary_event_time INTEGER, campaign_expiry_time INTEGER, " +
    "time_for_secondary_event INTEGER, job_id INTEGER, last_primary_event TEXT)"
