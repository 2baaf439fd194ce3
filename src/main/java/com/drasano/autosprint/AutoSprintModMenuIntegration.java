/*
 * Lets Mod Menu open this mod's SettingsScreen, passing along the screen Mod Menu was showing as
 * the parent.
 */
package com.drasano.autosprint;

import com.drasano.autosprint.gui.SettingsScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class AutoSprintModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new SettingsScreen(parent);
    }
}
