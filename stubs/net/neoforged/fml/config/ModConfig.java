// Stand-in for the mod loader's config kinds; only the common config is used.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        COMMON
    }
}
