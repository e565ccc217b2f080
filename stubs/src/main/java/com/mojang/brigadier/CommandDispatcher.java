// Stand-in for brigadier's CommandDispatcher: holds the registered literal trees and runs a typed line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Parses {@code input} word by word (literals first, then arguments), checks {@code requires}, runs the last node. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.trim();
        // Strips a leading slash; brigadier's own dispatcher leaves that to its caller.
        if (line.startsWith("/")) line = line.substring(1);
        Map<String, Object> args = new HashMap<>();
        List<? extends ArgumentBuilder<S, ?>> options = roots;
        ArgumentBuilder<S, ?> node = null;
        // Splitting on spaces means no argument can hold a space, unlike brigadier's quoted and
        // greedy strings.
        for (String word : line.isEmpty() ? new String[0] : line.split(" +")) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            for (ArgumentBuilder<S, ?> child : sorted(options)) {
                if (!child.getRequirement().test(source)) continue;
                try {
                    Object value = child.parse(word);
                    if (value == null) continue;
                    if (child.getArgumentName() != null) args.put(child.getArgumentName(), value);
                    next = child;
                    // The first child that parses wins, with no backtracking, whereas brigadier
                    // weighs every possible parse.
                    break;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
            node = next;
            options = node.getArguments();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    private List<ArgumentBuilder<S, ?>> sorted(List<? extends ArgumentBuilder<S, ?>> nodes) {
        List<ArgumentBuilder<S, ?>> out = new ArrayList<>();
        for (ArgumentBuilder<S, ?> n : nodes) if (n.getArgumentName() == null) out.add(n);
        for (ArgumentBuilder<S, ?> n : nodes) if (n.getArgumentName() != null) out.add(n);
        return out;
    }
}
