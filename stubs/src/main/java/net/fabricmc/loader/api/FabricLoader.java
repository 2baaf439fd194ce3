// Stand-in for Fabric Loader's FabricLoader: which mods are loaded, the game and config folders, and the mods'
// entrypoints; backed by FabricLoaderImpl over what StandInLauncher.boot found.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    boolean isModLoaded(String id);

    Path getConfigDir();

    Path getGameDir();

    <T> List<T> getEntrypoints(String key, Class<T> type);
}
