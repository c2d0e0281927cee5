/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

/** The client's side of the game mode; with no network between, each action runs on the server player at once. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) { return player.interactOn(target, hand); }
    /** The server clicks the slot of the menu when the menu is still the open one. */
    public void handleInventoryMouseClick(int containerId, int slot, int button, ClickType type, Player player) {
        var menu = player.containerMenu;
        if (menu.containerId == containerId) { menu.clicked(slot, button, type, player); menu.broadcastChanges(); }
    }
    /** The server presses the menu's button when the menu is still the open one. */
    public void handleInventoryButtonClick(int containerId, int button) {
        Player player = minecraft.player;
        var menu = player.containerMenu;
        if (menu.containerId == containerId && menu.clickMenuButton(player, button)) menu.broadcastChanges();
    }
}
