// Part of the host stand-ins: the console loop of the Bukkit server and BungeeCord proxy stand-ins.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ConsoleLoop {

    public interface LineHandler {
        void handle(String line) throws Exception;
    }

    // Lines from standard input, one clock step every 50 ms, on one thread, until "stop" or the end of the input
    public static void run(LineHandler handler, Runnable step) throws Exception {
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            String line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null) {
                try {
                    handler.handle(line);
                } catch (Exception e) {
                    System.out.println("[console] " + e);
                }
                if (line.trim().equals("stop")) break;
            }
            if (System.nanoTime() >= next) {
                step.run();
                next += 50_000_000L;
            }
        }
        System.exit(0);
    }
}
