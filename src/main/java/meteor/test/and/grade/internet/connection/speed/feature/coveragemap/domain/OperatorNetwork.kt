/*
 * A Moshi JSON model for an operator network: the id and name are required, and the four nullable
 * display strings default to empty.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OperatorNetwork(
    val networkId: Int,
    val name: String,
    val hexColor: String? = "",
    val twitterHandle: String? = "",
    val logoUrlSmall: String? = "",
    val logoUrlLarge: String? = ""
)
