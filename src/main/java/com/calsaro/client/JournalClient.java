/*
 * Replaces an open anvil or chest screen with one of the mod's screens when the screen's title is
 * a translatable marker key. A naming marker opens CozyNameScreen for the same container id. The
 * book key closes the container and opens the journal. A profile marker keeps the chest menu and
 * wraps it in JournalPetScreen.
 */
package com.calsaro.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class JournalClient {
	// Swaps marked vanilla container screens for the mod's own screens.
	public static void tick(Minecraft mc) {
		if (mc.player != null && mc.screen instanceof AnvilScreen anvil && anvil.getTitle().getContents() instanceof TranslatableContents title && title.getKey().equals("calsaro.naming.marker")) {
			// The initial name is the title's only argument, or an empty string when the argument
			// count is not exactly one.
			mc.setScreen(new CozyNameScreen(anvil.getMenu().containerId, title.getArgs().length == 1 ? String.valueOf(title.getArgs()[0]) : ""));
			return;
		}
		if (mc.player != null && mc.screen instanceof ContainerScreen old) {
			if (old.getTitle().getContents() instanceof TranslatableContents text) {
				if (text.getKey().equals("item.calsaro.companion_book")) {
					// JournalScreen takes no menu, so the container is closed first; the profile
					// branch below hands its ChestMenu over instead.
					mc.player.closeContainer();
					mc.setScreen(new JournalScreen());
				} else if (text.getKey().equals("rm.journal.profile_marker") && text.getArgs().length == 2) {
					var species = String.valueOf(text.getArgs()[0]);
					// Species ids other than lowercase letters and underscores leave the vanilla
					// screen in place; the id later forms a texture path.
					if (!species.matches("[a-z_]+")) return;
					mc.setScreen(new JournalPetScreen(old.getMenu(), mc.player.getInventory(), old.getTitle(), species));
				}
			}
		}
	}

	private JournalClient() {}
}
