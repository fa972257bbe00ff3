/*
 * Holds the outcome for one face as plain mutable state: an integer age, a Gender and Race value,
 * and a pixel rectangle. Each is set and read independently, so any field not set stays null or 0.
 * The nested Rect2 exposes its four edges as public ints.
 */
package com.velvotec.bean;

/**
 * Age, gender, race and face rectangle of one detected face.
 */
public class FaceFeatures {
    private Rect2 rect;
    private int age;
    private Gender gender;
    private Race race;

    public int getAge() {
        return this.age;
    }

    public FaceFeatures.Gender getGender() {
        return this.gender;
    }

    public FaceFeatures.Race getRace() {
        return this.race;
    }

    public Rect2 getRect() {
        return this.rect;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(FaceFeatures.Gender gender) {
        this.gender = gender;
    }

    public void setRace(FaceFeatures.Race race) {
        this.race = race;
    }

    public void setRect(Rect2 rect) {
        this.rect = rect;
    }

    public static enum Gender {
        Male,
        Female;

        private Gender() {
        }
    }

    public static enum Race {
        Whites,
        Black,
        Asian,
        Indian,
        Other;

        private Race() {
        }
    }

    public static class Rect2 {
        public int top;
        public int left;
        public int bottom;
        public int right;

        /**
         * Arguments come in left, top, right, bottom order, which differs from the field order, so
         * callers must pass the horizontal left edge first.
         */
        public Rect2(int l, int t, int r, int b) {
            this.top = t;
            this.left = l;
            this.bottom = b;
            this.right = r;
        }
    }
}
