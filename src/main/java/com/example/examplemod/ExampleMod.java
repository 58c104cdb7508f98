/*
 * Adjusts the priorities of game threads, recognised by substrings of their names, to configured
 * values. The constructor registers the config and two listeners. Common setup then optionally
 * publishes a background thread count as a system property, applies the priorities once, and may
 * start a repeating watchdog on a shared static executor. Each pass of applyThreadPriorities reads
 * the config afresh, walks every thread in the JVM from the root thread group, and sets the
 * configured priority where it differs. The /threads command reports the settings and matched
 * threads, or forces an extra pass.
 */
package com.example.examplemod;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

@Mod("threadpriorities")
public class ExampleMod {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Single low-priority daemon thread that runs the periodic priority watchdog
    private static final ScheduledExecutorService WATCHDOG = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Priority-Watchdog");
        // No shutdown is called on this executor, so its daemon status is what lets the JVM exit
        // while the watchdog is still scheduled.
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    public ExampleMod(IEventBus modEventBus, ModContainer modContainer) {
        // Referencing Config.SPEC triggers Config's static initializer, which builds the spec
        // before it is registered.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        modEventBus.addListener(this::commonSetup);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        LOGGER.info("Thread Priorities mod initialized.");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the lambda instead of running it on the parallel setup thread that
        // delivers this event.
        event.enqueueWork(() -> {
            if (Config.ENABLE_DYNAMIC_MULTITHREADING.get()) {
                int cores = Runtime.getRuntime().availableProcessors();
                int optimalThreads = Math.max(1, cores - 1);
                // The count is recomputed from the core count rather than read from
                // DETECTED_THREAD_COUNT; on 12 cores the property becomes "11".
                System.setProperty("max.bg.threads", String.valueOf(optimalThreads));
                LOGGER.info("Dynamic Multithreading setting updated: {} threads allocated across {} cores.", optimalThreads, cores);
            }

            // Initial immediate startup application
            applyThreadPriorities();

            // Start background watchdog loop if enabled in config
            if (Config.ENABLE_WATCHDOG.get()) {
                // The first pass runs after 5 seconds and then every 5 seconds, catching threads
                // created after startup. An exception escaping a pass would cancel all later
                // passes.
                WATCHDOG.scheduleAtFixedRate(this::applyThreadPriorities, 5, 5, TimeUnit.SECONDS);
            }
        });
    }

    /**
     * All five priorities are read once per pass, so config edits take effect on the next pass. In
     * the chain below, the first matching substring wins, and threads matching none are left
     * untouched.
     */
    public void applyThreadPriorities() {
        int renderPriority = Config.RENDER_THREAD_PRIORITY.get();
        int serverPriority = Config.SERVER_THREAD_PRIORITY.get();
        int backgroundPriority = Config.BACKGROUND_THREAD_PRIORITY.get();
        int ioPriority = Config.IO_THREAD_PRIORITY.get();
        int bootstrapPriority = Config.BOOTSTRAP_THREAD_PRIORITY.get();

        for (Thread thread : getActiveThreads()) {
            // The enumeration is a snapshot, so a listed thread may already have ended by this
            // point.
            if (!thread.isAlive()) continue;

            String name = thread.getName();
            // -1 marks an unmanaged thread; it lies outside the 1 to 10 priority range, so it
            // cannot collide with a configured value.
            int targetPriority = -1;

            if (name.contains("Render thread")) {
                targetPriority = renderPriority;
            } else if (name.contains("Server thread")) {
                targetPriority = serverPriority;
            } else if (name.contains("Worker-Main")) {
                targetPriority = backgroundPriority;
            } else if (name.contains("IO-Worker")) {
                targetPriority = ioPriority;
            } else if (name.contains("Bootstrap")) {
                targetPriority = bootstrapPriority;
            }

            // Java caps a requested priority at the thread group's maximum, so a capped thread
            // never reaches its target and is set again on every pass. Failures from setPriority
            // are discarded so one thread cannot stop the loop.
            if (targetPriority != -1 && thread.getPriority() != targetPriority) {
                try {
                    thread.setPriority(targetPriority);
                } catch (SecurityException | IllegalArgumentException ignored) {
                }
            }
        }
    }

    private List<Thread> getActiveThreads() {
        // Climbing to the root group lets the recursive enumerate below cover threads in every
        // group, not just the caller's.
        ThreadGroup rootGroup = Thread.currentThread().getThreadGroup();
        while (rootGroup.getParent() != null) {
            rootGroup = rootGroup.getParent();
        }
        int count = rootGroup.activeCount();
        // activeCount is only an estimate and threads can start before enumerate runs, so the
        // array gets 50% slack: 40 active threads give 60 slots. Threads beyond the array length
        // are silently dropped.
        Thread[] threads = new Thread[count + (count / 2)];
        int actualCount = rootGroup.enumerate(threads, true);
        List<Thread> result = new ArrayList<>(actualCount);
        for (int i = 0; i < actualCount; i++) {
            if (threads[i] != null) {
                result.add(threads[i]);
            }
        }
        return result;
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        // Registers /threads status and /threads reload. Passing false to sendSuccess keeps each
        // message from being broadcast to other operators.
        event.getDispatcher().register(Commands.literal("threads")
                .then(Commands.literal("status")
                        .executes(context -> {
                            context.getSource().sendSuccess(() -> Component.literal("§6=== Thread Priorities Configuration ==="), false);
                            context.getSource().sendSuccess(() -> Component.literal(String.format("§eRender Priority: §a%d", Config.RENDER_THREAD_PRIORITY.get())), false);
                            context.getSource().sendSuccess(() -> Component.literal(String.format("§eServer Priority: §a%d", Config.SERVER_THREAD_PRIORITY.get())), false);
                            context.getSource().sendSuccess(() -> Component.literal(String.format("§eBackground Priority: §a%d", Config.BACKGROUND_THREAD_PRIORITY.get())), false);
                            context.getSource().sendSuccess(() -> Component.literal(String.format("§eI/O Priority: §a%d", Config.IO_THREAD_PRIORITY.get())), false);
                            context.getSource().sendSuccess(() -> Component.literal(String.format("§eBootstrap Priority: §a%d", Config.BOOTSTRAP_THREAD_PRIORITY.get())), false);
                            context.getSource().sendSuccess(() -> Component.literal(String.format("§eDetected Optimal Threads: §a%s", Config.DETECTED_THREAD_COUNT.get())), false);

                            context.getSource().sendSuccess(() -> Component.literal("§6=== Active Managed Threads ==="), false);
                            // The filter uses isTrackedThread, whose five substrings must stay in
                            // step with the chain in applyThreadPriorities so the list shows
                            // exactly the managed threads.
                            getActiveThreads().stream()
                                    .filter(t -> isTrackedThread(t.getName()))
                                    .forEach(t -> {
                                        // The message is formatted here, so the supplier sends the
                                        // name, priority and state seen at this moment.
                                        String msg = String.format("§e%s§r: Priority §a%d§r [%s]", t.getName(), t.getPriority(), t.getState());
                                        context.getSource().sendSuccess(() -> Component.literal(msg), false);
                                    });

                            // Returning 1 reports one success to Brigadier.
                            return 1;
                        }))
                .then(Commands.literal("reload")
                        .executes(context -> {
                            // Runs a pass immediately with the config's current values, without
                            // waiting for the watchdog.
                            applyThreadPriorities();
                            context.getSource().sendSuccess(() -> Component.literal("§aRe-applied thread priorities from config!"), false);
                            return 1;
                        })));
    }

    /**
     * Each substring here corresponds to a branch in applyThreadPriorities, so adding a thread
     * kind means updating both.
     */
    private boolean isTrackedThread(String name) {
        return name.contains("Render thread") ||
                name.contains("Server thread") ||
                name.contains("Worker-Main") ||
                name.contains("IO-Worker") ||
                name.contains("Bootstrap");
    }
}
