// Stand-in for the host.
package com.mojang.brigadier.builder;

/**
 * Real Brigadier matches literals in LiteralCommandNode instead.
 */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;
    private LiteralArgumentBuilder(String literal) { this.literal = literal; }
    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    public int consume(String rest, java.util.Map<String, Object> parsed) {
        return rest.equals(literal) || rest.startsWith(literal + " ") ? literal.length() : -1;
    }
}
