// Stand-in for the Bukkit API that the server provides: only what NoVPN calls.
package org.bukkit.command;

public final class PluginCommand extends Command {
    /**
     * Null until set, unlike Bukkit, which defaults it to the owning plugin.
     */
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }
}
