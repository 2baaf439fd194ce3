/*
 * Registers a client-side /autosprint command tree. The bare command and "toggle" flip sprinting,
 * "on" and "off" set it, and "settings" asks the settings UI to open. The toggle and set paths
 * both finish in announce, which reports the resulting state. Nothing is added to the dispatcher
 * until the registration event fires after register has been called.
 */
package com.drasano.autosprint;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.drasano.autosprint.ui.SettingsUi;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

/** The client commands: {@code /autosprint [toggle|on|off|settings]}. */
public final class AutoSprintCommands {
    private AutoSprintCommands() {
    }

    public static void register() {
        // build is handed over as a callback, so the command tree is created only when Fabric
        // fires the registration event, not during this call.
        ClientCommandRegistrationCallback.EVENT.register(AutoSprintCommands::build);
    }

    private static void build(CommandDispatcher<FabricClientCommandSource> dispatcher, class_7157 access) {
        dispatcher.register(
                ClientCommandManager.literal("autosprint")
                        .executes(AutoSprintCommands::runToggle)
                        .then(ClientCommandManager.literal("toggle")
                                .executes(AutoSprintCommands::runToggle))
                        .then(ClientCommandManager.literal("on")
                                .executes(context -> runSet(context, true)))
                        .then(ClientCommandManager.literal("off")
                                .executes(context -> runSet(context, false)))
                        .then(ClientCommandManager.literal("settings")
                                .executes(AutoSprintCommands::runSettings))
        );
    }

    private static int runToggle(CommandContext<FabricClientCommandSource> context) {
        // toggle supplies the new state, and that state is what gets announced.
        return announce(context, SprintToggle.toggle());
    }

    private static int runSet(CommandContext<FabricClientCommandSource> context, boolean value) {
        SprintToggle.setEnabled(value);
        // The requested value is announced as given, without reading the state back from
        // SprintToggle.
        return announce(context, value);
    }

    private static int runSettings(CommandContext<FabricClientCommandSource> context) {
        SettingsUi.requestOpen();
        // Returns 1 as Brigadier's success result but sends no feedback, since opening is only
        // requested here.
        return 1;
    }

    /**
     * Tells AutoSprintMod about the state and also sends matching text to the command source.
     * Every path returns 1.
     */
    private static int announce(CommandContext<FabricClientCommandSource> context, boolean enabled) {
        AutoSprintMod.announceToggle(enabled);
        context.getSource().sendFeedback(class_2561.method_43470("AutoSprint " + (enabled ? "enabled" : "disabled")));
        return 1;
    }
}
