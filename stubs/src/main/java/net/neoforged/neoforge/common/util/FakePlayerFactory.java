/* Stand-in for NeoForge (part of the host loader, not rebuilt): only the members this mod calls. */
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    public static FakePlayer get(ServerLevel level, GameProfile profile) { return new FakePlayer(level, profile); }
    private FakePlayerFactory() {}
}
