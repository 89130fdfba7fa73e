// Stand-in for Bukkit's CommandSender: the console, or a player; it prints and keeps every line it receives.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommandSender {

    private final String name;
    private final List<String> received = new ArrayList<>();
    private final Set<String> permissions = new HashSet<>();
    private boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    /** True when given the node, or for every node when op. */
    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    public void sendMessage(String message) {
        receive(message);
    }

    /** Every chat line, action-bar line and sound received, in order. */
    public List<String> getReceived() {
        return received;
    }

    protected void receive(String line) {
        received.add(line);
        System.out.println("[" + name + "] " + line);
    }
}
