// Stand-in for Fabric Loader's implementation of FabricLoader: answers from the mods StandInLauncher.boot found and
// creates entrypoint instances through the game class loader.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.StandInLauncher;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    @Override
    public boolean isModLoaded(String id) {
        return StandInLauncher.isModLoaded(id);
    }

    @Override
    public Path getGameDir() {
        return StandInLauncher.gameDir();
    }

    @Override
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (String name : StandInLauncher.entrypoints(key)) {
            try {
                // Each call makes new instances through the no-argument constructor, whereas
                // Fabric Loader creates each entrypoint once and returns that instance later.
                out.add(type.cast(Class.forName(name, true, StandInLauncher.loader()).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create entrypoint " + name + " (" + key + ")", e);
            }
        }
        return out;
    }
}
