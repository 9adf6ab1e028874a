// Stand-in for Minecraft's block tags: read from data/<ns>/tags/block/<path>.json on the classpath.
package net.minecraft.world.level.block.state;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Block tags as the data pack files on the classpath define them: every file with the tag's path
 * is merged (a file with "replace": true drops what earlier files gave), "#ns:path" entries pull
 * in other tags, and optional entries ({"id": ..., "required": false}) are kept like plain ones.
 */
public final class BlockTagLookup {
    private static final Map<ResourceLocation, Set<ResourceLocation>> RESOLVED = new ConcurrentHashMap<>();

    private BlockTagLookup() {
    }

    public static boolean contains(TagKey<Block> tag, Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return id != null && blockIds(tag.location()).contains(id);
    }

    /** The ids of every block the tag names, nested tags resolved. */
    public static Set<ResourceLocation> blockIds(ResourceLocation tag) {
        Set<ResourceLocation> cached = RESOLVED.get(tag);
        if (cached != null) {
            return cached;
        }
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        resolve(tag, ids, new ArrayDeque<>());
        Set<ResourceLocation> result = Collections.unmodifiableSet(ids);
        RESOLVED.put(tag, result);
        return result;
    }

    /** Forgets what was read, e.g. after a test put new tag files on the classpath. */
    public static void clearCache() {
        RESOLVED.clear();
    }

    private static void resolve(ResourceLocation tag, Set<ResourceLocation> into, Deque<ResourceLocation> visiting) {
        if (visiting.contains(tag)) {
            throw new IllegalStateException("Block tag cycle through " + tag + ": " + visiting);
        }
        visiting.push(tag);
        for (String entry : entries(tag)) {
            if (entry.startsWith("#")) {
                resolve(ResourceLocation.parse(entry.substring(1)), into, visiting);
            } else {
                into.add(ResourceLocation.parse(entry));
            }
        }
        visiting.pop();
    }

    private static Set<String> entries(ResourceLocation tag) {
        String path = "data/" + tag.getNamespace() + "/tags/block/" + tag.getPath() + ".json";
        Set<String> entries = new LinkedHashSet<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = BlockTagLookup.class.getClassLoader();
            }
            Enumeration<URL> files = loader.getResources(path);
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        entries.clear();
                    }
                    if (json.has("values")) {
                        for (JsonElement value : json.getAsJsonArray("values")) {
                            entries.add(value.isJsonObject()
                                    ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not read block tag " + tag, exception);
        }
        return entries;
    }
}
