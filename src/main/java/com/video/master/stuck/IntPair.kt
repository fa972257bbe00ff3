/*
 * Holds two Ints: getFirst returns the first constructor argument, getSecond the second.
 */
package com.video.master.stuck

class IntPair(private val second: Int, private val first: Int){
    fun getSecond(): Int {
        return first
    }

    fun getFirst(): Int {
        return second
    }
}
