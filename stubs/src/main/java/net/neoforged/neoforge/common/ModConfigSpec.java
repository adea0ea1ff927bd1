// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: plain host stand-in (a small TOML file), not the real class.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private static final Pattern QUOTED = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public boolean isLoaded() { return file != null; }

    // Reads "key = value" lines under ["section"] headers; a missing or invalid entry keeps its default; then writes the file back.
    @Override
    public synchronized void load(Path file) {
        this.file = file;
        Map<String, String> raw = new HashMap<>();
        try {
            if (Files.exists(file)) {
                String section = "";
                // Each entry must fit on one line: for a list written over several lines the first
                // line "key = [" parses as an empty list, though TOML allows such lists.
                for (String line : Files.readAllLines(file)) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[")) {
                        section = line.substring(1, line.length() - 1).replace("\"", "") + ".";
                    } else if (line.contains("=")) {
                        int eq = line.indexOf('=');
                        // A trailing # remark stays in the value text, so such an entry fails to
                        // parse and gets its default, where a TOML reader would drop the remark.
                        raw.put(section + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ConfigValue<?> v : values) v.read(raw.get(String.join(".", v.path)));
        save();
    }

    public synchronized void save() {
        if (file == null) return;
        StringBuilder sb = new StringBuilder();
        String section = null;
        for (ConfigValue<?> v : values) {
            String s = String.join(".", v.path.subList(0, v.path.size() - 1));
            if (!s.equals(section)) {
                section = s;
                sb.append("\n[\"").append(s).append("\"]\n");
            }
            if (v.comment != null) {
                for (String c : v.comment.split("\n")) sb.append("\t# ").append(c).append('\n');
            }
            sb.append('\t').append(v.path.get(v.path.size() - 1)).append(" = ").append(v.format()).append("\n\n");
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, sb.toString().stripLeading());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            currentPath.add(path);
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        private List<String> path(List<String> name) {
            List<String> p = new ArrayList<>(currentPath);
            p.addAll(name);
            return p;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(List.of(name)), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(List.of(name)), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(List.of(name)), defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(path(List.of(name)), defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> name, Supplier<List<? extends T>> defaultSupplier,
                                                                        Predicate<Object> elementValidator) {
            // Only double-quoted items are collected, so unquoted items such as numbers vanish
            // from the list; NeoForge's TOML reader keeps every item.
            Function<String, List<? extends T>> parse = raw -> {
                List<Object> out = new ArrayList<>();
                Matcher m = QUOTED.matcher(raw);
                while (m.find()) out.add(m.group(1).replace("\\\"", "\"").replace("\\\\", "\\"));
                if (!raw.startsWith("[") || !out.stream().allMatch(elementValidator)) throw new IllegalArgumentException(raw);
                @SuppressWarnings("unchecked") List<? extends T> list = (List<? extends T>) List.copyOf(out);
                return list;
            };
            return add(new ConfigValue<>(path(name), defaultSupplier, parse, v -> true));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Function<String, T> parser;
        private final Predicate<T> validator;
        private ModConfigSpec spec;
        String comment;
        private T value;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Function<String, T> parser, Predicate<T> validator) {
            this.path = List.copyOf(path);
            this.defaultSupplier = defaultSupplier;
            this.parser = parser;
            this.validator = validator;
        }

        public List<String> getPath() { return path; }

        public T getDefault() { return defaultSupplier.get(); }

        // Before the file is loaded the default answers (the real spec would refuse).
        @Override
        public T get() {
            if (value == null) value = getDefault();
            return value;
        }

        public void set(T value) { this.value = value; }

        public void save() { spec.save(); }

        void read(String raw) {
            T parsed = null;
            try {
                if (raw != null) parsed = parser.apply(raw);
            } catch (RuntimeException ignored) {
                // a value the spec does not accept is corrected to the default
            }
            // An out-of-range number also gets the default here, while NeoForge's range correction
            // clamps it to the nearest bound.
            value = parsed != null && validator.test(parsed) ? parsed : getDefault();
        }

        String format() {
            T v = get();
            if (v instanceof List<?> list) {
                List<String> items = new ArrayList<>();
                for (Object o : list) items.add("\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
                return "[" + String.join(", ", items) + "]";
            }
            return v instanceof Enum<?> ? "\"" + v + "\"" : String.valueOf(v);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, () -> defaultValue, raw -> switch (raw) {
                case "true" -> true;
                case "false" -> false;
                default -> throw new IllegalArgumentException(raw);
            }, v -> true);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, () -> defaultValue, Integer::valueOf, v -> v >= min && v <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, () -> defaultValue, Double::valueOf, v -> v >= min && v <= max);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue) {
            super(path, () -> defaultValue, raw -> Enum.valueOf(defaultValue.getDeclaringClass(), raw.replace("\"", "")), v -> true);
        }
    }
}
