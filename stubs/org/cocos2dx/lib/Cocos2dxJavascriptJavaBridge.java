// Stand-in for the Cocos engine (not rebuilt): evalString records each script it is asked to run, in order, instead of running the game's JavaScript.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> evaluated = Collections.synchronizedList(new ArrayList<>());

    public static int evalString(String value) {
        evaluated.add(value);
        return 1;
    }

    /** The scripts asked for so far, oldest first. */
    public static List<String> evaluated() {
        synchronized (evaluated) {
            return new ArrayList<>(evaluated);
        }
    }

    public static void clear() {
        evaluated.clear();
    }
}
