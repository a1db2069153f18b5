/*
 * Only holds int constants that identify settings rows, in two number series, 901 to 921 and a
 * 99xxx series, declared interleaved. It has no fields or methods. The values are distinct but the
 * 99xxx series has gaps, so code that uses these ids must compare against the named constants
 * rather than assume every number in a range is defined.
 */
package melnevex.libv3.ui.base.setting;

public class SettingItem {
    /**
     * Each name spells out its value, so changing a value means renaming the constant to keep the
     * two matching.
     */
    public static final int ITEM_ID_901 = 901;
    public static final int ITEM_ID_902 = 902;
    /**
     * The two series are declared interleaved, but the order of declaration has no effect on any
     * value.
     */
    public static final int ITEM_ID_99013 = 99013;
    public static final int ITEM_ID_903 = 903;
    public static final int ITEM_ID_99019 = 99019;
    public static final int ITEM_ID_904 = 904;
    public static final int ITEM_ID_99003 = 99003;
    public static final int ITEM_ID_905 = 905;
    public static final int ITEM_ID_99006 = 99006;
    public static final int ITEM_ID_906 = 906;
    public static final int ITEM_ID_99020 = 99020;
    public static final int ITEM_ID_907 = 907;
    public static final int ITEM_ID_99021 = 99021;
    public static final int ITEM_ID_908 = 908;
    public static final int ITEM_ID_99022 = 99022;
    public static final int ITEM_ID_909 = 909;
    public static final int ITEM_ID_99023 = 99023;
    public static final int ITEM_ID_910 = 910;
    public static final int ITEM_ID_99024 = 99024;
    public static final int ITEM_ID_911 = 911;
    public static final int ITEM_ID_99025 = 99025;
    public static final int ITEM_ID_912 = 912;
    public static final int ITEM_ID_99026 = 99026;
    public static final int ITEM_ID_913 = 913;
    public static final int ITEM_ID_99027 = 99027;
    public static final int ITEM_ID_914 = 914;
    public static final int ITEM_ID_99028 = 99028;
    public static final int ITEM_ID_915 = 915;
    public static final int ITEM_ID_99029 = 99029;
    public static final int ITEM_ID_916 = 916;
    public static final int ITEM_ID_99030 = 99030;
    public static final int ITEM_ID_917 = 917;
    public static final int ITEM_ID_99031 = 99031;
    public static final int ITEM_ID_918 = 918;
    public static final int ITEM_ID_99032 = 99032;
    public static final int ITEM_ID_919 = 919;
    public static final int ITEM_ID_99033 = 99033;
    public static final int ITEM_ID_920 = 920;
    public static final int ITEM_ID_99034 = 99034;
    public static final int ITEM_ID_921 = 921;
    public static final int ITEM_ID_99035 = 99035;
    public static final int ITEM_ID_99036 = 99036;
    public static final int ITEM_ID_99037 = 99037;
    public static final int ITEM_ID_99038 = 99038;
    public static final int ITEM_ID_99039 = 99039;
    public static final int ITEM_ID_99040 = 99040;
    /**
     * 99041 has no constant, and earlier values such as 99004 and 99005 are missing too, so
     * looping over a numeric range would meet ids with no constant.
     */
    public static final int ITEM_ID_99042 = 99042;


    /**
     * From here on the 99xxx ids run consecutively up to 99066. The compiler does not reject two
     * constants with the same int value, so a new id must use a value not already declared above.
     */
    public static final int ITEM_ID_99043 = 99043;
    public static final int ITEM_ID_99044 = 99044;
    public static final int ITEM_ID_99045 = 99045;
    public static final int ITEM_ID_99046 = 99046;
    public static final int ITEM_ID_99047 = 99047;
    public static final int ITEM_ID_99048 = 99048;
    public static final int ITEM_ID_99049 = 99049;
    public static final int ITEM_ID_99050 = 99050;
    public static final int ITEM_ID_99051 = 99051;
    public static final int ITEM_ID_99052 = 99052;
    public static final int ITEM_ID_99053 = 99053;
    public static final int ITEM_ID_99054 = 99054;
    public static final int ITEM_ID_99055 = 99055;
    public static final int ITEM_ID_99056 = 99056;
    public static final int ITEM_ID_99057 = 99057;
    public static final int ITEM_ID_99058 = 99058;
    public static final int ITEM_ID_99059 = 99059;
    public static final int ITEM_ID_99060 = 99060;
    public static final int ITEM_ID_99061 = 99061;
    public static final int ITEM_ID_99062 = 99062;
    public static final int ITEM_ID_99063 = 99063;
    public static final int ITEM_ID_99064 = 99064;
    public static final int ITEM_ID_99065 = 99065;
    public static final int ITEM_ID_99066 = 99066;

}
