/*
 * Holds int constants in nested classes grouped by kind (Dimen, Anim, Str, Layout, Id, Drawable2),
 * so code can refer to each entry by a short name rather than a literal value.
 */
package com.dorvarix;

public final class R2
{
    public static final class Dimen
    {
        public static final int dimenOne = 0x7f050000;
    }

    public static final class Anim
    {
        public static final int animOne = 0x7f060000;
        public static final int animTwo = 0x7f060001;
    }

    /**
     * Declaration order does not match value order here, so code must not derive one constant from
     * another by arithmetic.
     */
    public static final class Str
    {
        public static final int strOne = 0x7f040004;
        public static final int strTwo = 0x7f040000;
        public static final int strThree = 0x7f040001;
        public static final int strFour = 0x7f040002;
        public static final int strFive = 0x7f040005;
        public static final int strSix = 0x7f040006;
        public static final int strSeven = 0x7f040003;
    }

    public static final class Layout
    {
        public static final int layoutOne = 0x7f030000;
        public static final int layoutTwo = 0x7f030001;
    }

    /**
     * Values are again out of declaration order; look each constant up by name.
     */
    public static final class Id
    {
        public static final int idOne = 0x7f070002;
        public static final int idTwo = 0x7f070003;
        public static final int idThree = 0x7f070006;
        public static final int idFour = 0x7f070007;
        public static final int idFive = 0x7f070005;
        public static final int idSix = 0x7f070004;
        public static final int idSeven = 0x7f070008;
        public static final int idEight = 0x7f070000;
        public static final int idNine = 0x7f070001;
    }

    /**
     * Attr declares no constants.
     */
    public static final class Attr
    {
    }

    public static final class Drawable2
    {
        public static final int drawableOne = 0x7f020000;
        public static final int drawableTwo = 0x7f020001;
    }
}
