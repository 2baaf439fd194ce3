// Stands in for Minecraft's client main class: creates the client, runs the `client` entrypoints, then the loop.
package net.minecraft.client.main;

import java.nio.file.Path;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

public final class Main {
    private Main() {
    }

    /** Arguments: {@code --gameDir DIR} (default {@code run}). Returns when the window closes. */
    public static void main(String[] args) {
        Path gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[++i]);
            }
        }
        class_310 client = start(gameDir);
        client.run();
        client.close();
    }

    /** Creates the client with its window, runs the `client` entrypoints and builds the client commands; no loop. */
    public static class_310 start(Path gameDir) {
        class_310 client = new class_310();
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        client.registerCommands();
        return client;
    }
}
