// Stand-in for the host.
package net.neoforged.fml.loading;

public class FMLEnvironment {
    /**
     * Assigned by ModContainer.load here; NeoForge's is final.
     */
    public static net.neoforged.api.distmarker.Dist dist;
}
