package state

/** Reads a value that changes over time, such as the picture-in-picture flag. */
fun interface StateHolder {
    fun current(): Any?
}
