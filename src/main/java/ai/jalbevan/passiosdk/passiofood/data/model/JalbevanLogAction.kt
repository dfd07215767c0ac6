/*
 * Whether a spoken log adds a food, removes it, or neither.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

enum class JalbevanLogAction {
    ADD,
    REMOVE,
    NONE,
}
