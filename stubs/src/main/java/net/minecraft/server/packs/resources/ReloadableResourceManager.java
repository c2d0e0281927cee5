/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/** The resources of one pack type as the class path holds them (assets/<namespace>/<path>), and the listeners told when they reload. */
public class ReloadableResourceManager implements ResourceManager {
    private final PackType type;
    private final ClassLoader loader;
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    public ReloadableResourceManager(PackType type, ClassLoader loader) { this.type = type; this.loader = loader; }
    /**
     * Only listeners that are ResourceManagerReloadListener instances hear reload(), at once on
     * the calling thread, while the game's manager runs every listener's prepare and apply stages
     * on executors.
     */
    public void registerReloadListener(PreparableReloadListener listener) { listeners.add(listener); }
    public List<PreparableReloadListener> listeners() { return Collections.unmodifiableList(listeners); }
    /** Tells every listener, in the order they were registered, that the resources were reloaded. */
    public void reload() { for (PreparableReloadListener l : listeners) if (l instanceof ResourceManagerReloadListener r) r.onResourceManagerReload(this); }

    @Override public Optional<Resource> getResource(ResourceLocation id) {
        // Reads from the class path and takes its first match, where the game takes the file from
        // the highest-priority pack that has it.
        URL url = loader.getResource(type.getDirectory() + "/" + id.getNamespace() + "/" + id.getPath());
        return Optional.ofNullable(url).map(Resource::new);
    }

    @Override public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>(java.util.Comparator.comparing(ResourceLocation::toString));
        try {
            for (URL root : Collections.list(loader.getResources(type.getDirectory()))) {
                Path base = path(root.toURI());
                try (Stream<Path> namespaces = Files.list(base)) {
                    for (Path namespace : namespaces.toList()) {
                        Path dir = namespace.resolve(folder);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(Files::isRegularFile).toList()) {
                                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""), namespace.relativize(file).toString().replace('\\', '/'));
                                if (filter.test(id)) found.put(id, new Resource(file.toUri().toURL()));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) { throw new UncheckedIOException(e); } catch (URISyntaxException e) { throw new IllegalStateException(e); }
        return found;
    }

    private static Path path(URI uri) throws IOException {
        if (!uri.getScheme().equals("jar")) return Path.of(uri);
        try { return FileSystems.getFileSystem(uri).provider().getPath(uri); }
        catch (FileSystemNotFoundException e) { return FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri); }
    }
}
