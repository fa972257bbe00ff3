/*
 * Holds one integer identifier constant as a public static field.
 */
package app.gamesdk.res;

public final class GameSdkIds {

    public static final int gamesdk_progress = 2131231783;
}
