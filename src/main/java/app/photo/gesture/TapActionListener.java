/*
 * An empty interface: it declares no methods or constants.
 */
package app.photo.gesture;

public interface TapActionListener {

}
