/*
 * Checks the mod with dynamic multithreading and the watchdog both switched off in the config
 * file. The file is written once, before the single start in start(), and the log, folder and
 * dispatcher are static and shared by both tests. It reuses ExampleModTest's start and run
 * helpers.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.brigadier.CommandDispatcher;

import example.ExampleServer;
import net.minecraft.commands.CommandSourceStack;

/** Runs in a JVM of its own (see the pom), where no watchdog has been scheduled. */
class WatchdogOffTest {
    @TempDir
    static Path configFolder;
    static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    static CommandDispatcher<CommandSourceStack> dispatcher;

    @BeforeAll
    static void start() throws IOException {
        // Written before loading, so these two false values stay and every other key gets its
        // default.
        Files.writeString(configFolder.resolve("threadpriorities-common.toml"),
                "[General]\nenableDynamicMultithreading = false\nenableWatchdog = false\n");
        dispatcher = ExampleModTest.start(configFolder, LOG);
    }

    @Test
    void setupWithoutDynamicMultithreadingLeavesThePropertyUnset() {
        // Only holds in a JVM where no earlier start has set this property.
        assertNull(System.getProperty("max.bg.threads"));
        assertFalse(LOG.toString().contains("Dynamic Multithreading"));
    }

    @Test
    void lateThreadsKeepTheirPriorityUntilReload() throws InterruptedException {
        Thread late = ExampleServer.startIdleThread("Server thread");
        // With no watchdog, nothing re-applies during this wait, so the thread keeps its default
        // priority of 5.
        Thread.sleep(6000);
        assertEquals(Thread.NORM_PRIORITY, late.getPriority());
        assertEquals(List.of("§aRe-applied thread priorities from config!"), ExampleModTest.run(dispatcher, "threads reload"));
        // The reload command re-applies priorities to threads running now, so the late thread gets
        // 8.
        assertEquals(8, late.getPriority());
    }
}
