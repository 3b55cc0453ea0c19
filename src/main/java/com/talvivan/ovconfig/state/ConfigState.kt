package com.talvivan.ovconfig.state

/**
 * Class to provide status and flow through app
 */
abstract class ConfigState(
    private val retryable: Boolean, // TODO Might not use this
    private val loggable: Boolean // TODO Might not use this
) {
    /**
     * Both fields start null and stay so until a caller sets them.
     */
    var message: String? = null
    var callback: FlowStatus? = null
    abstract fun reset()
    abstract val result: FlowStep?
}
