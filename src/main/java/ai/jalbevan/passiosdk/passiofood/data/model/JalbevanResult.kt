package ai.jalbevan.passiosdk.passiofood.data.model

/**
 * Outcome of an operation: either a [Success] value or an [Error] message.
 */
sealed class JalbevanResult<out T> {
    data class Success<T>(val value: T) : JalbevanResult<T>()
    /**
     * Typed as Nothing so one Error fits any JalbevanResult<T> through covariance.
     */
    data class Error(val message: String) : JalbevanResult<Nothing>()
}
