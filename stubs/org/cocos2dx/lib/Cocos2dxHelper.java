// Stand-in for the Cocos engine (not rebuilt): runOnGLThread runs the task at once, as no GL thread exists.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
