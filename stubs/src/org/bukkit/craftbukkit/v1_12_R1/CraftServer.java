// Stand-in for a Bukkit/Spigot server and its console: loads plugins/*.jar, runs ticks, reads console lines.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import standin.Clock;
import standin.ConsoleLoop;

public class CraftServer implements Server, PluginManager, BukkitScheduler {
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<JavaPlugin, Map<String, PluginCommand>> commands = new HashMap<>();
    private final List<Object[]> handlers = new ArrayList<>(); // plugin, listener, method
    private final Clock clock = new Clock();
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    final Set<String> ops = new HashSet<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            System.out.println(message);
        }

        public boolean hasPermission(String name) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    // Loads and enables every plugins/*.jar of the working folder
    public CraftServer() {
        Bukkit.setServer(this);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
                Configuration description;
                try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                    description = ConfigurationProvider.getProvider(YamlConfiguration.class).load(in);
                }
                Map<String, PluginCommand> declared = new HashMap<>();
                for (String name : description.getSection("commands").getKeys()) declared.put(name.toLowerCase(), new PluginCommand(name));
                JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).newInstance();
                plugin.initialize(this, description.getString("name"), loader, declared);
                plugins.add(plugin);
                commands.put(plugin, declared);
            } catch (Exception e) {
                System.out.println("[server] Could not load " + jar + ": " + e);
            }
        }
        for (JavaPlugin plugin : new ArrayList<>(plugins)) {
            System.out.println("[server] Enabling " + plugin.getName());
            try {
                plugin.onEnable();
            } catch (Throwable e) {
                System.out.println("[server] Error while enabling " + plugin.getName());
                e.printStackTrace(System.out);
                disable(plugin);
            }
        }
    }

    // One console line: login, quit, op, as, tab, click, stop, or a command typed at the console
    public void handle(String line) throws Exception {
        String[] words = line.split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "login":
                login(words[1], rest.isEmpty() ? null : rest);
                break;
            case "quit":
                if (players.containsKey(words[1])) leave(players.get(words[1]));
                break;
            case "op":
                ops.add(words[1]);
                break;
            case "as":
                dispatchCommand(players.get(words[1]), rest);
                break;
            case "tab":
                tab(players.get(words[1]), rest);
                break;
            case "click":
                CraftPlayer player = players.get(words[1]);
                callEvent(new InventoryClickEvent(player, player.openInventory, Integer.parseInt(rest)));
                break;
            case "stop":
                disablePlugins();
                break;
            default:
                if (!line.trim().isEmpty()) dispatchCommand(console, line.trim());
        }
    }

    private void login(String name, String rest) throws Exception {
        String[] ipAndId = (rest == null ? "127.0.0.1" : rest).split(" ");
        UUID uuid = ipAndId.length > 1 ? UUID.fromString(ipAndId[1]) : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        InetAddress address = InetAddress.getByName(ipAndId[0]);
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, address, uuid);
        // The pre-login event is fired on the console thread here, not on a login thread of its
        // own as in Bukkit.
        callEvent(preLogin);
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            System.out.println(name + " refused: " + preLogin.getKickMessage());
            return;
        }
        CraftPlayer player = new CraftPlayer(this, name, new InetSocketAddress(address, 25565));
        players.put(name, player);
        callEvent(new PlayerJoinEvent(player));
        if (player.isOnline()) System.out.println(name + " joined");
    }

    void leave(CraftPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
    }

    private void tab(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = findCommand(words[0]);
        if (command == null || command.getTabCompleter() == null) return;
        List<String> completions = command.getTabCompleter().onTabComplete(sender, command, words[0], args);
        if (completions == null) { // the server's default: online player names
            completions = new ArrayList<>();
            for (String name : players.keySet()) if (name.toLowerCase().startsWith(words[words.length - 1].toLowerCase())) completions.add(name);
        }
        System.out.println("[tab] " + completions);
    }

    private PluginCommand findCommand(String label) {
        for (Map<String, PluginCommand> declared : commands.values()) if (declared.containsKey(label.toLowerCase())) return declared.get(label.toLowerCase());
        return null;
    }

    public void tick(int count) {
        clock.advance(count);
    }

    // Runs the console: lines from standard input, 20 ticks a second, until "stop" or the end of the input
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer();
        ConsoleLoop.run(server::handle, () -> server.tick(1));
    }

    // Server
    public PluginManager getPluginManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /**
     * Names match case-sensitively here, while Bukkit's getPlayerExact ignores case.
     */
    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        return players.containsKey(name) ? players.get(name) : () -> name;
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped and the size is not checked here; Bukkit keeps the owner as the
        // holder and rejects a size that is not a multiple of 9.
        return new CraftInventory(size, title);
    }

    // A plugin command runs; any other command line is printed as the server runs it
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = findCommand(words[0]);
        if (command == null || command.getExecutor() == null) {
            System.out.println("[server] " + commandLine);
            return false;
        }
        // No permission from plugin.yml is tested before the executor runs, unlike Bukkit, which
        // refuses a sender who lacks the command's permission.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public boolean getOnlineMode() {
        // Always false in this stub, while Bukkit reports the server's online-mode setting.
        return false;
    }

    // PluginManager
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) handlers.add(new Object[]{plugin, listener, method});
        }
    }

    public void callEvent(Event event) {
        List<Object[]> called = new ArrayList<>();
        for (Object[] handler : handlers) if (((Method) handler[2]).getParameterTypes()[0].isInstance(event)) called.add(handler);
        called.sort((a, b) -> ((Method) a[2]).getAnnotation(EventHandler.class).priority().compareTo(((Method) b[2]).getAnnotation(EventHandler.class).priority()));
        for (Object[] handler : called) {
            try {
                ((Method) handler[2]).invoke(handler[1], event);
            } catch (InvocationTargetException e) {
                System.out.println("[server] Could not pass event " + event.getClass().getSimpleName() + " to " + ((Plugin) handler[0]).getName());
                e.getCause().printStackTrace(System.out);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : new ArrayList<>(plugins)) {
            System.out.println("[server] Disabling " + plugin.getName());
            try {
                plugin.onDisable();
            } catch (Throwable e) {
                e.printStackTrace(System.out);
            }
            disable(plugin);
        }
    }

    private void disable(JavaPlugin plugin) {
        plugins.remove(plugin);
        commands.remove(plugin);
        handlers.removeIf(handler -> handler[0] == plugin);
        clock.cancelAll(plugin);
    }

    // BukkitScheduler: the tasks run on the server's ticks
    public BukkitTask runTask(Plugin plugin, Runnable runnable) {
        return clock.schedule(plugin, runnable, 1, 0);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable runnable, long delay, long period) {
        // Runs on the tick thread here, not on Bukkit's asynchronous pool, and a delay below 1 is
        // raised to one tick.
        return clock.schedule(plugin, runnable, Math.max(1, delay), period);
    }
}
