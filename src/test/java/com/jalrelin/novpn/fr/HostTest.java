/*
 * Base class for the integration tests, giving every test a fresh server folder in the working
 * directory. Before each test it wipes plugins/, copies in the jar named by the plugin.jar system
 * property, tees System.out into a buffer and starts a NoVpnApi serving API_DATA. After each test
 * it stops the host, stops the API and restores System.out. Subclasses supply newHost. Tests write
 * config with config(), start a host with start() and feed console lines with run(). start, run
 * and out all drain the buffer, so each returns only what was printed since the previous read.
 */
package com.jalrelin.novpn.fr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Comparator;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.After;
import org.junit.Before;

import standin.NoVpnApi;

// Lays out a server folder (the working folder) with the packaged plugin jar, runs the API stand-in and a host stand-in
public abstract class HostTest {
    /**
     * Each range line gives a CIDR block, a Y or N flag and a country code. The tests treat Y as a
     * VPN answer: 10.66.x.x is refused as a VPN, while 203.0.113.x joins as FR.
     */
    protected static final String API_DATA = "range 10.66.0.0/16 Y NL\nrange 198.51.100.0/24 N CN\nrange 203.0.113.0/24 N FR\n"
            + "mcleaks 1c2d1980-a45f-326b-8648-dd565b6ce54c\nversion 1.11.8\n";
    /**
     * Relative path, so the plugin's data folder sits under the working directory the host runs
     * in.
     */
    protected static final File DATA = new File("plugins/NoVPN");
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final PrintStream console = System.out;
    protected NoVpnApi api;

    /**
     * handle runs one console line; advance moves time forward in server ticks, which each host
     * converts in its own way.
     */
    protected interface Host {
        void handle(String line) throws Exception;

        void advance(int ticks);
    }

    protected Host host;

    protected abstract Host newHost() throws Exception;

    @Before
    public void layOut() throws Exception {
        // Files.walk lists a folder before its contents, so the reverse order deletes files before
        // the folders that hold them.
        if (Files.exists(Paths.get("plugins"))) {
            try (Stream<Path> files = Files.walk(Paths.get("plugins"))) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        new File("plugins").mkdirs();
        // Files.copy fails if the target exists, which is another reason plugins/ is wiped first.
        Files.copy(Paths.get(System.getProperty("plugin.jar")), Paths.get("plugins/NoVPN.jar"));
        // Auto-flush so every println reaches the buffer immediately, even when printed from
        // plugin threads.
        System.setOut(new PrintStream(new TeeStream(), true));
        api = new NoVpnApi(API_DATA);
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the host runs the plugin's disable path, so lists are saved and the database
        // closed before the next test wipes the folder.
        if (host != null) host.handle("stop");
        api.stop();
        System.setOut(console);
    }

    // The jar's config.yml with these paths set ("vpn.kick", false, ...), as the server owner would edit it
    protected void config(Object... pathsAndValues) throws Exception {
        Configuration config;
        try (JarFile jar = new JarFile(System.getProperty("plugin.jar")); InputStream in = jar.getInputStream(jar.getEntry("config.yml"))) {
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(in);
        }
        DATA.mkdirs();
        // Arguments are path-value pairs, for example ("alt.max-ip", 1); an odd count throws when
        // index i + 1 is read.
        for (int i = 0; i < pathsAndValues.length; i += 2) config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, new File(DATA, "config.yml"));
    }

    // MySQL on, with a table of this test class's own, emptied (the database and user of mariadb-setup)
    protected void startWithMysql(Object... pathsAndValues) throws Exception {
        // BungeeIT gets "bungeeit_players", so the two host classes never share a table; dropping
        // it first starts each test with no rows.
        String table = getClass().getSimpleName().toLowerCase() + "_players";
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/novpn?useSSL=false", "novpn", "novpn")) {
            connection.createStatement().executeUpdate("DROP TABLE IF EXISTS " + table);
        }
        // Appends four entries to the caller's pairs, so ("vpn.ban", true) grows to six values
        // with MySQL on and the table set.
        Object[] settings = Arrays.copyOf(pathsAndValues, pathsAndValues.length + 4);
        System.arraycopy(new Object[]{"mysql.enabled", true, "mysql.table", table}, 0, settings, pathsAndValues.length, 4);
        config(settings);
        start();
    }

    protected String start() throws Exception {
        // A second start within one test stops the running host first, so it acts as a full
        // restart that reloads config.yml from disk.
        if (host != null) host.handle("stop");
        host = newHost();
        // Returns everything printed while the host started, such as the update notice.
        return out();
    }

    protected void restartApi(String data) throws Exception {
        api.stop();
        api = new NoVpnApi(data);
    }

    // Runs console lines; returns what was printed since the last call
    protected String run(String... lines) throws Exception {
        for (String line : lines) host.handle(line);
        return out();
    }

    protected String out() {
        // Locked against TeeStream, which may be written from plugin threads while a test reads
        // and clears the buffer.
        synchronized (output) {
            String text = output.toString();
            output.reset();
            return text;
        }
    }

    protected static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(DATA, path).toPath()), "UTF-8");
    }

    /**
     * Every byte goes to the real console as well as to the buffer, so test runs still show the
     * host's output.
     */
    private class TeeStream extends java.io.OutputStream {
        public void write(int b) {
            console.write(b);
            synchronized (output) {
                output.write(b);
            }
        }

        public void write(byte[] bytes, int offset, int length) {
            console.write(bytes, offset, length);
            synchronized (output) {
                output.write(bytes, offset, length);
            }
        }
    }
}
