@file:JvmName("JalbevanSpeechRecognitionModelKt")

package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.passiofood.JalbevanMealTime

/**
 * Matching ignores case, and unrecognised text yields NONE.
 */
fun String.toLogAction(): JalbevanLogAction = when (this.lowercase()) {
  "add" -> JalbevanLogAction.ADD
  "remove" -> JalbevanLogAction.REMOVE
  else -> JalbevanLogAction.NONE
}

/**
 * Unrecognised text yields null rather than a fallback value.
 */
fun String.toMealTime(): JalbevanMealTime? = when (this.lowercase()) {
  "breakfast" -> JalbevanMealTime.BREAKFAST
  "lunch" -> JalbevanMealTime.LUNCH
  "dinner" -> JalbevanMealTime.DINNER
  "snack" -> JalbevanMealTime.SNACK
  else -> null
}
