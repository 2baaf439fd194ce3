package com.drasano.autosprint;

import com.drasano.autosprint.gui.SettingsScreen;
import com.drasano.autosprint.hud.Notification;
import com.drasano.autosprint.hud.NotificationRenderer;
import com.drasano.autosprint.nvg.Frame;
import com.drasano.autosprint.nvg.NativeLoader;
import com.drasano.autosprint.ui.SettingsUi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_473;
import net.minecraft.class_498;

/**
 * Client entry point: keybinds, per-tick bookkeeping, sprint holding in the
 * game world, and opening the settings screen when asked.
 *
 * <p>The UI itself lives in {@link com.drasano.autosprint.ui.SettingsUi},
 * hosted by {@link com.drasano.autosprint.gui.SettingsScreen}, which is
 * opened over the current screen so closing it returns there.
 */
public class AutoSprintMod implements ClientModInitializer {
    public static final String MOD_ID = "autosprint";

    /** Whether this mod is currently holding sprint, so it only releases its own hold. */
    private static boolean holdingSprint;
    /** Whether the settings keybind was down last tick, so one press is one tap. */
    private static boolean settingsKeyDown;
    /** Whether the open panel was taking typed keys at the end of the last tick (a key just bound there is still down). */
    private static boolean panelTookKeys;

    @Override
    public void onInitializeClient() {
        NativeLoader.ensure();
        AutoSprintSettings.get();
        Keys.register();
        SprintHudRenderer.register();
        AutoSprintCommands.register();
        ClientTickEvents.END_CLIENT_TICK.register(AutoSprintMod::onClientTick);

        NotificationRenderer.syncHeld();
    }

    private static void onClientTick(class_310 client) {
        Notification.tick();

        if (SettingsUi.consumeOpenRequest() && !SettingsUi.isScreenOpen()) {
            Frame.openScreen(new SettingsScreen(client.field_1755));
        }

        handleKeys(client);
        panelTookKeys = client.field_1755 instanceof SettingsScreen open && open.isCapturingKeys();

        // Hold sprint in the world only. Never while the player is in any screen (incl. chat and our settings UI).
        boolean wantHold = SprintToggle.isEnabled() && client.field_1724 != null && client.field_1755 == null;
        if (wantHold) {
            Frame.holdSprint(true);
            holdingSprint = true;
        } else if (holdingSprint) {
            holdingSprint = false;
            Frame.holdSprint(false);
        }
    }

    /** Polled once per client tick. */
    private static void handleKeys(class_310 client) {
        // Toggle on every fresh press, even if several queued up.
        while (Keys.pressed(Keys.TOGGLE)) {
            announceToggle(SprintToggle.toggle());
        }

        boolean settingsDown = Keys.isHeld(Keys.SLOT_SETTINGS);
        // Edge-detect the physical key so holding it counts as a single tap.
        boolean settingsTapped = settingsDown && !settingsKeyDown;
        settingsKeyDown = settingsDown;

        boolean settingsPressed = false;
        while (Keys.pressed(Keys.SETTINGS)) {
            settingsPressed = true;
            Frame.openScreen(new SettingsScreen(client.field_1755));
        }

        // Handle the key over an open screen only when no queued press
        // already opened the settings this tick.
        if (!settingsTapped || settingsPressed) {
            return;
        }
        handleSettingsKeyOverScreen(client);
    }

    /**
     * The settings key while a screen is already open: dismiss an open
     * SettingsScreen, ignore screens that take typed keys so the key can be
     * typed, and open the settings over anything else so it returns there.
     */
    private static void handleSettingsKeyOverScreen(class_310 client) {
        class_437 open = client.field_1755;
        if (open == null) {
            return;
        }

        if (open instanceof SettingsScreen settings) {
            if (!settings.isCapturingKeys() && !panelTookKeys) {
                settings.dismiss();
            }
            return;
        }

        if (takesTypedKeys(open)) {
            return;
        }

        Frame.openScreen(new SettingsScreen(open));
    }

    /** Whether the screen may use the key as typed text: a focused text field or a text-entry screen. */
    private static boolean takesTypedKeys(class_437 open) {
        return open.method_25399() instanceof class_342
                || open instanceof class_408
                || open instanceof class_498
                || open instanceof class_473;
    }

    /** Opens the notification for a toggle change and keeps it held if configured. */
    public static void announceToggle(boolean enabled) {
        AutoSprintSettings config = AutoSprintSettings.get();
        Notification.show(NotificationRenderer.arrivingMessageFor(config, enabled),
                NotificationRenderer.messageFor(config, enabled),
                enabled && config.stayWhileEnabled);
    }
}
