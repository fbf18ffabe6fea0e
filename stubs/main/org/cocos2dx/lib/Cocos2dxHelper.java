package org.cocos2dx.lib;

/**
 * Stand-in for the game engine's Java helper (the engine itself is not part of this project):
 * only the member the game layer calls.
 */
public class Cocos2dxHelper {
    /** Ends the application's process, as the engine does after a locale change. */
    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
