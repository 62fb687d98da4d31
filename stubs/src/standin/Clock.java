// Part of the host stand-ins: the scheduler of the Bukkit server and BungeeCord proxy stand-ins, run by a clock that the host advances.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;

import org.bukkit.scheduler.BukkitTask;

public class Clock {
    private final List<Task> tasks = new ArrayList<>();
    private long now = 0;
    private int ids = 0;

    // Delay and period in the host's unit (server ticks, proxy milliseconds); a period of 0 runs once
    public Task schedule(Object owner, Runnable runnable, long delay, long period) {
        Task task = new Task(owner, runnable, now + delay, period);
        tasks.add(task);
        return task;
    }

    // Runs the tasks that fall due, earliest first, a failing one reported
    public void advance(long units) {
        long end = now + units;
        while (true) {
            Task due = null;
            for (Task task : tasks) if (task.next <= end && (due == null || task.next < due.next)) due = task;
            if (due == null) break;
            now = Math.max(now, due.next);
            if (due.period > 0) due.next += due.period;
            else tasks.remove(due);
            try {
                due.runnable.run();
            } catch (Throwable e) {
                System.out.println("[console] A task generated an exception");
                e.printStackTrace(System.out);
            }
        }
        now = end;
    }

    public int cancelAll(Object owner) {
        int before = tasks.size();
        tasks.removeIf(task -> task.owner == owner);
        return before - tasks.size();
    }

    public void cancel(Object task) {
        tasks.remove(task);
    }

    public void cancel(int id) {
        tasks.removeIf(task -> task.id == id);
    }

    public class Task implements BukkitTask, ScheduledTask {
        final int id = ++ids;
        final Object owner;
        final Runnable runnable;
        long next;
        final long period;

        Task(Object owner, Runnable runnable, long next, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        public int getId() {
            return id;
        }

        public Plugin getOwner() {
            return (Plugin) owner;
        }

        public Runnable getTask() {
            return runnable;
        }

        public void cancel() {
            tasks.remove(this);
        }
    }
}
