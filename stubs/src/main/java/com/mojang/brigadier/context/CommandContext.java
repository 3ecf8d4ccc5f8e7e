// Stand-in for the host.
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource, java.util.Map<String, Object> arguments, com.mojang.brigadier.Command<S> getCommand) {
    /**
     * Missing names give null; Brigadier throws.
     */
    public <V> V getArgument(String name, Class<V> type) { return type.cast(arguments.get(name)); }
}
