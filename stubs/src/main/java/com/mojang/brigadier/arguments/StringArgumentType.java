// Stand-in for the host.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
    /**
     * Carries no kind; greediness lives in consume.
     */
    public static StringArgumentType greedyString() { return new StringArgumentType(); }
    public static String getString(com.mojang.brigadier.context.CommandContext<?> context, String name) { return context.getArgument(name, String.class); }
}
