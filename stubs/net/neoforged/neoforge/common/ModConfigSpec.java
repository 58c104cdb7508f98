// Stand-in for the mod loader's config spec: values defined by section, loaded from and written
// back to a TOML file through NightConfig.
package net.neoforged.neoforge.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();

    /** Keeps each valid value of the file, puts back the default of any other, and writes the file anew. */
    public void load(Path file) {
        CommentedConfig stored = TomlFormat.instance().createParser().parse(file, (missing, format) -> {
            Files.createDirectories(missing.getParent());
            return false;
        });
        CommentedConfig written = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            value.load(stored.get(value.path));
            written.set(value.path, value.value);
            written.setComment(value.path, value.comment);
        }
        // This stub rewrites the file on every load, while the mod loader writes it back only when
        // some value had to be corrected.
        TomlFormat.instance().createWriter().write(written, file, WritingMode.REPLACE);
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final ModConfigSpec spec = new ModConfigSpec();
        private String comment;

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return define(name, defaultValue, value -> true);
        }

        /**
         * The mod loader's spec adds a range line to this value's comment; this stub keeps the
         * comment exactly as given.
         */
        public ConfigValue<Integer> defineInRange(String name, int defaultValue, int min, int max) {
            return define(name, defaultValue, value -> value >= min && value <= max);
        }

        private <T> ConfigValue<T> define(String name, T defaultValue, Predicate<T> valid) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            ConfigValue<T> value = new ConfigValue<>(path, defaultValue, comment, valid);
            comment = null;
            spec.values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<T> valid;
        private volatile T value;

        private ConfigValue(List<String> path, T defaultValue, String comment, Predicate<T> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.valid = valid;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        @SuppressWarnings("unchecked")
        private void load(Object found) {
            value = defaultValue.getClass().isInstance(found) && valid.test((T) found) ? (T) found : defaultValue;
        }
    }
}
