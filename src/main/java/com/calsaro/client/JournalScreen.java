/*
 * Renders a client-side journal panel and rebuilds its whole widget set in layout() from a few
 * state fields: the route, the selected entry per section, the search filter, the list offset and
 * the text scroll. go() switches sections and remembers each reading section's query and position.
 * link() follows in-page links and pushes a snapshot onto a back stack, which back() pops. Every
 * state change ends in layout() or rebuildEntries(). render() recomputes maxScroll each frame from
 * the drawn content, and the mouse and key handlers use it to bound scrolling.
 */
package com.calsaro.client;

import com.calsaro.CalsaRoContent;
import com.calsaro.entity.RodentEntity;
import com.calsaro.ui.JournalDefinition;

import java.text.Normalizer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

/** Journal screen with a home page, readable sections with searchable entry lists, and a list of nearby pets. */
public final class JournalScreen extends Screen {
    /**
     * The three selections persist across section switches because go() never resets them; detail
     * only matters on the atlas page.
     */
    private String route = "home", selectedSpecies = "hamster", selectedChapter = "first", selectedAccessory = "exercise_wheel", filter = "", detail = "overview";
    /**
     * Snapshot of everything needed to redraw a page; back() restores every field from it, while
     * go() reads only query, offset and scroll.
     */
    private record Visit(String route, String species, String chapter, String accessory, String detail, String query, int offset, int scroll) {}
    /**
     * Filled only by link(); go() empties it, so after a tab switch back() returns home.
     */
    private final Deque<Visit> history = new ArrayDeque<>();
    /**
     * Keyed by section id and written when go() leaves a reading section.
     */
    private final Map<String, Visit> sectionMemory = new HashMap<>();
    private final JournalPageView pageView = new JournalPageView();
    /**
     * Panel geometry and the text viewport are set by layout(); maxScroll is overwritten by
     * render() on every frame.
     */
    private int x, y, w, h, left, listOffset, scroll, maxScroll, textX, textTop, textBottom, textWidth, nearPage;
    /**
     * draggingScroll is set by a press on the scrollbar and cleared by release or by any layout().
     */
    private boolean emptyNearby, draggingScroll;
    private EditBox search;
    private JournalDefinition.Entry article;
    /**
     * Entries of the current section whose titles match the filter, in definition order; the list
     * buttons page through this.
     */
    private List<JournalDefinition.Entry> visible = List.of();
    /**
     * Holds only list and arrow buttons, so rebuildEntries() can swap them without touching tabs
     * or the search box.
     */
    private final List<JournalButton> entryButtons = new ArrayList<>();

    public JournalScreen() { super(t("home")); }
    /**
     * Every journal string key gets the "rm.journal." prefix.
     */
    static Component t(String key, Object... args) { return Component.translatable("rm.journal." + key, args); }
    @Override protected void init() { layout(); }
    /**
     * A route counts as a reading page only when it matches a section id; other routes get the
     * home or nearby layout, or just the frame buttons.
     */
    private boolean reading() { return JournalDefinition.SECTIONS.stream().anyMatch(s -> s.id().equals(route)); }
    private boolean atlas() { return route.equals("atlas"); }
    private Visit visit() { return new Visit(route, selectedSpecies, selectedChapter, selectedAccessory, detail, filter, listOffset, scroll); }
    private void go(String target) {
        // Saved before route changes, because visit() reads the current route and positions.
        if (reading()) sectionMemory.put(route, visit());
        route = target;
        Visit saved = sectionMemory.get(target);
        filter = saved == null ? "" : saved.query();
        // With nothing saved, the list opens at the selected entry's index; route must be assigned
        // first because selectedIndex() looks up the new route's entries.
        listOffset = saved == null ? selectedIndex() : saved.offset();
        scroll = saved == null ? 0 : saved.scroll();
        // A tab switch starts a new trail, so the bottom button reads home_tab rather than back.
        history.clear();
        layout();
    }
    /**
     * Any section other than "atlas" is treated as the accessory list, and opening the atlas also
     * resets to the overview tab. The current page is pushed first so back() can return to it with
     * its scroll.
     */
    private void link(String section, String id) { history.push(visit()); if (section.equals("atlas")) { selectedSpecies = id; detail = "overview"; } else selectedAccessory = id; route = section; filter = ""; listOffset = selectedIndex(); scroll = 0; layout(); }
    /**
     * With an empty stack this falls back to go("home"), which also saves the current section's
     * position.
     */
    private void back() { if (history.isEmpty()) { go("home"); return; } Visit previous = history.pop(); route = previous.route(); selectedSpecies = previous.species(); selectedChapter = previous.chapter(); selectedAccessory = previous.accessory(); detail = previous.detail(); filter = previous.query(); listOffset = previous.offset(); scroll = previous.scroll(); layout(); }
    /**
     * Chapters is the fallback, so any reading route other than atlas and accessories reads
     * selectedChapter.
     */
    private String selected() { return atlas() ? selectedSpecies : route.equals("accessories") ? selectedAccessory : selectedChapter; }
    /**
     * Returns 0 off reading pages or when the selection is not in the section, so the list starts
     * at its top.
     */
    private int selectedIndex() {
        if (!reading()) return 0;
        List<JournalDefinition.Entry> entries = JournalDefinition.entries(route);
        for (int i = 0; i < entries.size(); i++) if (entries.get(i).id().equals(selected())) return i;
        return 0;
    }
    private void layout() {
        // Each call starts with no widgets; search is nulled so render() and keyPressed() know the
        // page has no search box.
        clearWidgets(); entryButtons.clear(); search = null; draggingScroll = false;
        // Example: a 480×300 screen gives w = min(440, 412) = 412 and h = min(270, 284, max(224,
        // 246)) = 246, centred at x = 34, y = 27.
        w = Math.min(440, (int)(width * 0.86)); h = Math.min(270, Math.min(height - 16, Math.max(224, (int)(height * 0.82)))); x = (width - w) / 2; y = (height - h) / 2;
        // For w = 412, left = min(132, 137) = 132 and the right-hand content column is bw = 412 -
        // 132 - 28 = 252 wide.
        left = Math.min(132, w / 3); int bx = x + left + 14, bw = w - left - 28;
        add(x + w - 29, y + 8, 20, 20, Component.literal("×"), this::onClose);
        if (reading()) {
            int tabs = JournalDefinition.SECTIONS.size();
            // Tabs share the panel width evenly; id is captured per iteration so each tab opens
            // its own section.
            for (int i = 0; i < tabs; i++) { String id = JournalDefinition.SECTIONS.get(i).id(); add(x + 12 + i * (w - 20) / tabs, y + 38, (w - 28) / tabs, 28, t(id), () -> go(id)).selected(route.equals(id)); }
            // Falls back to the section's first entry when the selection is not in it.
            article = JournalDefinition.entries(route).stream().filter(e -> e.id().equals(selected())).findFirst().orElse(JournalDefinition.entries(route).get(0));
            // The hint stays empty because render() draws its own placeholder while the box is
            // empty and unfocused.
            search = addRenderableWidget(new EditBox(font, x + 20, y + 79, left - 22, 14, t("search"))); search.setBordered(false); search.setTextColor(0x513C2C); search.setTextColorUneditable(0x786248); search.setMaxLength(64); search.setHint(Component.empty());
            // The value is set before the responder is attached, so restoring a saved query keeps
            // the saved listOffset. Typing resets to the top and rebuilds only the list, leaving
            // the search box in place.
            search.setValue(filter); search.setResponder(value -> { filter = value; listOffset = 0; rebuildEntries(); });
            // Atlas text starts lower to leave room for the overview and habitat tabs at y + 74.
            textX = bx; textWidth = bw - 5; textTop = y + (atlas() ? 106 : 76); textBottom = y + h - 42;
            if (atlas()) for (int i = 0; i < 2; i++) { String key = i == 0 ? "overview" : "habitat"; add(bx + i * (bw + 4) / 2, y + 74, (bw - 4) / 2, 24, t(key), () -> { detail = key; scroll = 0; layout(); }).selected(detail.equals(key)); }
            rebuildEntries();
            // The label shows whether this species is the current cover. When choose() returns
            // false, a message appears on the action bar, and layout() refreshes the label either
            // way.
            if (atlas()) add(bx, y + h - 30, bw, 20, t(article.id().equals(JournalPreferences.cover()) ? "cover_selected" : "use_cover"), () -> { if (!JournalPreferences.choose(article.id()) && minecraft.player != null) minecraft.player.displayClientMessage(t("cover_unsaved"), true); layout(); });
        } else if (route.equals("home")) {
            // Tiles are used only when the content column is at least 260 wide and the panel has
            // its full 270 height; otherwise rows are stacked step pixels apart.
            int top = y + 72, step = (h - 112) / JournalDefinition.HOME.size(); boolean tiles = bw >= 260 && h >= 270;
            // A route of the form "chapter:<id>" selects the chapter named after the 8-character
            // prefix and opens the chapters section. Tiles fill two columns with (h - 108) / 2
            // pixels per row, e.g. 81 at h = 270.
            for (int i = 0; i < JournalDefinition.HOME.size(); i++) { JournalDefinition.Home row = JournalDefinition.HOME.get(i); Runnable open = row.route().startsWith("chapter:") ? () -> { selectedChapter = row.route().substring(8); go("chapters"); } : () -> go(row.route()); if (tiles) { int th = (h - 108) / 2; addRenderableWidget(new JournalTile(bx + (i % 2) * (bw + 6) / 2, top + (i / 2) * th, (bw - 6) / 2, th - 6, row, b -> open.run())); } else add(bx, top + i * step, bw, step - 4, t(row.id()).copy().append("\n").append(t(row.id() + "_hint")), open).portrait(row.image()); }
            // Opens the atlas on the species currently used as the cover.
            add(x + 14, y + h - 62, left - 14, 30, t("change_species"), () -> { selectedSpecies = JournalPreferences.cover(); go("atlas"); });
        } else if (route.equals("nearby")) {
            // Collects live pets owned by the player within 64 blocks, since the squared distance
            // must be below 4096.
            List<RodentEntity> pets = new ArrayList<>(); if (minecraft.level != null && minecraft.player != null) for (Entity e : minecraft.level.entitiesForRendering()) if (e instanceof RodentEntity pet && pet.isOwnedBy(minecraft.player) && pet.isAlive() && pet.distanceToSqr(minecraft.player) < 4096) pets.add(pet);
            // Nearest first. Each page fits count rows of 31 pixels, e.g. 4 at h = 246. nearPage
            // is clamped to the last page, so with 5 pets and 4 rows it cannot exceed 1, which
            // keeps paging valid after pets leave.
            pets.sort(Comparator.comparingDouble(p -> p.distanceToSqr(minecraft.player))); emptyNearby = pets.isEmpty(); int count = Math.max(1, (h - 112) / 31); nearPage = Math.min(nearPage, Math.max(0, (pets.size() - 1) / count)); int start = nearPage * count;
            // Each row shows the pet's name and its distance rounded to whole blocks.
            for (int i = start; i < Math.min(start + count, pets.size()); i++) { RodentEntity pet = pets.get(i); add(bx, y + 68 + (i - start) * 31, bw, 28, pet.getDisplayName().copy().append(" · " + Math.round(pet.distanceTo(minecraft.player)) + " m"), () -> openPet(pet)).portrait(pet.species()); }
            if (start > 0) add(bx, y + h - 36, (bw - 5) / 2, 20, t("previous"), () -> { nearPage--; layout(); }); if (start + count < pets.size()) add(bx + (bw + 5) / 2, y + h - 36, (bw - 5) / 2, 20, t("next"), () -> { nearPage++; layout(); });
            // Only an empty list sets the text viewport, which render() uses for the readingText()
            // message.
            if (emptyNearby) { textX = bx; textWidth = bw; textTop = y + 70; textBottom = y + h - 45; }
        }
        // Off the home page both labels call back(), which returns home when the stack is empty.
        add(x + 14, y + h - 29, left - 14, 20, t(route.equals("home") ? "close" : (history.isEmpty() ? "home_tab" : "back")), () -> { if (route.equals("home")) onClose(); else back(); });
    }
    /**
     * Decomposes accented letters and drops combining marks before lowercasing, so the query "e"
     * matches a title containing "é".
     */
    private static String fold(String value) { return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT); }
    /**
     * Translated titles are compared, so search follows the client language; an empty filter keeps
     * every entry. listOffset is clamped to [0, size - count]: h = 270 gives count 3, so with 10
     * matches the offset stays within 0..7.
     */
    private void rebuildEntries() { for (JournalButton b : entryButtons) removeWidget(b); entryButtons.clear(); visible = JournalDefinition.entries(route).stream().filter(e -> fold(Component.translatable(e.title()).getString()).contains(fold(filter))).toList(); int count = Math.max(1, (h - 156) / 31); listOffset = Math.max(0, Math.min(listOffset, Math.max(0, visible.size() - count)));
        // Clicking an entry stores it as the current section's selection and relayouts with scroll
        // at the top; accessory entries show an item icon, others a portrait.
        for (int i = listOffset; i < Math.min(listOffset + count, visible.size()); i++) { JournalDefinition.Entry e = visible.get(i); JournalButton b = add(x + 12, y + 98 + (i - listOffset) * 31, left - 6, 29, Component.translatable(e.title()), () -> { article = e; if (atlas()) selectedSpecies = e.id(); else if (route.equals("accessories")) selectedAccessory = e.id(); else selectedChapter = e.id(); scroll = 0; layout(); }); if (route.equals("accessories")) b.item("calsaro:" + e.id()); else b.portrait(e.image()); b.selected(article.id().equals(e.id())); entryButtons.add(b); }
        // The arrows page by count rows and are kept in entryButtons so the next rebuild removes
        // them too.
        if (listOffset > 0) entryButtons.add(add(x + 12, y + h - 54, (left - 10) / 2, 20, Component.literal("↑"), () -> { listOffset = Math.max(0, listOffset - count); rebuildEntries(); }));
        if (listOffset + count < visible.size()) entryButtons.add(add(x + 14 + (left - 10) / 2, y + h - 54, (left - 10) / 2, 20, Component.literal("↓"), () -> { listOffset += count; rebuildEntries(); }));
    }
    private JournalButton add(int x, int y, int w, int h, Component text, Runnable action) { return addRenderableWidget(new JournalButton(x, y, w, h, text, b -> action.run())); }
    /**
     * Acts only on a live pet in the same level, owned by the player and within 5 blocks (squared
     * distance 25). It needs the companion book in either hand, and the screen closes before the
     * interaction is sent with that hand.
     */
    private void openPet(RodentEntity pet) { if (minecraft.player == null || minecraft.gameMode == null || !pet.isAlive() || pet.level() != minecraft.level || !pet.isOwnedBy(minecraft.player)) return; if (pet.distanceToSqr(minecraft.player) > 25) { minecraft.player.displayClientMessage(t("far", Math.round(pet.distanceTo(minecraft.player))), true); return; } for (InteractionHand hand : InteractionHand.values()) if (minecraft.player.getItemInHand(hand).getItem() == CalsaRoContent.ITEMS.get("companion_book")) { onClose(); minecraft.gameMode.interact(minecraft.player, pet, hand); return; } minecraft.player.displayClientMessage(t("use_pet"), true); }
    /**
     * Left empty so that only render() draws the dimming overlay.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float partial) { }
    /**
     * Draws the whole 256×256 portrait texture scaled into a size×size square.
     */
    private void portrait(GuiGraphics g, String id, int px, int py, int size) { g.blit(ResourceLocation.fromNamespaceAndPath("calsaro", "textures/ui/journal_cozy/portraits/" + id + ".png"), px, py, size, size, 0.0F, 0.0F, 256, 256, 256, 256); }
    /**
     * Wraps the text to width and drops lines beyond maxLines, at 10 pixels per line.
     */
    private void text(GuiGraphics g, Component text, int px, int py, int width, int maxLines, int color) { List<FormattedCharSequence> lines = font.split(text, width); for (int i = 0; i < Math.min(maxLines, lines.size()); i++) g.drawString(font, lines.get(i), px, py + i * 10, color, false); }
    /**
     * Lines sit 12 pixels apart and are clipped to the viewport. The knob shrinks with the visible
     * share: a 120-pixel viewport and 20 lines (240 pixels) give maxScroll 120 and a knob 60 tall,
     * which sits 30 pixels down at scroll 60.
     */
    private void readingText(GuiGraphics g, Component body) { List<FormattedCharSequence> lines = font.split(body, textWidth); int extent = Math.max(1, textBottom - textTop); maxScroll = Math.max(0, lines.size() * 12 - extent); scroll = Math.min(scroll, maxScroll); g.enableScissor(textX, textTop, textX + textWidth, textBottom); for (int i = 0; i < lines.size(); i++) g.drawString(font, lines.get(i), textX, textTop + i * 12 - scroll, 0x513C2C, false); g.disableScissor(); if (maxScroll > 0) { int knob = Math.max(12, extent * extent / (lines.size() * 12)); int py = textTop + (extent - knob) * scroll / maxScroll; g.fill(x + w - 11, textTop, x + w - 8, textBottom, 0xFFE4D2AD); g.fill(x + w - 11, py, x + w - 8, py + knob, 0xFF96A277); } }
    /**
     * maxScroll is reset each frame, so the handlers only scroll what this frame overflows. The
     * page view draws at textTop - scroll under the scissor and returns its content height; its
     * last argument requests a compact layout when the viewport is under 150 pixels. Widgets
     * render last, on top of the panel.
     */
    @Override public void render(GuiGraphics g, int mx, int my, float partial) { g.fill(0, 0, width, height, 0x801A251E); CozyStyle.panel(g, x, y, w, h); CozyStyle.paw(g, x + 14, y + 10, 18); text(g, t("home"), x + 39, y + 14, w - 79, 2, 0x513C2C); maxScroll = 0; if (reading()) { g.fill(x + 8, y + 72, x + left + 8, y + h - 35, 0xFFE5E6CA); CozyStyle.card(g, x + 14, y + 74, left - 10, 21, search != null && search.isFocused()); if (search != null && search.getValue().isEmpty() && !search.isFocused()) g.drawString(font, t("search"), x + 20, y + 79, 0x786248, false); g.enableScissor(textX, textTop, textX + textWidth, textBottom); int extent = pageView.draw(g, article, route, detail, textX, textTop - scroll, textWidth, mx, my, textBottom - textTop < 150); g.disableScissor(); int viewport = textBottom - textTop; maxScroll = Math.max(0, extent - viewport); scroll = Math.min(scroll, maxScroll); if (maxScroll > 0) { int knob = Math.max(12, viewport * viewport / extent); int py = textTop + (viewport - knob) * scroll / maxScroll; g.fill(x + w - 11, textTop, x + w - 8, textBottom, 0xFFE4D2AD); g.fill(x + w - 11, py, x + w - 8, py + knob, 0xFF96A277); } if (visible.isEmpty()) text(g, t("no_results"), x + 16, y + 97, left - 18, 5, 0x786248); } else { String cover = JournalPreferences.cover(); g.fill(x + 8, y + 40, x + left + 5, y + h - 35, 0xFFE5E6CA); int size = Math.min(left - 12, h - 142); portrait(g, cover, x + 14 + (left - 14 - size) / 2, y + 48, size); text(g, t("species." + cover + ".title"), x + 17, y + 53 + size, left - 18, 3, 0x513C2C); text(g, t(route.equals("home") ? "subtitle" : "nearby_hint"), x + left + 14, y + 44, w - left - 30, 2, 0x786248); if (route.equals("nearby") && emptyNearby) readingText(g, t("empty")); } super.render(g, mx, my, partial); }
    /**
     * The scrollbar hit zone is wider than the 3-pixel track drawn in render(). Links are only
     * tested inside the text viewport, so links scrolled out of the clipped area cannot be
     * clicked.
     */
    @Override public boolean mouseClicked(double mx, double my, int button) { if (button == 0 && reading() && maxScroll > 0 && mx >= x + w - 14 && mx < x + w - 5 && my >= textTop && my < textBottom) { draggingScroll = true; dragScroll(my); return true; } if (reading() && button == 0 && my >= textTop && my < textBottom && mx >= textX && mx < textX + textWidth) { for (JournalPageView.Link target : pageView.links) if (target.hit(mx, my)) { link(target.section(), target.id()); return true; } } return super.mouseClicked(mx, my, button); }
    /**
     * viewport + maxScroll equals the content height from render(), so this knob matches the drawn
     * one. The cursor is taken as the knob's centre: with viewport 120 and maxScroll 120 the knob
     * is 60, so y = textTop + 30 gives scroll 0 and textTop + 90 gives 120.
     */
    private void dragScroll(double my) { int viewport = textBottom - textTop; int knob = Math.max(12, viewport * viewport / (viewport + maxScroll)); scroll = (int) Math.round(Math.max(0, Math.min(1, (my - textTop - knob / 2.0) / Math.max(1, viewport - knob))) * maxScroll); }
    @Override public boolean mouseDragged(double mx, double my, int button, double dx, double dy) { if (draggingScroll && button == 0) { dragScroll(my); return true; } return super.mouseDragged(mx, my, button, dx, dy); }
    @Override public boolean mouseReleased(double mx, double my, int button) { if (draggingScroll && button == 0) { draggingScroll = false; return true; } return super.mouseReleased(mx, my, button); }
    /**
     * Over the entry list, one wheel notch moves one row and rebuildEntries() clamps the offset;
     * over the text, each notch scrolls 24 pixels. Unhandled wheel events are not passed to the
     * superclass.
     */
    @Override public boolean mouseScrolled(double mx, double my, double horizontal, double delta) { if (reading() && mx >= x + 12 && mx < x + left + 8 && my >= y + 91 && my < y + h - 35) { listOffset += delta > 0 ? -1 : 1; rebuildEntries(); return true; } if (mx >= textX && mx <= x + w && my >= textTop && my <= textBottom && maxScroll > 0) { scroll = Math.max(0, Math.min(maxScroll, scroll - (int)(delta * 24))); return true; } return false; }
    /**
     * Ctrl+F focuses the search box, and while it has focus every key goes to default handling.
     * Page Up and Page Down move by the viewport minus 12 pixels, at least 24. Escape off the home
     * page steps back instead of closing.
     */
    @Override public boolean keyPressed(int key, int scan, int mods) { if (search != null && key == org.lwjgl.glfw.GLFW.GLFW_KEY_F && hasControlDown()) { setFocused(search); return true; } if (search != null && search.isFocused()) return super.keyPressed(key, scan, mods); if (maxScroll > 0 && (key == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN || key == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_UP)) { scroll = Math.max(0, Math.min(maxScroll, scroll + (key == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN ? 1 : -1) * Math.max(24, textBottom - textTop - 12))); return true; } if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE && !route.equals("home")) { back(); return true; } return super.keyPressed(key, scan, mods); }
    /**
     * Opening the journal does not pause the game.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Selects the entry before calling go(), so the list opens at it; any kind other than the
     * three listed is used as a route directly.
     */
    void reviewPage(String kind, String id) {
        if (kind.equals("species")) { selectedSpecies = id; go("atlas"); }
        else if (kind.equals("chapter")) { selectedChapter = id; go("chapters"); }
        else if (kind.equals("accessory")) { selectedAccessory = id; go("accessories"); }
        else go(kind);
    }
}
