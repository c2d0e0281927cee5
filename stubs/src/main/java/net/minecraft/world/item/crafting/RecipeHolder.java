/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

/** A loaded recipe under its id; the stand-in keeps the recipe's JSON as it was read. */
public record RecipeHolder<T>(ResourceLocation id, JsonObject value) {}
