/*
 * Stand-in for the host program (Minecraft and its loaders are not rebuilt): loads the mod through
 * one loader's entry class inside the game class loader, prints what landed in the registries, and
 * runs the chosen mode on a small flat world with one player.
 */
package host;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import com.mojang.authlib.GameProfile;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestGenerator;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.gametest.framework.GlobalTestReporter;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Blocks;

public final class Host {
    /** The overworld biomes the host offers to biome modifications. */
    static final List<String> BIOMES = List.of("plains", "meadow", "desert", "savanna", "windswept_hills", "stony_peaks", "swamp", "river",
            "forest", "birch_forest", "jungle", "taiga", "beach", "ocean");
    public static final String NAMESPACE = "calsaro";

    public static int run(String loader, String mode, PrintStream out) throws Exception {
        if (!start(loader)) { out.println("Unknown loader: " + loader); return 2; }
        printRegistrations(out);
        return switch (mode) {
            case "world" -> runWorld(out, 200);
            case "gametest" -> runGameTests(out, gameTests(loader));
            default -> { out.println("Unknown mode: " + mode); yield 2; }
        };
    }

    private static String started;

    /** Loads the mod through the loader once per JVM; false for an unknown loader. */
    public static boolean start(String loader) throws Exception {
        if (started != null) return started.equals(loader);
        switch (loader) {
            case "fabric" -> { for (Object entry : fabricEntrypoints("main")) ((ModInitializer) entry).onInitialize(); }
            default -> { return false; }
        }
        started = loader;
        return true;
    }

    /** Creates each entrypoint fabric.mod.json lists under the key, as Fabric's loader does. */
    static List<Object> fabricEntrypoints(String key) throws Exception {
        List<Object> entries = new java.util.ArrayList<>();
        for (var entry : Launcher.fabricMeta().getAsJsonObject("entrypoints").getAsJsonArray(key))
            entries.add(Class.forName(entry.getAsString(), true, Host.class.getClassLoader()).getDeclaredConstructor().newInstance());
        return entries;
    }

    static void printRegistrations(PrintStream out) {
        print(out, "entity_type", BuiltInRegistries.ENTITY_TYPE);
        print(out, "block", BuiltInRegistries.BLOCK);
        print(out, "block_entity_type", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        print(out, "item", BuiltInRegistries.ITEM);
        for (var e : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            if (!e.getKey().getNamespace().equals(NAMESPACE)) continue;
            CreativeModeTab tab = e.getValue();
            out.println("creative_tab " + e.getKey() + " title=" + tab.getDisplayName().getString() + " icon=" + BuiltInRegistries.ITEM.getKey(tab.getIconItem().getItem())
                    + " items=" + tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).collect(Collectors.joining(",")));
        }
        DefaultAttributes.SUPPLIERS.forEach((type, supplier) -> out.println("default_attributes " + BuiltInRegistries.ENTITY_TYPE.getKey(type) + " "
                + supplier.values().entrySet().stream().map(a -> a.getKey().id() + "=" + a.getValue()).collect(Collectors.joining(","))));
        SpawnPlacements.registered().forEach((type, data) -> out.println("spawn_placement " + BuiltInRegistries.ENTITY_TYPE.getKey(type) + " " + data.placement() + " " + data.heightmap()));
        for (BiomeModifications.Spawn spawn : BiomeModifications.SPAWNS) {
            String biomes = BIOMES.stream().map(ResourceLocation::withDefaultNamespace).filter(id -> spawn.selector().test(() -> ResourceKey.create(net.minecraft.core.registries.Registries.BIOME, id)))
                    .map(ResourceLocation::toString).collect(Collectors.joining(","));
            out.println("biome_spawn " + BuiltInRegistries.ENTITY_TYPE.getKey(spawn.type()) + " " + spawn.category() + " weight=" + spawn.weight()
                    + " group=" + spawn.minGroup() + "-" + spawn.maxGroup() + " biomes=" + biomes);
        }
    }

    private static <T> void print(PrintStream out, String kind, Registry<T> registry) {
        registry.keySet().stream().filter(id -> id.getNamespace().equals(NAMESPACE)).forEach(id -> out.println(kind + " " + id));
    }

    /** A server with a flat grass floor around the origin at y=63 and one player standing on it. */
    public static ServerPlayer world() {
        MinecraftServer server = new MinecraftServer();
        for (int x = -16; x <= 16; x++) for (int z = -16; z <= 16; z++) server.overworld().setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        player.setPos(0.5, 64, 0.5);
        server.getPlayerList().getPlayers().add(player);
        server.overworld().addFreshEntity(player);
        return player;
    }

    /** The test functions the loader hands in: Fabric calls each @GameTestGenerator of its fabric-gametest entrypoints. */
    static List<TestFunction> gameTests(String loader) throws Exception {
        List<TestFunction> tests = new java.util.ArrayList<>();
        for (Object instance : fabricEntrypoints("fabric-gametest"))
            for (var method : instance.getClass().getMethods()) if (method.isAnnotationPresent(GameTestGenerator.class))
                for (Object test : (java.util.Collection<?>) method.invoke(java.lang.reflect.Modifier.isStatic(method.getModifiers()) ? null : instance)) tests.add((TestFunction) test);
        return tests;
    }

    /** Runs each test alone in its own area of one flat world; one line per test, then the totals. */
    static int runGameTests(PrintStream out, List<TestFunction> tests) {
        if (tests.isEmpty()) { out.println("No game tests supplied (run with -Dcalsaro.gametest=true)"); return 0; }
        ServerPlayer host = world();
        MinecraftServer server = host.getServer();
        int passed = 0, failed = 0, index = 0;
        for (TestFunction test : tests) {
            // Areas 24 blocks apart in rows of 20, all inside the loaded part of the world.
            GameTestInfo info = new GameTestInfo(test, server.overworld(), new BlockPos(-240 + 24 * (index % 20), 64, 64 + 24 * (index / 20)));
            index++;
            info.run();
            // As Minecraft clears a finished test's area, what the test made does not live on into the next one.
            server.overworld().getAllEntities().stream().filter(e -> e != host).forEach(net.minecraft.world.entity.Entity::discard);
            server.getPlayerList().getPlayers().removeIf(p -> p != host);
            if (info.hasSucceeded()) { passed++; out.println("PASS " + test.getTestName()); }
            else { failed++; out.println("FAIL " + test.getTestName() + ": " + info.getError()); }
        }
        GlobalTestReporter.finish();
        out.println(passed + " passed, " + failed + " failed");
        return failed == 0 ? 0 : 1;
    }

    static int runWorld(PrintStream out, int ticks) {
        ServerPlayer player = world();
        for (int i = 0; i < ticks; i++) player.getServer().tickServer();
        out.println("world ticked " + ticks + " ticks, " + player.serverLevel().getAllEntities().size() + " entities");
        return 0;
    }
}
