/*
 * An empty class with no fields or methods of its own.
 */
package app.launch;

public class LaunchConfig {
}
