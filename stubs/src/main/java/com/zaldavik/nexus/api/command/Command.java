// Stand-in for the nexus SDK's command tree (the maker's SDK is not served).
package com.zaldavik.nexus.api.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

public record Command(String name, List<Argument> arguments, Map<String, Command> subcommands,
                      Consumer<CommandContext> handler) {

    public record Argument(String name, ArgumentType<?> type) {
    }

    public static Builder named(String name) {
        return new Builder(name);
    }

    /**
     * Runs the typed tokens: a token that names a subcommand descends into it, other tokens fill the
     * current command's arguments in order; the deepest command's handler runs.
     */
    public void execute(Object sender, String... tokens) {
        Command current = this;
        Map<String, Object> values = new HashMap<>();
        for (String token : tokens) {
            Command sub = current.subcommands.get(token.toLowerCase(Locale.ROOT));
            if (sub != null) {
                current = sub;
                values.clear();
            } else if (values.size() < current.arguments.size()) {
                Argument argument = current.arguments.get(values.size());
                values.put(argument.name(), argument.type().parse(token));
            }
        }
        if (current.handler != null) current.handler.accept(new CommandContext(sender, values));
    }

    public static final class Builder {

        private final String name;
        private final List<Argument> arguments = new ArrayList<>();
        private final Map<String, Command> subcommands = new HashMap<>();
        private Consumer<CommandContext> handler;

        private Builder(String name) {
            this.name = name;
        }

        public Builder optionalArgument(String name, ArgumentType<?> type) {
            arguments.add(new Argument(name, type));
            return this;
        }

        public Builder subcommand(Command command) {
            subcommands.put(command.name().toLowerCase(Locale.ROOT), command);
            return this;
        }

        public Builder executes(Consumer<CommandContext> handler) {
            this.handler = handler;
            return this;
        }

        public Command build() {
            return new Command(name, List.copyOf(arguments), Map.copyOf(subcommands), handler);
        }
    }
}
