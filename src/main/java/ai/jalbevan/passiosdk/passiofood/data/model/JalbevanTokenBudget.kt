/*
 * Tracks token usage for one API against a budget cap.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

data class JalbevanTokenBudget(
  val apiName: String,
  val tokensUsed: Int,
  val periodUsage: Long,
  val budgetCap: Long,
) {
  /**
   * Returns a fraction: 50 of 200 gives 0.25.
   */
  fun usedPercent() = periodUsage.toFloat() / budgetCap.toFloat()
}
