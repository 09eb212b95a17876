/*
 * Java face of a native harmony controller. The static block loads the JNI library when the class
 * is first used. create stores the native handle returned for a theme, and every instance method
 * passes that handle to a matching native call, but only while it is non-zero. So create must come
 * first, or the other calls do nothing. destroy frees the controller and clears the handle.
 * ExtractColorFromImage is static, needs no controller, and returns its results through a
 * ColorExtractRet.
 */
package com.adobe.creativesdk.color.internal.controller.harmony;

import java.nio.ByteBuffer;

public class HarmonyEngine {
    static {
        // Runs once per class load; if the library cannot be found, the error surfaces at the
        // first use of HarmonyEngine.
        System.loadLibrary("harmonycolorengine-jni");
    }

    /**
     * Address of the native controller; 0 means none, and every forwarding method checks for it.
     */
    private long _harmonyController_ptr;

    public enum Rule {
        ANALOGOUS(0),
        MONOCHROMATIC(1),
        TRIAD(2),
        COMPLEMENTARY(3),
        COMPOUND(4),
        SHADES(5),
        CUSTOM(6);

        private int _val;
        Rule(int val) {
            _val = val;
        }

        /**
         * Linear search over the constants; any unmatched value falls back to CUSTOM, e.g.
         * fromVal(9) gives CUSTOM.
         */
        public static Rule fromVal(int from) {
            for(Rule s : values()) {
                if(s.nativeVal() == from) {
                    return s;
                }
            }

            return CUSTOM;
        }

        int nativeVal() {
            return _val;
        }
    }

    public enum Mood {
        CUSTOM(-1),
        /**
         * DEFAULT and COLORFUL share id 0, so getValue cannot tell them apart; CUSTOM is -1.
         */
        DEFAULT(0), COLORFUL(0), BRIGHT(1), DARK(2), MUTE(3), DEEP(4);

        private final int id;
        Mood(int id) { this.id = id; }
        public int getValue() { return id; }
    }

    public HarmonyEngine() {
        _harmonyController_ptr = 0;
    }


    public void create(HarmonyTheme theme){
        // The native side builds a controller from the theme and returns its address, which all
        // later calls pass back.
        _harmonyController_ptr = createHarmonyControllerJNI(theme);
    }


    public void destroy() {
        if(_harmonyController_ptr != 0) {
            destroyHarmonyControllerJNI(_harmonyController_ptr);
        }
        // Zeroing after the free makes a second destroy, and any later forwarding call, a no-op.
        _harmonyController_ptr = 0;
    }


    public void notifyColorChangedAtIndex(int ix) {
        if(_harmonyController_ptr != 0) {
            // The region update must run before the recompute so that updateFromHarmony works from
            // the changed color.
            updateRegionJNI(_harmonyController_ptr, ix);
            updateFromHarmony();
        }
    }

    public void resetBaseColor() {
        if(_harmonyController_ptr != 0) {
            resetBaseColorJNI(_harmonyController_ptr);
        }
    }

    public void resetRule(Rule rule) {
        if(_harmonyController_ptr != 0) {
            setHarmonyRuleJNI(_harmonyController_ptr, rule.nativeVal());
        }
    }


    public void updateFromHarmony() {
        if(_harmonyController_ptr != 0) {
            updateFromHarmonyJNI(_harmonyController_ptr);
        }
    }


    private static native long createHarmonyControllerJNI(HarmonyTheme theme);
    private static native void destroyHarmonyControllerJNI(long controllerPtr);
    private static native void updateFromHarmonyJNI(long controllerPtr);
    private static native void updateRegionJNI(long controllerPtr, int ix);
    private static native void setHarmonyRuleJNI(long controllerPtr, int ruleVal);
    private static native void resetBaseColorJNI(long controllerPtr);

    /**
     * Results come back by filling retObj, not as a return value.
     */
    public static native void ExtractColorFromImage(ByteBuffer buf, int w, int h, ColorExtractRet retObj, int nClusters);
}
