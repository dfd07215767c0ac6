/*
 * Callback interface through which implementers receive updated token budget values.
 */
package ai.jalbevan.passiosdk.passiofood

import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanTokenBudget

interface JalbevanAccountListener {
    fun onTokenBudgetUpdate(tokenBudget: JalbevanTokenBudget)
}
