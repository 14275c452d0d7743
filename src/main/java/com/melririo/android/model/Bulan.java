/*
 * Plain value holder of a month's display name and its semester, set once in the constructor and
 * read through getters.
 */
package com.melririo.android.model;

/**
 * A calendar month with its name and its semester (1 for July to December, 2 for January to
 * June). Lists of these are kept in calendar order, so the month number is the position plus one.
 */
public class Bulan {

    private String bulan;
    /**
     * Only 1 or 2 by the class comment; nothing here checks the value.
     */
    private int semester;

    /**
     * month is the calendar number, 1-12. It is not kept: callers find a month by its position.
     */
    public Bulan(String name, int semester, int month) {
        this.bulan = name;
        this.semester = semester;
    }

    public String getBulan() {
        return bulan;
    }

    public int getSemester() {
        return semester;
    }
}
