/*
 * Pairs a required jalbevanID with an optional number and unit, each defaulting to null.
 */
package ai.jalbevan.passiosdk.passiofood.data.model.internal

internal data class JalbevanAlternativeResult(
    val jalbevanID: String,
    val number: Double? = null,
    val unit: String? = null
)
