/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method that returns the test functions to run. */
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface GameTestGenerator {}
