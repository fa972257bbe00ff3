/*
 * A stateless class whose constructor takes a boolean it never stores.
 */
package app.launch;

public class LaunchFlags {

    public LaunchFlags(boolean flag) {
    }
}
