/*
 * Maps an entity identifier to the ground speeds used to enter and leave the run state, giving
 * each species its own thresholds with a lower exit than entry.
 */
package com.calsaro.client.animation;

public record GaitPolicy(double runEnter, double runExit) {
    public static GaitPolicy forEntity(String identifier) {
        // Any namespace before ':' is dropped, and with no ':' indexOf gives −1 so the whole
        // string is kept; unknown names get 1.35/1.15, the stock thresholds.
        return switch (identifier.substring(identifier.indexOf(':') + 1)) {
            case "hamster", "fluffy_hamster" -> new GaitPolicy(0.10, 0.08);
            case "rat", "gerbil" -> new GaitPolicy(0.55, 0.429);
            case "mouse" -> new GaitPolicy(0.46, 0.3588);
            case "chinchilla" -> new GaitPolicy(0.60, 0.468);
            case "squirrel" -> new GaitPolicy(0.64, 0.4992);
            case "capybara" -> new GaitPolicy(0.72, 0.5616);
            case "viscacha" -> new GaitPolicy(0.63, 0.4914);
            case "guinea_pig", "skinny_guinea_pig" -> new GaitPolicy(0.56, 0.4368);
            case "sugar_glider" -> new GaitPolicy(0.43, 0.3354);
            default -> new GaitPolicy(1.35, 1.15);
        };
    }
}
