package com.drasano.autosprint;

/**
 * Whether auto-sprint is on. The state lives in {@link AutoSprintSettings}
 * and is saved on every change, so it survives a restart.
 */
public final class SprintToggle {
    private SprintToggle() {
    }

    public static boolean isEnabled() {
        return AutoSprintSettings.get().autoSprintEnabled;
    }

    public static void setEnabled(boolean enabled) {
        AutoSprintSettings config = AutoSprintSettings.get();
        if (config.autoSprintEnabled != enabled) {
            config.autoSprintEnabled = enabled;
            config.save();
        }
    }

    /** Flips the toggle and returns the new state. */
    public static boolean toggle() {
        setEnabled(!isEnabled());
        return isEnabled();
    }
}
