package com.cs.bd.commerce.util.retrofit.test;

/** One subject of the sample API's list. */
public class ASubject {
    private String id;
    private String title;
    private String year;

    /**
     * Nulls print as "null", since they are joined by string concatenation.
     */
    @Override
    public String toString() {
        return "ASubject{id=" + id + ", title=" + title + ", year=" + year + "}";
    }
}
