// Stand-in for the host.
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private RequiredArgumentBuilder(String name) { this.name = name; }

    public static <S> RequiredArgumentBuilder<S, String> argument(String name, com.mojang.brigadier.arguments.StringArgumentType type) {
        return new RequiredArgumentBuilder<>(name);
    }

    /**
     * Ignores type; every argument swallows the rest, like greedyString.
     */
    public int consume(String rest, java.util.Map<String, Object> parsed) {
        parsed.put(name, rest);
        return rest.length();
    }
}
