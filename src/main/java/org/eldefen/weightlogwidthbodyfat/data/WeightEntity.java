/*
 * Holds one weight record: a database id, a weight, a body fat value and a date. Its constructors
 * take the date as a Date, as an eight-digit yyyyMMdd int, or as a string in either that compact
 * form or the slash form that Util.dateFormat parses. A field the chosen constructor does not set
 * stays at 0, or null for the date.
 */
package org.eldefen.weightlogwidthbodyfat.data;

import java.text.ParseException;
import java.util.Date;

import org.eldefen.weightlogwidthbodyfat.Util;

public class WeightEntity {

    private int id;
    private float weight;
    private float bodyFat;
    private Date date;

    public WeightEntity(Date date, float weight, float bodyFat) {
        setDate(date);
        setWeight(weight);
        setBodyFat(bodyFat);
    }

    public WeightEntity(Date date, float weight) {
        setDate(date);
        setWeight(weight);
    }


    public WeightEntity(String date, float weight, float bodyFat) {
        setDate(date);
        setWeight(weight);
        setBodyFat(bodyFat);
    }

    public WeightEntity(String date, float weight) {
        setDate(date);
        setWeight(weight);
    }

    public WeightEntity(String date, float weight, int id) {
        setDate(date);
        setWeight(weight);
        setId(id);
    }

    public WeightEntity(String date, float weight, float bodyFat, int id) {
        setDate(date);
        setWeight(weight);
        setBodyFat(bodyFat);
        setId(id);
    }

    public WeightEntity(int date, float weight, float bodyFat, int id) {
        setDate(date);
        setWeight(weight);
        setBodyFat(bodyFat);
        setId(id);
    }

    public WeightEntity(int date, float weight, int id) {
        setDate(date);
        setWeight(weight);
        setId(id);
    }

    public Date getDate() {
        return date;
    }

    public String getDateString() {
        return Util.dateFormat.format(date);
    }

    /**
     * Relies on Util.dateFormat giving three slash-separated parts. Joining them in order gives
     * the same eight-digit year-month-day int that setDate(int) takes back.
     */
    public int getDateInt() {

        String[] date = getDateString().split("/");
        return Integer.valueOf(date[0] + date[1] + date[2]);
    }


    public void setDate(Date date) {
        this.date = date;
    }

    public void setDate(String date) {
        try {
            // A string with no slash is treated as eight digits, split as 4/2/2 into year, month
            // and day, and rejoined with slashes before parsing.
            if (date.indexOf("/") == -1) {
                if (date.length() != 8) {
                    // Input of any other length returns at once and leaves the current date as it
                    // is, which is null when called from a constructor.
                    return;
                }
                String y = date.substring(0, 4);
                String m = date.substring(4, 6);
                String d = date.substring(6, 8);

                date = y + "/" + m + "/" + d;
            }

            this.date = Util.dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The int goes through its decimal string, so a value with fewer than eight digits reaches the
     * length check and is ignored.
     */
    public void setDate(int date) {
        setDate(String.valueOf(date));
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getWeightString() {
        return String.valueOf(weight);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getBodyFat() {
        return bodyFat;
    }

    public String getBodyFatString() {
        return String.valueOf(bodyFat);
    }

    public void setBodyFat(float bodyFat) {
        this.bodyFat = bodyFat;
    }
}
