package com.adobe.creativesdk.color.internal.controller;

import com.adobe.creativesdk.color.internal.controller.harmony.HSVColor;
import com.adobe.creativesdk.color.internal.controller.harmony.HarmonyEngine;
import com.adobe.creativesdk.color.internal.controller.harmony.HarmonyTheme;
import com.adobe.creativesdk.color.internal.model.AdobeColorThemeParcelable;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide singleton holding one five-color theme, its harmony engine and listeners.
 * HarmonyTheme stores saturation and value on a 0..100 scale, while this class's float[] API uses
 * 0..1; every read and write converts.
 */
public class ColorPickerController {
    ////////////////////////////////////////////////////////////////////
    //
    // INTERFACES
    //
    ////////////////////////////////////////////////////////////////////

    /** Interface for objects which broadcast changes in their state */
    public interface UpdateSource {
    }

    /** Interface implemented by listeners to handle updates to the Controller */
    public interface ColorUpdateListener {
        /**
         * Called whenever the active color of the theme changes (not necessarily the theme itself)
         * @param updateSource the object broadcasting the update, or null if this update was triggered by registering a listener
         */
        void onActiveIndexChange(UpdateSource updateSource);

        /**
         * Called whenever the base color of the theme changes (not necessarily the theme itself)
         * @param updateSource the object broadcasting the update
         */
        void onBaseIndexChange(UpdateSource updateSource);

        /**
         * Called whenever the entire theme changes
         * @param updateSource the object broadcasting the update
         */
        void onThemeChange(UpdateSource updateSource);
    }

    ////////////////////////////////////////////////////////////////////
    //
    // PRIVATE CONSTANTS
    //
    ////////////////////////////////////////////////////////////////////

    /** The number of colors in a theme */
    private static final int NUM_COLORS = 5;


    ////////////////////////////////////////////////////////////////////
    //
    // INSTANCE VARS
    //
    ////////////////////////////////////////////////////////////////////


    /** The index of the base color in the color wheel */
    private int m_BaseColorIndex;
    /** The current rule of the color wheel */
    private HarmonyEngine.Rule m_CurrentRule;
    /** The current theme the color wheel is in */
    private HarmonyTheme m_harmonyTheme;
    /** The engine powering the color wheel */
    private HarmonyEngine m_harmonyEngine;
    /** Set of objects listening for controller changes */
    private Set<ColorUpdateListener> colorUpdateListeners;
    /** The index of the active square */
    private int m_ActiveColorIndex;

	/**
	 * Set only by loadTheme and loadColor. Before that, getters return the all-black theme from
	 * the constructor.
	 */
	private boolean initialised;

    ////////////////////////////////////////////////////////////////////
    //
    // PUBLIC METHODS
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * Returns the hsv color at given index. This function will only return correct values after the ColorPickerController
     * has been initialised by either calling {@link #loadColor(float[], UpdateSource)} or
     * {@link #loadTheme(AdobeColorThemeParcelable, UpdateSource)} with a valid float[]{@literal [3]} / non-null {@link AdobeColorThemeParcelable}
     * respectively.
     *
     * @param index index of the color in m_harmonyTheme
     * @return hsv value of the color.
     */
    public float[] getColor(int index) {
        // Converts back to the 0..1 scale. Example: stored {210, 50, 80} gives {210f, 0.5f, 0.8f}.
        HSVColor hrhsv = m_harmonyTheme.getColor(index);
        float[] hsv = new float[3];
        hsv[0] = (float) hrhsv.h();
        hsv[1] = ((float) hrhsv.s()) / 100;
        hsv[2] = ((float) hrhsv.v()) / 100;
        return hsv;
    }

    /**
     * Load a new theme into the ColorPickerController
     *
     * @param theme new theme to load
     */
    public void loadTheme(AdobeColorThemeParcelable theme, UpdateSource updateSource) {
        float[][] colors = theme.getHsvColors();
		// The rule is held at CUSTOM while the five colors are written, and the theme's own rule
		// is applied only after all of them are in place.
		m_CurrentRule = HarmonyEngine.Rule.CUSTOM;
		m_harmonyEngine.resetRule(m_CurrentRule);
		m_BaseColorIndex = theme.getBaseIndex();
		m_ActiveColorIndex = theme.getActiveIndex();
        m_harmonyTheme.setBaseColorIndex(m_BaseColorIndex);
		m_harmonyEngine.resetBaseColor();
		// The theme must hold at least five triples. Saturation and value are scaled by 100, so
		// 0.5 is stored as 50. After the base slot is written, the engine's base color is reset
		// again.
		for (int i = 0; i < NUM_COLORS; i++)
        {
            HSVColor hrhsv = m_harmonyTheme.getColor(i);
            hrhsv.setValue(colors[i][0], colors[i][1] * 100, colors[i][2] * 100);
            m_harmonyEngine.notifyColorChangedAtIndex(i);
			if (i == m_BaseColorIndex) {
				m_harmonyEngine.resetBaseColor();
			}
        }
		m_CurrentRule = theme.getRule();
		m_harmonyEngine.resetRule(m_CurrentRule);
        // Broadcast order is active index, base index, then theme, all carrying the caller's
        // source.
        broadcastActiveIndexChange(updateSource);
        broadcastBaseIndexChange(updateSource);
        broadcastThemeChange(updateSource);
        initialised = true;
    }

    /**
     * Loads a new color into the ColorPickerController as the active color, switching to the custom rule
     *
     * @param newhsvtheme the new color to load in hsv format
     * @param updateSource the source which triggered this change
     */
    public void loadColor(float[] newhsvtheme, UpdateSource updateSource) {
        // Keeps the current base and active indices and the other four colors. Only the color at
        // the active index is replaced.
        m_CurrentRule = HarmonyEngine.Rule.CUSTOM;
		m_harmonyEngine.resetRule(m_CurrentRule);
        // Index callbacks fire before setActiveColor. setActiveColor broadcasts a theme change
        // only if the color actually differs.
        broadcastActiveIndexChange(updateSource);
        broadcastBaseIndexChange(updateSource);
        setActiveColor(newhsvtheme, updateSource);
        initialised = true;
    }


    /**
     * Returns a snapshot built from fresh arrays; later controller changes do not affect it.
     */
    public AdobeColorThemeParcelable getCurrentTheme() {
        float[][] hsvColors = new float[NUM_COLORS][3];
        for (int i = 0; i < NUM_COLORS; i++) {
            hsvColors[i] = getColor(i);
        }
        return new AdobeColorThemeParcelable(m_BaseColorIndex, m_ActiveColorIndex, m_CurrentRule, hsvColors);
    }

    /**
     * Returns the current active color. This function will only return correct values after the ColorPickerController
     * has been initialised by either calling {@link #loadColor(float[], UpdateSource)} or
     * {@link #loadTheme(AdobeColorThemeParcelable, UpdateSource)} with a valid float[]{@literal [3]} / non-null {@link AdobeColorThemeParcelable}
     * respectively.
     *
     * @return the current active color in hsv format
     */
    public float[] getActiveColor() {
        return getColor(m_ActiveColorIndex);
    }

    /**
     * Set the active color and send update events to color listeners
     *
     * @param newhsvtheme the new color to set in hsv format
     * @param updateSource the source from which the theme was changed
     */
    public void setActiveColor(float[] newhsvtheme, UpdateSource updateSource) {
		HSVColor hrhsv = m_harmonyTheme.getColor(m_ActiveColorIndex);
		// Nothing is written or broadcast when the new color, after scaling by 100, equals the
		// stored one.
		if (hrhsv.h() != newhsvtheme[0] || hrhsv.s() != (newhsvtheme[1] * 100) || hrhsv.v() != (newhsvtheme[2] * 100)) {
			hrhsv.setValue(newhsvtheme[0], newhsvtheme[1] * 100, newhsvtheme[2] * 100);
			m_harmonyEngine.notifyColorChangedAtIndex(m_ActiveColorIndex);
			// When the active slot is also the base slot, the engine's base color is reset so it
			// picks up the new base.
			if (m_ActiveColorIndex == m_BaseColorIndex) {
				m_harmonyEngine.resetBaseColor();
			}
			broadcastThemeChange(updateSource);
		}
    }

    /**
     * Set the active color by the index of the theme it represents and send update events to color listeners
     *
     * @param index the index of the active color
     * @param updateSource the source from which the active index was changed
     */
    public void setActiveIndex(int index, UpdateSource updateSource) {
		// Same index is a no-op. The range is not checked here; the getters document 0..4.
		if (m_ActiveColorIndex != index) {
			m_ActiveColorIndex = index;
			broadcastActiveIndexChange(updateSource);
		}
    }

    /** @return the current active index in the theme  ( 0 <= ret <= 4 )*/
    public int getActiveIndex() {
        return m_ActiveColorIndex;
    }

    /**
     * Set the base color by the index of the theme it represents and send update events to color listeners
     *
     * @param index the index of the base color
     * @param updateSource the source from which the base index was changed
     */
    public void setBaseIndex(int index, UpdateSource updateSource) {
		if (m_BaseColorIndex != index) {
			m_BaseColorIndex = index;
			// Order: move the base index in the theme, reset the engine's base color, then
			// recompute the theme from the harmony rule, then broadcast.
			m_harmonyTheme.setBaseColorIndex(m_BaseColorIndex);
			m_harmonyEngine.resetBaseColor();
			m_harmonyEngine.updateFromHarmony();
			broadcastBaseIndexChange(updateSource);
			// The theme change goes out with a null source, unlike the base index change.
			broadcastThemeChange(null);
		}
    }

    /** @return the current base color index in the theme ( 0 <= ret <= 4 ) */
    public int getBaseIndex() {
        return m_BaseColorIndex;
    }

    /**
     * Set the underlying harmony rule and send update events to color listeners
     *
     * @param rule the new harmony rule
     * @param updateSource the source from which the harmony rule was changed
     */
    public void setRule(HarmonyEngine.Rule rule, UpdateSource updateSource) {
		// Same rule is a no-op. Only onThemeChange fires, with a null source.
		if (m_CurrentRule != rule) {
			m_CurrentRule = rule;
			m_harmonyEngine.resetRule(m_CurrentRule);
			broadcastThemeChange(null);
		}
    }

    /** @return the current color harmony rule of the theme */
    public HarmonyEngine.Rule getRule() {
        return m_CurrentRule;
    }

	public boolean isInitialised() {
		return initialised;
	}

	////////////////////////////////////////////////////////////////////
    //
    // LISTENER METHODS
    //
    ////////////////////////////////////////////////////////////////////

    public void registerListener(ColorUpdateListener colorUpdateListener) {
        // HashSet semantics: registering the same listener twice keeps one entry, but all three
        // callbacks still fire again, each with a null source, so the listener syncs to the
        // current state.
        colorUpdateListeners.add(colorUpdateListener);
        colorUpdateListener.onActiveIndexChange(null);
        colorUpdateListener.onBaseIndexChange(null);
        colorUpdateListener.onThemeChange(null);
    }

    public void unregisterListener(ColorUpdateListener colorUpdateListener) {
        colorUpdateListeners.remove(colorUpdateListener);
    }

    /**
     * Listeners must not register or unregister from inside a callback, because changing the set
     * during these loops throws ConcurrentModificationException. The notification order across
     * listeners is unspecified.
     */
    private void broadcastActiveIndexChange(UpdateSource updateSource) {
        for (ColorUpdateListener l : colorUpdateListeners) {
            l.onActiveIndexChange(updateSource);
        }
    }

    private void broadcastThemeChange(UpdateSource updateSource) {
        for (ColorUpdateListener l : colorUpdateListeners) {
            l.onThemeChange(updateSource);
        }
    }

    private void broadcastBaseIndexChange(UpdateSource updateSource) {
        for (ColorUpdateListener l : colorUpdateListeners) {
            l.onBaseIndexChange(updateSource);
        }
    }

    ////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTION & SINGLETON MANAGEMENT
    //
    ////////////////////////////////////////////////////////////////////
    private static ColorPickerController instance;

    /**
     * Initial state: five black colors, CUSTOM rule, base index 2, active index 0, no listeners.
     */
    private ColorPickerController() {
        m_harmonyEngine = new HarmonyEngine();
        m_CurrentRule = HarmonyEngine.Rule.CUSTOM;
        m_harmonyTheme = new HarmonyTheme();
        for (int i = 0; i < NUM_COLORS; i++) {
            HSVColor hrhsv = m_harmonyTheme.getColor(i);
            hrhsv.setValue(0.0, 0.0, 0.0);
        }
		m_BaseColorIndex = 2;
        m_harmonyTheme.setBaseColorIndex(m_BaseColorIndex);
        m_harmonyTheme.setHarmonyRule(m_CurrentRule);
        m_harmonyEngine.create(m_harmonyTheme);
        m_harmonyEngine.resetBaseColor();
        m_harmonyEngine.updateFromHarmony();

		m_ActiveColorIndex = 0;
        colorUpdateListeners = new HashSet<ColorUpdateListener>();
		initialised = false;
    }

    /**
     * Only creation is synchronized; the other methods have no locking.
     */
    public synchronized static ColorPickerController getInstance() {
        if (instance == null) {
            instance = new ColorPickerController();
        }
        return instance;
    }

    /**
     * Acts on the static instance whatever object it is called on. References obtained earlier
     * keep pointing at the old controller, whose engine is now destroyed. The next getInstance()
     * builds a fresh controller with no listeners.
     */
    public void shutDown() {
        if (instance != null) {
            instance.m_harmonyEngine.destroy();
            instance = null;
        }
    }
}
