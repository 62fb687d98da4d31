// Stand-in for a BungeeCord proxy and its console: the real PluginManager loads plugins/*.jar; players are plain stand-ins.
package standin;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class ProxyConsole extends ProxyServer {
    private final Logger logger = Logger.getLogger("proxy");
    private final PluginManager pluginManager;
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final CommandSender console = (CommandSender) standIn(CommandSender.class, "CONSOLE", null);
    private final Scheduler scheduler = new Scheduler();

    // Loads and enables every plugins/*.jar of the working folder
    public ProxyConsole() throws Exception {
        Field instance = ProxyServer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // a test starts a new proxy in the same JVM
        ProxyServer.setInstance(this);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                System.out.println("[proxy] " + new java.util.logging.SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
            }

            public void flush() {
            }

            public void close() {
            }
        });
        pluginManager = new PluginManager(this);
        // The proxy has no ban commands: these show the command lines that a ban plugin would run
        for (String name : new String[]{"ban", "unban"}) {
            pluginManager.registerCommand(null, new Command(name) {
                public void execute(CommandSender sender, String[] args) {
                    System.out.println("[proxy] " + name + " " + String.join(" ", args));
                }
            });
        }
        pluginManager.detectPlugins(getPluginsFolder());
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    // One console line: login, quit, op, as, stop, or a command typed at the console
    public void handle(String line) throws Exception {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "login":
                login(words[1], InetAddress.getByName(words.length > 2 ? words[2].trim() : "127.0.0.1"));
                break;
            case "quit":
                leave(words[1]);
                break;
            case "op":
                ops.add(words[1]);
                break;
            case "as":
                if (!pluginManager.dispatchCommand(players.get(words[1]), words[2])) System.out.println("[proxy] " + words[1] + " issued " + words[2]);
                break;
            case "stop":
                // Unlike BungeeCord's stop, this only disables plugins, cancels their tasks and
                // drops their listeners and commands; players stay connected and the process keeps
                // running.
                for (Plugin plugin : pluginManager.getPlugins()) {
                    System.out.println("[proxy] Disabling " + plugin.getDescription().getName());
                    plugin.onDisable();
                    scheduler.cancel(plugin);
                    pluginManager.unregisterListeners(plugin);
                    pluginManager.unregisterCommands(plugin);
                }
                break;
            default:
                if (!line.trim().isEmpty() && !pluginManager.dispatchCommand(console, line.trim())) System.out.println("[proxy] " + line.trim());
        }
    }

    private void login(String name, InetAddress address) {
        InetSocketAddress socket = new InetSocketAddress(address, 25577);
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // The done callback does nothing and the check below runs as soon as callEvent returns, so
        // a plugin that registers an intent is not waited for as BungeeCord would.
        PreLoginEvent preLogin = new PreLoginEvent((PendingConnection) standIn(PendingConnection.class, name, socket, uuid), (result, error) -> { });
        pluginManager.callEvent(preLogin);
        if (preLogin.isCancelled()) {
            System.out.println(name + " refused: " + preLogin.getCancelReason());
            return;
        }
        ProxiedPlayer player = (ProxiedPlayer) standIn(ProxiedPlayer.class, name, socket, uuid);
        players.put(name, player);
        System.out.println(name + " joined");
        pluginManager.callEvent(new PostLoginEvent(player));
    }

    private void leave(String name) {
        ProxiedPlayer player = players.remove(name);
        if (player != null) pluginManager.callEvent(new PlayerDisconnectEvent(player));
    }

    private Object standIn(Class<?> type, String name, InetSocketAddress address, Object... uuid) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "getName":
                case "getDisplayName":
                case "toString":
                    return name;
                case "getAddress":
                case "getSocketAddress":
                    return address;
                case "getUniqueId":
                    return uuid.length > 0 ? uuid[0] : null;
                case "hasPermission":
                    // The console and ops hold every permission; BungeeCord grants player
                    // permissions from the groups in its config.
                    return address == null || ops.contains(name);
                case "sendMessage":
                    System.out.println((address == null ? "" : "[to " + name + "] ") + text(args[0]));
                    return null;
                case "disconnect":
                    if (players.containsKey(name)) {
                        System.out.println(name + " kicked: " + text(args[0]));
                        leave(name);
                    }
                    return null;
                case "hashCode":
                    return System.identityHashCode(self);
                case "equals":
                    return self == args[0];
                default:
                    Class<?> returned = method.getReturnType();
                    if (returned == boolean.class) return false;
                    if (returned == int.class) return 0;
                    if (returned == long.class) return 0L;
                    if (Collection.class.isAssignableFrom(returned)) return new ArrayList<>();
                    return returned.isInterface() ? standIn(returned, name, address) : null;
            }
        });
    }

    private static String text(Object message) {
        if (message instanceof BaseComponent[]) return BaseComponent.toLegacyText((BaseComponent[]) message);
        if (message instanceof BaseComponent) return ((BaseComponent) message).toLegacyText();
        return String.valueOf(message);
    }

    public void advance(long millis) {
        scheduler.advance(millis);
    }

    // Runs the console: lines from standard input, the clock in steps of 50 ms, until "stop" or the end of the input
    public static void main(String[] args) throws Exception {
        ProxyConsole proxy = new ProxyConsole();
        ConsoleLoop.run(proxy::handle, () -> proxy.advance(50));
    }

    // Tasks run on the proxy's clock (milliseconds), which the console (or a test) advances
    private static class Scheduler implements TaskScheduler {
        private final Clock clock = new Clock();

        void advance(long millis) {
            clock.advance(millis);
        }

        public void cancel(int id) {
            clock.cancel(id);
        }

        public void cancel(ScheduledTask task) {
            clock.cancel(task);
        }

        public int cancel(Plugin plugin) {
            return clock.cancelAll(plugin);
        }

        public ScheduledTask runAsync(Plugin owner, Runnable task) {
            return schedule(owner, task, 0, TimeUnit.MILLISECONDS);
        }

        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
            return schedule(owner, task, delay, 0, unit);
        }

        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
            return clock.schedule(owner, task, unit.toMillis(delay), unit.toMillis(period));
        }

        public Unsafe unsafe() {
            return null;
        }
    }

    // ProxyServer: what the plugin and the PluginManager use answers; the rest is plain
    public String getName() {
        return "BungeeCord";
    }

    public String getVersion() {
        return "stand-in";
    }

    /**
     * Returns the key unformatted; BungeeCord looks it up in its messages and fills in the
     * arguments.
     */
    public String getTranslation(String name, Object... args) {
        return name;
    }

    public Logger getLogger() {
        return logger;
    }

    public Collection<ProxiedPlayer> getPlayers() {
        return new ArrayList<>(players.values());
    }

    public ProxiedPlayer getPlayer(String name) {
        return players.get(name);
    }

    public ProxiedPlayer getPlayer(UUID uuid) {
        for (ProxiedPlayer player : players.values()) if (player.getUniqueId().equals(uuid)) return player;
        return null;
    }

    /**
     * No backend servers exist here, where BungeeCord lists the ones in its config.
     */
    public Map<String, ServerInfo> getServers() {
        return Collections.emptyMap();
    }

    public ServerInfo getServerInfo(String name) {
        return null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ConfigurationAdapter getConfigurationAdapter() {
        return null;
    }

    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
    }

    public ReconnectHandler getReconnectHandler() {
        return null;
    }

    public void setReconnectHandler(ReconnectHandler handler) {
    }

    public void stop() {
        stop("");
    }

    /**
     * The reason is ignored; BungeeCord kicks each player with it and then exits.
     */
    public void stop(String reason) {
        try {
            handle("stop");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void registerChannel(String channel) {
    }

    public void unregisterChannel(String channel) {
    }

    public Collection<String> getChannels() {
        return Collections.emptyList();
    }

    /**
     * A fixed value, not one from a BungeeCord build.
     */
    public String getGameVersion() {
        return "1.16";
    }

    public int getProtocolVersion() {
        return 0;
    }

    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        return null;
    }

    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        return null;
    }

    public CommandSender getConsole() {
        return console;
    }

    public File getPluginsFolder() {
        return new File("plugins");
    }

    public TaskScheduler getScheduler() {
        return scheduler;
    }

    public int getOnlineCount() {
        return players.size();
    }

    /**
     * Prints to standard output only, where BungeeCord sends the message to every player and the
     * console.
     */
    public void broadcast(String message) {
        System.out.println("[broadcast] " + message);
    }

    public void broadcast(BaseComponent... message) {
        broadcast(BaseComponent.toLegacyText(message));
    }

    public void broadcast(BaseComponent message) {
        broadcast(message.toLegacyText());
    }

    public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    public ProxyConfig getConfig() {
        return (ProxyConfig) standIn(ProxyConfig.class, "config", null);
    }

    /**
     * Always empty; BungeeCord returns the online players whose names match.
     */
    public Collection<ProxiedPlayer> matchPlayer(String name) {
        return Collections.emptyList();
    }

    public Title createTitle() {
        return null;
    }
}
