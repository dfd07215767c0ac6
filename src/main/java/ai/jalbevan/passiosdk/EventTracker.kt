package ai.jalbevan.passiosdk

import java.util.Collections

/**
 * Records the SDK's events, each a name with a value, in the order they happen.
 */
class EventTracker private constructor() {
    val events: MutableList<Pair<String, String>> = Collections.synchronizedList(mutableListOf())

    fun record(name: String, value: String) {
        events.add(name to value)
        JalbevanLog.log("$name: $value", "message", "PAS-", "EventTracker", value)
    }

    companion object {
        private val instance = EventTracker()

        fun get() = instance
    }
}
