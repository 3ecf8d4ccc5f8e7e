// Stand-in for the host.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.context.CommandContext;
import java.util.*;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public ParseResults<S> parse(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> nodes = roots;
        ArgumentBuilder<S, ?> last = null;
        String rest = input.strip();
        next:
        while (!rest.isEmpty()) {
            // Takes the first child that matches and never backtracks, unlike Brigadier, which
            // tries all children.
            for (ArgumentBuilder<S, ?> node : nodes) {
                int used = node.getRequirement().test(source) ? node.consume(rest, arguments) : -1;
                if (used >= 0) {
                    last = node;
                    nodes = node.getArguments();
                    rest = rest.substring(used).strip();
                    continue next;
                }
            }
            last = null;
            break;
        }
        return new ParseResults<>(new CommandContext<>(source, arguments, last == null ? null : last.getCommand()), new StringReader(input));
    }

    public int execute(ParseResults<S> parse) {
        CommandContext<S> context = parse.getContext();
        // Throws IllegalArgumentException where Brigadier throws CommandSyntaxException.
        if (context.getCommand() == null) throw new IllegalArgumentException("Unknown or incomplete command: " + parse.getReader().getString());
        return context.getCommand().run(context);
    }
}
