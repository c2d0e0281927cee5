/*
 * Stand-in for the host program (Minecraft and its loaders are not rebuilt): starts Mixin with the
 * mod's mixin configs, then runs Host inside the transforming class loader.
 * Usage: Launcher <fabric|forge|neoforge> <world|gametest|client>
 */
package host;

import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        int code = run(args.length > 0 ? args[0] : "fabric", args.length > 1 ? args[1] : "world", System.out);
        if (code != 0) System.exit(code);
    }

    /** Runs one start and returns its exit code; the registrations and results go to out. */
    public static int run(String loader, String mode, PrintStream out) throws Exception {
        ClassLoader game = MixinHost.boot(mixinConfigs(loader));
        Object code = Class.forName("host.Host", true, game).getMethod("run", String.class, String.class, PrintStream.class).invoke(null, loader, mode, out);
        return (Integer) code;
    }

    /** Runs a static method of the named class as loaded inside the game class loader (how tests drive the host). */
    public static Object inGame(Class<?> owner, String method) throws Throwable {
        ClassLoader game = MixinHost.boot(mixinConfigs("fabric"));
        try { var m = Class.forName(owner.getName(), true, game).getDeclaredMethod(method); m.setAccessible(true); return m.invoke(null); }
        catch (java.lang.reflect.InvocationTargetException e) { throw e.getCause(); }
    }

    /** The mixin configs the mod declares to the loader: in fabric.mod.json, or under [[mixins]] in the loader's mods.toml. */
    static List<String> mixinConfigs(String loader) throws Exception {
        List<String> configs = new ArrayList<>();
        if (loader.equals("fabric")) fabricMeta().getAsJsonArray("mixins").forEach(e -> configs.add(e.getAsString()));
        else if (loader.equals("forge") || loader.equals("neoforge")) {
            TomlArray mixins = modsToml(loader).getArrayOrEmpty("mixins");
            for (int i = 0; i < mixins.size(); i++) configs.add(mixins.getTable(i).getString("config"));
        }
        return configs;
    }

    /** Where Forge (META-INF/mods.toml) and NeoForge (META-INF/neoforge.mods.toml) read the mod's metadata. */
    public static String modsTomlPath(String loader) { return loader.equals("forge") ? "/META-INF/mods.toml" : "/META-INF/neoforge.mods.toml"; }

    public static TomlParseResult modsToml(String loader) throws Exception {
        try (var in = Launcher.class.getResourceAsStream(modsTomlPath(loader))) {
            TomlParseResult toml = Toml.parse(in);
            if (toml.hasErrors()) throw new IllegalStateException(modsTomlPath(loader) + ": " + toml.errors());
            return toml;
        }
    }

    /** The mod's fabric.mod.json. */
    public static JsonObject fabricMeta() throws Exception {
        try (var in = new InputStreamReader(Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) { return JsonParser.parseReader(in).getAsJsonObject(); }
    }
}
