// Stand-in for the host.
package net.neoforged.fml.config;

public class ModConfig {
    /**
     * NeoForge also has COMMON and CLIENT.
     */
    public enum Type { SERVER }
}
