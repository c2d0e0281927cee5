/* Stand-in for Mojang's authlib (not served by any registry): only the members this mod calls. */
package com.mojang.authlib;

import java.util.UUID;

/** A player's id and name. */
public record GameProfile(UUID getId, String getName) {}
