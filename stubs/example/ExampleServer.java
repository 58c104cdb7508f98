// Stand-in for the mod loader and the server console: starts threads named as the game's, loads
// the mod, then runs each line typed on standard input as a server command.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.locks.LockSupport;

import com.example.examplemod.ExampleMod;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class ExampleServer {
    public static void main(String[] args) throws IOException {
        startIdleThread("Render thread");
        startIdleThread("Worker-Main-1");
        startIdleThread("Worker-Bootstrap-1");
        startIdleThread("Netty Client IO #0");
        CommandDispatcher<CommandSourceStack> dispatcher = start(Path.of("config"));
        startIdleThread("Server thread");
        startIdleThread("IO-Worker-1");

        CommandSourceStack console = new CommandSourceStack(message -> System.out.println(message.getString()));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                dispatcher.execute(line, console);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /** Loads the mod with its config in the given folder, then registers its commands with a new dispatcher. */
    public static CommandDispatcher<CommandSourceStack> start(Path configFolder) {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(ExampleMod.class.getAnnotation(Mod.class).value(), configFolder);
        new ExampleMod(modBus, container);
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        return NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(new CommandDispatcher<>())).getDispatcher();
    }

    public static Thread startIdleThread(String name) {
        Thread thread = new Thread(() -> {
            while (true) {
                LockSupport.park();
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
