/*
 * Carries a command's outcome, an optional message and data payload plus a success flag, compared
 * by value over all three fields.
 */
package com.talvivan.ovconfig.model

class CommandResult (message: String? = null, data: Any? = null, val success: Boolean) {
    var message: String? = message
    private set

    var data: Any? = data
    private set

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is CommandResult) return false
        return this.message == other.message && this.data == other.data && this.success == other.success
    }

    /**
     * Combines the same three fields equals compares, nulls as 0 and success as 1 or 0, so equal
     * results hash alike.
     */
    override fun hashCode(): Int {
        var result = message?.hashCode() ?: 0
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (if (success) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "CommandResult(message=$message, data=$data, success=$success)"
    }
}
