// Replacement for the pie graph library's slice (not served): a colour, a value and the goal
// value that PieGraph.animateToGoalValues moves the value to.
package com.echo.holographlibrary;

public class PieSlice {

    private int color;
    private float value;
    private float oldValue;
    private float goalValue;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getGoalValue() {
        return goalValue;
    }

    public void setGoalValue(float goalValue) {
        this.goalValue = goalValue;
    }

    float getOldValue() {
        return oldValue;
    }

    void setOldValue(float oldValue) {
        this.oldValue = oldValue;
    }
}
