/*
 * Turns a Molang source string into lambda Expressions that are evaluated later against a
 * MolangContext. Parser tokenizes the whole source up front. A recursive-descent chain from
 * assignment down to primary then builds closures, each method handling one precedence level and
 * calling the next tighter one. compile repeats this per statement, and the result runs the
 * statements in order on one context, so assignments made earlier are visible later. Bad syntax
 * and unknown names are rejected with IllegalArgumentException while compiling.
 */
package com.calsaro.client.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Compiles the supported Molang subset. */
public final class Molang {
    @FunctionalInterface
    public interface Expression {
        double evaluate(MolangContext context);
    }

    private Molang() {}

    public static Expression constant(double value) {
        return context -> value;
    }

    /**
     * Bare ';' statements are skipped, and empty source yields 0.0. A leading return only marks
     * the last statement, and anything after it except semicolons is rejected. The result is the
     * last statement's value with NaN or infinity replaced by 0, e.g. "v.a = 2; v.a * 3" yields 6.
     */
    public static Expression compile(String source) {
        Parser parser = new Parser(source);
        List<Expression> statements = new ArrayList<>();
        while (!parser.end()) {
            if (parser.take(";")) continue; boolean returns = parser.take("return");
            Expression expression = parser.assignment(); statements.add(expression);
            if (!parser.end() && !parser.take(";")) throw parser.error("Expected ';'");
            if (returns) { while (parser.take(";")) {} if (!parser.end()) throw parser.error("Statements after return are unsupported"); }
        }
        return context -> {
            double result = 0.0;
            for (Expression expression : statements) result = expression.evaluate(context);
            return MolangContext.finite(result);
        };
    }

    /**
     * The quoted flag keeps string literals apart from operators with the same text: is() ignores
     * quoted tokens, so a string ';' never separates statements.
     */
    private record Token(String text, boolean quoted) {}

    private static final class Parser {
        private final String source; private final List<Token> tokens = new ArrayList<>(); private int cursor;
        Parser(String source) { this.source = source; tokenize(); }
        boolean end() { return cursor >= tokens.size(); }
        boolean is(String value) { return !end() && !tokens.get(cursor).quoted && tokens.get(cursor).text.equals(value); }
        boolean take(String value) { if (!is(value)) return false; cursor++; return true; }
        Token next() { if (end()) throw error("Unexpected end"); return tokens.get(cursor++); }
        void require(String value) { if (!take(value)) throw error("Expected '" + value + "'"); }
        IllegalArgumentException error(String message) { return new IllegalArgumentException(message + " at token " + cursor + " in Molang: " + source); }

        /**
         * Identifiers may contain dots and are lower-cased ("Query.Foo" becomes "query.foo"),
         * while strings keep their case and have no escapes. Two-character operators are tried
         * before single ones so "<=" is not split, and other characters, such as a lone '&', are
         * rejected.
         */
        void tokenize() {
            for (int i = 0; i < source.length();) {
                char c = source.charAt(i);
                if (Character.isWhitespace(c)) i++;
                else if (c == '\'' || c == '"') { char quote = c; int start = ++i; while (i < source.length() && source.charAt(i) != quote) i++; if (i == source.length()) throw error("Unclosed string"); tokens.add(new Token(source.substring(start, i++), true)); }
                else if (Character.isDigit(c) || (c == '.' && i + 1 < source.length() && Character.isDigit(source.charAt(i + 1)))) {
                    // Digits and dots are taken together with an optional signed exponent, so
                    // "2.5e-3" stays one token.
                    int start = i++; while (i < source.length() && (Character.isDigit(source.charAt(i)) || source.charAt(i) == '.')) i++;
                    if (i < source.length() && (source.charAt(i) == 'e' || source.charAt(i) == 'E')) { i++; if (i < source.length() && (source.charAt(i) == '+' || source.charAt(i) == '-')) i++; while (i < source.length() && Character.isDigit(source.charAt(i))) i++; }
                    tokens.add(new Token(source.substring(start, i), false));
                } else if (Character.isLetter(c) || c == '_') { int start = i++; while (i < source.length() && (Character.isLetterOrDigit(source.charAt(i)) || source.charAt(i) == '_' || source.charAt(i) == '.')) i++; tokens.add(new Token(source.substring(start, i).toLowerCase(Locale.ROOT), false)); }
                else { if (i + 1 < source.length()) { String pair = source.substring(i, i + 2); if (List.of("&&", "||", "==", "!=", "<=", ">=").contains(pair)) { tokens.add(new Token(pair, false)); i += 2; continue; } } if ("+-*/%()!,?:;=<>".indexOf(c) < 0) throw error("Unexpected character '" + c + "'"); tokens.add(new Token(String.valueOf(c), false)); i++; }
            }
        }

        /**
         * One token of lookahead spots assignment, and since "==" is its own token, comparisons
         * fall through. The target is normalized ("v.x" writes variable.x), and recursion makes
         * assignment right-associative: "v.a = v.b = 3" sets both and yields 3.
         */
        Expression assignment() {
            if (cursor + 1 < tokens.size() && tokens.get(cursor + 1).text.equals("=")) {
                String target = MolangContext.normalize(next().text); require("=");
                if (!target.startsWith("variable.") && !target.startsWith("temp.")) throw error("Assignment target must be variable/temp");
                Expression value = assignment(); return context -> { double result = value.evaluate(context); context.set(target, result); return result; };
            }
            return ternary();
        }
        /**
         * Branches parse at assignment level, so "a ? b : c ? d : e" nests to the right. Only the
         * chosen branch is evaluated, and any nonzero condition counts as true.
         */
        Expression ternary() {
            Expression condition = or(); if (!take("?")) return condition;
            Expression yes = assignment(); require(":"); Expression no = assignment();
            return context -> condition.evaluate(context) != 0.0 ? yes.evaluate(context) : no.evaluate(context);
        }
        /**
         * Logical operators short-circuit and yield only 1.0 or 0.0.
         */
        Expression or() { Expression result = and(); while (take("||")) { var a = result; var b = and(); result = c -> a.evaluate(c) != 0.0 || b.evaluate(c) != 0.0 ? 1.0 : 0.0; } return result; }
        Expression and() { Expression result = equality(); while (take("&&")) { var a = result; var b = equality(); result = c -> a.evaluate(c) != 0.0 && b.evaluate(c) != 0.0 ? 1.0 : 0.0; } return result; }
        /**
         * Compares "operator is ==" with "values are equal": for "1 != 2" that is false == false,
         * giving 1.0.
         */
        Expression equality() { Expression result = comparison(); while (is("==") || is("!=")) { String op = next().text; var a = result; var b = comparison(); result = c -> ((op.equals("==")) == (a.evaluate(c) == b.evaluate(c))) ? 1.0 : 0.0; } return result; }
        /**
         * Comparisons chain on 0/1 results, so "3 > 2 > 1" becomes 1.0 > 1 and gives 0.0.
         */
        Expression comparison() { Expression result = addition(); while (is("<") || is(">") || is("<=") || is(">=")) { String op = next().text; var a = result; var b = addition(); result = c -> { double x = a.evaluate(c), y = b.evaluate(c); return switch (op) { case "<" -> x < y ? 1.0 : 0.0; case ">" -> x > y ? 1.0 : 0.0; case "<=" -> x <= y ? 1.0 : 0.0; default -> x >= y ? 1.0 : 0.0; }; }; } return result; }
        Expression addition() { Expression result = multiplication(); while (is("+") || is("-")) { String op = next().text; var a = result; var b = multiplication(); result = c -> op.equals("+") ? a.evaluate(c) + b.evaluate(c) : a.evaluate(c) - b.evaluate(c); } return result; }
        /**
         * Division and '%' by zero yield 0. '%' is Java's remainder, signed like the dividend (-1
         * % 3 is -1), unlike the floored math.mod.
         */
        Expression multiplication() { Expression result = unary(); while (is("*") || is("/") || is("%")) { String op = next().text; var a = result; var b = unary(); result = c -> { double x = a.evaluate(c), y = b.evaluate(c); return switch (op) { case "*" -> x * y; case "/" -> y == 0.0 ? 0.0 : x / y; default -> y == 0.0 ? 0.0 : x % y; }; }; } return result; }
        /**
         * Unary operators recurse and bind tighter than '*': "--2" is 2 and "!!5" is 1.0.
         */
        Expression unary() { if (take("!")) { var v = unary(); return c -> v.evaluate(c) == 0.0 ? 1.0 : 0.0; } if (take("-")) { var v = unary(); return c -> -v.evaluate(c); } if (take("+")) return unary(); return primary(); }
        Expression primary() {
            if (take("(")) { Expression expression = assignment(); require(")"); return expression; }
            Token token = next(); String name = MolangContext.normalize(token.text); if (token.quoted) throw error("Strings are only allowed as property names");
            if (name.equals("true")) return constant(1.0); if (name.equals("false")) return constant(0.0); if (name.equals("math.pi")) return constant(Math.PI);
            try { return constant(Double.parseDouble(name)); } catch (NumberFormatException ignored) {}
            if (take("(")) {
                // Needs one or more quoted entity IDs and yields 1.0 when the context's riding
                // type equals any of them exactly.
                if (name.equals("query.is_riding_any_entity_of_type")) {
                    List<String> types = new ArrayList<>();
                    do {
                        Token type = next();
                        if (!type.quoted) throw error("Riding entity ID must be quoted");
                        types.add(type.text);
                    } while (take(","));
                    require(")");
                    return context -> types.stream().anyMatch(context::rides) ? 1.0 : 0.0;
                }
                // Reads the context's separate property map by a quoted name, not the query or
                // variable values.
                if (name.equals("query.property") || name.equals("query.has_property")) { Token property = next(); if (!property.quoted) throw error("Property name must be quoted"); require(")"); if (name.equals("query.has_property")) throw error("query.has_property is not part of this asset contract"); return context -> context.property(property.text); }
                List<Expression> args = new ArrayList<>(); if (!take(")")) { do args.add(assignment()); while (take(",")); require(")"); } return function(name, args);
            }
            // Prefixed names read 0.0 until set, and any other bare name is a compile error.
            if (name.startsWith("query.") || name.startsWith("variable.") || name.startsWith("temp.")) return context -> context.get(name);
            throw error("Unknown symbol " + name);
        }
        /**
         * Arity is checked while compiling. sin and cos take degrees, and math.mod is floored:
         * math.mod(-1, 3) = -1 - 3*floor(-1/3) = 2. math.clamp keeps a within [b, d], and
         * math.lerp moves from a toward b by d. Non-finite results, e.g. math.sqrt(-1), become 0.
         */
        Expression function(String name, List<Expression> args) {
            int arity = switch (name) { case "math.sin", "math.cos", "math.abs", "math.exp", "math.floor", "math.ceil", "math.round", "math.sqrt" -> 1; case "math.min", "math.max", "math.random", "math.mod", "math.pow" -> 2; case "math.clamp", "math.lerp" -> 3; default -> throw error("Unsupported function " + name); };
            if (args.size() != arity) throw error(name + " expects " + arity + " arguments");
            return context -> {
                double a = args.get(0).evaluate(context), b = arity > 1 ? args.get(1).evaluate(context) : 0, d = arity > 2 ? args.get(2).evaluate(context) : 0, value = switch (name) { case "math.sin" -> Math.sin(Math.toRadians(a)); case "math.cos" -> Math.cos(Math.toRadians(a)); case "math.abs" -> Math.abs(a); case "math.exp" -> Math.exp(a); case "math.floor" -> Math.floor(a); case "math.ceil" -> Math.ceil(a); case "math.round" -> Math.round(a); case "math.sqrt" -> Math.sqrt(a); case "math.min" -> Math.min(a, b); case "math.max" -> Math.max(a, b); case "math.mod" -> b == 0 ? 0 : a - b * Math.floor(a / b); case "math.pow" -> Math.pow(a, b); case "math.random" -> context.random(a, b); case "math.clamp" -> Math.min(d, Math.max(b, a)); case "math.lerp" -> a + (b - a) * d; default -> 0; };
                return MolangContext.finite(value);
            };
        }
    }
}
