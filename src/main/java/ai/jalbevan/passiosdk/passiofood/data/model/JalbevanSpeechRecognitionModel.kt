/*
 * Models a voice logging request and maps spoken words to the action and meal enums, ignoring
 * case.
 */
@file:JvmName("JalbevanSpeechRecognitionModelKt")

package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.passiofood.JalbevanMealTime

data class JalbevanSpeechRecognitionModel(
  val action: JalbevanLogAction?,
  val mealTime: JalbevanMealTime?,
  val date: String,
  val advisorInfo: JalbevanAdvisorFoodInfo
) {
  /**
   * Hashes the same four properties that equals compares, counting a null action or mealTime as 0.
   */
  override fun hashCode(): Int {
    var result = action?.hashCode() ?: 0
    result = 31 * result + (mealTime?.hashCode() ?: 0)
    result = 31 * result + date.hashCode()
    result = 31 * result + advisorInfo.hashCode()
    return result
  }
}

/**
 * Unknown words give NONE, so the result is never null.
 */
fun String.toLogAction(): JalbevanLogAction = when (this.lowercase()) {
  "add" -> JalbevanLogAction.ADD
  "remove" -> JalbevanLogAction.REMOVE
  else -> JalbevanLogAction.NONE
}

/**
 * Unknown words give null, which the nullable mealTime field accepts.
 */
fun String.toMealTime(): JalbevanMealTime? = when (this.lowercase()) {
  "breakfast" -> JalbevanMealTime.BREAKFAST
  "lunch" -> JalbevanMealTime.LUNCH
  "dinner" -> JalbevanMealTime.DINNER
  "snack" -> JalbevanMealTime.SNACK
  else -> null
}
