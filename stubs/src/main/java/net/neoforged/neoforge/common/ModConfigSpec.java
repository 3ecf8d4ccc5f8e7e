// Stand-in for the host.
package net.neoforged.neoforge.common;

import java.nio.file.*;
import java.util.*;
import java.util.function.Function;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    public void load(Path file) throws java.io.IOException {
        // Reads plain key = value lines and matches the text before the first = against each whole
        // path, so unlike NeoForge's TOML reading, [section] headers do not prefix keys.
        for (String line : Files.readAllLines(file)) {
            int eq = line.indexOf('=');
            for (ConfigValue<?> v : values) if (eq > 0 && v.path.equals(line.substring(0, eq).strip())) v.load(line.substring(eq + 1).strip());
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The comment text is dropped, not written to the file.
         */
        public Builder comment(String... comment) { return this; }
        public <T> ConfigValue<T> define(String path, T defaultValue) { return add(new ConfigValue<>(path, defaultValue, raw -> (T) raw.replaceAll("^\"(.*)\"$", "$1"))); }
        public BooleanValue define(String path, boolean defaultValue) { return add(new BooleanValue(path, defaultValue)); }
        public IntValue defineInRange(String path, int defaultValue, int min, int max) { return add(new IntValue(path, defaultValue, min, max)); }
        public ModConfigSpec build() { return new ModConfigSpec(values); }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        final String path;
        private final Function<String, T> parse;
        private volatile T value;

        ConfigValue(String path, T defaultValue, Function<String, T> parse) { this.path = path; this.value = defaultValue; this.parse = parse; }
        public T get() { return value; }
        public void set(T value) { this.value = value; }
        void load(String raw) { value = Objects.requireNonNullElse(parse.apply(raw), value); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) { super(path, defaultValue, raw -> raw.matches("true|false") ? Boolean.valueOf(raw) : null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> raw.matches("-?\\d{1,9}") && Integer.parseInt(raw) >= min && Integer.parseInt(raw) <= max ? Integer.valueOf(raw) : null);
        }
    }
}
