// Stand-in for Fabric Loader's launcher: finds the mods (fabric.mod.json on the class path and under <gameDir>/mods),
// sets up the real Mixin library with their mixin configs, then starts net.minecraft.client.main.Main through the
// GameClassLoader. Usage: java -jar stand-in-client.jar [--gameDir DIR] (default run).
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class StandInLauncher {
    /**
     * Fabric-api and modmenu count as loaded even when no such mod is found, unlike Fabric Loader,
     * which reports only mods it actually found.
     */
    private static final Set<String> LOADED = new LinkedHashSet<>(List.of("minecraft", "fabricloader", "fabric-api", "modmenu"));
    private static final Map<String, List<String>> ENTRYPOINTS = new LinkedHashMap<>();
    private static GameClassLoader loader;
    private static Path gameDir;

    private StandInLauncher() {
    }

    public static void main(String[] args) throws Throwable {
        Path dir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                dir = Path.of(args[i + 1]);
            }
        }
        boot(dir);
        Thread.currentThread().setContextClassLoader(loader());
        Method main = Class.forName("net.minecraft.client.main.Main", true, loader()).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The game class loader: the system class loader when that is one, else one made here over it. */
    public static synchronized GameClassLoader loader() {
        if (loader == null) {
            ClassLoader system = ClassLoader.getSystemClassLoader();
            loader = system instanceof GameClassLoader g ? g : new GameClassLoader(system);
        }
        return loader;
    }

    public static synchronized Path gameDir() {
        return gameDir;
    }

    public static synchronized boolean isModLoaded(String id) {
        return LOADED.contains(id);
    }

    /** Class names of every mod's entrypoints for the key, in the order the mods were found. */
    public static synchronized List<String> entrypoints(String key) {
        return ENTRYPOINTS.getOrDefault(key, List.of());
    }

    /** Finds the mods and sets up Mixin with their configs; later calls do nothing. */
    public static synchronized void boot(Path dir) {
        if (gameDir != null) {
            return;
        }
        gameDir = dir.toAbsolutePath();
        GameClassLoader l = loader();
        List<String> found = new ArrayList<>();
        List<String> mixinConfigs = new ArrayList<>();
        try {
            Path mods = gameDir.resolve("mods");
            if (Files.isDirectory(mods)) {
                try (Stream<Path> files = Files.list(mods)) {
                    for (Path p : files.sorted().toList()) {
                        if (Files.isDirectory(p) || p.toString().endsWith(".jar")) {
                            l.addURL(p.toUri().toURL());
                        }
                    }
                }
            }
            for (URL url : Collections.list(l.getResources("fabric.mod.json"))) {
                JsonObject json;
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(in).getAsJsonObject();
                }
                String id = json.get("id").getAsString();
                if (!found.contains(id)) {
                    found.add(id);
                    LOADED.add(id);
                    JsonObject entrypoints = json.getAsJsonObject("entrypoints");
                    if (entrypoints != null) {
                        for (String key : entrypoints.keySet()) {
                            // Each entrypoint entry is read only as a plain class-name string;
                            // Fabric Loader also accepts an object with an adapter and a value.
                            for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                                ENTRYPOINTS.computeIfAbsent(key, k -> new ArrayList<>()).add(e.getAsString());
                            }
                        }
                    }
                    JsonArray mixins = json.getAsJsonArray("mixins");
                    if (mixins != null) {
                        // Mixin entries are read only as plain config names; Fabric Loader also
                        // accepts an object naming a config and an environment.
                        mixins.forEach(e -> mixinConfigs.add(e.getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("[loader] loaded mods: " + String.join(", ", found));

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        mixinConfigs.forEach(Mixins::addConfiguration);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start Mixin", e);
        }
        GameClassLoader.transformer = ((StandInMixinService) MixinService.getService()).createTransformer();
    }
}
