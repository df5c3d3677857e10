/*
 * Serializable value that holds an app version string for analytics records.
 */
package io.toio.android.update.domain.model.analytics

import java.io.Serializable

data class AnalyticsAppVersion(val appVersion: String) : Serializable
