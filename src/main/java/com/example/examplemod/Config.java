/*
 * Declares the mod's settings as a NeoForge config spec, built once in a static initializer. It
 * has a General section with two on/off switches, a Priorities section with five thread priority
 * values, and an Information section holding a computed thread count. SPEC is built only after
 * every push has been matched by a pop. The mod class reads each entry through its ConfigValue
 * field.
 */
package com.example.examplemod;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.ConfigValue<Boolean> ENABLE_DYNAMIC_MULTITHREADING;
    public static final ModConfigSpec.ConfigValue<Boolean> ENABLE_WATCHDOG;
    public static final ModConfigSpec.ConfigValue<Integer> RENDER_THREAD_PRIORITY;
    public static final ModConfigSpec.ConfigValue<Integer> SERVER_THREAD_PRIORITY;
    public static final ModConfigSpec.ConfigValue<Integer> BACKGROUND_THREAD_PRIORITY;
    public static final ModConfigSpec.ConfigValue<Integer> IO_THREAD_PRIORITY;
    public static final ModConfigSpec.ConfigValue<Integer> BOOTSTRAP_THREAD_PRIORITY;
    public static final ModConfigSpec.ConfigValue<Integer> DETECTED_THREAD_COUNT;

    static {
        // Each push opens a named section that holds the definitions that follow. Its pop must
        // come before the next push so the sections stay siblings rather than nesting.
        BUILDER.push("General");
        ENABLE_DYNAMIC_MULTITHREADING = BUILDER
                .comment("Enable automatic background thread allocation based on CPU cores.")
                .define("enableDynamicMultithreading", true);

        ENABLE_WATCHDOG = BUILDER
                .comment("Periodically re-apply thread priorities in background to catch late-spawning threads. Default: true")
                .define("enableWatchdog", true);
        BUILDER.pop();

        BUILDER.push("Priorities");
        // Priority levels range from 1 (lowest) to 10 (highest).
        // Defaults: Render & Server at 8, Background at 3.
        RENDER_THREAD_PRIORITY = BUILDER.defineInRange("renderThreadPriority", 8, Thread.MIN_PRIORITY, Thread.MAX_PRIORITY);
        SERVER_THREAD_PRIORITY = BUILDER.defineInRange("serverThreadPriority", 8, Thread.MIN_PRIORITY, Thread.MAX_PRIORITY);

        BACKGROUND_THREAD_PRIORITY = BUILDER.defineInRange("backgroundThreadPriority", 3, Thread.MIN_PRIORITY, Thread.MAX_PRIORITY);
        IO_THREAD_PRIORITY = BUILDER.defineInRange("ioThreadPriority", 5, Thread.MIN_PRIORITY, Thread.MAX_PRIORITY);
        BOOTSTRAP_THREAD_PRIORITY = BUILDER.defineInRange("bootstrapThreadPriority", 4, Thread.MIN_PRIORITY, Thread.MAX_PRIORITY);
        BUILDER.pop();

        BUILDER.push("Information");
        int cores = Runtime.getRuntime().availableProcessors();
        // One core is left free, but the result never drops below one: 8 cores give 7, and a
        // single core gives max(1, 0) = 1.
        int optimalThreads = Math.max(1, cores - 1);

        // The computed count is only the default written to the file. In the shown code it is read
        // back only for display by the status command.
        DETECTED_THREAD_COUNT = BUILDER
                .comment(
                        "=================================================",
                        " READ ONLY: Detected Optimal Background Threads",
                        "=================================================",
                        "This value is automatically calculated based on your hardware.",
                        "Any changes made to this number will be completely ignored."
                )
                .define("detected_thread_count", optimalThreads);
        BUILDER.pop();

        SPEC = BUILDER.build();
    }
}
