/*
 * Holds fixed integer identifiers, grouped by kind into nested holder classes that only code
 * inside ResourceIds could instantiate, and exposes them as public static final fields with no
 * methods or logic. Most fields have literal initializers and so are compile-time constants whose
 * values are copied into any code that reads them when that code is compiled. The rest are blank
 * finals assigned once in their holder's static block; they are read at run time and trigger that
 * holder's initialization. Styleables differs from the rest: it pairs 65 int arrays, whose entries
 * repeat values defined in Attributes, with small ints that count up from zero after each array in
 * name order.
 */
package app.ids;

// Generated resource identifier constants.
public final class ResourceIds {

    /**
     * The private constructor keeps code outside this class from creating a ResourceIds object.
     * The class has no instance state, so all access goes through the static fields of the nested
     * holders, and loading ResourceIds itself does not initialize any of them.
     */
    private ResourceIds() {
    }

    /**
     * Sixteen identifiers, a through p, and every one has a literal initializer, so there is no
     * static block and reading a field never initializes Animations. Because these are constant
     * variables, code compiled against them keeps the old number until it is recompiled, so
     * changing a value here affects only readers that are rebuilt.
     */
    public static final class Animations {
        /**
         * a through l form one run of twelve consecutive values: a is 2130771968 and each later
         * letter adds one, so l is 2130771979.
         */
        public static final int a = 2130771968;
        public static final int b = 2130771969;
        public static final int c = 2130771970;
        public static final int d = 2130771971;
        public static final int e = 2130771972;
        public static final int f = 2130771973;
        public static final int g = 2130771974;
        public static final int h = 2130771975;
        public static final int i = 2130771976;
        public static final int j = 2130771977;
        public static final int k = 2130771978;
        public static final int l = 2130771979;
        /**
         * m starts a second run. It is 2130771993, fourteen above l at 2130771979, so the thirteen
         * values from 2130771980 to 2130771992 have no name in Animations; m, n, o and p then rise
         * by one each up to 2130771996.
         */
        public static final int m = 2130771993;
        public static final int n = 2130771994;
        public static final int o = 2130771995;
        public static final int p = 2130771996;

        /**
         * Private so that Animations remains a holder of static values only; only code nested in
         * ResourceIds could call it, and none here does.
         */
        private Animations() {
        }
    }

    /**
     * Ten identifiers a through j cover 2130837508 to 2130837517 with no gap, one per letter. Six
     * are constants with literal initializers, while b, c, i and j are blank finals filled in by
     * the static block, so reading one of those four is what first initializes Drawables.
     */
    public static final class Drawables {
        /**
         * a at 2130837508 is the lowest value here; the letters after it step by one, whether set
         * on the declaration or in the static block.
         */
        public static final int a = 2130837508;
        /**
         * b is declared without a value, so it is not a constant variable. The static block must
         * assign it exactly once before Drawables finishes initializing, or the class does not
         * compile. Code that reads b loads the field at run time, and b cannot serve as a switch
         * case label or annotation element value, as a or d can.
         */
        public static final int b;
        public static final int c;
        public static final int d = 2130837511;
        public static final int e = 2130837512;
        public static final int f = 2130837513;
        public static final int g = 2130837514;
        public static final int h = 2130837515;
        /**
         * i and j follow h at 2130837515 and are given 2130837516 and 2130837517 in the static
         * block, completing the run.
         */
        public static final int i;
        public static final int j;

        static {
            // These four lines keep the run unbroken: b and c fill 2130837509 and 2130837510
            // between a and d, and i and j continue past h. Moving one of them to an initializer
            // on its declaration would make it a constant, but then its line here would have to
            // go, because a final field accepts only one assignment.
            b = 2130837509;
            c = 2130837510;
            i = 2130837516;
            j = 2130837517;
        }

        /**
         * Private, like the other holders, so Drawables is used only through its static fields.
         */
        private Drawables() {
        }
    }

    /**
     * The largest holder of identifiers. Read in the name order a…z, A…Z, a0…z0, A0…Z0, a1 and
     * onward, the values rise: a is 2130968576, z is 2130968603, A is 2130968604, Z is 2130968648
     * and a0 is 2130968649. The text groups fields by letter instead, so the line order does not
     * match the value order, and a value for a new name must fit its place in the name order to
     * keep the values rising.
     */
    public static final class Attributes {
        /**
         * A and A0 sit on adjacent lines but hold 2130968604 and 2130968687, because the lines are
         * grouped by letter while the values follow the name order, in which 82 other names fall
         * between A and A0.
         */
        public static final int A = 2130968604;
        public static final int A0 = 2130968687;
        public static final int A1 = 2130968753;
        public static final int A2 = 2130968832;
        public static final int A3 = 2130968960;
        public static final int A4 = 2130969045;
        public static final int A5 = 2130969173;
        public static final int A6 = 2130969267;
        public static final int A7 = 2130969319;
        /**
         * B at 2130968605 is one above A, continuing the run of capital letters that goes up to H
         * at 2130968611.
         */
        public static final int B = 2130968605;
        public static final int B0 = 2130968688;
        public static final int B1 = 2130968755;
        public static final int B2 = 2130968833;
        public static final int B3 = 2130968962;
        public static final int B4 = 2130969046;
        public static final int B5 = 2130969174;
        public static final int B6 = 2130969268;
        public static final int B7 = 2130969320;
        public static final int C = 2130968606;
        public static final int C0 = 2130968689;
        public static final int C1 = 2130968756;
        public static final int C2 = 2130968834;
        public static final int C3 = 2130968963;
        public static final int C4 = 2130969047;
        public static final int C5 = 2130969175;
        public static final int C6 = 2130969269;
        public static final int C7 = 2130969321;
        public static final int D = 2130968607;
        public static final int D0 = 2130968691;
        public static final int D1 = 2130968757;
        public static final int D2 = 2130968835;
        public static final int D3 = 2130968964;
        public static final int D4 = 2130969048;
        public static final int D5 = 2130969176;
        public static final int D6 = 2130969270;
        public static final int D7 = 2130969322;
        public static final int E = 2130968608;
        public static final int E0 = 2130968692;
        public static final int E1 = 2130968758;
        public static final int E2 = 2130968836;
        public static final int E3 = 2130968965;
        public static final int E4 = 2130969049;
        public static final int E5 = 2130969177;
        public static final int E6 = 2130969271;
        public static final int E7 = 2130969323;
        public static final int F = 2130968609;
        public static final int F0 = 2130968693;
        public static final int F1 = 2130968759;
        public static final int F2 = 2130968838;
        public static final int F3 = 2130968966;
        public static final int F4 = 2130969050;
        public static final int F5 = 2130969184;
        public static final int F6 = 2130969272;
        public static final int F7 = 2130969324;
        public static final int G = 2130968610;
        public static final int G0 = 2130968695;
        public static final int G1 = 2130968760;
        public static final int G2 = 2130968839;
        public static final int G3 = 2130968967;
        public static final int G4 = 2130969051;
        public static final int G5 = 2130969185;
        public static final int G6 = 2130969273;
        public static final int G7 = 2130969325;
        public static final int H = 2130968611;
        public static final int H0 = 2130968696;
        public static final int H1 = 2130968761;
        public static final int H2 = 2130968840;
        public static final int H3 = 2130968968;
        /**
         * H4 is a blank final set to 2130969053 in the static block. Its value neighbours are G4
         * at 2130969051 and I4 at 2130969054, the latter also set there, so the name order still
         * gives rising values. Reading H4 initializes Attributes, unlike reading G4.
         */
        public static final int H4;
        public static final int H5 = 2130969186;
        public static final int H6 = 2130969274;
        public static final int H7 = 2130969326;
        public static final int I = 2130968621;
        public static final int I0 = 2130968697;
        public static final int I1 = 2130968762;
        public static final int I2 = 2130968841;
        public static final int I3 = 2130968969;
        /**
         * I4 at 2130969054 comes one after H4 in both value and name order; both values reappear
         * as literals in Styleables.u7.
         */
        public static final int I4;
        public static final int I5 = 2130969187;
        public static final int I6 = 2130969275;
        public static final int I7 = 2130969327;
        public static final int J = 2130968622;
        public static final int J0 = 2130968698;
        /**
         * J1 is set to 2130968763 in the static block, one above I1 at 2130968762, and K1 follows
         * at 2130968764.
         */
        public static final int J1;
        public static final int J2 = 2130968842;
        public static final int J3 = 2130968970;
        public static final int J4 = 2130969056;
        public static final int J5 = 2130969188;
        public static final int J6 = 2130969276;
        public static final int J7 = 2130969329;
        public static final int K = 2130968623;
        public static final int K0 = 2130968700;
        public static final int K1 = 2130968764;
        public static final int K2 = 2130968843;
        public static final int K3 = 2130968971;
        public static final int K4 = 2130969057;
        public static final int K5 = 2130969190;
        public static final int K6 = 2130969277;
        public static final int K7 = 2130969330;
        public static final int L = 2130968624;
        public static final int L0 = 2130968701;
        /**
         * L1 gets 2130968766 from the static block, which skips 2130968765 after K1 at 2130968764;
         * M1 is then 2130968767.
         */
        public static final int L1;
        public static final int L2 = 2130968844;
        public static final int L3 = 2130968974;
        public static final int L4 = 2130969059;
        public static final int L5 = 2130969191;
        public static final int L6 = 2130969278;
        public static final int L7 = 2130969331;
        public static final int M = 2130968626;
        public static final int M0 = 2130968702;
        public static final int M1 = 2130968767;
        public static final int M2 = 2130968845;
        public static final int M3 = 2130968975;
        public static final int M4 = 2130969062;
        public static final int M5 = 2130969192;
        /**
         * M6 gets 2130969279 from the static block, between L6 at 2130969278 and N6 at 2130969280.
         * Styleables.Aa lists L6 and N6 as neighbours but leaves M6's value out.
         */
        public static final int M6;
        public static final int M7 = 2130969334;
        public static final int N = 2130968627;
        public static final int N0 = 2130968703;
        public static final int N1 = 2130968785;
        public static final int N2 = 2130968846;
        public static final int N3 = 2130968976;
        public static final int N4 = 2130969063;
        /**
         * N5 and O5 get 2130969199 and 2130969200 from the static block; Styleables.U9 holds
         * exactly these two numbers as literals.
         */
        public static final int N5;
        public static final int N6 = 2130969280;
        public static final int N7 = 2130969335;
        public static final int O = 2130968628;
        public static final int O0 = 2130968704;
        public static final int O1 = 2130968786;
        public static final int O2 = 2130968847;
        public static final int O3 = 2130968978;
        public static final int O4 = 2130969064;
        public static final int O5;
        public static final int O6 = 2130969281;
        public static final int O7 = 2130969336;
        public static final int P = 2130968636;
        public static final int P0 = 2130968705;
        public static final int P1 = 2130968787;
        public static final int P2 = 2130968848;
        public static final int P3 = 2130968980;
        public static final int P4 = 2130969065;
        public static final int P5 = 2130969202;
        public static final int P6 = 2130969282;
        public static final int P7 = 2130969337;
        public static final int Q = 2130968637;
        public static final int Q0 = 2130968706;
        public static final int Q1 = 2130968788;
        public static final int Q2 = 2130968849;
        public static final int Q3 = 2130968984;
        public static final int Q4 = 2130969066;
        public static final int Q5 = 2130969218;
        public static final int Q6 = 2130969283;
        public static final int Q7 = 2130969338;
        public static final int R = 2130968639;
        public static final int R0 = 2130968708;
        public static final int R1 = 2130968789;
        public static final int R2 = 2130968850;
        public static final int R3 = 2130968985;
        public static final int R4 = 2130969067;
        public static final int R5 = 2130969219;
        public static final int R6 = 2130969284;
        public static final int R7 = 2130969339;
        public static final int S = 2130968640;
        public static final int S0 = 2130968709;
        public static final int S1 = 2130968790;
        public static final int S2 = 2130968851;
        public static final int S3 = 2130968986;
        /**
         * S4 gets 2130969068 from the static block, between R4 at 2130969067 and T4 at 2130969069.
         */
        public static final int S4;
        public static final int S5 = 2130969220;
        public static final int S6 = 2130969285;
        public static final int S7 = 2130969341;
        public static final int T = 2130968641;
        public static final int T0 = 2130968710;
        public static final int T1 = 2130968791;
        public static final int T2 = 2130968855;
        public static final int T3 = 2130968987;
        public static final int T4 = 2130969069;
        public static final int T5 = 2130969221;
        public static final int T6 = 2130969286;
        public static final int T7 = 2130969342;
        public static final int U = 2130968642;
        public static final int U0 = 2130968711;
        public static final int U1 = 2130968792;
        public static final int U2 = 2130968856;
        public static final int U3 = 2130968988;
        public static final int U4 = 2130969071;
        public static final int U5 = 2130969222;
        public static final int U6 = 2130969287;
        public static final int U7 = 2130969343;
        public static final int V = 2130968643;
        public static final int V0 = 2130968712;
        public static final int V1 = 2130968793;
        public static final int V2 = 2130968857;
        public static final int V3 = 2130968989;
        public static final int V4 = 2130969073;
        public static final int V5 = 2130969223;
        public static final int V6 = 2130969288;
        public static final int V7 = 2130969346;
        public static final int W = 2130968644;
        public static final int W0 = 2130968713;
        public static final int W1 = 2130968794;
        public static final int W2 = 2130968858;
        public static final int W3 = 2130968990;
        public static final int W4 = 2130969074;
        public static final int W5 = 2130969224;
        public static final int W6 = 2130969289;
        public static final int W7 = 2130969365;
        public static final int X = 2130968645;
        public static final int X0 = 2130968715;
        public static final int X1 = 2130968795;
        public static final int X2 = 2130968859;
        public static final int X3 = 2130968991;
        public static final int X4 = 2130969075;
        /**
         * X5, Y5, Z5 and a6 are blank finals set to 2130969225 through 2130969228, one after
         * another in name order; Styleables.i0 lists the same four numbers.
         */
        public static final int X5;
        public static final int X6 = 2130969290;
        public static final int X7 = 2130969370;
        public static final int Y = 2130968647;
        public static final int Y0 = 2130968716;
        public static final int Y1 = 2130968796;
        public static final int Y2 = 2130968860;
        public static final int Y3 = 2130968992;
        public static final int Y4 = 2130969076;
        public static final int Y5;
        public static final int Y6 = 2130969291;
        public static final int Y7 = 2130969371;
        public static final int Z = 2130968648;
        public static final int Z0 = 2130968717;
        public static final int Z1 = 2130968797;
        /**
         * Z2 gets 2130968864 from the static block, four above Y2 at 2130968860, and a3 continues
         * the name order at 2130968865.
         */
        public static final int Z2;
        public static final int Z3 = 2130968993;
        public static final int Z4 = 2130969078;
        public static final int Z5;
        public static final int Z6 = 2130969292;
        public static final int Z7 = 2130969379;
        /**
         * a holds 2130968576, the smallest value in Attributes, and b follows at 2130968579, so
         * the two values between a and b have no name here.
         */
        public static final int a = 2130968576;
        /**
         * a0 at 2130968649 is one above Z at 2130968648: at this point the single-letter names end
         * and the names ending in 0 begin, and the value simply keeps climbing.
         */
        public static final int a0 = 2130968649;
        /**
         * a1 gets 2130968718 from the static block, one above Z0 at 2130968717 and one below b1 at
         * 2130968719, so the names ending in 1 start right where the 0 names end.
         */
        public static final int a1;
        public static final int a2 = 2130968798;
        public static final int a3 = 2130968865;
        public static final int a4 = 2130968994;
        public static final int a5 = 2130969079;
        public static final int a6;
        public static final int a7 = 2130969293;
        public static final int a8 = 2130969380;
        public static final int b = 2130968579;
        public static final int b0 = 2130968650;
        public static final int b1 = 2130968719;
        public static final int b2 = 2130968799;
        public static final int b3 = 2130968866;
        public static final int b4 = 2130968995;
        public static final int b5 = 2130969080;
        public static final int b6 = 2130969229;
        public static final int b7 = 2130969294;
        public static final int b8 = 2130969381;
        public static final int c = 2130968580;
        public static final int c0 = 2130968651;
        public static final int c1 = 2130968720;
        public static final int c2 = 2130968800;
        public static final int c3 = 2130968867;
        public static final int c4 = 2130968997;
        public static final int c5 = 2130969081;
        public static final int c6 = 2130969230;
        public static final int c7 = 2130969295;
        public static final int c8 = 2130969382;
        public static final int d = 2130968581;
        public static final int d0 = 2130968652;
        public static final int d1 = 2130968721;
        public static final int d2 = 2130968801;
        public static final int d3 = 2130968868;
        public static final int d4 = 2130968998;
        public static final int d5 = 2130969082;
        public static final int d6 = 2130969232;
        public static final int d7 = 2130969296;
        public static final int d8 = 2130969383;
        public static final int e = 2130968582;
        public static final int e0 = 2130968653;
        public static final int e1 = 2130968722;
        public static final int e2 = 2130968802;
        public static final int e3 = 2130968869;
        public static final int e4 = 2130968999;
        public static final int e5 = 2130969083;
        public static final int e6 = 2130969233;
        public static final int e7 = 2130969297;
        public static final int e8 = 2130969384;
        public static final int f = 2130968583;
        public static final int f0 = 2130968654;
        public static final int f1 = 2130968723;
        public static final int f2 = 2130968803;
        public static final int f3 = 2130968870;
        public static final int f4 = 2130969000;
        public static final int f5 = 2130969084;
        public static final int f6 = 2130969234;
        public static final int f7 = 2130969298;
        public static final int f8 = 2130969385;
        public static final int g = 2130968584;
        public static final int g0 = 2130968655;
        public static final int g1 = 2130968724;
        public static final int g2 = 2130968804;
        public static final int g3 = 2130968871;
        public static final int g4 = 2130969002;
        public static final int g5 = 2130969085;
        public static final int g6 = 2130969235;
        public static final int g7 = 2130969299;
        public static final int g8 = 2130969386;
        public static final int h = 2130968585;
        public static final int h0 = 2130968656;
        public static final int h1 = 2130968725;
        public static final int h2 = 2130968805;
        public static final int h3 = 2130968872;
        public static final int h4 = 2130969003;
        public static final int h5 = 2130969090;
        public static final int h6 = 2130969236;
        public static final int h7 = 2130969300;
        public static final int h8 = 2130969387;
        public static final int i = 2130968586;
        public static final int i0 = 2130968657;
        public static final int i1 = 2130968726;
        public static final int i2 = 2130968806;
        public static final int i3 = 2130968873;
        public static final int i4 = 2130969004;
        public static final int i5 = 2130969091;
        public static final int i6 = 2130969237;
        public static final int i7 = 2130969301;
        public static final int i8 = 2130969388;
        public static final int j = 2130968587;
        public static final int j0 = 2130968667;
        public static final int j1 = 2130968727;
        public static final int j2 = 2130968808;
        public static final int j3 = 2130968874;
        public static final int j4 = 2130969006;
        public static final int j5 = 2130969092;
        public static final int j6 = 2130969238;
        public static final int j7 = 2130969302;
        public static final int k = 2130968588;
        public static final int k0 = 2130968668;
        /**
         * k1 gets 2130968728 in the static block, one above j1 at 2130968727, with l1 following at
         * 2130968729.
         */
        public static final int k1;
        public static final int k2 = 2130968810;
        public static final int k3 = 2130968875;
        public static final int k4 = 2130969007;
        public static final int k5 = 2130969093;
        public static final int k6 = 2130969239;
        public static final int k7 = 2130969303;
        public static final int l = 2130968589;
        /**
         * l0, m0 and n0 are blank finals whose static-block values 2130968669, 2130968670 and
         * 2130968671 sit between k0 at 2130968668 and o0 at 2130968672, so the stretch from k0 to
         * o0 is contiguous whichever way each field gets its value.
         */
        public static final int l0;
        public static final int l1 = 2130968729;
        public static final int l2 = 2130968811;
        public static final int l3 = 2130968883;
        public static final int l4 = 2130969008;
        public static final int l5 = 2130969095;
        public static final int l6 = 2130969240;
        public static final int l7 = 2130969304;
        public static final int m = 2130968590;
        public static final int m0;
        public static final int m1 = 2130968730;
        public static final int m2 = 2130968812;
        public static final int m3 = 2130968885;
        public static final int m4 = 2130969012;
        public static final int m5 = 2130969102;
        public static final int m6 = 2130969253;
        public static final int m7 = 2130969305;
        public static final int n = 2130968591;
        public static final int n0;
        public static final int n1 = 2130968731;
        public static final int n2 = 2130968813;
        public static final int n3 = 2130968886;
        public static final int n4 = 2130969015;
        public static final int n5 = 2130969103;
        public static final int n6 = 2130969254;
        public static final int n7 = 2130969306;
        public static final int o = 2130968592;
        public static final int o0 = 2130968672;
        /**
         * o1 gets 2130968732 in the static block; the next name, p1, is 2130968741, leaving a gap
         * of eight unnamed values.
         */
        public static final int o1;
        public static final int o2 = 2130968814;
        public static final int o3 = 2130968927;
        public static final int o4 = 2130969016;
        public static final int o5 = 2130969135;
        public static final int o6 = 2130969255;
        public static final int o7 = 2130969307;
        public static final int p = 2130968593;
        public static final int p0 = 2130968676;
        public static final int p1 = 2130968741;
        public static final int p2 = 2130968815;
        public static final int p3 = 2130968928;
        public static final int p4 = 2130969028;
        public static final int p5 = 2130969136;
        public static final int p6 = 2130969256;
        /**
         * p7 gets 2130969308 in the static block, between o7 at 2130969307 and q7 at 2130969309.
         */
        public static final int p7;
        public static final int q = 2130968594;
        public static final int q0 = 2130968677;
        public static final int q1 = 2130968742;
        public static final int q2 = 2130968816;
        public static final int q3 = 2130968929;
        public static final int q4 = 2130969029;
        public static final int q5 = 2130969137;
        public static final int q6 = 2130969257;
        public static final int q7 = 2130969309;
        public static final int r = 2130968595;
        public static final int r0 = 2130968678;
        public static final int r1 = 2130968743;
        public static final int r2 = 2130968817;
        public static final int r3 = 2130968930;
        public static final int r4 = 2130969035;
        public static final int r5 = 2130969138;
        public static final int r6 = 2130969258;
        public static final int r7 = 2130969310;
        public static final int s = 2130968596;
        public static final int s0 = 2130968679;
        public static final int s1 = 2130968744;
        public static final int s2 = 2130968823;
        public static final int s3 = 2130968931;
        public static final int s4 = 2130969036;
        public static final int s5 = 2130969139;
        public static final int s6 = 2130969259;
        public static final int s7 = 2130969311;
        public static final int t = 2130968597;
        public static final int t0 = 2130968680;
        public static final int t1 = 2130968745;
        public static final int t2 = 2130968824;
        public static final int t3 = 2130968932;
        public static final int t4 = 2130969038;
        public static final int t5 = 2130969140;
        public static final int t6 = 2130969260;
        public static final int t7 = 2130969312;
        public static final int u = 2130968598;
        public static final int u0 = 2130968681;
        public static final int u1 = 2130968746;
        public static final int u2 = 2130968825;
        public static final int u3 = 2130968933;
        public static final int u4 = 2130969039;
        public static final int u5 = 2130969146;
        public static final int u6 = 2130969261;
        public static final int u7 = 2130969313;
        public static final int v = 2130968599;
        public static final int v0 = 2130968682;
        public static final int v1 = 2130968747;
        public static final int v2 = 2130968827;
        public static final int v3 = 2130968934;
        public static final int v4 = 2130969040;
        public static final int v5 = 2130969147;
        public static final int v6 = 2130969262;
        public static final int v7 = 2130969314;
        public static final int w = 2130968600;
        public static final int w0 = 2130968683;
        public static final int w1 = 2130968748;
        public static final int w2 = 2130968828;
        public static final int w3 = 2130968935;
        public static final int w4 = 2130969041;
        public static final int w5 = 2130969169;
        public static final int w6 = 2130969263;
        public static final int w7 = 2130969315;
        public static final int x = 2130968601;
        public static final int x0 = 2130968684;
        public static final int x1 = 2130968749;
        public static final int x2 = 2130968829;
        public static final int x3 = 2130968936;
        public static final int x4 = 2130969042;
        public static final int x5 = 2130969170;
        public static final int x6 = 2130969264;
        public static final int x7 = 2130969316;
        public static final int y = 2130968602;
        public static final int y0 = 2130968685;
        public static final int y1 = 2130968751;
        /**
         * y2 gets 2130968830 in the static block, between x2 at 2130968829 and z2 at 2130968831.
         */
        public static final int y2;
        public static final int y3 = 2130968937;
        public static final int y4 = 2130969043;
        public static final int y5 = 2130969171;
        public static final int y6 = 2130969265;
        public static final int y7 = 2130969317;
        public static final int z = 2130968603;
        public static final int z0 = 2130968686;
        public static final int z1 = 2130968752;
        /**
         * z2 at 2130968831 reappears as a literal in the Styleables arrays a, b0, t3, O5, Q8 and
         * X9, so one value here can be repeated by several arrays.
         */
        public static final int z2 = 2130968831;
        public static final int z3 = 2130968959;
        public static final int z4 = 2130969044;
        public static final int z5 = 2130969172;
        public static final int z6 = 2130969266;
        public static final int z7 = 2130969318;

        static {
            // Assigns all 21 blank finals declared above, one line each. A final field must be
            // assigned exactly once here, so deleting a line or adding a second assignment to the
            // same field stops compilation. The block runs when Attributes is first initialized,
            // which the first read of one of these 21 fields causes; reads of the
            // literal-initialized fields do not cause it.
            H4 = 2130969053;
            I4 = 2130969054;
            J1 = 2130968763;
            L1 = 2130968766;
            M6 = 2130969279;
            N5 = 2130969199;
            O5 = 2130969200;
            S4 = 2130969068;
            X5 = 2130969225;
            Y5 = 2130969226;
            // Z2 gets 2130968864 here, and Styleables.u7 repeats that number as a literal; the
            // array holds the number itself, so it does not follow a change made on this line.
            Z2 = 2130968864;
            Z5 = 2130969227;
            a1 = 2130968718;
            // a6 gets 2130969228, the last of the four values from X5 to a6 that Styleables.i0
            // copies in the same order.
            a6 = 2130969228;
            k1 = 2130968728;
            l0 = 2130968669;
            m0 = 2130968670;
            n0 = 2130968671;
            o1 = 2130968732;
            p7 = 2130969308;
            y2 = 2130968830;
        }

        /**
         * Private; Attributes exposes only static fields.
         */
        private Attributes() {
        }
    }

    /**
     * Four constants. a, b and c are consecutive at 2131034113, 2131034114 and 2131034115, while d
     * jumps to 2131034198, 83 above c.
     */
    public static final class Booleans {
        public static final int a = 2131034113;
        public static final int b = 2131034114;
        public static final int c = 2131034115;
        public static final int d = 2131034198;

        private Booleans() {
        }
    }

    /**
     * Letter-only names a to z run from 2131099814 to 2131099839 without a gap, and A restarts
     * higher at 2131099881. The static block fills Q, T through Z, a0, V0, W0 and Y0, all of which
     * fall inside runs they share with constant fields, so the split between constants and blank
     * finals is invisible in the values.
     */
    public static final class Colors {
        /**
         * A at 2131099881 is 42 above z; B follows at 2131099882 and C skips to 2131099884.
         */
        public static final int A = 2131099881;
        public static final int A0 = 2131100446;
        public static final int B = 2131099882;
        public static final int B0 = 2131100447;
        public static final int C = 2131099884;
        public static final int C0 = 2131100448;
        public static final int D = 2131099885;
        public static final int D0 = 2131100449;
        public static final int E = 2131099906;
        public static final int E0 = 2131100450;
        public static final int F = 2131099907;
        public static final int F0 = 2131100451;
        public static final int G = 2131099908;
        public static final int G0 = 2131100452;
        public static final int H = 2131099909;
        public static final int H0 = 2131100453;
        public static final int I = 2131099910;
        public static final int I0 = 2131100454;
        public static final int J = 2131099911;
        public static final int J0 = 2131100455;
        public static final int K = 2131099918;
        public static final int K0 = 2131100456;
        public static final int L = 2131099919;
        public static final int L0 = 2131100457;
        public static final int M = 2131099920;
        public static final int M0 = 2131100458;
        public static final int N = 2131099921;
        public static final int N0 = 2131100459;
        public static final int O = 2131099922;
        public static final int O0 = 2131100460;
        public static final int P = 2131099923;
        public static final int P0 = 2131100461;
        /**
         * Q, set to 2131100009 in the static block, opens a run that climbs by one through R, S, T
         * up to Z, then a0 to g0, ending at 2131100025. R and S are constants; T through a0 come
         * from the static block.
         */
        public static final int Q;
        public static final int Q0 = 2131100462;
        public static final int R = 2131100010;
        public static final int R0 = 2131100463;
        public static final int S = 2131100011;
        public static final int S0 = 2131100464;
        public static final int T;
        public static final int T0 = 2131100465;
        public static final int U;
        public static final int U0 = 2131100466;
        public static final int V;
        /**
         * V0, W0 and Y0 are blank finals at 2131100467, 2131100468 and 2131100470, with the
         * constant X0 at 2131100469 among them; together they continue the run from U0 at
         * 2131100466.
         */
        public static final int V0;
        public static final int W;
        public static final int W0;
        public static final int X;
        public static final int X0 = 2131100469;
        public static final int Y;
        public static final int Y0;
        public static final int Z;
        public static final int Z0 = 2131100479;
        /**
         * a at 2131099814 is the lowest value in Colors.
         */
        public static final int a = 2131099814;
        public static final int a0;
        public static final int a1 = 2131100480;
        public static final int b = 2131099815;
        /**
         * b0 at 2131100020 is a constant, one above a0, which the static block sets to 2131100019.
         */
        public static final int b0 = 2131100020;
        public static final int b1 = 2131100498;
        public static final int c = 2131099816;
        public static final int c0 = 2131100021;
        public static final int c1 = 2131100499;
        public static final int d = 2131099817;
        public static final int d0 = 2131100022;
        public static final int d1 = 2131100500;
        public static final int e = 2131099818;
        public static final int e0 = 2131100023;
        public static final int e1 = 2131100501;
        public static final int f = 2131099819;
        public static final int f0 = 2131100024;
        public static final int f1 = 2131100502;
        public static final int g = 2131099820;
        public static final int g0 = 2131100025;
        public static final int g1 = 2131100503;
        public static final int h = 2131099821;
        /**
         * h0 at 2131100056 is 31 above g0 at 2131100025, ending the run that began at Q.
         */
        public static final int h0 = 2131100056;
        public static final int h1 = 2131100504;
        public static final int i = 2131099822;
        public static final int i0 = 2131100057;
        public static final int i1 = 2131100505;
        public static final int j = 2131099823;
        public static final int j0 = 2131100095;
        public static final int j1 = 2131100516;
        public static final int k = 2131099824;
        public static final int k0 = 2131100096;
        public static final int k1 = 2131100517;
        public static final int l = 2131099825;
        public static final int l0 = 2131100377;
        public static final int l1 = 2131100519;
        public static final int m = 2131099826;
        public static final int m0 = 2131100378;
        public static final int m1 = 2131100520;
        public static final int n = 2131099827;
        public static final int n0 = 2131100389;
        public static final int n1 = 2131100521;
        public static final int o = 2131099828;
        public static final int o0 = 2131100390;
        public static final int o1 = 2131100522;
        public static final int p = 2131099829;
        public static final int p0 = 2131100391;
        public static final int p1 = 2131100533;
        public static final int q = 2131099830;
        public static final int q0 = 2131100392;
        public static final int q1 = 2131100534;
        public static final int r = 2131099831;
        public static final int r0 = 2131100393;
        public static final int r1 = 2131100535;
        public static final int s = 2131099832;
        public static final int s0 = 2131100394;
        public static final int s1 = 2131100536;
        public static final int t = 2131099833;
        public static final int t0 = 2131100395;
        public static final int t1 = 2131100537;
        public static final int u = 2131099834;
        public static final int u0 = 2131100396;
        public static final int u1 = 2131100538;
        public static final int v = 2131099835;
        public static final int v0 = 2131100397;
        public static final int v1 = 2131100564;
        public static final int w = 2131099836;
        public static final int w0 = 2131100398;
        public static final int w1 = 2131100565;
        public static final int x = 2131099837;
        public static final int x0 = 2131100399;
        public static final int y = 2131099838;
        public static final int y0 = 2131100400;
        public static final int z = 2131099839;
        public static final int z0 = 2131100445;

        static {
            // Twelve assignments, one for each blank final declared in Colors. Reading any of
            // these fields, for example T, initializes Colors and runs this block; reading a
            // constant such as R does not.
            Q = 2131100009;
            T = 2131100012;
            U = 2131100013;
            V = 2131100014;
            V0 = 2131100467;
            W = 2131100015;
            W0 = 2131100468;
            X = 2131100016;
            Y = 2131100017;
            Y0 = 2131100470;
            Z = 2131100018;
            a0 = 2131100019;
        }

        /**
         * Private; Colors exposes only static fields.
         */
        private Colors() {
        }
    }

    /**
     * From a at 2131165184 to w0 at 2131165258, 75 names hold 75 consecutive values: a–z, then
     * A–Z, then a0–w0. The static block supplies 23 blank finals, most of them inside a second run
     * from H0 to y1.
     */
    public static final class Dimensions {
        public static final int A = 2131165210;
        public static final int A0 = 2131165428;
        public static final int A1 = 2131165544;
        public static final int A2 = 2131165840;
        /**
         * B at 2131165211 follows A at 2131165210; the capital letters continue the run begun by
         * the lowercase letters.
         */
        public static final int B = 2131165211;
        public static final int B0 = 2131165429;
        public static final int B1 = 2131165563;
        /**
         * B2, E2, G2 and H2 are blank finals at 2131165841, 2131165844, 2131165846 and 2131165847;
         * with the constants around them, A2 at 2131165840 to J2 at 2131165849 forms a run of ten.
         */
        public static final int B2;
        public static final int C = 2131165212;
        public static final int C0 = 2131165430;
        public static final int C1 = 2131165564;
        public static final int C2 = 2131165842;
        public static final int D = 2131165213;
        public static final int D0 = 2131165431;
        public static final int D1 = 2131165565;
        public static final int D2 = 2131165843;
        public static final int E = 2131165214;
        public static final int E0 = 2131165432;
        public static final int E1 = 2131165624;
        public static final int E2;
        public static final int F = 2131165215;
        public static final int F0 = 2131165433;
        public static final int F1 = 2131165625;
        public static final int F2 = 2131165845;
        public static final int G = 2131165216;
        public static final int G0 = 2131165434;
        public static final int G1 = 2131165626;
        public static final int G2;
        public static final int H = 2131165217;
        public static final int H0 = 2131165465;
        public static final int H1 = 2131165628;
        public static final int H2;
        public static final int I = 2131165218;
        /**
         * I0 and J0 are blank finals at 2131165466 and 2131165467. From H0 at 2131165465 to y1 at
         * 2131165508, 44 names hold 44 consecutive values, and 18 of them get their value from the
         * static block rather than a literal initializer.
         */
        public static final int I0;
        public static final int I1 = 2131165629;
        public static final int I2 = 2131165848;
        public static final int J = 2131165219;
        public static final int J0;
        public static final int J1 = 2131165630;
        public static final int J2 = 2131165849;
        public static final int K = 2131165220;
        public static final int K0 = 2131165468;
        public static final int K1 = 2131165631;
        public static final int K2 = 2131165861;
        public static final int L = 2131165221;
        public static final int L0 = 2131165469;
        public static final int L1 = 2131165685;
        public static final int L2 = 2131165862;
        public static final int M = 2131165222;
        public static final int M0;
        public static final int M1 = 2131165686;
        public static final int M2 = 2131165863;
        public static final int N = 2131165223;
        public static final int N0;
        public static final int N1 = 2131165687;
        public static final int N2 = 2131165864;
        public static final int O = 2131165224;
        public static final int O0;
        /**
         * O1 gets 2131165802 from the static block, one below the constant P1 at 2131165803; N1,
         * the name before it, is far lower at 2131165687.
         */
        public static final int O1;
        public static final int O2 = 2131165865;
        public static final int P = 2131165225;
        public static final int P0;
        public static final int P1 = 2131165803;
        public static final int P2 = 2131165866;
        public static final int Q = 2131165226;
        public static final int Q0;
        public static final int Q1 = 2131165804;
        public static final int Q2 = 2131165867;
        public static final int R = 2131165227;
        public static final int R0;
        public static final int R1 = 2131165805;
        public static final int R2 = 2131165868;
        public static final int S = 2131165228;
        public static final int S0 = 2131165476;
        public static final int S1 = 2131165806;
        public static final int S2 = 2131165869;
        public static final int T = 2131165229;
        public static final int T0 = 2131165477;
        public static final int T1 = 2131165807;
        public static final int T2 = 2131165870;
        public static final int U = 2131165230;
        public static final int U0;
        public static final int U1 = 2131165808;
        public static final int U2 = 2131165871;
        public static final int V = 2131165231;
        public static final int V0 = 2131165479;
        public static final int V1 = 2131165809;
        public static final int V2 = 2131165872;
        public static final int W = 2131165232;
        public static final int W0 = 2131165480;
        public static final int W1 = 2131165810;
        public static final int W2 = 2131165873;
        public static final int X = 2131165233;
        public static final int X0 = 2131165481;
        public static final int X1 = 2131165811;
        public static final int X2 = 2131165874;
        public static final int Y = 2131165234;
        public static final int Y0;
        public static final int Y1 = 2131165812;
        public static final int Y2 = 2131165875;
        public static final int Z = 2131165235;
        public static final int Z0;
        public static final int Z1 = 2131165813;
        public static final int Z2 = 2131166050;
        /**
         * a at 2131165184 is the lowest value in Dimensions.
         */
        public static final int a = 2131165184;
        public static final int a0 = 2131165236;
        public static final int a1 = 2131165484;
        public static final int a2 = 2131165814;
        public static final int a3 = 2131166051;
        public static final int b = 2131165185;
        public static final int b0 = 2131165237;
        public static final int b1 = 2131165485;
        public static final int b2 = 2131165815;
        public static final int b3 = 2131166052;
        public static final int c = 2131165186;
        public static final int c0 = 2131165238;
        public static final int c1 = 2131165486;
        public static final int c2 = 2131165816;
        public static final int c3 = 2131166053;
        public static final int d = 2131165187;
        public static final int d0 = 2131165239;
        public static final int d1 = 2131165487;
        public static final int d2 = 2131165817;
        public static final int d3 = 2131166054;
        public static final int e = 2131165188;
        public static final int e0 = 2131165240;
        public static final int e1;
        public static final int e2 = 2131165818;
        public static final int e3 = 2131166055;
        public static final int f = 2131165189;
        public static final int f0 = 2131165241;
        public static final int f1 = 2131165489;
        public static final int f2 = 2131165819;
        public static final int f3 = 2131166056;
        public static final int g = 2131165190;
        public static final int g0 = 2131165242;
        public static final int g1 = 2131165490;
        public static final int g2 = 2131165820;
        public static final int g3 = 2131166057;
        public static final int h = 2131165191;
        public static final int h0 = 2131165243;
        public static final int h1 = 2131165491;
        public static final int h2 = 2131165821;
        public static final int i = 2131165192;
        public static final int i0 = 2131165244;
        public static final int i1 = 2131165492;
        public static final int i2 = 2131165822;
        public static final int j = 2131165193;
        public static final int j0 = 2131165245;
        public static final int j1;
        public static final int j2 = 2131165823;
        public static final int k = 2131165194;
        public static final int k0 = 2131165246;
        public static final int k1 = 2131165494;
        public static final int k2 = 2131165824;
        public static final int l = 2131165195;
        public static final int l0 = 2131165247;
        public static final int l1 = 2131165495;
        public static final int l2 = 2131165825;
        public static final int m = 2131165196;
        public static final int m0 = 2131165248;
        public static final int m1 = 2131165496;
        public static final int m2 = 2131165826;
        public static final int n = 2131165197;
        public static final int n0 = 2131165249;
        public static final int n1 = 2131165497;
        public static final int n2 = 2131165827;
        public static final int o = 2131165198;
        public static final int o0 = 2131165250;
        public static final int o1 = 2131165498;
        public static final int o2 = 2131165828;
        public static final int p = 2131165199;
        public static final int p0 = 2131165251;
        public static final int p1 = 2131165499;
        public static final int p2 = 2131165829;
        public static final int q = 2131165200;
        public static final int q0 = 2131165252;
        public static final int q1 = 2131165500;
        public static final int q2 = 2131165830;
        public static final int r = 2131165201;
        public static final int r0 = 2131165253;
        public static final int r1;
        public static final int r2 = 2131165831;
        public static final int s = 2131165202;
        public static final int s0 = 2131165254;
        public static final int s1;
        public static final int s2 = 2131165832;
        public static final int t = 2131165203;
        public static final int t0 = 2131165255;
        public static final int t1 = 2131165503;
        public static final int t2 = 2131165833;
        public static final int u = 2131165204;
        public static final int u0 = 2131165256;
        public static final int u1 = 2131165504;
        public static final int u2 = 2131165834;
        public static final int v = 2131165205;
        public static final int v0 = 2131165257;
        public static final int v1;
        public static final int v2 = 2131165835;
        public static final int w = 2131165206;
        public static final int w0 = 2131165258;
        public static final int w1 = 2131165506;
        public static final int w2 = 2131165836;
        public static final int x = 2131165207;
        /**
         * x0 jumps to 2131165386, 128 above w0 at 2131165258; x0, y0 and z0 then run to
         * 2131165388.
         */
        public static final int x0 = 2131165386;
        public static final int x1;
        public static final int x2 = 2131165837;
        public static final int y = 2131165208;
        public static final int y0 = 2131165387;
        public static final int y1;
        public static final int y2 = 2131165838;
        public static final int z = 2131165209;
        public static final int z0 = 2131165388;
        /**
         * z1 at 2131165543 is 35 above y1 at 2131165508, which closes the run that began at H0.
         */
        public static final int z1 = 2131165543;
        public static final int z2 = 2131165839;

        static {
            // Assigns the 23 blank finals of Dimensions, each exactly once. Any read of these
            // fields runs this block first; constant fields are read without initializing
            // Dimensions.
            B2 = 2131165841;
            E2 = 2131165844;
            G2 = 2131165846;
            H2 = 2131165847;
            I0 = 2131165466;
            J0 = 2131165467;
            M0 = 2131165470;
            N0 = 2131165471;
            O0 = 2131165472;
            O1 = 2131165802;
            P0 = 2131165473;
            Q0 = 2131165474;
            R0 = 2131165475;
            U0 = 2131165478;
            Y0 = 2131165482;
            Z0 = 2131165483;
            e1 = 2131165488;
            j1 = 2131165493;
            r1 = 2131165501;
            s1 = 2131165502;
            v1 = 2131165505;
            x1 = 2131165507;
            y1 = 2131165508;
        }

        /**
         * Private; Dimensions exposes only static fields.
         */
        private Dimensions() {
        }
    }

    /**
     * From a at 2131230726 to F0 at 2131230809, 84 names hold consecutive values (a–z, A–Z, a0–z0,
     * A0–F0). After that the values jump between small runs, and I0 and T0 are the two blank
     * finals.
     */
    public static final class Identifiers {
        public static final int A = 2131230752;
        public static final int A0 = 2131230804;
        public static final int B = 2131230753;
        public static final int B0 = 2131230805;
        public static final int C = 2131230754;
        public static final int C0 = 2131230806;
        public static final int D = 2131230755;
        public static final int D0 = 2131230807;
        public static final int E = 2131230756;
        public static final int E0 = 2131230808;
        public static final int F = 2131230757;
        public static final int F0 = 2131230809;
        public static final int G = 2131230758;
        /**
         * G0 at 2131230842 is 33 above F0 at 2131230809; H0 follows at 2131230843.
         */
        public static final int G0 = 2131230842;
        public static final int H = 2131230759;
        public static final int H0 = 2131230843;
        public static final int I = 2131230760;
        /**
         * I0 gets 2131231120 from the static block, 277 above H0 at 2131230843 and one below J0 at
         * 2131231121, so it opens the J0–N0 run rather than continuing H0.
         */
        public static final int I0;
        public static final int J = 2131230761;
        public static final int J0 = 2131231121;
        public static final int K = 2131230762;
        public static final int K0 = 2131231122;
        public static final int L = 2131230763;
        public static final int L0 = 2131231123;
        public static final int M = 2131230764;
        public static final int M0 = 2131231124;
        public static final int N = 2131230765;
        public static final int N0 = 2131231125;
        public static final int O = 2131230766;
        public static final int O0 = 2131231435;
        public static final int P = 2131230767;
        public static final int P0 = 2131231436;
        public static final int Q = 2131230768;
        public static final int Q0 = 2131231437;
        public static final int R = 2131230769;
        public static final int R0 = 2131231835;
        public static final int S = 2131230770;
        public static final int S0 = 2131231836;
        public static final int T = 2131230771;
        /**
         * T0 gets 2131231839 from the static block, between S0 at 2131231836 and U0 at 2131231843,
         * leaving gaps on both sides.
         */
        public static final int T0;
        public static final int U = 2131230772;
        public static final int U0 = 2131231843;
        public static final int V = 2131230773;
        public static final int V0 = 2131231844;
        public static final int W = 2131230774;
        public static final int W0 = 2131231845;
        public static final int X = 2131230775;
        public static final int X0 = 2131231846;
        public static final int Y = 2131230776;
        public static final int Y0 = 2131231847;
        public static final int Z = 2131230777;
        public static final int Z0 = 2131231848;
        /**
         * a at 2131230726 is the lowest value in Identifiers.
         */
        public static final int a = 2131230726;
        public static final int a0 = 2131230778;
        public static final int a1 = 2131231849;
        public static final int b = 2131230727;
        public static final int b0 = 2131230779;
        public static final int b1 = 2131231850;
        public static final int c = 2131230728;
        public static final int c0 = 2131230780;
        public static final int c1 = 2131231851;
        public static final int d = 2131230729;
        public static final int d0 = 2131230781;
        public static final int d1 = 2131231852;
        public static final int e = 2131230730;
        public static final int e0 = 2131230782;
        public static final int e1 = 2131231853;
        public static final int f = 2131230731;
        public static final int f0 = 2131230783;
        public static final int f1 = 2131231854;
        public static final int g = 2131230732;
        public static final int g0 = 2131230784;
        /**
         * g1 at 2131232032 is 178 above f1 at 2131231854, with h1 one above it.
         */
        public static final int g1 = 2131232032;
        public static final int h = 2131230733;
        public static final int h0 = 2131230785;
        public static final int h1 = 2131232033;
        public static final int i = 2131230734;
        public static final int i0 = 2131230786;
        public static final int j = 2131230735;
        public static final int j0 = 2131230787;
        public static final int k = 2131230736;
        public static final int k0 = 2131230788;
        public static final int l = 2131230737;
        public static final int l0 = 2131230789;
        public static final int m = 2131230738;
        public static final int m0 = 2131230790;
        public static final int n = 2131230739;
        public static final int n0 = 2131230791;
        public static final int o = 2131230740;
        public static final int o0 = 2131230792;
        public static final int p = 2131230741;
        public static final int p0 = 2131230793;
        public static final int q = 2131230742;
        public static final int q0 = 2131230794;
        public static final int r = 2131230743;
        public static final int r0 = 2131230795;
        public static final int s = 2131230744;
        public static final int s0 = 2131230796;
        public static final int t = 2131230745;
        public static final int t0 = 2131230797;
        public static final int u = 2131230746;
        public static final int u0 = 2131230798;
        public static final int v = 2131230747;
        public static final int v0 = 2131230799;
        public static final int w = 2131230748;
        public static final int w0 = 2131230800;
        public static final int x = 2131230749;
        public static final int x0 = 2131230801;
        public static final int y = 2131230750;
        public static final int y0 = 2131230802;
        public static final int z = 2131230751;
        public static final int z0 = 2131230803;

        static {
            // The only two assignments; reading I0 or T0 initializes Identifiers, reading any
            // other field here does not.
            I0 = 2131231120;
            T0 = 2131231839;
        }

        /**
         * Private; Identifiers exposes only static fields.
         */
        private Identifiers() {
        }
    }

    /**
     * Values are spread out more than in the other holders, with short runs such as a through j at
     * 2131361839 to 2131361848. Sixteen blank finals are set in the static block, and they sit
     * inside small runs next to constants.
     */
    public static final class Views {
        public static final int A = 2131362133;
        public static final int A0 = 2131363173;
        public static final int A1 = 2131363761;
        public static final int B = 2131362150;
        public static final int B0 = 2131363190;
        public static final int B1;
        public static final int C = 2131362157;
        public static final int C0 = 2131363192;
        public static final int C1;
        public static final int D = 2131362190;
        public static final int D0 = 2131363193;
        public static final int D1;
        public static final int E = 2131362192;
        public static final int E0 = 2131363198;
        public static final int E1 = 2131363900;
        public static final int F = 2131362195;
        public static final int F0 = 2131363232;
        public static final int F1 = 2131363902;
        public static final int G;
        public static final int G0 = 2131363235;
        public static final int G1 = 2131363903;
        public static final int H = 2131362216;
        public static final int H0 = 2131363269;
        public static final int H1 = 2131363913;
        public static final int I = 2131362217;
        public static final int I0 = 2131363365;
        public static final int I1 = 2131363927;
        public static final int J = 2131362224;
        public static final int J0 = 2131363367;
        public static final int J1 = 2131363928;
        public static final int K = 2131362225;
        public static final int K0 = 2131363368;
        public static final int K1;
        /**
         * L is a blank final at 2131362229. With M at 2131362230 and the static-block N and O at
         * 2131362231 and 2131362232, it forms a run that ends with P at 2131362233.
         */
        public static final int L;
        public static final int L0 = 2131363386;
        public static final int L1 = 2131363934;
        public static final int M = 2131362230;
        public static final int M0 = 2131363387;
        public static final int M1 = 2131363935;
        public static final int N;
        public static final int N0 = 2131363388;
        public static final int N1 = 2131363936;
        public static final int O;
        public static final int O0 = 2131363390;
        public static final int O1 = 2131363937;
        public static final int P = 2131362233;
        public static final int P0 = 2131363392;
        public static final int P1 = 2131363938;
        public static final int Q = 2131362279;
        public static final int Q0 = 2131363393;
        public static final int Q1 = 2131364258;
        public static final int R = 2131362308;
        public static final int R0 = 2131363394;
        public static final int R1 = 2131364260;
        public static final int S = 2131362317;
        public static final int S0 = 2131363400;
        public static final int S1 = 2131364261;
        public static final int T = 2131362320;
        public static final int T0 = 2131363404;
        public static final int T1;
        public static final int U = 2131362330;
        public static final int U0 = 2131363405;
        public static final int U1 = 2131364325;
        public static final int V = 2131362333;
        public static final int V0 = 2131363406;
        public static final int V1 = 2131364342;
        public static final int W = 2131362339;
        public static final int W0 = 2131363407;
        public static final int X = 2131362349;
        public static final int X0 = 2131363410;
        public static final int Y = 2131362375;
        public static final int Y0 = 2131363411;
        public static final int Z = 2131362396;
        public static final int Z0 = 2131363413;
        /**
         * a at 2131361839 starts a run of ten through j at 2131361848; k then skips to 2131361851.
         */
        public static final int a = 2131361839;
        public static final int a0 = 2131362411;
        public static final int a1 = 2131363414;
        public static final int b = 2131361840;
        /**
         * b0 gets 2131362426 in the static block, between a0 at 2131362411 and c0 at 2131362429.
         */
        public static final int b0;
        public static final int b1 = 2131363420;
        public static final int c = 2131361841;
        public static final int c0 = 2131362429;
        public static final int c1 = 2131363421;
        public static final int d = 2131361842;
        public static final int d0 = 2131362432;
        public static final int d1 = 2131363437;
        public static final int e = 2131361843;
        public static final int e0 = 2131362715;
        public static final int e1 = 2131363438;
        public static final int f = 2131361844;
        public static final int f0 = 2131362745;
        public static final int f1 = 2131363465;
        public static final int g = 2131361845;
        public static final int g0 = 2131362759;
        public static final int g1;
        public static final int h = 2131361846;
        public static final int h0 = 2131362764;
        public static final int h1;
        public static final int i = 2131361847;
        public static final int i0;
        public static final int i1;
        public static final int j = 2131361848;
        public static final int j0 = 2131362821;
        public static final int j1 = 2131363492;
        public static final int k = 2131361851;
        public static final int k0 = 2131362844;
        public static final int k1 = 2131363506;
        public static final int l = 2131361853;
        public static final int l0 = 2131362845;
        public static final int l1 = 2131363507;
        public static final int m = 2131361854;
        public static final int m0 = 2131362980;
        public static final int m1 = 2131363508;
        public static final int n = 2131361855;
        public static final int n0 = 2131362985;
        public static final int n1 = 2131363509;
        public static final int o = 2131361856;
        public static final int o0 = 2131363057;
        public static final int o1 = 2131363511;
        public static final int p = 2131361857;
        public static final int p0 = 2131363129;
        public static final int p1 = 2131363551;
        public static final int q = 2131361861;
        public static final int q0 = 2131363133;
        public static final int q1 = 2131363558;
        public static final int r = 2131361865;
        public static final int r0;
        public static final int r1 = 2131363559;
        public static final int s = 2131361867;
        public static final int s0;
        public static final int s1 = 2131363588;
        public static final int t = 2131361869;
        public static final int t0 = 2131363143;
        public static final int t1 = 2131363595;
        public static final int u = 2131361877;
        public static final int u0 = 2131363148;
        public static final int u1 = 2131363596;
        public static final int v = 2131361916;
        public static final int v0 = 2131363156;
        public static final int v1 = 2131363597;
        public static final int w = 2131361936;
        public static final int w0 = 2131363157;
        public static final int w1 = 2131363608;
        public static final int x = 2131361955;
        public static final int x0 = 2131363160;
        public static final int x1 = 2131363610;
        public static final int y = 2131361971;
        public static final int y0 = 2131363161;
        public static final int y1 = 2131363622;
        public static final int z = 2131362084;
        public static final int z0 = 2131363162;
        public static final int z1 = 2131363623;

        static {
            // Assigns the sixteen blank finals of Views. B1, C1 and D1 get 2131363785 to
            // 2131363787, a run of their own between A1 at 2131363761 and E1 at 2131363900.
            B1 = 2131363785;
            C1 = 2131363786;
            D1 = 2131363787;
            G = 2131362206;
            K1 = 2131363932;
            L = 2131362229;
            N = 2131362231;
            O = 2131362232;
            T1 = 2131364310;
            b0 = 2131362426;
            g1 = 2131363484;
            h1 = 2131363486;
            i0 = 2131362769;
            i1 = 2131363487;
            r0 = 2131363141;
            s0 = 2131363142;
        }

        /**
         * Private; Views exposes only static fields.
         */
        private Views() {
        }
    }

    /**
     * Fifteen identifiers a through o. Only c is a blank final; its value 2131427342 continues a
     * and b at 2131427340 and 2131427341, after which d jumps to 2131427345.
     */
    public static final class Integers {
        public static final int a = 2131427340;
        public static final int b = 2131427341;
        public static final int c;
        public static final int d = 2131427345;
        public static final int e = 2131427349;
        public static final int f = 2131427352;
        public static final int g = 2131427358;
        public static final int h = 2131427359;
        public static final int i = 2131427368;
        public static final int j = 2131427370;
        public static final int k = 2131427371;
        public static final int l = 2131427372;
        public static final int m = 2131427373;
        public static final int n = 2131427376;
        public static final int o = 2131427383;

        static {
            // The only assignment here. Reading c initializes Integers; reading any other field
            // does not.
            c = 2131427342;
        }

        /**
         * Private; Integers exposes only static fields.
         */
        private Integers() {
        }
    }

    /**
     * Four constants, a through d, consecutive from 2131492864 to 2131492867.
     */
    public static final class Menus {
        public static final int a = 2131492864;
        public static final int b = 2131492865;
        public static final int c = 2131492866;
        public static final int d = 2131492867;

        private Menus() {
        }
    }

    public static final class Layouts {
        public static final int A = 2131558484;
        public static final int B = 2131558485;
        public static final int C;
        public static final int D;
        public static final int E;
        public static final int F;
        public static final int G;
        public static final int H;
        public static final int I = 2131558588;
        public static final int J;
        public static final int K;
        public static final int L;
        public static final int M;
        public static final int N;
        public static final int O;
        public static final int P;
        public static final int Q;
        public static final int R;
        public static final int S = 2131558765;
        public static final int T = 2131558766;
        public static final int U = 2131558775;
        public static final int V = 2131558776;
        public static final int W = 2131558780;
        public static final int X = 2131558781;
        public static final int Y = 2131558820;
        public static final int Z = 2131558821;
        /**
         * a at 2131558458 is the lowest value in Layouts.
         */
        public static final int a = 2131558458;
        public static final int a0 = 2131558822;
        public static final int b = 2131558459;
        public static final int b0 = 2131558843;
        public static final int c = 2131558460;
        public static final int d = 2131558461;
        public static final int e = 2131558462;
        public static final int f = 2131558463;
        public static final int g = 2131558464;
        public static final int h = 2131558465;
        public static final int i = 2131558466;
        public static final int j = 2131558467;
        public static final int k = 2131558468;
        public static final int l = 2131558469;
        public static final int m = 2131558470;
        public static final int n = 2131558471;
        public static final int o = 2131558472;
        public static final int p = 2131558473;
        public static final int q = 2131558474;
        public static final int r = 2131558475;
        public static final int s = 2131558476;
        public static final int t = 2131558477;
        public static final int u = 2131558478;
        public static final int v = 2131558479;
        public static final int w = 2131558480;
        public static final int x = 2131558481;
        public static final int y = 2131558482;
        public static final int z = 2131558483;

        static {
            // Assigns the fifteen blank finals of Layouts: C through H, J through P, then Q and R,
            // in that value order.
            C = 2131558582;
            D = 2131558583;
            E = 2131558584;
            F = 2131558585;
            G = 2131558586;
            H = 2131558587;
            J = 2131558589;
            K = 2131558590;
            L = 2131558591;
            M = 2131558592;
            N = 2131558593;
            O = 2131558594;
            P = 2131558595;
            // Q and R get 2131558756 and 2131558757, far above P at 2131558595 and just below S at
            // 2131558765.
            Q = 2131558756;
            R = 2131558757;
        }

        /**
         * Private; Layouts exposes only static fields.
         */
        private Layouts() {
        }
    }

    /**
     * a through M hold 39 consecutive values from 2131886792 to 2131886830, and the later names
     * are more widely spaced. P, Q and U are the blank finals.
     */
    public static final class Styles {
        public static final int A = 2131886818;
        public static final int B = 2131886819;
        public static final int C = 2131886820;
        public static final int D = 2131886821;
        public static final int E = 2131886822;
        public static final int F = 2131886823;
        public static final int G = 2131886824;
        public static final int H = 2131886825;
        public static final int I = 2131886826;
        public static final int J = 2131886827;
        public static final int K = 2131886828;
        public static final int L = 2131886829;
        public static final int M = 2131886830;
        /**
         * N jumps to 2131886909, 79 above M.
         */
        public static final int N = 2131886909;
        public static final int O = 2131887014;
        /**
         * P and Q get 2131887057 and 2131887058 in the static block, 43 and 44 above O at
         * 2131887014.
         */
        public static final int P;
        public static final int Q;
        public static final int R = 2131887197;
        public static final int S = 2131887198;
        public static final int T = 2131887284;
        /**
         * U gets 2131887550 in the static block, between T at 2131887284 and V at 2131887621.
         */
        public static final int U;
        public static final int V = 2131887621;
        public static final int W = 2131887622;
        public static final int X = 2131887623;
        public static final int Y = 2131887624;
        public static final int Z = 2131887625;
        /**
         * a at 2131886792 is the lowest value in Styles.
         */
        public static final int a = 2131886792;
        public static final int a0 = 2131887713;
        public static final int b = 2131886793;
        public static final int b0 = 2131887754;
        public static final int c = 2131886794;
        public static final int d = 2131886795;
        public static final int e = 2131886796;
        public static final int f = 2131886797;
        public static final int g = 2131886798;
        public static final int h = 2131886799;
        public static final int i = 2131886800;
        public static final int j = 2131886801;
        public static final int k = 2131886802;
        public static final int l = 2131886803;
        public static final int m = 2131886804;
        public static final int n = 2131886805;
        public static final int o = 2131886806;
        public static final int p = 2131886807;
        public static final int q = 2131886808;
        public static final int r = 2131886809;
        public static final int s = 2131886810;
        public static final int t = 2131886811;
        public static final int u = 2131886812;
        public static final int v = 2131886813;
        public static final int w = 2131886814;
        public static final int x = 2131886815;
        public static final int y = 2131886816;
        public static final int z = 2131886817;

        static {
            // Three assignments; reading P, Q or U initializes Styles.
            P = 2131887057;
            Q = 2131887058;
            U = 2131887550;
        }

        /**
         * Private; Styles exposes only static fields.
         */
        private Styles() {
        }
    }

    /**
     * Unlike Attributes, the name order here does not give rising values in every place: the
     * values come in runs, and some names are swapped or out of step, so a value here cannot be
     * inferred from its name. Eighteen fields are blank finals set in the static block.
     */
    public static final class Strings {
        public static final int A = 2131951674;
        public static final int A0 = 2131951717;
        public static final int A1 = 2131951778;
        public static final int A2 = 2131951830;
        public static final int A3 = 2131951973;
        public static final int A4 = 2131952030;
        public static final int A5 = 2131952065;
        public static final int A6 = 2131952150;
        public static final int A7 = 2131952204;
        public static final int A8 = 2131952260;
        public static final int B = 2131951675;
        public static final int B0 = 2131951718;
        public static final int B1 = 2131951779;
        public static final int B2 = 2131951831;
        public static final int B3 = 2131951974;
        public static final int B4 = 2131952031;
        public static final int B5 = 2131952067;
        public static final int B6 = 2131952151;
        public static final int B7 = 2131952205;
        public static final int C = 2131951676;
        public static final int C0 = 2131951719;
        public static final int C1 = 2131951780;
        public static final int C2 = 2131951832;
        public static final int C3 = 2131951975;
        public static final int C4;
        public static final int C5 = 2131952068;
        public static final int C6 = 2131952152;
        public static final int C7 = 2131952206;
        public static final int D = 2131951677;
        /**
         * D0 is 2131951723, while E0, F0 and G0 are 2131951720 to 2131951722 and H0 is 2131951724,
         * so D0 breaks the rising order of the names around it.
         */
        public static final int D0 = 2131951723;
        public static final int D1 = 2131951781;
        public static final int D2 = 2131951833;
        public static final int D3 = 2131951976;
        public static final int D4 = 2131952033;
        public static final int D5 = 2131952069;
        public static final int D6 = 2131952155;
        public static final int D7 = 2131952207;
        public static final int E = 2131951678;
        public static final int E0 = 2131951720;
        public static final int E1 = 2131951782;
        public static final int E2 = 2131951834;
        public static final int E3 = 2131951977;
        public static final int E4 = 2131952034;
        public static final int E5 = 2131952072;
        public static final int E6 = 2131952156;
        public static final int E7 = 2131952208;
        public static final int F = 2131951679;
        public static final int F0 = 2131951721;
        public static final int F1 = 2131951783;
        public static final int F2 = 2131951835;
        public static final int F3 = 2131951978;
        public static final int F4 = 2131952035;
        public static final int F5 = 2131952070;
        public static final int F6 = 2131952157;
        public static final int F7 = 2131952209;
        public static final int G = 2131951680;
        public static final int G0 = 2131951722;
        public static final int G1 = 2131951784;
        public static final int G2 = 2131951836;
        public static final int G3 = 2131951979;
        public static final int G4 = 2131952036;
        public static final int G5 = 2131952071;
        public static final int G6 = 2131952158;
        public static final int G7;
        public static final int H = 2131951681;
        public static final int H0 = 2131951724;
        public static final int H1 = 2131951785;
        public static final int H2 = 2131951837;
        public static final int H3 = 2131951980;
        public static final int H4 = 2131952037;
        public static final int H5 = 2131952073;
        public static final int H6 = 2131952159;
        public static final int H7;
        public static final int I = 2131951682;
        public static final int I0 = 2131951725;
        public static final int I1 = 2131951786;
        public static final int I2 = 2131951838;
        public static final int I3 = 2131951981;
        public static final int I4 = 2131952038;
        public static final int I5 = 2131952074;
        public static final int I6 = 2131952160;
        public static final int I7 = 2131952212;
        public static final int J = 2131951683;
        public static final int J0 = 2131951726;
        public static final int J1 = 2131951787;
        public static final int J2 = 2131951839;
        public static final int J3 = 2131951982;
        public static final int J4 = 2131952039;
        public static final int J5 = 2131952075;
        public static final int J6 = 2131952161;
        public static final int J7;
        public static final int K = 2131951684;
        public static final int K0 = 2131951727;
        public static final int K1 = 2131951788;
        public static final int K2 = 2131951840;
        public static final int K3 = 2131951983;
        public static final int K4 = 2131952040;
        public static final int K5 = 2131952076;
        public static final int K6 = 2131952162;
        public static final int K7;
        public static final int L = 2131951685;
        /**
         * L0 is 2131951731, above M0, N0 and O0 at 2131951728 to 2131951730; P0 then continues at
         * 2131951732.
         */
        public static final int L0 = 2131951731;
        public static final int L1 = 2131951789;
        public static final int L2 = 2131951841;
        public static final int L3 = 2131951984;
        public static final int L4 = 2131952041;
        public static final int L5 = 2131952077;
        public static final int L6 = 2131952163;
        public static final int L7;
        public static final int M = 2131951686;
        public static final int M0 = 2131951728;
        public static final int M1 = 2131951790;
        public static final int M2 = 2131951854;
        public static final int M3 = 2131951985;
        public static final int M4 = 2131952042;
        public static final int M5;
        public static final int M6 = 2131952164;
        public static final int M7;
        public static final int N = 2131951687;
        public static final int N0 = 2131951729;
        public static final int N1 = 2131951791;
        public static final int N2 = 2131951855;
        public static final int N3 = 2131951986;
        public static final int N4 = 2131952043;
        public static final int N5 = 2131952079;
        public static final int N6 = 2131952165;
        public static final int N7 = 2131952217;
        public static final int O = 2131951688;
        public static final int O0 = 2131951730;
        public static final int O1 = 2131951792;
        public static final int O2 = 2131951856;
        public static final int O3 = 2131951987;
        public static final int O4 = 2131952044;
        public static final int O5 = 2131952080;
        public static final int O6 = 2131952166;
        public static final int O7;
        public static final int P = 2131951689;
        public static final int P0 = 2131951732;
        /**
         * P1 and Q1 are 2131951798 and 2131951799, above R1 through V1 at 2131951793 to
         * 2131951797, so those names do not follow rising order.
         */
        public static final int P1 = 2131951798;
        public static final int P2 = 2131951919;
        public static final int P3 = 2131951988;
        public static final int P4 = 2131952045;
        public static final int P5 = 2131952085;
        public static final int P6 = 2131952167;
        public static final int P7;
        public static final int Q = 2131951690;
        public static final int Q0 = 2131951733;
        public static final int Q1 = 2131951799;
        public static final int Q2 = 2131951920;
        public static final int Q3 = 2131951989;
        public static final int Q4 = 2131952046;
        public static final int Q5 = 2131952086;
        public static final int Q6 = 2131952168;
        public static final int Q7;
        public static final int R = 2131951691;
        public static final int R0 = 2131951734;
        public static final int R1 = 2131951793;
        public static final int R2 = 2131951921;
        public static final int R3 = 2131951990;
        public static final int R4 = 2131952047;
        public static final int R5 = 2131952087;
        public static final int R6 = 2131952169;
        public static final int R7 = 2131952225;
        public static final int S = 2131951692;
        public static final int S0 = 2131951735;
        public static final int S1 = 2131951794;
        public static final int S2 = 2131951922;
        public static final int S3 = 2131951991;
        public static final int S4 = 2131952049;
        public static final int S5 = 2131952088;
        public static final int S6 = 2131952170;
        public static final int S7 = 2131952226;
        public static final int T = 2131951693;
        public static final int T0 = 2131951736;
        public static final int T1 = 2131951795;
        public static final int T2 = 2131951923;
        public static final int T3 = 2131951992;
        public static final int T4 = 2131952050;
        public static final int T5 = 2131952089;
        public static final int T6 = 2131952171;
        public static final int T7 = 2131952227;
        public static final int U = 2131951694;
        public static final int U0 = 2131951740;
        public static final int U1 = 2131951796;
        public static final int U2 = 2131951924;
        public static final int U3 = 2131951993;
        public static final int U4 = 2131952051;
        public static final int U5 = 2131952092;
        public static final int U6 = 2131952172;
        public static final int U7 = 2131952228;
        public static final int V = 2131951695;
        public static final int V0 = 2131951737;
        public static final int V1 = 2131951797;
        public static final int V2 = 2131951925;
        public static final int V3 = 2131951994;
        /**
         * V4 jumps to 2131952112 from U4 at 2131952051, and the names from V4 to n5 rise from
         * there, while o5 drops back to 2131952054.
         */
        public static final int V4 = 2131952112;
        public static final int V5 = 2131952090;
        public static final int V6 = 2131952173;
        public static final int V7;
        public static final int W = 2131951696;
        public static final int W0 = 2131951738;
        public static final int W1 = 2131951800;
        public static final int W2 = 2131951926;
        public static final int W3 = 2131951995;
        public static final int W4 = 2131952113;
        public static final int W5 = 2131952091;
        public static final int W6 = 2131952174;
        public static final int W7 = 2131952230;
        public static final int X = 2131951697;
        public static final int X0 = 2131951739;
        public static final int X1 = 2131951801;
        public static final int X2 = 2131951927;
        public static final int X3 = 2131951996;
        public static final int X4 = 2131952114;
        public static final int X5 = 2131952093;
        public static final int X6 = 2131952175;
        public static final int X7 = 2131952231;
        public static final int Y = 2131951698;
        public static final int Y0 = 2131951757;
        public static final int Y1 = 2131951802;
        public static final int Y2 = 2131951928;
        public static final int Y3 = 2131951997;
        public static final int Y4 = 2131952115;
        public static final int Y5 = 2131952094;
        public static final int Y6 = 2131952176;
        public static final int Y7 = 2131952232;
        public static final int Z = 2131951699;
        public static final int Z0 = 2131951758;
        public static final int Z1 = 2131951803;
        public static final int Z2 = 2131951929;
        public static final int Z3 = 2131951998;
        public static final int Z4 = 2131952116;
        public static final int Z5 = 2131952095;
        public static final int Z6 = 2131952177;
        public static final int Z7 = 2131952233;
        /**
         * a at 2131951622 is the lowest value in Strings; a through f are consecutive, ending at
         * 2131951627.
         */
        public static final int a = 2131951622;
        public static final int a0 = 2131951700;
        public static final int a1 = 2131951750;
        public static final int a2 = 2131951804;
        public static final int a3 = 2131951930;
        public static final int a4 = 2131951999;
        public static final int a5 = 2131952117;
        public static final int a6 = 2131952096;
        public static final int a7 = 2131952178;
        public static final int a8 = 2131952234;
        public static final int b = 2131951623;
        public static final int b0 = 2131951701;
        public static final int b1 = 2131951751;
        public static final int b2 = 2131951805;
        public static final int b3 = 2131951931;
        public static final int b4 = 2131952000;
        public static final int b5 = 2131952118;
        public static final int b6 = 2131952097;
        public static final int b7 = 2131952179;
        public static final int b8 = 2131952235;
        public static final int c = 2131951624;
        public static final int c0 = 2131951702;
        public static final int c1 = 2131951752;
        public static final int c2 = 2131951806;
        public static final int c3 = 2131951932;
        public static final int c4 = 2131952001;
        public static final int c5 = 2131952119;
        public static final int c6 = 2131952098;
        public static final int c7 = 2131952180;
        public static final int c8 = 2131952236;
        public static final int d = 2131951625;
        public static final int d0 = 2131951703;
        public static final int d1 = 2131951753;
        public static final int d2 = 2131951807;
        public static final int d3 = 2131951943;
        public static final int d4 = 2131952002;
        public static final int d5 = 2131952120;
        public static final int d6 = 2131952101;
        public static final int d7 = 2131952181;
        public static final int d8 = 2131952237;
        public static final int e = 2131951626;
        public static final int e0 = 2131951704;
        public static final int e1 = 2131951754;
        public static final int e2 = 2131951808;
        public static final int e3 = 2131951944;
        public static final int e4 = 2131952003;
        public static final int e5 = 2131952121;
        public static final int e6 = 2131952099;
        public static final int e7 = 2131952182;
        public static final int e8 = 2131952238;
        public static final int f = 2131951627;
        public static final int f0 = 2131951705;
        public static final int f1 = 2131951755;
        public static final int f2 = 2131951809;
        public static final int f3 = 2131951945;
        public static final int f4 = 2131952004;
        public static final int f5 = 2131952122;
        public static final int f6 = 2131952100;
        public static final int f7 = 2131952183;
        public static final int f8;
        /**
         * g jumps to 2131951654, 27 above f, and g through l run to 2131951659.
         */
        public static final int g = 2131951654;
        public static final int g0 = 2131951706;
        public static final int g1 = 2131951756;
        public static final int g2 = 2131951810;
        public static final int g3 = 2131951946;
        public static final int g4 = 2131952005;
        public static final int g5 = 2131952123;
        public static final int g6 = 2131952102;
        public static final int g7 = 2131952184;
        public static final int g8;
        public static final int h = 2131951655;
        public static final int h0 = 2131951707;
        public static final int h1 = 2131951763;
        public static final int h2 = 2131951811;
        public static final int h3 = 2131951947;
        public static final int h4 = 2131952006;
        public static final int h5 = 2131952124;
        public static final int h6 = 2131952103;
        public static final int h7 = 2131952185;
        public static final int h8;
        public static final int i = 2131951656;
        public static final int i0 = 2131951708;
        public static final int i1 = 2131951759;
        public static final int i2 = 2131951812;
        public static final int i3 = 2131951948;
        public static final int i4 = 2131952007;
        public static final int i5 = 2131952125;
        public static final int i6 = 2131952104;
        public static final int i7 = 2131952186;
        public static final int i8 = 2131952241;
        public static final int j = 2131951657;
        public static final int j0 = 2131951709;
        public static final int j1 = 2131951760;
        public static final int j2 = 2131951813;
        public static final int j3 = 2131951949;
        public static final int j4 = 2131952008;
        public static final int j5 = 2131952126;
        public static final int j6 = 2131952105;
        public static final int j7 = 2131952187;
        public static final int j8;
        public static final int k = 2131951658;
        public static final int k0 = 2131951741;
        public static final int k1 = 2131951761;
        public static final int k2 = 2131951814;
        public static final int k3 = 2131951950;
        public static final int k4 = 2131952009;
        public static final int k5 = 2131952127;
        public static final int k6 = 2131952136;
        public static final int k7 = 2131952188;
        public static final int k8 = 2131952243;
        public static final int l = 2131951659;
        public static final int l0 = 2131951742;
        public static final int l1 = 2131951762;
        public static final int l2 = 2131951815;
        public static final int l3 = 2131951951;
        public static final int l4 = 2131952010;
        public static final int l5 = 2131952128;
        public static final int l6 = 2131952137;
        public static final int l7 = 2131952189;
        public static final int l8 = 2131952245;
        /**
         * m is 2131951661 and n is 2131951660, so the two names hold their values in swapped
         * order; o continues at 2131951662.
         */
        public static final int m = 2131951661;
        public static final int m0 = 2131951743;
        public static final int m1 = 2131951764;
        public static final int m2 = 2131951816;
        public static final int m3 = 2131951957;
        public static final int m4 = 2131952011;
        public static final int m5 = 2131952129;
        public static final int m6 = 2131952138;
        public static final int m7 = 2131952190;
        public static final int m8 = 2131952246;
        public static final int n = 2131951660;
        public static final int n0 = 2131951744;
        public static final int n1 = 2131951765;
        public static final int n2 = 2131951817;
        public static final int n3 = 2131951952;
        public static final int n4 = 2131952012;
        public static final int n5 = 2131952130;
        public static final int n6 = 2131952139;
        public static final int n7 = 2131952191;
        public static final int n8 = 2131952247;
        public static final int o = 2131951662;
        public static final int o0 = 2131951745;
        public static final int o1 = 2131951766;
        public static final int o2 = 2131951818;
        public static final int o3 = 2131951953;
        public static final int o4 = 2131952013;
        /**
         * o5 is 2131952054, below n5 at 2131952130; o5 through z5 form a lower run up to
         * 2131952064.
         */
        public static final int o5 = 2131952054;
        public static final int o6 = 2131952140;
        public static final int o7 = 2131952192;
        public static final int o8 = 2131952248;
        public static final int p = 2131951663;
        public static final int p0 = 2131951746;
        public static final int p1 = 2131951767;
        public static final int p2 = 2131951819;
        public static final int p3 = 2131951954;
        public static final int p4 = 2131952014;
        public static final int p5 = 2131952055;
        public static final int p6 = 2131952141;
        public static final int p7 = 2131952193;
        public static final int p8 = 2131952249;
        public static final int q = 2131951664;
        public static final int q0 = 2131951747;
        public static final int q1 = 2131951768;
        public static final int q2 = 2131951820;
        public static final int q3 = 2131951955;
        public static final int q4 = 2131952015;
        public static final int q5 = 2131952056;
        public static final int q6 = 2131952142;
        public static final int q7 = 2131952194;
        public static final int q8 = 2131952250;
        public static final int r = 2131951665;
        public static final int r0 = 2131951748;
        public static final int r1 = 2131951769;
        public static final int r2 = 2131951821;
        public static final int r3 = 2131951956;
        public static final int r4 = 2131952016;
        public static final int r5 = 2131952057;
        public static final int r6 = 2131952143;
        public static final int r7 = 2131952195;
        public static final int r8 = 2131952251;
        public static final int s = 2131951666;
        public static final int s0 = 2131951749;
        public static final int s1 = 2131951770;
        public static final int s2 = 2131951822;
        public static final int s3 = 2131951958;
        public static final int s4 = 2131952018;
        public static final int s5 = 2131952058;
        public static final int s6 = 2131952144;
        public static final int s7 = 2131952196;
        public static final int s8 = 2131952252;
        public static final int t = 2131951667;
        public static final int t0 = 2131951710;
        public static final int t1 = 2131951771;
        public static final int t2 = 2131951823;
        public static final int t3 = 2131951959;
        public static final int t4 = 2131952021;
        public static final int t5 = 2131952061;
        public static final int t6 = 2131952145;
        public static final int t7 = 2131952197;
        public static final int t8 = 2131952253;
        public static final int u = 2131951668;
        public static final int u0 = 2131951711;
        public static final int u1 = 2131951772;
        public static final int u2 = 2131951824;
        public static final int u3 = 2131951967;
        public static final int u4 = 2131952023;
        public static final int u5 = 2131952059;
        public static final int u6 = 2131952146;
        public static final int u7 = 2131952198;
        public static final int u8 = 2131952254;
        public static final int v = 2131951669;
        public static final int v0 = 2131951712;
        public static final int v1 = 2131951777;
        public static final int v2 = 2131951825;
        public static final int v3 = 2131951968;
        public static final int v4;
        public static final int v5 = 2131952060;
        public static final int v6 = 2131952147;
        public static final int v7 = 2131952199;
        public static final int v8 = 2131952255;
        public static final int w = 2131951670;
        public static final int w0 = 2131951716;
        public static final int w1 = 2131951773;
        public static final int w2 = 2131951826;
        public static final int w3 = 2131951969;
        public static final int w4 = 2131952026;
        public static final int w5 = 2131952062;
        public static final int w6 = 2131952153;
        public static final int w7 = 2131952200;
        public static final int w8 = 2131952256;
        public static final int x = 2131951671;
        public static final int x0 = 2131951713;
        public static final int x1 = 2131951774;
        public static final int x2 = 2131951827;
        public static final int x3 = 2131951970;
        public static final int x4 = 2131952027;
        public static final int x5 = 2131952063;
        public static final int x6 = 2131952154;
        public static final int x7 = 2131952201;
        public static final int x8 = 2131952257;
        public static final int y = 2131951672;
        public static final int y0 = 2131951714;
        public static final int y1 = 2131951775;
        public static final int y2 = 2131951828;
        public static final int y3;
        public static final int y4 = 2131952028;
        public static final int y5 = 2131952066;
        public static final int y6 = 2131952148;
        public static final int y7 = 2131952202;
        public static final int y8 = 2131952258;
        public static final int z = 2131951673;
        public static final int z0 = 2131951715;
        public static final int z1 = 2131951776;
        public static final int z2 = 2131951829;
        public static final int z3 = 2131951972;
        public static final int z4 = 2131952029;
        public static final int z5 = 2131952064;
        public static final int z6 = 2131952149;
        public static final int z7 = 2131952203;
        public static final int z8 = 2131952259;

        static {
            // Assigns the eighteen blank finals of Strings. Several fall in places where the name
            // order breaks: g8 gets 2131952244 while h8 gets 2131952240, so among f8 to l8 g8 is
            // out of step.
            C4 = 2131952032;
            G7 = 2131952210;
            H7 = 2131952211;
            J7 = 2131952213;
            K7 = 2131952214;
            L7 = 2131952215;
            M5 = 2131952078;
            M7 = 2131952216;
            O7 = 2131952218;
            P7 = 2131952219;
            Q7 = 2131952224;
            V7 = 2131952229;
            f8 = 2131952239;
            g8 = 2131952244;
            // h8 at 2131952240, with the constant i8 at 2131952241 and j8 at 2131952242 set here,
            // sits between f8 and k8 at 2131952239 and 2131952243.
            h8 = 2131952240;
            j8 = 2131952242;
            v4 = 2131952025;
            y3 = 2131951971;
        }

        /**
         * Private; Strings exposes only static fields.
         */
        private Strings() {
        }
    }

    /**
     * Two kinds of field. The 65 int arrays hold literal copies of values defined in Attributes,
     * plus values from a lower range near 16842000 to 16844000 that appear in no other holder. The
     * small ints count up from 0 in the name order that follows each array, one value per array
     * slot. Many of these ints are blank finals, and the arrays are built in the static block.
     */
    public static final class Styleables {
        /**
         * A = 25 is part of the count after array a: in name order b is 0, c is 1 … z is 24, then
         * A 25, B 26, C 27 and D 28, which covers the 29 entries of a. Since ints and arrays are
         * declared in separate groups, this pairing shows only when names are read in the order
         * a…z, A…Z, a0….
         */
        public static final int A = 25;
        public static final int A1 = 31;
        public static final int A2 = 83;
        public static final int A3;
        public static final int A4;
        public static final int A5 = 5;
        public static final int A6 = 6;
        public static final int A7 = 5;
        public static final int A8 = 17;
        public static final int Ab;
        /**
         * Ac through Ec are 0 to 4, one for each of the five entries of zc; the ints after Fc and
         * Jc likewise run 0 to 2 for their three entries.
         */
        public static final int Ac = 0;
        public static final int B = 26;
        /**
         * B0 through H0 count 0 to 6 after array A0, which has seven entries.
         */
        public static final int B0 = 0;
        public static final int B1 = 32;
        public static final int B2 = 84;
        public static final int B3;
        public static final int B4;
        public static final int B5 = 6;
        public static final int B6 = 7;
        public static final int B7 = 6;
        public static final int B8 = 18;
        public static final int B9;
        public static final int Ba;
        public static final int Bb;
        public static final int Bc = 1;
        public static final int C = 27;
        public static final int C0 = 1;
        public static final int C1 = 33;
        public static final int C2 = 85;
        public static final int C3;
        public static final int C4;
        public static final int C6 = 8;
        public static final int C7 = 7;
        public static final int C8 = 19;
        public static final int Ca;
        public static final int Cb;
        public static final int Cc = 2;
        public static final int D = 28;
        public static final int D0 = 2;
        public static final int D1 = 34;
        public static final int D2 = 86;
        public static final int D3;
        public static final int D4;
        /**
         * D5 and E5 are 0 and 1, after the two-entry array C5.
         */
        public static final int D5 = 0;
        public static final int D6 = 9;
        public static final int D7 = 8;
        public static final int D8 = 20;
        public static final int D9 = 0;
        public static final int Da;
        public static final int Db;
        public static final int Dc = 3;
        public static final int E0 = 3;
        public static final int E1 = 35;
        public static final int E2 = 87;
        public static final int E4;
        public static final int E5 = 1;
        public static final int E7 = 9;
        public static final int E8 = 21;
        public static final int E9 = 1;
        public static final int Ea;
        public static final int Eb;
        public static final int Ec = 4;
        /**
         * F and H are both 0 because E and G each hold a single entry, so the count after each
         * array stops at zero.
         */
        public static final int F = 0;
        public static final int F0 = 4;
        public static final int F1 = 36;
        public static final int F2 = 88;
        public static final int F3;
        public static final int F4;
        public static final int F6;
        public static final int F7 = 10;
        public static final int F8 = 22;
        public static final int F9 = 2;
        public static final int Fa;
        public static final int Fb;
        public static final int G0 = 5;
        public static final int G1 = 37;
        public static final int G2 = 89;
        public static final int G3;
        public static final int G4;
        public static final int G5 = 0;
        public static final int G6;
        public static final int G7 = 11;
        public static final int G9 = 3;
        public static final int Ga;
        public static final int Gb;
        public static final int Gc = 0;
        public static final int H = 0;
        public static final int H0 = 6;
        public static final int H1 = 38;
        public static final int H2 = 90;
        public static final int H3;
        public static final int H4;
        public static final int H5 = 1;
        public static final int H6;
        public static final int H7 = 12;
        public static final int H8 = 0;
        public static final int H9 = 4;
        public static final int Ha;
        public static final int Hb;
        public static final int Hc = 1;
        public static final int I1 = 39;
        public static final int I2 = 91;
        public static final int I3;
        public static final int I5 = 2;
        public static final int I7 = 13;
        public static final int I8 = 1;
        public static final int I9 = 5;
        public static final int Ia;
        public static final int Ib;
        public static final int Ic = 2;
        /**
         * J through O count 0 to 5 for the six entries of array I; Q and R then give 0 and 1 for
         * the two entries of P.
         */
        public static final int J = 0;
        public static final int J0 = 0;
        public static final int J1 = 40;
        public static final int J2 = 92;
        public static final int J4;
        public static final int J5 = 3;
        public static final int J6 = 0;
        public static final int J7 = 14;
        public static final int J8 = 2;
        public static final int J9 = 6;
        public static final int Ja;
        public static final int Jb;
        public static final int K = 1;
        public static final int K0 = 1;
        public static final int K1 = 41;
        public static final int K2 = 93;
        public static final int K3 = 0;
        public static final int K4;
        public static final int K5 = 4;
        public static final int K6 = 1;
        public static final int K7 = 15;
        public static final int K8 = 3;
        public static final int K9 = 7;
        public static final int Ka;
        public static final int Kb;
        public static final int Kc = 0;
        public static final int L = 2;
        public static final int L0 = 2;
        public static final int L1 = 42;
        public static final int L2 = 94;
        public static final int L4;
        public static final int L5 = 5;
        public static final int L6 = 2;
        public static final int L7 = 16;
        public static final int L8 = 4;
        public static final int L9 = 8;
        public static final int La;
        public static final int Lb;
        public static final int Lc = 1;
        public static final int M = 3;
        public static final int M0 = 3;
        public static final int M1 = 43;
        public static final int M2 = 95;
        public static final int M3 = 0;
        public static final int M4;
        public static final int M5 = 6;
        public static final int M6 = 3;
        public static final int M7 = 17;
        public static final int M8 = 5;
        public static final int M9 = 9;
        public static final int Ma;
        public static final int Mb;
        public static final int Mc = 2;
        public static final int N = 4;
        public static final int N0 = 4;
        public static final int N1 = 44;
        public static final int N2 = 96;
        public static final int N3 = 1;
        public static final int N4;
        public static final int N5 = 7;
        public static final int N6 = 4;
        public static final int N7 = 18;
        public static final int N8 = 6;
        public static final int N9 = 10;
        public static final int Na;
        public static final int Nb;
        public static final int O = 5;
        public static final int O0 = 5;
        public static final int O1 = 45;
        public static final int O2 = 97;
        public static final int O3 = 2;
        public static final int O4;
        public static final int O6 = 5;
        public static final int O7 = 19;
        public static final int O8 = 7;
        public static final int O9 = 11;
        public static final int Oa;
        public static final int Ob;
        public static final int P0 = 6;
        public static final int P1 = 46;
        public static final int P2 = 98;
        public static final int P3 = 3;
        public static final int P5;
        public static final int P6 = 6;
        public static final int P7 = 20;
        public static final int P8 = 8;
        public static final int P9 = 12;
        public static final int Pa;
        public static final int Pb;
        public static final int Q = 0;
        public static final int Q0 = 7;
        public static final int Q1 = 47;
        public static final int Q2 = 99;
        public static final int Q3 = 4;
        public static final int Q4;
        public static final int Q5;
        public static final int Q6 = 7;
        public static final int Q7 = 21;
        public static final int Q9 = 13;
        public static final int Qa;
        public static final int Qb;
        public static final int R = 1;
        public static final int R0 = 8;
        public static final int R1 = 48;
        public static final int R2 = 100;
        public static final int R3 = 5;
        public static final int R4;
        public static final int R5;
        public static final int R6 = 8;
        public static final int R7 = 22;
        public static final int R8;
        public static final int R9 = 14;
        public static final int Ra;
        public static final int S0 = 9;
        public static final int S1 = 49;
        public static final int S2 = 101;
        public static final int S3 = 6;
        public static final int S4;
        public static final int S5;
        public static final int S7 = 23;
        public static final int S8;
        public static final int S9 = 15;
        public static final int Sa;
        public static final int Sb;
        /**
         * T through a0 count 0 to 7 for the eight entries of S; a0 is 7, the last of that count.
         */
        public static final int T = 0;
        public static final int T0 = 10;
        public static final int T1 = 50;
        public static final int T2 = 102;
        public static final int T3 = 7;
        public static final int T4;
        public static final int T5;
        public static final int T6 = 0;
        public static final int T7 = 24;
        public static final int T8;
        public static final int T9 = 16;
        public static final int Ta;
        public static final int Tb;
        public static final int U = 1;
        public static final int U1 = 51;
        public static final int U2 = 103;
        public static final int U3 = 8;
        public static final int U4;
        public static final int U5;
        public static final int U6 = 1;
        public static final int U7 = 25;
        public static final int U8;
        public static final int Ua;
        public static final int Ub;
        public static final int V = 2;
        /**
         * V0 begins the count after U0, the longest array: V0 to Z0 are 0 to 4, a1 to z1 are 5 to
         * 30, A1 to Z1 are 31 to 56, a2 to Z2 are 57 to 108, and a3 to l3 are 109 to 120, for U0's
         * 121 entries.
         */
        public static final int V0 = 0;
        public static final int V1 = 52;
        public static final int V2 = 104;
        public static final int V3 = 9;
        public static final int V4;
        public static final int V5;
        public static final int V6 = 2;
        public static final int V7 = 26;
        public static final int V8;
        public static final int V9 = 0;
        public static final int Va;
        public static final int W = 3;
        public static final int W0 = 1;
        public static final int W1 = 53;
        public static final int W2 = 105;
        public static final int W3 = 10;
        public static final int W4;
        public static final int W5;
        public static final int W6 = 3;
        public static final int W7 = 27;
        public static final int W8;
        public static final int W9 = 1;
        public static final int Wa;
        public static final int Wb = 0;
        public static final int X = 4;
        public static final int X0 = 2;
        public static final int X1 = 54;
        public static final int X2 = 106;
        public static final int X3 = 11;
        public static final int X4;
        public static final int X5;
        public static final int X7 = 28;
        public static final int X8;
        public static final int Xa;
        public static final int Xb = 1;
        public static final int Y = 5;
        public static final int Y0 = 3;
        public static final int Y1 = 55;
        public static final int Y2 = 107;
        public static final int Y3 = 12;
        public static final int Y4;
        public static final int Y5;
        public static final int Y6 = 0;
        public static final int Y7 = 29;
        public static final int Y8;
        public static final int Y9;
        public static final int Ya;
        public static final int Yb = 2;
        public static final int Z = 6;
        public static final int Z0 = 4;
        public static final int Z1 = 56;
        public static final int Z2 = 108;
        public static final int Z4;
        public static final int Z5;
        public static final int Z6 = 1;
        public static final int Z7 = 30;
        public static final int Z8;
        public static final int Z9;
        public static final int Za;
        public static final int Zb = 3;
        public static final int a0 = 7;
        public static final int a1 = 5;
        public static final int a2 = 57;
        public static final int a3 = 109;
        public static final int a4;
        public static final int a5;
        public static final int a6;
        public static final int a8 = 31;
        public static final int a9;
        public static final int aa;
        public static final int ac = 4;
        /**
         * b = 0 begins the count after array a, the first array in name order; duplicates across
         * counts are expected, as b, F, H and T all hold 0.
         */
        public static final int b = 0;
        public static final int b1 = 6;
        public static final int b2 = 58;
        public static final int b3 = 110;
        public static final int b4;
        public static final int b5;
        public static final int b6;
        public static final int b7;
        public static final int b9;
        public static final int bb;
        public static final int bc = 5;
        public static final int c = 1;
        public static final int c0;
        public static final int c1 = 7;
        public static final int c2 = 59;
        public static final int c3 = 111;
        public static final int c4;
        public static final int c5;
        public static final int c7;
        public static final int c8 = 0;
        public static final int c9;
        public static final int ca = 0;
        public static final int cb;
        public static final int cc = 6;
        public static final int d = 2;
        public static final int d0;
        public static final int d1 = 8;
        public static final int d2 = 60;
        public static final int d3 = 112;
        public static final int d4;
        public static final int d5;
        public static final int d6;
        public static final int d7;
        public static final int d8 = 1;
        public static final int da = 1;
        public static final int db;
        public static final int dc = 7;
        public static final int e = 3;
        public static final int e0;
        public static final int e1 = 9;
        public static final int e2 = 61;
        public static final int e3 = 113;
        public static final int e4;
        public static final int e5;
        public static final int e7;
        public static final int e8 = 2;
        public static final int e9 = 0;
        public static final int ea = 2;
        public static final int eb;
        public static final int ec = 8;
        public static final int f = 4;
        public static final int f0;
        public static final int f1 = 10;
        public static final int f2 = 62;
        public static final int f3 = 114;
        public static final int f4;
        public static final int f5;
        public static final int f6 = 0;
        public static final int f7;
        public static final int f8 = 3;
        public static final int f9 = 1;
        public static final int fa = 3;
        public static final int fb;
        public static final int fc = 9;
        public static final int g = 5;
        public static final int g0;
        public static final int g1 = 11;
        public static final int g2 = 63;
        public static final int g3 = 115;
        public static final int g4;
        public static final int g6 = 1;
        public static final int g7;
        public static final int g8 = 4;
        public static final int g9 = 2;
        public static final int ga = 4;
        public static final int gb;
        public static final int gc = 10;
        public static final int h = 6;
        public static final int h0;
        public static final int h1 = 12;
        public static final int h2 = 64;
        public static final int h3 = 116;
        public static final int h4;
        public static final int h5;
        public static final int h6 = 2;
        public static final int h7;
        public static final int h8 = 5;
        public static final int hb;
        public static final int hc = 11;
        public static final int i = 7;
        public static final int i1 = 13;
        public static final int i2 = 65;
        public static final int i3 = 117;
        public static final int i4;
        public static final int i5;
        public static final int i6;
        public static final int i7;
        public static final int i9 = 0;
        public static final int ia = 0;
        public static final int ib;
        public static final int ic = 12;
        public static final int j = 8;
        public static final int j0 = 0;
        public static final int j1 = 14;
        public static final int j2 = 66;
        public static final int j3 = 118;
        public static final int j4;
        public static final int j6 = 4;
        public static final int j7;
        public static final int j8 = 0;
        public static final int ja = 1;
        public static final int jb;
        public static final int jc = 13;
        public static final int k = 9;
        public static final int k0 = 1;
        public static final int k1 = 15;
        public static final int k2 = 67;
        public static final int k3 = 119;
        public static final int k4;
        public static final int k5 = 0;
        public static final int k6;
        public static final int k7;
        public static final int k8 = 1;
        public static final int k9 = 0;
        public static final int ka = 2;
        public static final int kb;
        public static final int kc = 14;
        public static final int l = 10;
        public static final int l0 = 2;
        public static final int l1 = 16;
        public static final int l2 = 68;
        public static final int l3 = 120;
        public static final int l4;
        public static final int l5 = 1;
        public static final int l6 = 6;
        public static final int l7;
        public static final int l8 = 2;
        public static final int l9 = 1;
        public static final int la = 3;
        public static final int lb;
        public static final int lc = 15;
        public static final int m = 11;
        public static final int m0 = 3;
        public static final int m1 = 17;
        public static final int m2 = 69;
        public static final int m4;
        public static final int m5 = 2;
        public static final int m7;
        public static final int m8 = 3;
        public static final int ma = 4;
        public static final int mb;
        public static final int mc = 16;
        public static final int n = 12;
        public static final int n1 = 18;
        public static final int n2 = 70;
        public static final int n3;
        public static final int n4;
        public static final int n6 = 0;
        public static final int n7;
        public static final int n8 = 4;
        public static final int n9 = 0;
        public static final int na = 5;
        public static final int nb;
        public static final int nc = 17;
        public static final int o = 13;
        public static final int o0;
        public static final int o1 = 19;
        public static final int o2 = 71;
        public static final int o3;
        public static final int o4;
        public static final int o5 = 0;
        public static final int o6 = 1;
        public static final int o7;
        public static final int o8 = 5;
        public static final int o9 = 1;
        public static final int oa = 6;
        public static final int oc = 18;
        public static final int p = 14;
        public static final int p0;
        public static final int p1 = 20;
        public static final int p2 = 72;
        public static final int p3;
        public static final int p4;
        public static final int p5 = 1;
        public static final int p6 = 2;
        public static final int p7;
        public static final int p8 = 6;
        public static final int p9 = 2;
        public static final int pa = 7;
        public static final int pb;
        public static final int pc = 19;
        public static final int q = 15;
        public static final int q1 = 21;
        public static final int q2 = 73;
        public static final int q3;
        public static final int q4;
        public static final int q5 = 2;
        public static final int q6 = 3;
        public static final int q7;
        public static final int q8 = 7;
        public static final int q9 = 3;
        public static final int qa = 8;
        public static final int qb;
        public static final int qc = 20;
        public static final int r = 16;
        public static final int r0 = 0;
        public static final int r1 = 22;
        public static final int r2 = 74;
        public static final int r3;
        public static final int r4;
        public static final int r6 = 4;
        public static final int r8 = 8;
        public static final int r9 = 4;
        public static final int ra = 9;
        public static final int rb;
        public static final int rc = 21;
        public static final int s = 17;
        public static final int s0 = 1;
        public static final int s1 = 23;
        public static final int s2 = 75;
        public static final int s3;
        public static final int s4;
        public static final int s5 = 0;
        public static final int s6 = 5;
        public static final int s7;
        public static final int s8 = 9;
        public static final int s9 = 5;
        public static final int sa = 10;
        public static final int sb;
        public static final int sc = 22;
        public static final int t = 18;
        public static final int t0 = 2;
        public static final int t1 = 24;
        public static final int t2 = 76;
        public static final int t4;
        public static final int t5 = 1;
        public static final int t7;
        public static final int t8 = 10;
        public static final int t9 = 6;
        public static final int ta = 11;
        public static final int tb;
        public static final int tc = 23;
        public static final int u = 19;
        public static final int u0 = 3;
        public static final int u1 = 25;
        public static final int u2 = 77;
        public static final int u3;
        public static final int u4;
        public static final int u6 = 0;
        public static final int u8 = 11;
        public static final int u9 = 7;
        public static final int ua = 12;
        public static final int ub;
        public static final int uc = 24;
        public static final int v = 20;
        public static final int v1 = 26;
        public static final int v2 = 78;
        public static final int v3;
        public static final int v4;
        public static final int v5 = 0;
        public static final int v6 = 1;
        public static final int v7 = 0;
        public static final int v8 = 12;
        public static final int v9 = 8;
        public static final int va = 13;
        public static final int vb;
        public static final int vc = 25;
        public static final int w = 21;
        public static final int w0 = 0;
        public static final int w1 = 27;
        public static final int w2 = 79;
        public static final int w3;
        public static final int w4;
        public static final int w5 = 1;
        public static final int w6 = 2;
        public static final int w7 = 1;
        public static final int w8 = 13;
        public static final int w9 = 9;
        public static final int wb;
        public static final int wc = 26;
        public static final int x = 22;
        public static final int x0 = 1;
        public static final int x1 = 28;
        public static final int x2 = 80;
        public static final int x3;
        public static final int x4;
        public static final int x5 = 2;
        public static final int x6 = 3;
        public static final int x7 = 2;
        public static final int x8 = 14;
        public static final int x9 = 10;
        public static final int xa;
        public static final int xb;
        public static final int xc = 27;
        public static final int y = 23;
        public static final int y0 = 2;
        public static final int y1 = 29;
        public static final int y2 = 81;
        public static final int y3;
        public static final int y4;
        public static final int y5 = 3;
        public static final int y6 = 4;
        public static final int y7 = 3;
        public static final int y8 = 15;
        public static final int ya;
        public static final int yb;
        public static final int yc = 28;
        public static final int z = 24;
        public static final int z0 = 3;
        public static final int z1 = 30;
        public static final int z2 = 82;
        public static final int z3;
        public static final int z4;
        public static final int z5 = 4;
        public static final int z6 = 5;
        public static final int z7 = 4;
        public static final int z8 = 16;
        public static final int z9;
        public static final int za;
        /**
         * zb = 10 sits in the count after ob: pb to zb are 0 to 10 and Ab to Qb continue from 11
         * to 27, matching ob's 28 entries.
         */
        public static final int zb = 10;
        /**
         * The final modifier fixes only the reference: every reader gets the same array instance
         * built in the static block, and its elements can be written through it, so the entries
         * have to be treated as read-only for all readers to see the same numbers.
         */
        public static final int[] a;
        public static final int[] E;
        public static final int[] G;
        public static final int[] I;
        public static final int[] P;
        public static final int[] S;
        public static final int[] b0;
        public static final int[] i0;
        public static final int[] n0;
        public static final int[] q0;
        public static final int[] v0;
        public static final int[] A0;
        public static final int[] I0;
        public static final int[] U0;
        public static final int[] m3;
        public static final int[] t3;
        public static final int[] E3;
        public static final int[] J3;
        public static final int[] L3;
        public static final int[] Z3;
        public static final int[] I4;
        public static final int[] P4;
        public static final int[] g5;
        public static final int[] j5;
        public static final int[] n5;
        public static final int[] r5;
        public static final int[] u5;
        public static final int[] C5;
        public static final int[] F5;
        public static final int[] O5;
        public static final int[] c6;
        public static final int[] e6;
        public static final int[] m6;
        public static final int[] t6;
        public static final int[] E6;
        public static final int[] I6;
        public static final int[] S6;
        public static final int[] X6;
        public static final int[] a7;
        public static final int[] r7;
        public static final int[] u7;
        public static final int[] b8;
        public static final int[] i8;
        public static final int[] G8;
        public static final int[] Q8;
        public static final int[] d9;
        public static final int[] h9;
        public static final int[] j9;
        public static final int[] m9;
        public static final int[] y9;
        public static final int[] A9;
        public static final int[] C9;
        public static final int[] U9;
        public static final int[] X9;
        public static final int[] ba;
        public static final int[] ha;
        public static final int[] wa;
        public static final int[] Aa;
        public static final int[] ab;
        public static final int[] ob;
        public static final int[] Rb;
        public static final int[] Vb;
        public static final int[] zc;
        public static final int[] Fc;
        public static final int[] Jc;

        static {
            // Assigns the blank-final ints first, then builds all 65 arrays. Reading a
            // literal-initialized int such as b does not initialize Styleables, but reading a
            // blank one such as c0, or any array, runs this whole block and allocates every array
            // at once.
            A3 = 6;
            A4 = 26;
            Ab = 11;
            B3 = 7;
            B4 = 27;
            B9 = 0;
            Ba = 0;
            Bb = 12;
            C3 = 8;
            C4 = 28;
            Ca = 1;
            Cb = 13;
            D3 = 9;
            D4 = 29;
            Da = 2;
            Db = 14;
            E4 = 30;
            Ea = 3;
            Eb = 15;
            F3 = 0;
            F4 = 31;
            F6 = 0;
            Fa = 4;
            Fb = 16;
            G3 = 1;
            G4 = 32;
            G6 = 1;
            Ga = 5;
            Gb = 17;
            H3 = 2;
            H4 = 33;
            H6 = 2;
            Ha = 6;
            Hb = 18;
            I3 = 3;
            Ia = 7;
            Ib = 19;
            // J4 through O4 count 0 to 5 for the six entries of I4.
            J4 = 0;
            Ja = 8;
            Jb = 20;
            K4 = 1;
            Ka = 9;
            Kb = 21;
            L4 = 2;
            La = 10;
            Lb = 22;
            M4 = 3;
            Ma = 11;
            Mb = 23;
            N4 = 4;
            Na = 12;
            Nb = 24;
            O4 = 5;
            Oa = 13;
            Ob = 25;
            // P5 through b6 count 0 to 12, where P5 to Z5 give 0 to 10 and a6 and b6 give 11 and
            // 12, matching the 13 entries of O5.
            P5 = 0;
            Pa = 14;
            Pb = 26;
            Q4 = 0;
            Q5 = 1;
            Qa = 15;
            Qb = 27;
            R4 = 1;
            R5 = 2;
            // R8 through c9 count 0 to 11 for the twelve entries of Q8.
            R8 = 0;
            Ra = 16;
            S4 = 2;
            S5 = 3;
            S8 = 1;
            Sa = 17;
            // Sb, Tb and Ub count 0 to 2 for Rb, whose three entries are 16842804, 2130968832 and
            // 2130968833.
            Sb = 0;
            T4 = 3;
            T5 = 4;
            T8 = 2;
            Ta = 18;
            Tb = 1;
            U4 = 4;
            U5 = 5;
            U8 = 3;
            Ua = 19;
            Ub = 2;
            V4 = 5;
            V5 = 6;
            V8 = 4;
            Va = 20;
            W4 = 6;
            W5 = 7;
            W8 = 5;
            Wa = 21;
            X4 = 7;
            X5 = 8;
            X8 = 6;
            Xa = 22;
            Y4 = 8;
            Y5 = 9;
            Y8 = 7;
            Y9 = 0;
            Ya = 23;
            Z4 = 9;
            Z5 = 10;
            Z8 = 8;
            Z9 = 1;
            Za = 24;
            a4 = 0;
            a5 = 10;
            a6 = 11;
            a9 = 9;
            aa = 2;
            b4 = 1;
            b5 = 11;
            b6 = 12;
            // b7 through q7 count 0 to 15 for the sixteen entries of a7; some are set here and
            // some have literal initializers, but the count stays unbroken.
            b7 = 0;
            b9 = 10;
            bb = 0;
            c0 = 0;
            c4 = 2;
            c5 = 12;
            c7 = 1;
            c9 = 11;
            cb = 1;
            d0 = 1;
            d4 = 3;
            d5 = 13;
            d6 = 0;
            d7 = 2;
            db = 2;
            e0 = 2;
            e4 = 4;
            e5 = 14;
            e7 = 3;
            eb = 3;
            f0 = 3;
            f4 = 5;
            f5 = 15;
            f7 = 4;
            fb = 4;
            g0 = 4;
            g4 = 6;
            g7 = 5;
            gb = 5;
            h0 = 5;
            h4 = 7;
            h5 = 0;
            h7 = 6;
            hb = 6;
            i4 = 8;
            i5 = 1;
            i6 = 3;
            i7 = 7;
            ib = 7;
            j4 = 9;
            j7 = 8;
            jb = 8;
            k4 = 10;
            k6 = 5;
            k7 = 9;
            kb = 9;
            l4 = 11;
            l7 = 10;
            lb = 10;
            m4 = 12;
            m7 = 11;
            mb = 11;
            // n3 through s3 count 0 to 5 for the six entries of m3.
            n3 = 0;
            n4 = 13;
            n7 = 12;
            nb = 12;
            o0 = 0;
            o3 = 1;
            o4 = 14;
            o7 = 13;
            p0 = 1;
            p3 = 2;
            p4 = 15;
            p7 = 14;
            pb = 0;
            q3 = 3;
            q4 = 16;
            q7 = 15;
            qb = 1;
            r3 = 4;
            r4 = 17;
            rb = 2;
            s3 = 5;
            s4 = 18;
            s7 = 0;
            sb = 3;
            t4 = 19;
            t7 = 1;
            tb = 4;
            // u3 through D3 count 0 to 9 for the ten entries of t3, with A3 to D3 giving 6 to 9.
            u3 = 0;
            u4 = 20;
            ub = 5;
            v3 = 1;
            v4 = 21;
            vb = 6;
            w3 = 2;
            w4 = 22;
            wb = 7;
            x3 = 3;
            x4 = 23;
            xa = 0;
            xb = 8;
            y3 = 4;
            y4 = 24;
            ya = 1;
            yb = 9;
            z3 = 5;
            z4 = 25;
            z9 = 0;
            za = 2;
            // Twenty-nine entries climbing from 2130968645 to 2130969331. The first three equal
            // Attributes X, Y and Z. They are copied numbers, not references to those fields, so
            // changing a field in Attributes does not change the array.
            a = new int[]{2130968645, 2130968647, 2130968648, 2130968787, 2130968788, 2130968789, 2130968790,
                    2130968791, 2130968792, 2130968806, 2130968813, 2130968814, 2130968831, 2130968928, 2130968933,
                    2130968959, 2130968960, 2130968963, 2130968975, 2130968990, 2130969050, 2130969067, 2130969091,
                    2130969102, 2130969103, 2130969236, 2130969239, 2130969320, 2130969331};
            // E holds the single value 16842931, which also opens u5 and S6.
            E = new int[]{16842931};
            G = new int[]{16843071};
            // Six entries: the values of Attributes X, Y, w1, p3, k6 and L7, in rising order.
            I = new int[]{2130968645, 2130968647, 2130968748, 2130968928, 2130969239, 2130969331};
            P = new int[]{2130968836, 2130968976};
            // Starts with a value from the lower range, 16842994, then continues with six
            // Attributes values in rising order; the lower-range values come first in the arrays
            // that mix both ranges.
            S = new int[]{16842994, 2130968692, 2130968693, 2130969041, 2130969042, 2130969064, 2130969188, 2130969190};
            b0 = new int[]{16842964, 16843919, 16844096, 2130968831, 2130968838, 2130969035};
            // The four numbers equal Attributes X5, Y5, Z5 and a6, all four of which are blank
            // finals set in Attributes' static block; j0 to m0 count 0 to 3 for them.
            i0 = new int[]{2130969225, 2130969226, 2130969227, 2130969228};
            n0 = new int[]{2130969028, 2130969029};
            q0 = new int[]{16843033, 2130969222, 2130969318, 2130969319};
            v0 = new int[]{16843074, 2130969315, 2130969316, 2130969317};
            A0 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
            I0 = new int[]{16842804, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130968860, 2130968866,
                    2130968999, 2130969036, 2130969283};
            // The longest array, 121 entries: two lower-range values followed by 119 Attributes
            // values in rising order, from a at 2130968576 to i8 at 2130969388.
            U0 = new int[]{16842839, 16842926, 2130968576, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
                    2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
                    2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
                    2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
                    2130968611, 2130968621, 2130968622, 2130968623, 2130968624, 2130968639, 2130968668, 2130968685,
                    2130968686, 2130968687, 2130968688, 2130968689, 2130968695, 2130968696, 2130968708, 2130968713,
                    2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763,
                    2130968764, 2130968767, 2130968799, 2130968810, 2130968811, 2130968812, 2130968815, 2130968817,
                    2130968825, 2130968827, 2130968828, 2130968829, 2130968830, 2130968959, 2130968974, 2130969039,
                    2130969040, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049,
                    2130969078, 2130969079, 2130969080, 2130969090, 2130969092, 2130969137, 2130969138, 2130969139,
                    2130969140, 2130969174, 2130969175, 2130969176, 2130969177, 2130969219, 2130969220, 2130969255,
                    2130969294, 2130969295, 2130969296, 2130969297, 2130969299, 2130969300, 2130969301, 2130969302,
                    2130969305, 2130969306, 2130969335, 2130969336, 2130969337, 2130969338, 2130969370, 2130969379,
                    2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387,
                    2130969388};
            m3 = new int[]{2130968649, 2130968846, 2130968847, 2130968848, 2130968849, 2130968934};
            t3 = new int[]{2130968831, 2130968984, 2130968986, 2130968988, 2130968989, 2130968993, 2130968994,
                    2130968995, 2130968998, 2130969063};
            E3 = new int[]{2130968653, 2130968654, 2130968656, 2130968657};
            J3 = new int[]{2130968626};
            L3 = new int[]{16843071, 16843072, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705,
                    2130968793, 2130968794, 2130968795, 2130968796, 2130968797};
            // 34 entries, five from the lower range and 29 Attributes values; a4 to H4 count 0 to
            // 33 for them.
            Z3 = new int[]{16842804, 16842923, 16843039, 16843087, 16843237, 2130968710, 2130968711, 2130968712,
                    2130968715, 2130968716, 2130968717, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723,
                    2130968724, 2130968729, 2130968730, 2130968731, 2130968741, 2130968742, 2130968743, 2130968744,
                    2130968745, 2130968746, 2130968747, 2130968932, 2130968964, 2130968968, 2130969147, 2130969186,
                    2130969307, 2130969309};
            I4 = new int[]{2130968709, 2130968725, 2130968726, 2130968727, 2130969191, 2130969192};
            P4 = new int[]{2130968752, 2130968753, 2130968798, 2130968839, 2130968840, 2130968841, 2130968842,
                    2130968843, 2130968844, 2130968845, 2130969169, 2130969171, 2130969230, 2130969320, 2130969321,
                    2130969334};
            g5 = new int[]{2130969007, 2130969008};
            j5 = new int[]{16843173, 16843551, 2130968627};
            n5 = new int[]{16843015, 2130968697, 2130968698};
            r5 = new int[]{2130968997, 2130969229};
            u5 = new int[]{16842931, 2130969003, 2130969004, 2130969006, 2130969012, 2130969015, 2130969016};
            // The two values equal Attributes n0 and o0; n0 is a blank final and o0 is a constant,
            // but the array holds both as plain numbers.
            C5 = new int[]{2130968671, 2130968672};
            F5 = new int[]{2130968636, 2130968637, 2130968651, 2130968755, 2130968823, 2130968885, 2130969218,
                    2130969311};
            O5 = new int[]{2130968649, 2130968650, 2130968667, 2130968831, 2130968850, 2130968851, 2130968932,
                    2130968962, 2130969059, 2130969095, 2130969147, 2130969186, 2130969365};
            c6 = new int[]{2130968652};
            e6 = new int[]{16842927, 16842948, 2130968807, 2130968991, 2130969001, 2130969038, 2130969378};
            m6 = new int[]{2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872};
            t6 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968865, 2130968873, 2130968874,
                    2130968875, 2130969346};
            E6 = new int[]{16843017, 16843264, 2130968883};
            I6 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968814, 2130968816, 2130969062,
                    2130969185};
            S6 = new int[]{16842931, 16842996, 16842997, 16843137};
            X6 = new int[]{16843436, 16843437};
            // Sixteen entries whose last two, 2130969232 and 2130969233, equal Attributes d6 and
            // e6; r7 below holds only those two numbers.
            a7 = new int[]{16843191, 16843192, 16843193, 16843194, 2130968649, 2130968650, 2130968801, 2130968963,
                    2130968965, 2130968966, 2130968967, 2130968969, 2130968970, 2130969147, 2130969232, 2130969233};
            r7 = new int[]{2130969232, 2130969233};
            // 32 entries, including the values that Attributes' static block gives to n0, a1, k1,
            // o1, J1, L1, y2, Z2, H4, I4, S4, N5, M6 and p7; v7 to a8 count 0 to 31 for them.
            u7 = new int[]{2130968671, 2130968672, 2130968718, 2130968728, 2130968732, 2130968756, 2130968757,
                    2130968763, 2130968764, 2130968766, 2130968830, 2130968864, 2130969053, 2130969054, 2130969068,
                    2130969170, 2130969199, 2130969279, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288,
                    2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969298, 2130969303, 2130969304,
                    2130969308};
            b8 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
            i8 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                    16843235, 16843236, 16843237, 16843375, 2130968591, 2130968609, 2130968610, 2130968628, 2130968786,
                    2130968969, 2130968970, 2130969069, 2130969184, 2130969339};
            G8 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969093, 2130969234};
            Q8 = new int[]{16842964, 16842973, 16843039, 2130968831, 2130968927, 2130968984, 2130968985, 2130968987,
                    2130968989, 2130968992, 2130968995, 2130969063};
            d9 = new int[]{16843126, 16843465, 2130969071};
            h9 = new int[]{2130969224};
            j9 = new int[]{2130969073, 2130969076};
            m9 = new int[]{16842948, 16842993, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130969002,
                    2130969146, 2130969202, 2130969223};
            y9 = new int[]{2130968978};
            A9 = new int[]{2130968655};
            C9 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968741, 2130968785, 2130968808, 2130968886,
                    2130968971, 2130969000, 2130969135, 2130969136, 2130969172, 2130969173, 2130969235, 2130969240,
                    2130969371};
            // The two values equal Attributes N5 and O5, both blank finals; V9 and W9 count 0 and
            // 1.
            U9 = new int[]{2130969199, 2130969200};
            X9 = new int[]{16843039, 2130968831, 2130969056};
            ba = new int[]{16842930, 16843126, 16843131, 16843362, 2130969091};
            ha = new int[]{16843044, 16843045, 16843074, 2130969187, 2130969221, 2130969253, 2130969254, 2130969256,
                    2130969312, 2130969313, 2130969314, 2130969341, 2130969342, 2130969343};
            wa = new int[]{16842754, 16842994, 16843087};
            // 25 entries equal to Attributes q6 through Z6 in name order, leaving out M6's value
            // 2130969279 between 2130969278 and 2130969280; Ba to Za count 0 to 24.
            Aa = new int[]{2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263,
                    2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271,
                    2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969280,
                    2130969281, 2130969282};
            ab = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                    16843108, 16843692, 2130968866, 2130969283};
            // 28 entries, two from the lower range and 26 Attributes values; pb through Qb count 0
            // to 27 for them.
            ob = new int[]{16842906, 16843088, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681,
                    2130968682, 2130968683, 2130968684, 2130968802, 2130968803, 2130968804, 2130968805, 2130968834,
                    2130968835, 2130968929, 2130968930, 2130968931, 2130968935, 2130968936, 2130968937, 2130969081,
                    2130969082, 2130969083, 2130969084, 2130969085};
            Rb = new int[]{16842804, 2130968832, 2130968833};
            // 29 entries; Wb through yc count 0 to 28, with Wb to Zb giving 0 to 3 and ac to yc
            // giving 4 to 28.
            Vb = new int[]{16842927, 16843072, 2130968691, 2130968749, 2130968751, 2130968787, 2130968788, 2130968789,
                    2130968790, 2130968791, 2130968792, 2130969050, 2130969051, 2130969057, 2130969065, 2130969066,
                    2130969091, 2130969236, 2130969237, 2130969238, 2130969320, 2130969322, 2130969323, 2130969324,
                    2130969325, 2130969326, 2130969327, 2130969329, 2130969330};
            zc = new int[]{16842752, 16842970, 2130969074, 2130969075, 2130969310};
            Fc = new int[]{16842964, 2130968649, 2130968650};
            // All three entries come from the lower range and none from Attributes; Kc, Lc and Mc
            // count 0 to 2.
            Jc = new int[]{16842960, 16842994, 16842995};
        }

        /**
         * Private; Styleables is reached only through its static fields, so each array exists once
         * for the loaded class.
         */
        private Styleables() {
        }
    }
}
