package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.passiofood.data.model.internal.JalbevanAlternativeResult

public data class JalbevanAlternative(
    val jalbevanID: String = "",
    val name: String = "",
    val number: Double? = null,
    val unit: String? = null,
) {
    /**
     * Takes jalbevanID, number and unit from the result, while the name is supplied separately.
     */
    internal constructor(result: JalbevanAlternativeResult, name: String) : this(
        result.jalbevanID,
        name,
        result.number,
        result.unit
    )

}
