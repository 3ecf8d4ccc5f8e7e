// Stand-in for the host.
package net.neoforged.bus.api;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface SubscribeEvent {
    /**
     * NeoForge's annotation also has receiveCanceled, absent here.
     */
    EventPriority priority() default EventPriority.NORMAL;
}
