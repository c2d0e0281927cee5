/*
 * Records one search step: a cell, the step it came from, and the steps taken so far.
 */
package com.calsaro.companion;

import net.minecraft.core.BlockPos;

record Node(BlockPos pos, Node previous, int cost) {}
