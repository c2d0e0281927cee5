/*
 * Stand-in for the host program (Minecraft and its loaders are not rebuilt): loads the mod through
 * one loader's entry class inside the game class loader, prints what landed in the registries, and
 * runs the chosen mode on a small flat world with one player.
 */
package host;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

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
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.neoforged.neoforge.common.NeoForge;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.PackType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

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
            case "client" -> runClient(loader, out);
            default -> { out.println("Unknown mode: " + mode); yield 2; }
        };
    }

    private static String started;

    /** Loads the mod through the loader once per JVM; false for an unknown loader. */
    public static boolean start(String loader) throws Exception {
        if (started != null) return started.equals(loader);
        switch (loader) {
            case "fabric" -> { for (Object entry : fabricEntrypoints("main")) ((ModInitializer) entry).onInitialize(); }
            case "forge" -> {
                // Forge constructs the @Mod class with no arguments; it takes its mod bus from the loading context.
                modClass(loader).getDeclaredConstructor().newInstance();
                var bus = FMLJavaModLoadingContext.get().getModEventBus();
                for (Registry<?> registry : REGISTRATION_ORDER) bus.post(new net.minecraftforge.registries.RegisterEvent(registry));
                bus.post(new net.minecraftforge.event.entity.EntityAttributeCreationEvent());
                bus.post(new net.minecraftforge.event.entity.SpawnPlacementRegisterEvent());
            }
            case "neoforge" -> {
                // NeoForge hands the mod its own bus through the constructor.
                neoForgeModBus = BusBuilder.builder().build();
                modClass(loader).getDeclaredConstructor(IEventBus.class).newInstance(neoForgeModBus);
                for (Registry<?> registry : REGISTRATION_ORDER) neoForgeModBus.post(new net.neoforged.neoforge.registries.RegisterEvent(registry));
                neoForgeModBus.post(new net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent());
                neoForgeModBus.post(new net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent());
            }
            default -> { return false; }
        }
        started = loader;
        return true;
    }

    /** The order in which Minecraft creates these registries, and in which Forge and NeoForge post their RegisterEvents. */
    private static final List<Registry<?>> REGISTRATION_ORDER = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.ITEM,
            BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.CREATIVE_MODE_TAB);
    private static IEventBus neoForgeModBus;

    /** The class that carries the loader's @Mod with the mod id of its mods.toml. */
    static Class<?> modClass(String loader) throws Exception {
        String id = modId(loader);
        for (Class<?> type : annotated(loader, loader.equals("forge") ? net.minecraftforge.fml.common.Mod.class : net.neoforged.fml.common.Mod.class)) {
            String value = loader.equals("forge") ? type.getAnnotation(net.minecraftforge.fml.common.Mod.class).value() : type.getAnnotation(net.neoforged.fml.common.Mod.class).value();
            if (value.equals(id)) return type;
        }
        throw new IllegalStateException("No @Mod class for mod id " + id);
    }

    static String modId(String loader) throws Exception { return Launcher.modsToml(loader).getArray("mods").getTable(0).getString("modId"); }

    /** The mod's classes that carry the annotation, found by reading the compiled classes as the loader's scan does (loaded, not initialised). */
    static List<Class<?>> annotated(String loader, Class<? extends java.lang.annotation.Annotation> annotation) throws Exception {
        String descriptor = org.objectweb.asm.Type.getDescriptor(annotation);
        Path root = Path.of(Host.class.getResource(Launcher.modsTomlPath(loader)).toURI()).getParent().getParent();
        List<Path> files;
        try (var walk = Files.walk(root)) { files = walk.filter(f -> f.toString().endsWith(".class")).toList(); }
        List<Class<?>> found = new java.util.ArrayList<>();
        for (Path file : files) {
            String[] name = new String[2];
            new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override public void visit(int version, int access, String type, String signature, String superName, String[] interfaces) { name[0] = type; }
                @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) { if (desc.equals(descriptor)) name[1] = name[0]; return null; }
            }, ClassReader.SKIP_CODE);
            if (name[1] != null) found.add(Class.forName(name[1].replace('/', '.'), false, Host.class.getClassLoader()));
        }
        return found;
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
                + supplier.values().entrySet().stream().map(a -> a.getKey().id() + "=" + a.getValue()).sorted().collect(Collectors.joining(","))));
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
    public static ServerPlayer world() { return world(false); }

    /** The same world; for a client, the overworld is the level the client shows and the player is the client's own. */
    static ServerPlayer world(boolean client) {
        MinecraftServer server = client ? new MinecraftServer(ClientLevel::new) : new MinecraftServer();
        for (int x = -16; x <= 16; x++) for (int z = -16; z <= 16; z++) server.overworld().setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        ServerPlayer player = client ? new LocalPlayer(server, (ClientLevel) server.overworld(), profile) : new ServerPlayer(server, server.overworld(), profile);
        player.setPos(0.5, 64, 0.5);
        server.getPlayerList().getPlayers().add(player);
        server.overworld().addFreshEntity(player);
        return player;
    }

    /**
     * The test functions the loader hands in, from each @GameTestGenerator of the holders: Fabric's fabric-gametest entrypoints,
     * or the classes the mod registers on Forge's and NeoForge's RegisterGameTestsEvent.
     */
    static List<TestFunction> gameTests(String loader) throws Exception {
        List<Object> holders = new java.util.ArrayList<>();
        switch (loader) {
            case "fabric" -> holders.addAll(fabricEntrypoints("fabric-gametest"));
            case "forge" -> { var event = new net.minecraftforge.event.RegisterGameTestsEvent(); FMLJavaModLoadingContext.get().getModEventBus().post(event); holders.addAll(event.getGameTestHolders()); }
            default -> { var event = new net.neoforged.neoforge.event.RegisterGameTestsEvent(); neoForgeModBus.post(event); holders.addAll(event.getGameTestHolders()); }
        }
        List<TestFunction> tests = new java.util.ArrayList<>();
        for (Object holder : holders) {
            Class<?> type = holder instanceof Class<?> c ? c : holder.getClass();
            for (var method : type.getMethods()) if (method.isAnnotationPresent(GameTestGenerator.class)) {
                Object instance = java.lang.reflect.Modifier.isStatic(method.getModifiers()) ? null : holder != type ? holder : type.getDeclaredConstructor().newInstance();
                for (Object test : (java.util.Collection<?>) method.invoke(instance)) tests.add((TestFunction) test);
            }
        }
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

    /**
     * Starts the client side on a world with one player as the loader does: Fabric's client
     * entrypoints, or the mod's client event subscribers on Forge's and NeoForge's buses with the
     * renderer and reload-listener events posted. The loader's client tick and HUD events are
     * hooked to the client's tick and frame, the resources are loaded once, and the title screen opens.
     */
    public static Minecraft startClient(String loader) throws Exception {
        System.setProperty("java.awt.headless", "true");
        LocalPlayer player = (LocalPlayer) world(true);
        Minecraft mc = new Minecraft(new File("."));
        mc.level = (ClientLevel) player.level();
        mc.player = player;
        mc.gameMode = new MultiPlayerGameMode(mc);
        var resources = mc.reloadableResourceManager();
        String id = loader.equals("fabric") ? null : modId(loader);
        switch (loader) {
            case "fabric" -> {
                for (Object entry : fabricEntrypoints("client")) ((ClientModInitializer) entry).onInitializeClient();
                mc.endTickListeners.add(client -> ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(client)));
                mc.hudListeners.add(g -> HudRenderCallback.EVENT.listeners().forEach(l -> l.onHudRender(g, 1)));
                ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).listeners().forEach(resources::registerReloadListener);
            }
            case "forge" -> {
                var modBus = FMLJavaModLoadingContext.get().getModEventBus();
                for (Class<?> type : annotated(loader, net.minecraftforge.fml.common.Mod.EventBusSubscriber.class)) {
                    var subscriber = type.getAnnotation(net.minecraftforge.fml.common.Mod.EventBusSubscriber.class);
                    if (subscriber.modid().equals(id) && java.util.Arrays.asList(subscriber.value()).contains(net.minecraftforge.api.distmarker.Dist.CLIENT))
                        (subscriber.bus() == net.minecraftforge.fml.common.Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                }
                modBus.post(new net.minecraftforge.client.event.EntityRenderersEvent.RegisterRenderers());
                var reload = new net.minecraftforge.client.event.RegisterClientReloadListenersEvent();
                modBus.post(reload);
                reload.listeners().forEach(resources::registerReloadListener);
                mc.endTickListeners.add(client -> MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ClientTickEvent(net.minecraftforge.event.TickEvent.Phase.END)));
                mc.hudListeners.add(g -> MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderGuiEvent.Post(g)));
            }
            default -> {
                for (Class<?> type : annotated(loader, net.neoforged.fml.common.EventBusSubscriber.class)) {
                    var subscriber = type.getAnnotation(net.neoforged.fml.common.EventBusSubscriber.class);
                    if (subscriber.modid().equals(id) && java.util.Arrays.asList(subscriber.value()).contains(net.neoforged.api.distmarker.Dist.CLIENT))
                        (subscriber.bus() == net.neoforged.fml.common.EventBusSubscriber.Bus.MOD ? neoForgeModBus : NeoForge.EVENT_BUS).register(type);
                }
                neoForgeModBus.post(new net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers());
                var reload = new net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent();
                neoForgeModBus.post(reload);
                reload.listeners().forEach(resources::registerReloadListener);
                mc.endTickListeners.add(client -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientTickEvent.Post()));
                mc.hudListeners.add(g -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderGuiEvent.Post(g)));
            }
        }
        mc.reloadResourcePacks();
        mc.setScreen(new TitleScreen());
        return mc;
    }

    /** One client tick: the integrated server ticks, then the client, then a frame is drawn. */
    public static void clientTick(Minecraft mc) {
        mc.player.getServer().tickServer();
        mc.tick();
        mc.renderFrame(1, 0, 0);
    }

    /** 200 ticks, or, with a capture tool switched on, until the tool stops the client. */
    static int runClient(String loader, PrintStream out) throws Exception {
        Minecraft mc = startClient(loader);
        boolean capture = java.util.stream.Stream.of("calsaro.gallery", "calsaro.journalReview", "calsaro.polishReview", "calsaro.companionReview", "calsaro.motionReview").anyMatch(Boolean::getBoolean);
        int limit = capture ? 72000 : 200, ticks = 0;
        for (; ticks < limit && mc.isRunning(); ticks++) clientTick(mc);
        out.println("client ran " + ticks + " ticks, " + mc.frames() + " frames, screen " + (mc.screen == null ? "none" : mc.screen.getClass().getSimpleName()));
        return 0;
    }

    static int runWorld(PrintStream out, int ticks) {
        ServerPlayer player = world();
        for (int i = 0; i < ticks; i++) player.getServer().tickServer();
        out.println("world ticked " + ticks + " ticks, " + player.serverLevel().getAllEntities().size() + " entities");
        return 0;
    }
}
