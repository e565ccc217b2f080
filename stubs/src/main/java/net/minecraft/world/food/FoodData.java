// Stand-in for Minecraft's FoodData: a player's food level (0..20) and saturation.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0f;

    public void eat(int nutrition, float saturationModifier) {
        foodLevel = Math.min(20, foodLevel + nutrition);
        saturation = Math.min(foodLevel, saturation + nutrition * saturationModifier * 2.0f);
    }

    public void setFoodLevel(int level) {
        this.foodLevel = level;
    }

    public boolean needsFood() {
        return foodLevel < 20;
    }
}
