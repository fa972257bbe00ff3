/*
 * Holds one age choice: its label, thumbnail resource, age value and selection flag.
 */
package com.video.master.function.aging

class AgingSelector(var text: String, var thumbId: Int, var age: Int, var selected: Boolean) {

}
