/*
 * Supplies the game tests: PortGameTests.tests() only when system property calsaro.gametest is
 * "true", otherwise an empty list, so no tests run.
 */
package com.calsaro.fabric;

import com.calsaro.test.PortGameTests;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_4529;
import net.minecraft.class_6303;

public final class CalsaRoFabricGameTests {
	@class_6303
	public Collection<class_4529> tests() {
		return Boolean.getBoolean("calsaro.gametest") ? PortGameTests.tests() : List.of();
	}
}
