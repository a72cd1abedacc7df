/*
 * Gson model of the app-config reply: a status flag, a message, and a data block holding the
 * force-update flag, store URL and alert text. Every property has a default, so Kotlin adds a
 * no-argument constructor, and keys that are missing keep these values.
 */
package com.fenvarix.lewsbarbershop.pojos

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ForceUpdateResponse(
	@Expose
    @SerializedName("data")
    val `data`: Data = Data(),
	@Expose
    @SerializedName("message")
    val message: String = "",
	@Expose
    @SerializedName("status")
    val status: Boolean = false) {

	data class Data(
		@Expose
		@SerializedName("is_force_update_required")
		val isForceUpdateRequired: Boolean = false,
		@Expose
		@SerializedName("store_url")
		val appUpdateUrl: String = "",
		@Expose
		@SerializedName("alert_title")
		val title: String = "",
		@Expose
		@SerializedName("alert_message")
		val alertMesssage: String = "")
}
