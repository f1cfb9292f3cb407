/*
 * Stands in for the backend's diet engine, for BackendServer: the food catalogue, meal templates and
 * recipes of stubs/server/data/backend.json, the diet plans built from them, and the meal, dropdown,
 * totals and grocery replies.
 */
package com.norrato.android.myfuelup.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

final class Kitchen {

    static final String[] CARB_LEVELS = {"low_carb", "med_carb", "high_carb"};
    private static final String[] DAY_TYPES = {"non_workout", "standard", "tough"};
    private static final String[][] MEAL_TYPES = {
            {"breakfast", "lunch", "dinner"},
            {"breakfast", "lunch", "snack", "dinner"},
            {"breakfast", "brunch", "lunch", "snack", "dinner"},
            {"breakfast", "brunch", "lunch", "snack", "dinner", "prebed"}};
    private static final String[] KEYS = {"ProteinG", "CarbsG", "FatG", "FiberG", "Sodium", "Potassium", "cost"};
    private static final int P = 0, C = 1, F = 2, COST = 6;

    static final class Food {
        final JsonObject o;
        final int id;
        final String name, group, role;
        final double serving, minQuantity;
        final List<String> allergens;

        Food(JsonObject o) {
            this.o = o;
            id = o.get("FoodItemGUID").getAsInt();
            name = o.get("Name").getAsString();
            group = o.get("FoodGroup").getAsString();
            role = o.get("role").getAsString();
            serving = o.get("Serving").getAsDouble();
            minQuantity = o.get("minQuantity").getAsDouble();
            allergens = strings(o, "allergens");
        }

        String s(String key) {
            return o.has(key) ? o.get(key).getAsString() : null;
        }
    }

    static final class Item {
        final Food food;
        final double serving;

        Item(Food food, double serving) {
            this.food = food;
            this.serving = serving;
        }

        double value(int k) {
            return food.o.get(KEYS[k]).getAsDouble() * serving / food.serving;
        }
    }

    static final class Meal {
        final String mealType, carbLevel;
        final List<Item> items = new ArrayList<>();
        JsonObject recipe;
        JsonArray supplements;

        Meal(String mealType, String carbLevel) {
            this.mealType = mealType;
            this.carbLevel = carbLevel;
        }

        Meal copy() {
            Meal m = new Meal(mealType, carbLevel);
            m.items.addAll(items);
            m.recipe = recipe;
            m.supplements = supplements;
            return m;
        }

        double[] totals() {
            double[] t = new double[KEYS.length];
            for (int k = 0; k < t.length; k++) {
                for (Item i : items) t[k] += i.value(k);
                if (recipe != null) t[k] += recipe.get(KEYS[k]).getAsDouble();
            }
            return t;
        }
    }

    static final class Plan {
        final String id;
        final List<Meal> meals;

        Plan(String id, List<Meal> meals) {
            this.id = id;
            this.meals = meals;
        }
    }

    private final Map<Integer, Food> foods = new LinkedHashMap<>();
    private final Map<String, JsonObject> recipes = new HashMap<>();
    private final Map<String, List<String>> excludes = new HashMap<>();
    private final JsonObject templates;
    private final Random random = new Random();
    private int planSeq = 1000;

    Kitchen(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("foods")) {
            Food f = new Food(e.getAsJsonObject());
            foods.put(f.id, f);
        }
        for (JsonElement e : data.getAsJsonArray("recipes")) {
            recipes.put(e.getAsJsonObject().get("Id").getAsString(), e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("lifestyleExcludes").entrySet()) {
            excludes.put(e.getKey(), strings(data.getAsJsonObject("lifestyleExcludes"), e.getKey()));
        }
        templates = data.getAsJsonObject("templates");
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsString());
        return list;
    }

    private boolean allowed(BackendServer.User u, List<String> groups, List<String> allergens) {
        List<String> ex = u.lifeStyle == null ? null : excludes.get(u.lifeStyle);
        for (String g : groups) if (ex != null && ex.contains(g)) return false;
        for (String a : allergens) if (u.allergies != null && u.allergies.contains(a)) return false;
        return true;
    }

    private boolean allowed(BackendServer.User u, Food f) {
        return allowed(u, Collections.singletonList(f.group), f.allergens);
    }

    private static double snap(Food f, double quantity) {
        double q = Math.min(quantity, 3 * f.serving);
        return Math.max(f.minQuantity, Math.round(q / f.minQuantity) * f.minQuantity);
    }

    /** The amount a substitute is matched on: protein, fat, calories for vegetables, else carbs. */
    private static double key(String role, Item i) {
        switch (role) {
            case "protein": return i.value(P);
            case "fat": return i.value(F);
            case "veg": return 4 * i.value(P) + 4 * i.value(C) + 9 * i.value(F);
            default: return i.value(C);
        }
    }

    private static double servingLike(Item old, Food f) {
        double per = key(old.food.role, new Item(f, 1));
        return per > 0 ? snap(f, key(old.food.role, old) / per) : f.serving;
    }

    private static String[] mealTypes(BackendServer.User u) {
        int n = u.mealsPerDay == null ? 4 : u.mealsPerDay;
        return MEAL_TYPES[Math.max(0, Math.min(3, n - 3))];
    }

    /** Protein and carb grams per meal from body weight, goal and carb level. */
    private static double[] targets(BackendServer.User u, String level) {
        double w = u.weight != null && u.weight > 0 ? u.weight : 160;
        double n = mealTypes(u).length;
        double p = "floss".equals(u.fitnessGoal) ? 1.1 : "mgain".equals(u.fitnessGoal) ? 1.2 : 1.0;
        double c = ("low_carb".equals(level) ? 0.5 : "med_carb".equals(level) ? 1.0 : 1.5)
                * ("floss".equals(u.fitnessGoal) ? 0.8 : "mgain".equals(u.fitnessGoal) ? 1.2 : 1.0);
        return new double[]{w * p / n, w * c / n};
    }

    private Meal meal(BackendServer.User u, String mealType, String carbLevel, double protein, double carbs,
                      int variant, boolean blender, boolean onthego) {
        JsonObject t = templates.has(mealType) ? templates.getAsJsonObject(mealType) : templates.getAsJsonObject("breakfast");
        Meal m = new Meal(mealType, carbLevel);
        JsonObject r = t.has("recipe") ? recipes.get(t.get("recipe").getAsString()) : null;
        if (r != null && !blender && !onthego && allowed(u, strings(r, "groups"), strings(r, "allergens"))) {
            m.recipe = r;
            protein -= r.get("ProteinG").getAsDouble();
            carbs -= r.get("CarbsG").getAsDouble();
        }
        int s = 0;
        for (JsonElement e : t.getAsJsonArray("slots")) {
            String role = e.getAsJsonObject().get("role").getAsString();
            List<Food> pool = new ArrayList<>(), candidates = new ArrayList<>();
            if (blender || onthego) {
                for (Food f : foods.values()) if (f.role.equals(role)) pool.add(f);
            } else {
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("foods")) pool.add(foods.get(id.getAsInt()));
            }
            for (Food f : pool) {
                if (allowed(u, f) && (!blender || f.o.get("blender").getAsBoolean())
                        && (!onthego || f.o.get("onthego").getAsBoolean())) {
                    candidates.add(f);
                }
            }
            if (candidates.isEmpty()) continue;
            Food f = candidates.get((variant + s++) % candidates.size());
            boolean aimed = role.equals("protein") || role.equals("carb");
            double target = role.equals("protein") ? protein : carbs;
            double perUnit = new Item(f, 1).value(role.equals("protein") ? P : C);
            if (aimed && target < perUnit * f.minQuantity / 2) continue;
            Item i = new Item(f, aimed ? snap(f, target / perUnit) : f.serving);
            m.items.add(i);
            protein -= i.value(P);
            carbs -= i.value(C);
        }
        if (t.has("supplements")) m.supplements = t.getAsJsonArray("supplements");
        return m;
    }

    /** A new plan for the user's profile: one meal per (CarbLevel, MealType), a new id each time. */
    Plan plan(BackendServer.User u) {
        int seq = ++planSeq;
        List<Meal> meals = new ArrayList<>();
        String[] types = mealTypes(u);
        for (int l = 0; l < CARB_LEVELS.length; l++) {
            double[] t = targets(u, CARB_LEVELS[l]);
            for (int i = 0; i < types.length; i++) {
                meals.add(meal(u, types[i], CARB_LEVELS[l], t[0], t[1], seq + l + i, false, false));
            }
        }
        return new Plan(String.valueOf(seq), meals);
    }

    private static Plan current(BackendServer.User u) {
        return u == null || u.plans.isEmpty() ? null : u.plans.get(0);
    }

    private static Meal find(BackendServer.User u, String mealType, String carbLevel) {
        Plan p = current(u);
        if (p != null) {
            for (Meal m : p.meals) {
                if (m.mealType.equals(mealType) && m.carbLevel.equals(carbLevel)) return m;
            }
        }
        return null;
    }

    static String fmt(double x, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", x);
    }

    private static double round(double x, int decimals) {
        return BigDecimal.valueOf(x).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    private static String display(double q) {
        long quarters = Math.round(q * 4);
        String frac = new String[]{"", "1/4", "1/2", "3/4"}[(int) (quarters % 4)];
        long whole = quarters / 4;
        return whole == 0 ? (frac.isEmpty() ? "0" : frac) : whole + (frac.isEmpty() ? "" : " " + frac);
    }

    private static JsonObject component(Item i, String costDelta) {
        JsonObject o = new JsonObject();
        o.addProperty("Name", i.food.name);
        o.addProperty("Serving", round(i.serving, 2));
        o.addProperty("ServingDisplay", display(i.serving));
        o.addProperty("Unit", i.food.s("Unit"));
        for (int k = 0; k < COST; k++) o.addProperty(KEYS[k], round(i.value(k), 1));
        o.addProperty("FoodGroup", i.food.group);
        o.addProperty("cost", fmt(i.value(COST), 2));
        o.addProperty("groupid", i.food.role);
        o.addProperty("FoodItemGUID", i.food.id);
        o.addProperty("RelativeCostDelta", costDelta == null ? "0.00" : costDelta);
        return o;
    }

    private static JsonObject json(Meal m) {
        double[] t = m.totals();
        JsonObject o = new JsonObject();
        o.addProperty("MealType", m.mealType);
        o.addProperty("CarbLevel", m.carbLevel);
        int level = Arrays.asList(CARB_LEVELS).indexOf(m.carbLevel);
        o.addProperty("daytype", level < 0 ? null : DAY_TYPES[level]);
        for (int k = 0; k < COST; k++) o.addProperty(KEYS[k], fmt(t[k], 1));
        o.addProperty("cost", fmt(t[COST], 2));
        String category = null;
        JsonArray components = new JsonArray();
        for (Item i : m.items) {
            if (category == null && i.food.role.equals("protein")) category = i.food.s("proteinCategory");
            components.add(component(i, null));
        }
        o.addProperty("Proteincategory", category);
        o.add("Components", components);
        o.add("Supplements", m.supplements);
        if (m.recipe != null) {
            JsonObject r = new JsonObject();
            r.addProperty("Id", m.recipe.get("Id").getAsString());
            r.addProperty("RecipeName", m.recipe.get("RecipeName").getAsString());
            o.add("Recipe", r);
            o.addProperty("RecipeServings", "1");
        }
        o.addProperty("RecipeDeleted", false);
        return o;
    }

    private static JsonObject mealList(Meal m) {
        JsonArray list = new JsonArray();
        if (m != null) list.add(json(m));
        JsonObject o = new JsonObject();
        o.add("mealList", list);
        return o;
    }

    JsonArray plans(BackendServer.User u) {
        JsonArray a = new JsonArray();
        if (u == null) return a;
        for (Plan p : u.plans) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            JsonArray meals = new JsonArray();
            for (Meal m : p.meals) meals.add(json(m));
            o.add("mealList", meals);
            a.add(o);
        }
        return a;
    }

    JsonObject dailyTotals(BackendServer.User u, String carbLevel) {
        double[] t = new double[KEYS.length];
        int n = 0;
        Plan p = current(u);
        if (p != null) {
            for (Meal m : p.meals) {
                if (!m.carbLevel.equals(carbLevel)) continue;
                n++;
                double[] mt = m.totals();
                for (int k = 0; k < t.length; k++) t[k] += mt[k];
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", n > 0);
        o.addProperty("message", n > 0 ? "OK" : "No diet plan found for " + carbLevel);
        if (n > 0) {
            JsonObject r = new JsonObject();
            for (int k = 0; k < KEYS.length; k++) r.addProperty(KEYS[k], round(t[k], k == COST ? 2 : 1));
            double cal = 4 * t[P] + 4 * t[C] + 9 * t[F];
            r.addProperty("Calories", round(cal, 1));
            r.addProperty("ProteinPercents", round(cal > 0 ? 400 * t[P] / cal : 0, 1));
            r.addProperty("CarbsPercents", round(cal > 0 ? 400 * t[C] / cal : 0, 1));
            r.addProperty("FatPercents", round(cal > 0 ? 900 * t[F] / cal : 0, 1));
            o.add("result", r);
        }
        return o;
    }

    JsonObject instructions(String recipeId) {
        JsonObject r = recipeId == null ? null : recipes.get(recipeId);
        JsonObject result = new JsonObject();
        result.add("ingredients", r == null ? new JsonArray() : r.get("ingredients"));
        result.addProperty("recipeInstructions", r == null ? "Recipe not found" : r.get("recipeInstructions").getAsString());
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    JsonObject foodInfo(int id) {
        Food f = foods.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("success", f != null);
        if (f == null) {
            o.addProperty("message", "Unknown food item");
            return o;
        }
        Item i = new Item(f, f.minQuantity);
        o.addProperty("name", f.name);
        o.addProperty("unit", f.s("Unit"));
        o.addProperty("minQuantity", BigDecimal.valueOf(f.minQuantity).stripTrailingZeros().toPlainString());
        String[] names = {"protein", "carbs", "fat", null, "sodium", "potassium"};
        for (int k = 0; k < names.length; k++) if (names[k] != null) o.addProperty(names[k], round(i.value(k), 1));
        o.addProperty("calories", round(4 * i.value(P) + 4 * i.value(C) + 9 * i.value(F), 1));
        o.addProperty("cost", fmt(i.value(COST), 2));
        return o;
    }

    /** Weekly totals per food over the plan's meals times each CarbLevel's day count, grouped by FoodGroup. */
    JsonObject grocery(BackendServer.User u, String dietId, Map<String, Double> days) {
        Plan plan = current(u);
        if (u != null) for (Plan p : u.plans) if (p.id.equals(dietId)) plan = p;
        Map<Integer, Double> sums = new LinkedHashMap<>();
        if (plan != null) {
            for (Meal m : plan.meals) {
                Double d = days.get(m.carbLevel);
                for (Item i : m.items) if (d != null && d > 0) sums.merge(i.food.id, i.serving * d, Double::sum);
            }
        }
        List<Item> items = new ArrayList<>();
        for (Map.Entry<Integer, Double> e : sums.entrySet()) items.add(new Item(foods.get(e.getKey()), e.getValue()));
        Collections.sort(items, (a, b) -> a.food.group.equalsIgnoreCase(b.food.group)
                ? a.food.name.compareToIgnoreCase(b.food.name) : a.food.group.compareToIgnoreCase(b.food.group));
        JsonArray components = new JsonArray();
        for (Item i : items) components.add(component(i, null));
        JsonObject o = new JsonObject();
        o.add("Components", components);
        return o;
    }

    /** Foods of the same role not already in the meal, allowed for the user, served to match the old item. */
    private List<Item> substitutes(BackendServer.User u, Meal m, Item old, String proteinCategory) {
        List<Integer> used = new ArrayList<>();
        for (Item i : m.items) used.add(i.food.id);
        List<Item> list = new ArrayList<>();
        for (Food f : foods.values()) {
            if (f.role.equals(old.food.role) && f.id != old.food.id && !used.contains(f.id) && allowed(u, f)
                    && (proteinCategory == null || !f.role.equals("protein") || proteinCategory.equals(f.s("proteinCategory")))) {
                list.add(new Item(f, servingLike(old, f)));
            }
        }
        final Collator collator = Collator.getInstance(Locale.US);
        Collections.sort(list, (a, b) -> collator.compare(a.food.name, b.food.name));
        return list;
    }

    private static Item itemOf(Meal m, int foodId) {
        for (Item i : m.items) if (i.food.id == foodId) return i;
        return null;
    }

    JsonObject dropdown(BackendServer.User u, Map<String, String> req) {
        Meal m = find(u, req.get("MealType"), req.get("CarbLevel"));
        Food ex = foods.get((int) BackendServer.num(req.get("excludeFoodId")));
        String category = req.get("proteinCategory");
        JsonArray groups = new JsonArray();
        if (m != null && ex != null) {
            Item old = itemOf(m, ex.id);
            if (old == null) {
                double s = BackendServer.num(req.get("excludeServing"));
                old = new Item(ex, s > 0 ? s : ex.serving);
            }
            Map<String, List<Item>> byGroup = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Item s : substitutes(u, m, old, category)) {
                byGroup.computeIfAbsent(s.food.group, k -> new ArrayList<>()).add(s);
            }
            for (Map.Entry<String, List<Item>> e : byGroup.entrySet()) {
                JsonArray components = new JsonArray();
                for (Item s : e.getValue()) {
                    components.add(component(s, String.format(Locale.US, "%+.2f", s.value(COST) - old.value(COST))));
                }
                JsonObject g = new JsonObject();
                g.addProperty("GroupName", e.getKey());
                g.add("Components", components);
                groups.add(g);
            }
        }
        JsonObject d = new JsonObject();
        d.add("DropdownGroups", groups);
        d.addProperty("Proteincategory", category);
        JsonObject o = new JsonObject();
        o.add("Dropdown", d);
        return o;
    }

    /**
     * Replaces one item of the stored meal. picked: excludeFoodId/excludeServing are the user's choice and
     * the replaced item is the one missing from includeFoodIds; otherwise excludeFoodId is the item to
     * replace and a substitute is drawn. With save:true the current plan keeps the new meal.
     */
    JsonObject shuffle(BackendServer.User u, Map<String, String> req, List<String> includeIds, boolean picked) {
        Meal m = find(u, req.get("MealType"), req.get("CarbLevel"));
        if (m == null) return mealList(null);
        int excludeId = (int) BackendServer.num(req.get("excludeFoodId"));
        List<String> keep = new ArrayList<>(includeIds);
        Item old = null;
        for (Item i : m.items) {
            boolean kept = keep.remove(String.valueOf(i.food.id));
            if (old == null && (picked ? !kept : i.food.id == excludeId)) old = i;
        }
        Item replacement = null;
        if (old != null && picked && foods.containsKey(excludeId)) {
            Food f = foods.get(excludeId);
            double suggested = servingLike(old, f);
            int sent = (int) BackendServer.num(req.get("excludeServing"));
            replacement = new Item(f, sent > 0 && sent != (int) suggested ? sent : suggested);
        } else if (old != null && !picked) {
            List<Item> subs = substitutes(u, m, old, req.get("proteinCategory"));
            if (!subs.isEmpty()) replacement = subs.get(random.nextInt(subs.size()));
        }
        if (replacement == null) return mealList(null);
        Meal n = m.copy();
        n.items.set(m.items.indexOf(old), replacement);
        if ("true".equals(req.get("save"))) {
            List<Meal> meals = current(u).meals;
            meals.set(meals.indexOf(m), n);
        }
        return mealList(n);
    }

    JsonObject alternative(BackendServer.User u, String mealType, String carbLevel, boolean blender, boolean onthego) {
        if (u == null) return mealList(null);
        double[] t = targets(u, carbLevel);
        Meal m = meal(u, mealType, carbLevel, t[0], t[1], random.nextInt(60), blender, onthego);
        return mealList(m.items.isEmpty() && m.recipe == null ? null : m);
    }

    JsonObject cardio(BackendServer.User u, boolean blender, double carbs, double protein) {
        if (u == null) return mealList(null);
        Meal m = meal(u, "postworkout", "high_carb", protein, carbs, random.nextInt(60), blender, false);
        return mealList(m.items.isEmpty() ? null : m);
    }
}
