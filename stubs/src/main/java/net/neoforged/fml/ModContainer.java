// Stand-in for the host.
package net.neoforged.fml;

import java.nio.file.*;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private ModConfigSpec serverConfig;

    private ModContainer(String modId) { this.modId = modId; }

    /**
     * Ignores the type and keeps only the last spec.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { serverConfig = spec; }

    public static ModContainer load(Class<?> modClass, net.neoforged.api.distmarker.Dist dist) throws ReflectiveOperationException {
        net.neoforged.fml.loading.FMLEnvironment.dist = dist;
        ModContainer container = new ModContainer(modClass.getAnnotation(net.neoforged.fml.common.Mod.class).value());
        IEventBus modBus = new net.neoforged.bus.EventBus();
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        modBus.post(new net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent());
        return container;
    }

    public void loadConfigs(Path dir) throws java.io.IOException {
        Path file = dir.resolve(modId + "-server.toml");
        // A missing file is not created with defaults, unlike NeoForge.
        if (serverConfig != null && Files.exists(file)) serverConfig.load(file);
    }
}
