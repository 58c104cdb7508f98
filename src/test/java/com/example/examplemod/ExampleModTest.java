/*
 * Tests the mod by loading it through ExampleServer.start into a temporary config folder, with
 * standard error captured so log lines can be checked. The helper start swaps System.err only
 * around loading. The helper run sends one command through the returned dispatcher and collects
 * every message it sends back. idleThread starts parked daemon threads at the lowest priority, so
 * any other priority seen later was set by the mod. The tests check the written config, correction
 * of bad values, the background thread property, priorities by thread name, the watchdog and the
 * status command.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.brigadier.CommandDispatcher;

import example.ExampleServer;
import net.minecraft.commands.CommandSourceStack;

class ExampleModTest {
    /**
     * Expected values are derived from this, e.g. 8 cores gives "7" background threads and 1 core
     * gives max(1, 0) = 1.
     */
    static final int CORES = Runtime.getRuntime().availableProcessors();

    /**
     * As an instance field, this gives each test a fresh empty folder, so every test starts from a
     * missing config file.
     */
    @TempDir
    Path configFolder;
    final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /** Starts the mod as the example server does, keeping what it logs. */
    static CommandDispatcher<CommandSourceStack> start(Path configFolder, ByteArrayOutputStream log) {
        PrintStream err = System.err;
        // Auto-flush makes each logged line reach the buffer before a test reads it with toString.
        System.setErr(new PrintStream(log, true));
        try {
            return ExampleServer.start(configFolder);
        } finally {
            // Restored in finally, so a failing load does not keep later output in this buffer.
            System.setErr(err);
        }
    }

    static List<String> run(CommandDispatcher<CommandSourceStack> dispatcher, String command) {
        List<String> messages = new ArrayList<>();
        // The stub source hands each message straight to this lambda, so the list is complete once
        // execute returns; an unknown or incomplete command throws IllegalArgumentException
        // instead.
        dispatcher.execute(command, new CommandSourceStack(message -> messages.add(message.getString())));
        return messages;
    }

    static Thread idleThread(String name) {
        Thread thread = ExampleServer.startIdleThread(name);
        // MIN_PRIORITY is 1, so a thread still at 1 after setup was not touched by the mod.
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }

    @Test
    void loadingLogsAndWritesTheConfigWithDefaultsAndComments() throws IOException {
        start(configFolder, log);
        assertTrue(log.toString().contains("Thread Priorities mod initialized."));
        String file = Files.readString(configFolder.resolve("threadpriorities-common.toml"));
        // (?s) lets . cross lines, so this checks the order General, Priorities, Information, with
        // the detected thread count last in the file.
        assertTrue(file.matches("(?s)\\[General].*#Periodically re-apply.*enableWatchdog = true.*"
                + "\\[Priorities].*ioThreadPriority = 5.*\\[Information].*#Any changes.*detected_thread_count = \\d+\\s*"), file);
    }

    @Test
    void editedValidValuesStayAndOthersGetTheirDefaults() throws IOException {
        Path file = configFolder.resolve("threadpriorities-common.toml");
        // renderThreadPriority 2 is kept; serverThreadPriority 11 is out of range and
        // ioThreadPriority "high" has the wrong type, so both fall back to the defaults 8 and 5.
        Files.writeString(file, "[Priorities]\nrenderThreadPriority = 2\nserverThreadPriority = 11\nioThreadPriority = \"high\"\n");
        start(configFolder, log);
        assertEquals(List.of(2, 8, 5), List.of(Config.RENDER_THREAD_PRIORITY.get(), Config.SERVER_THREAD_PRIORITY.get(), Config.IO_THREAD_PRIORITY.get()));
        // The corrected value is written back into the file.
        assertTrue(Files.readString(file).contains("serverThreadPriority = 8"));
    }

    @Test
    void setupAllocatesBackgroundThreadsByCores() {
        start(configFolder, log);
        assertEquals(String.valueOf(Math.max(1, CORES - 1)), System.getProperty("max.bg.threads"));
        assertTrue(log.toString().contains("threads allocated across " + CORES + " cores."));
    }

    @Test
    void setupGivesManagedThreadsTheirPriorityByFirstMatchingName() {
        // The threads exist before start, so setup's scan finds them; "Server thread Worker-Main"
        // gets 8 rather than 3 because the first matching name wins, and Netty stays at 1.
        List<Thread> threads = List.of(idleThread("Render thread"), idleThread("Server thread Worker-Main"), idleThread("Worker-Main-1"),
                idleThread("IO-Worker-1"), idleThread("Worker-Bootstrap-1"), idleThread("Netty Client IO #0"));
        start(configFolder, log);
        assertEquals(List.of(8, 8, 3, 5, 4, 1), threads.stream().map(Thread::getPriority).toList());
    }

    @Test
    void watchdogCatchesThreadsStartedAfterSetup() throws InterruptedException {
        start(configFolder, log);
        // Started after setup and not lowered, so only a later re-apply can give it 8.
        Thread late = ExampleServer.startIdleThread("Server thread");
        // Polls every 100 ms for up to 7 seconds and stops as soon as the priority reaches 8.
        for (int tenths = 0; tenths < 70 && late.getPriority() != 8; tenths++) {
            Thread.sleep(100);
        }
        assertEquals(8, late.getPriority());
    }

    @Test
    void statusShowsConfigAndManagedThreadsOnly() {
        idleThread("Render thread");
        idleThread("Netty Client IO #0");
        // Joining with newlines lets one contains check span two adjacent status lines.
        String status = String.join("\n", run(start(configFolder, log), "threads status"));
        assertTrue(status.contains("§eBackground Priority: §a3\n§eI/O Priority"), status);
        assertTrue(status.contains("§eDetected Optimal Threads: §a" + Math.max(1, CORES - 1)), status);
        // The thread was started at 1, so 8 shows setup raised it; WAITING is its state while
        // parked.
        assertTrue(status.contains("§eRender thread§r: Priority §a8§r [WAITING]"), status);
        assertFalse(status.contains("Netty"), status);
    }
}
