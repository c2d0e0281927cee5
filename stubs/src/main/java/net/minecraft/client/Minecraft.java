/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The client: a window-sized offscreen frame, the screen, the player and the level it shows. Each
 * tick runs the queued tasks, opens the screen of a menu the server opened, ticks the screen and
 * calls the end-of-tick listeners; each frame renders the entities and block entities through
 * their registered renderers into the render buffers, then the HUD and the screen into the frame.
 */
public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    /** Set by the host's input: whether a Control key is held. */
    public boolean controlDown;
    /** Called at the end of every client tick (the loaders' client tick events). */
    public final List<Consumer<Minecraft>> endTickListeners = new ArrayList<>();
    /** Called after the game GUI is drawn each frame (the loaders' HUD events). */
    public final List<Consumer<GuiGraphics>> hudListeners = new ArrayList<>();
    private final Window window = new Window(854, 480);
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager(PackType.CLIENT_RESOURCES, Minecraft.class.getClassLoader());
    private final LanguageManager languageManager = new LanguageManager();
    private final Map<Object, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();
    private EntityRenderDispatcher entityRenderDispatcher;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private AbstractContainerMenu shownMenu;
    private boolean running = true;
    private long frames;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
        loadLanguage();
        resizeDisplay();
    }
    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public ReloadableResourceManager reloadableResourceManager() { return resourceManager; }
    public LanguageManager getLanguageManager() { return languageManager; }
    public Overlay getOverlay() { return null; }
    public Entity getCameraEntity() { return player; }
    public boolean isRunning() { return running; }
    public void stop() { running = false; }
    public void execute(Runnable task) { tasks.add(task); }
    public long frames() { return frames; }
    public EntityRenderDispatcher getEntityRenderDispatcher() {
        if (entityRenderDispatcher == null) entityRenderDispatcher = new EntityRenderDispatcher(EntityRenderers.PROVIDERS, gameRenderer.getMainCamera());
        return entityRenderDispatcher;
    }

    /** Opening no screen without a level shows the title screen, as Minecraft does. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        if (next == null && level == null) next = new TitleScreen();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Applies the GUI scale option (0 is automatic) and the window size to the frame and the open screen. */
    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get()));
        mainRenderTarget.resize(window.getWidth(), window.getHeight());
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Reads the language files again (the chosen language over English) and tells the reload listeners. */
    public CompletableFuture<Void> reloadResourcePacks() {
        options.languageCode = languageManager.getSelected();
        loadLanguage();
        resourceManager.reload();
        return CompletableFuture.completedFuture(null);
    }

    private void loadLanguage() {
        MutableComponent.LANGUAGE.clear();
        for (String code : List.of("en_us", options.languageCode).stream().distinct().toList())
            resourceManager.listResources("lang", id -> id.getPath().equals("lang/" + code + ".json")).values().forEach(resource -> {
                try (var reader = resource.openAsReader()) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> MutableComponent.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
                } catch (IOException e) { throw new UncheckedIOException(e); }
            });
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (player != null && player.containerMenu != shownMenu) {
            shownMenu = player.containerMenu;
            if (shownMenu instanceof AnvilMenu anvil) setScreen(new AnvilScreen(anvil, player.getInventory(), player.containerTitle));
            else if (shownMenu instanceof ChestMenu chest) setScreen(new ContainerScreen(chest, player.getInventory(), player.containerTitle));
            else if (shownMenu == player.inventoryMenu && screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) setScreen(null);
        }
        if (screen != null) screen.tick();
        for (Consumer<Minecraft> listener : List.copyOf(endTickListeners)) listener.accept(this);
    }

    /** Draws one frame: the world's renderers into the render buffers, then the HUD and the screen into the frame image. */
    public void renderFrame(float partial, int mouseX, int mouseY) {
        frames++;
        if (level != null && getCameraEntity() != null) {
            Camera camera = gameRenderer.getMainCamera();
            camera.setup(getCameraEntity());
            Vec3 eye = camera.getPosition();
            PoseStack matrices = new PoseStack();
            var buffers = renderBuffers.bufferSource();
            for (Entity entity : level.entitiesForRendering())
                if (entity != player) getEntityRenderDispatcher().render(entity, entity.getX() - eye.x, entity.getY() - eye.y, entity.getZ() - eye.z, entity.getYRot(), partial, matrices, buffers, LightTexture.FULL_BRIGHT);
            for (BlockEntity blockEntity : level.blockEntitiesForRendering()) renderBlockEntity(blockEntity, eye, partial, matrices, buffers);
            buffers.endBatch();
        }
        var image = mainRenderTarget.image();
        var clear = image.createGraphics();
        clear.setColor(new java.awt.Color(0x70, 0x90, 0xC0));
        clear.fillRect(0, 0, image.getWidth(), image.getHeight());
        clear.dispose();
        GuiGraphics g = new GuiGraphics(image, window.getGuiScale());
        if (!options.hideGui && level != null) for (Consumer<GuiGraphics> listener : List.copyOf(hudListeners)) listener.accept(g);
        if (screen != null) screen.render(g, mouseX, mouseY, partial);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderBlockEntity(BlockEntity blockEntity, Vec3 eye, float partial, PoseStack matrices, net.minecraft.client.renderer.MultiBufferSource buffers) {
        BlockEntityRenderer renderer = blockEntityRenderers.computeIfAbsent(blockEntity.getType(), type -> {
            BlockEntityRendererProvider<?> provider = BlockEntityRenderers.PROVIDERS.get(type);
            return provider == null ? null : provider.create(new BlockEntityRendererProvider.Context());
        });
        if (renderer == null) return;
        matrices.pushPose();
        matrices.translate(blockEntity.getBlockPos().getX() - eye.x, blockEntity.getBlockPos().getY() - eye.y, blockEntity.getBlockPos().getZ() - eye.z);
        renderer.render(blockEntity, partial, matrices, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        matrices.popPose();
    }
}
