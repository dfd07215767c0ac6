package ai.jalbevan.passiosdk.passiofood.data.model.internal

/**
 * Data class, so equality compares inputJalbevanID and inputName together.
 */
internal data class SynonymResult(val inputJalbevanID: String, val inputName: String)
