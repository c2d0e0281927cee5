/*
 * Supplies the game tests: PortGameTests.tests() only when system property calsaro.gametest is
 * "true", otherwise an empty list, so no tests run.
 */
package com.calsaro.fabric;

import com.calsaro.test.PortGameTests;

import java.util.Collection;
import java.util.List;

import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.gametest.framework.GameTestGenerator;

public final class CalsaRoFabricGameTests {
	@GameTestGenerator
	public Collection<TestFunction> tests() {
		return Boolean.getBoolean("calsaro.gametest") ? PortGameTests.tests() : List.of();
	}
}
