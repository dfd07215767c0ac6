/*
 * The four meals a recognised spoken log can name.
 */
package ai.jalbevan.passiosdk.passiofood

enum class JalbevanMealTime {
    BREAKFAST,
    LUNCH,
    DINNER,
    SNACK,
}
