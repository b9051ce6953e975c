/*
 * Gson target for one staff member, holding the name and designation in English and Arabic plus an
 * email, id and image reference, all nullable strings that stay null when their key is absent.
 */
package com.elvotix.bato.models.ourStaff

import com.google.gson.annotations.SerializedName

class OurStaffItem{
    @SerializedName("designation")
	val designation: String? = null

	@SerializedName("designation_ar")
	val designationAr: String? = null

	@SerializedName("email_id")
	val emailId: String? = null

	@SerializedName("id")
	val id: String? = null

	@SerializedName("name")
	val name: String? = null

	@SerializedName("name_ar")
	val nameAr: String? = null

	@SerializedName("staff_image")
	val staffImage: String? = null
}
