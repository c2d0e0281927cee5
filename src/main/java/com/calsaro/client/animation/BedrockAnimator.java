/*
 * Drives Bedrock-style entity animation from JSON: a client entity description plus animation
 * controller files are parsed once into an immutable Definition, which validates every controller
 * state, transition target and alias before any animator exists. Each BedrockAnimator built from
 * it owns a MolangContext seeded per entity, runs the initialize scripts once, then on every step
 * runs pre_animation, evaluates each animate entry's weight and either steps a controller state
 * machine or plays a clip directly. The results are summed into one Pose. Controller players
 * cross-fade between states, and the enhanced mode also swaps the stock run/walk speed thresholds
 * for per-species gait variables.
 */
package com.calsaro.client.animation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsaro.client.model.Pose;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BedrockAnimator {
    /**
     * An alias with its weight expression; the weight is re-evaluated against the context on every
     * step, so it can change per frame.
     */
    private record Weighted(String alias, Molang.Expression weight) {}
    /**
     * condition is the expression as written; tuned is the same unless it matched a stock run/walk
     * threshold, and only enhanced animators evaluate it.
     */
    private record Transition(String destination, Molang.Expression condition, Molang.Expression tuned) {}
    /**
     * blend is the cross-fade duration, compared against the summed query.delta_time values; 0
     * switches states with no fade.
     */
    private record State(List<Weighted> animations, List<Transition> transitions, double blend) {}
    private record Controller(String initial, Map<String, State> states) {}

    /**
     * Parsed, read-only data that many animators can share; all per-entity state lives in
     * BedrockAnimator and its players.
     */
    public static final class Definition {
        private final BedrockAnimations animations;
        private final Map<String, String> aliases;
        private final Map<String, Controller> controllers;
        private final List<Weighted> animate; private final List<Molang.Expression> initialize, preAnimation;
        private final GaitPolicy gait;

        private Definition(JsonObject entity, List<JsonObject> controllerFiles, BedrockAnimations animations) {
            this.animations = animations;
            JsonObject description = entity.getAsJsonObject("minecraft:client_entity").getAsJsonObject("description");
            // With no identifier the empty string reaches GaitPolicy and gets its default
            // thresholds.
            this.gait = GaitPolicy.forEntity(description.has("identifier") ? description.get("identifier").getAsString() : "");
            Map<String, String> parsedAliases = new LinkedHashMap<>();
            if (description.has("animations")) description.getAsJsonObject("animations").entrySet().forEach(e -> parsedAliases.put(e.getKey(), e.getValue().getAsString()));
            this.aliases = Map.copyOf(parsedAliases);
            Map<String, Controller> parsedControllers = new LinkedHashMap<>();
            for (JsonObject file : controllerFiles) {
                JsonObject all = file.getAsJsonObject("animation_controllers");
                if (all == null) throw new IllegalArgumentException("Missing animation_controllers");
                for (Map.Entry<String, JsonElement> entry : all.entrySet()) {
                    JsonObject value = entry.getValue().getAsJsonObject();
                    Map<String, State> states = new LinkedHashMap<>();
                    value.getAsJsonObject("states").entrySet().forEach(stateEntry -> {
                        JsonObject state = stateEntry.getValue().getAsJsonObject();
                        List<Transition> transitions = new ArrayList<>();
                        if (state.has("transitions")) for (JsonElement transitionElement : state.getAsJsonArray("transitions"))
                            transitionElement.getAsJsonObject().entrySet().forEach(e -> {
                                Molang.Expression original = BedrockAnimations.expression(e.getValue());
                                Molang.Expression tuned = original;
                                // The match is an exact string compare, so a condition written any
                                // other way keeps its stock threshold even in enhanced mode.
                                String condition = e.getValue().getAsString();
                                // Replace the stock run/walk speed thresholds with the per-species gait variables
                                if (e.getKey().equals("run") && condition.equals("query.ground_speed > 1.35")) tuned = Molang.compile("query.ground_speed > variable.java_run_enter");
                                else if (stateEntry.getKey().equals("run") && e.getKey().equals("walk") && condition.equals("query.ground_speed <= 1.15")) tuned = Molang.compile("query.ground_speed <= variable.java_run_exit");
                                // Both expressions are kept so one Definition serves both create
                                // and createLegacy.
                                transitions.add(new Transition(e.getKey(), original, tuned));
                            });
                        states.put(stateEntry.getKey(), new State(weighted(state.get("animations")), List.copyOf(transitions), state.has("blend_transition") ? state.get("blend_transition").getAsDouble() : 0.0));
                    });
                    // A controller without initial_state starts in "default", which must then
                    // exist.
                    String initial = value.has("initial_state") ? value.get("initial_state").getAsString() : "default";
                    if (!states.containsKey(initial)) throw new IllegalArgumentException("Missing initial state: " + initial);
                    // Every transition target is checked here, so a state lookup during step
                    // cannot miss.
                    for (State s : states.values()) for (Transition t : s.transitions) if (!states.containsKey(t.destination)) throw new IllegalArgumentException("Missing state: " + t.destination);
                    // Controller ids share one namespace across all files; a repeated id in a
                    // second file is rejected, not overwritten.
                    if (parsedControllers.put(entry.getKey(), new Controller(initial, Map.copyOf(states))) != null) throw new IllegalArgumentException("Duplicate controller: " + entry.getKey());
                }
            }
            this.controllers = Map.copyOf(parsedControllers);
            JsonObject scripts = description.has("scripts") ? description.getAsJsonObject("scripts") : new JsonObject();
            animate = weighted(scripts.get("animate"));
            initialize = script(scripts.get("initialize"));
            preAnimation = script(scripts.get("pre_animation"));
            // Controller aliases must name a parsed controller; any other alias id is looked up
            // with animations.clip while loading.
            for (String id : aliases.values()) if (id.startsWith("controller.")) { if (!controllers.containsKey(id)) throw new IllegalArgumentException("Missing controller: " + id); } else animations.clip(id);
        }

        /**
         * Enhanced animators use tuned conditions, player transitions, live outgoing cross-fades
         * and smoothstep easing; legacy ones use the original conditions, reset the player and
         * fade linearly from a frozen pose.
         */
        public BedrockAnimator create(long entitySeed) { return new BedrockAnimator(this, entitySeed, true); }
        public BedrockAnimator createLegacy(long entitySeed) { return new BedrockAnimator(this, entitySeed, false); }
    }

    public static Definition load(Reader entity, Collection<? extends Reader> controllers, BedrockAnimations animations) {
        List<JsonObject> files = new ArrayList<>();
        for (Reader reader : controllers) {
            files.add(JsonParser.parseReader(reader).getAsJsonObject());
        }
        return definition(JsonParser.parseReader(entity).getAsJsonObject(), files, animations);
    }

    public static Definition definition(JsonObject entity, List<JsonObject> controllers, BedrockAnimations animations) {
        return new Definition(entity, controllers, animations);
    }

    private final boolean enhanced;
    private final class ControllerPlayer {
        final Controller definition;
        final AnimationPlayer player;
        String state;
        /**
         * Starts as an empty pose and holds the last returned pose, which becomes the frozen fade
         * source on the next transition.
         */
        Pose last = new Pose();
        Pose blendFrom = new Pose();
        /**
         * Both start at 0, so nothing is blended until the first transition sets a duration.
         */
        double blendTime, blendDuration;
        AnimationPlayer outgoing;
        List<Weighted> outgoingLayers = List.of();
        ControllerPlayer(Controller definition) {
            this.definition = definition;
            state = definition.initial;
            player = new AnimationPlayer(BedrockAnimator.this.definition.animations);
        }
        Pose step() {
            State current = definition.states.get(state);
            List<AnimationPlayer.Layer> active = layers(current.animations);
            boolean finished = true;
            // With no active layers finished stays true, so an empty state reports
            // all_animations_finished as 1.
            for (AnimationPlayer.Layer layer : active) if (!player.finished(layer.animation())) { finished = false; break; }
            context.query("all_animations_finished", finished ? 1.0 : 0.0);
            for (Transition transition : current.transitions) {
                // Transitions are tried in order and only the first nonzero one fires, so at most
                // one state change happens per step.
                if ((enhanced ? transition.tuned : transition.condition).evaluate(context) == 0.0) continue;
                // A transition during a running fade sets no live outgoing player, so the new fade
                // starts from the frozen mixed pose.
                boolean interrupted = blendTime < blendDuration;
                blendFrom = last.copy(); outgoing = enhanced && !interrupted ? player.copy() : null; outgoingLayers = current.animations;
                // The duration comes from the departing state's blend_transition, read before
                // current is replaced.
                blendDuration = current.blend; blendTime = 0; state = transition.destination; current = definition.states.get(state); List<AnimationPlayer.Layer> next = layers(current.animations);
                if (enhanced) player.transition(active, next); else player.reset(); active = next; break;
            }
            Pose target = player.step(active, context);
            // Time is added before the weight is computed, so the first frame after a transition
            // already blends a little; negative deltas add nothing.
            blendTime += Math.max(0, context.get("query.delta_time"));
            // Enhanced mode eases the cross-fade with smoothstep
            if (blendDuration > 0 && blendTime < blendDuration) { Pose source = outgoing == null ? blendFrom : outgoing.step(BedrockAnimator.this.layers(outgoingLayers), context); double weight = blendTime / blendDuration; if (enhanced) weight = weight * weight * (3 - 2 * weight); last = Pose.blend(source, target, weight); }
            else { last = target; outgoing = null; }
            return last;
        }
    }

    private final Definition definition; private final MolangContext context; private final Map<String, Pose> details = new HashMap<>(); private final Map<String, ControllerPlayer> controllerPlayers = new HashMap<>(); private final Map<String, AnimationPlayer> directPlayers = new HashMap<>();
    /**
     * The gait variables are set before initialize runs, so initialize scripts can read them or
     * override them.
     */
    private BedrockAnimator(Definition definition, long seed, boolean enhanced) { this.definition = definition; this.enhanced = enhanced; context = new MolangContext(seed); context.variable("java_run_enter", definition.gait.runEnter()).variable("java_run_exit", definition.gait.runExit()); for (Molang.Expression expression : definition.initialize) expression.evaluate(context); }
    public MolangContext context() { return context; }
    /**
     * Unknown or inactive aliases yield an empty pose; the copy keeps callers from editing the
     * stored detail.
     */
    public Pose detail(String alias) { return details.getOrDefault(alias, new Pose()).copy(); }
    public Pose step() {
        for (Molang.Expression expression : definition.preAnimation) expression.evaluate(context);
        Pose pose = new Pose(); details.clear(); Set<String> activeDirect = new HashSet<>(); Set<String> activeControllers = new HashSet<>();
        for (Weighted entry : definition.animate) {
            // An entry at weight 0 or below is skipped and not marked active, so its player is
            // dropped below and restarts from scratch when the weight returns.
            double weight = entry.weight.evaluate(context); if (weight <= 0) continue;
            String id = resolve(entry.alias); Controller controller = definition.controllers.get(id);
            // Controller output is scaled here, while a direct clip gets its weight through its
            // layer, which is why its detail is added with 1.
            if (controller != null) { activeControllers.add(id); pose.add(controllerPlayers.computeIfAbsent(id, key -> new ControllerPlayer(controller)).step(), weight); continue; }
            activeDirect.add(id); Pose detail = directPlayers.computeIfAbsent(id, key -> new AnimationPlayer(definition.animations)).step(List.of(new AnimationPlayer.Layer(id, weight)), context);
            details.put(entry.alias, detail); pose.add(detail, 1);
        }
        // Pruning runs after the loop, so players survive only while some animate entry keeps them
        // active.
        directPlayers.keySet().retainAll(activeDirect); controllerPlayers.keySet().retainAll(activeControllers);
        return pose;
    }
    /**
     * Controller clocks go in first and direct clocks after; a clip id present in both keeps the
     * direct player's time.
     */
    public Map<String, Double> clocks() { Map<String, Double> times = new LinkedHashMap<>(); controllerPlayers.values().forEach(p -> times.putAll(p.player.times())); directPlayers.values().forEach(p -> times.putAll(p.times())); return times; }
    public Map<String, String> states() { Map<String, String> states = new LinkedHashMap<>(); controllerPlayers.forEach((id, player) -> states.put(id, player.state)); return Map.copyOf(states); }
    /**
     * Resolves aliases and drops layers whose weight is zero or negative, so they neither play nor
     * count toward all_animations_finished.
     */
    private List<AnimationPlayer.Layer> layers(List<Weighted> entries) { List<AnimationPlayer.Layer> result = new ArrayList<>(); for (Weighted entry : entries) { double weight = entry.weight.evaluate(context); if (weight > 0) result.add(new AnimationPlayer.Layer(resolve(entry.alias), weight)); } return result; }
    private String resolve(String alias) { return definition.aliases.getOrDefault(alias, alias); }
    /**
     * A bare string entry gets the constant weight 1; an object entry maps each alias to its
     * weight expression.
     */
    private static List<Weighted> weighted(JsonElement value) { if (value == null) return List.of(); List<Weighted> result = new ArrayList<>(); for (JsonElement entry : value.getAsJsonArray()) if (entry.isJsonPrimitive()) result.add(new Weighted(entry.getAsString(), Molang.constant(1))); else entry.getAsJsonObject().entrySet().forEach(e -> result.add(new Weighted(e.getKey(), BedrockAnimations.expression(e.getValue())))); return List.copyOf(result); }
    private static List<Molang.Expression> script(JsonElement value) { if (value == null) return List.of(); List<Molang.Expression> result = new ArrayList<>(); for (JsonElement entry : value.getAsJsonArray()) result.add(BedrockAnimations.expression(entry)); return List.copyOf(result); }
}
