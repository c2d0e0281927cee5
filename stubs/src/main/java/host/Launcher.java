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

public final class Launcher {
    public static void main(String[] args) throws Exception {
        int code = run(args.length > 0 ? args[0] : "fabric", args.length > 1 ? args[1] : "world", System.out);
        if (code != 0) System.exit(code);
    }

    /** Runs one start and returns its exit code; the registrations and results go to out. */
    public static int run(String loader, String mode, PrintStream out) throws Exception {
        ClassLoader game = MixinHost.boot(mixinConfigs());
        Object code = Class.forName("host.Host", true, game).getMethod("run", String.class, String.class, PrintStream.class).invoke(null, loader, mode, out);
        return (Integer) code;
    }

    /** Runs a static method of the named class as loaded inside the game class loader (how tests drive the host). */
    public static Object inGame(Class<?> owner, String method) throws Throwable {
        ClassLoader game = MixinHost.boot(mixinConfigs());
        try { var m = Class.forName(owner.getName(), true, game).getDeclaredMethod(method); m.setAccessible(true); return m.invoke(null); }
        catch (java.lang.reflect.InvocationTargetException e) { throw e.getCause(); }
    }

    /** The mixin configs the mod declares in fabric.mod.json; every loader applies the same ones. */
    static List<String> mixinConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        fabricMeta().getAsJsonArray("mixins").forEach(e -> configs.add(e.getAsString()));
        return configs;
    }

    /** The mod's fabric.mod.json. */
    public static JsonObject fabricMeta() throws Exception {
        try (var in = new InputStreamReader(Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) { return JsonParser.parseReader(in).getAsJsonObject(); }
    }
}
