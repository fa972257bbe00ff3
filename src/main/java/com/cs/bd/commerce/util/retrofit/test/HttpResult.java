package com.cs.bd.commerce.util.retrofit.test;

/** A list answer of the sample API: paging fields and the subjects of the page. */
public class HttpResult<T> {
    /**
     * Only subjects has a getter; the paging fields are never read here.
     */
    private int count;
    private int start;
    private int total;
    private String title;
    private T subjects;

    public T getSubjects() {
        return subjects;
    }
}
