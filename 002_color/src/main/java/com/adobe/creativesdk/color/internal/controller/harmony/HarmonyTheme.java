/*
 * Holds the state a harmony engine works from. It has five HSV colours, made in the constructor
 * and never replaced, so callers change colours in place through getColor. It also has a base
 * index, starting at 0, and a rule, starting as CUSTOM. The setters store any index or rule
 * without checking it.
 */
package com.adobe.creativesdk.color.internal.controller.harmony;

/**
 * The five colours a harmony controller works on, with the index of the base colour and the rule.
 * The native engine reads the base index and the rule when it is created, and reads and writes the
 * colours through getColor(i).
 */
public class HarmonyTheme {
    private static final int NUM_COLORS = 5;

    /**
     * Fixed at five entries; an index outside 0..4 in getColor throws
     * ArrayIndexOutOfBoundsException.
     */
    private final HSVColor[] colors = new HSVColor[NUM_COLORS];
    private int baseColorIndex;
    /**
     * Stays CUSTOM until setHarmonyRule is called, so a new theme hands the engine CUSTOM's native
     * value.
     */
    private HarmonyEngine.Rule harmonyRule = HarmonyEngine.Rule.CUSTOM;

    public HarmonyTheme() {
        for (int i = 0; i < NUM_COLORS; i++) {
            colors[i] = new HSVColor();
        }
    }

    /** The live colour object at index i (0..4); changes to it change the theme. */
    public HSVColor getColor(int i) {
        return colors[i];
    }

    public int getBaseColorIndex() {
        return baseColorIndex;
    }

    /**
     * No range check, so a value outside 0..4 is kept as given and reaches the engine unchanged.
     */
    public void setBaseColorIndex(int index) {
        baseColorIndex = index;
    }

    public void setHarmonyRule(HarmonyEngine.Rule rule) {
        harmonyRule = rule;
    }

    /** The rule as the number the native engine uses. */
    int getHarmonyRuleVal() {
        return harmonyRule.nativeVal();
    }
}
