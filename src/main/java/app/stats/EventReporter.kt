/*
 * Builds a StatEvent from an operation name and up to five optional values, which stay null when
 * omitted, and sends it through StatReporter. Java callers see this as EventReporter.report.
 */
@file:JvmName("EventReporter")

package app.stats

import app.stats.event.StatEvent

/**
 * @description 统计事件上报
 */
fun report(operation: String, value1: String? = null, value2: String? = null, value3: String? = null, value4: String? = null, value5: String? = null) {
    val event = StatEvent(operation)
    event.apply {
        this.value1 = value1
        this.value2 = value2
        this.value3 = value3
        this.value4 = value4
        this.value5 = value5
    }
    StatReporter.send(event)
}
