/*
 * Receives each posed vertex's position, texture coordinate and face normal.
 */
package com.calsaro.client.model;

@FunctionalInterface public interface VertexSink { void vertex(float x, float y, float z, float u, float v, float nx, float ny, float nz); }
