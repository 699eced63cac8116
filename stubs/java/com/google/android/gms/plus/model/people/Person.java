// Stand-in for Google+ sign-in (com.google.android.gms.plus): the signed-in person, named after the device account.
package com.google.android.gms.plus.model.people;

public class Person {
    public static final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
        public static final int OTHER = 2;
    }

    private final String mDisplayName;

    public Person(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Image getImage() {
        return new Image();
    }

    /** Unknown: no age range. */
    public AgeRange getAgeRange() {
        return null;
    }

    /** Unknown: OTHER. */
    public int getGender() {
        return Gender.OTHER;
    }

    public static class Image {
        public String getUrl() {
            return "";
        }
    }

    public static class AgeRange {
        public int getMin() {
            return 0;
        }
    }
}
