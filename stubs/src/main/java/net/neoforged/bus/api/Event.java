// Stand-in for the host.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
