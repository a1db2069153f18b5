/*
 * Holds integer identifiers as public static final int fields in nested holder classes, one class
 * per resource kind. StyleableRes differs: its int arrays list attribute ids, and its int fields
 * give positions in those arrays. No method runs here; the only executable code is the static
 * blocks that assign a few blank finals. Most fields have inline constant initializers, so the
 * compiler copies their values into any class that reads them, while the static-block fields are
 * read at run time. Many StyleableRes array entries repeat AttrRes values, so those two classes
 * have to change together.
 */
package app.resource;

/**
 * Generated resource identifiers, grouped by resource type.
 */
public final class ResourceIds {
    /**
     * The outer class has no fields or methods of its own. Because its only constructor is
     * private, no code outside it can create an instance, so it works purely as a namespace.
     * Callers reach each id through a qualified name such as ResourceIds.AttrRes.K, and every
     * nested class below likewise has only a private constructor.
     */
    private ResourceIds() { }

    /**
     * The ten ids run without gaps from a = 2130771968 to j = 2130771977, one per letter in order,
     * so f is a + 5 = 2130771973. All ten are inline constants, which the compiler copies into
     * each class that reads them. If one value changes here, classes compiled against the earlier
     * value keep the old number until they are recompiled as well.
     */
    public static final class AnimatorRes {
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

        /**
         * Blocks instantiation. AnimatorRes has no static block, and reading one of its constant
         * fields from another class does not trigger its initialization, because the compiler has
         * already put the number in place of the field access.
         */
        private AnimatorRes() { }
    }

    /**
     * Field names follow one sequence: a to z, then A to Z, then the same letters with suffix 0,
     * then suffix 1, and so on up to O3. Along that sequence the values mostly rise. For example,
     * z = 2130968603 is followed by A = 2130968604, and Z = 2130968648 by a0 = 2130968649. This
     * does not hold everywhere: v1 is 2130968990 while w1, x1 and y1 hold 2130968981 to
     * 2130968983. A field's position in the list therefore gives neither its value nor a reliable
     * ordering.
     */
    public static final class AttrRes {
        /**
         * Consecutive runs are common but have gaps. H = 2130968611 and I = 2130968615 have
         * nothing declared for the three values between them, and a = 2130968576 and b =
         * 2130968579 skip two values. So an id cannot be derived from its neighbour by adding one;
         * read the named field instead.
         */
        public static final int A = 2130968604;
        public static final int A0 = 2130968756;
        public static final int A1 = 2130969002;
        public static final int A2 = 2130969187;
        public static final int A3 = 2130969336;
        public static final int B = 2130968605;
        public static final int B0 = 2130968757;
        public static final int B1 = 2130969039;
        public static final int B2 = 2130969188;
        public static final int B3 = 2130969341;
        public static final int C = 2130968606;
        public static final int C0 = 2130968758;
        public static final int C1 = 2130969040;
        public static final int C2 = 2130969190;
        public static final int C3 = 2130969342;
        public static final int D = 2130968607;
        public static final int D0 = 2130968759;
        public static final int D1 = 2130969041;
        public static final int D2 = 2130969202;
        public static final int D3 = 2130969343;
        public static final int E = 2130968608;
        public static final int E0 = 2130968760;
        public static final int E1 = 2130969042;
        public static final int E2 = 2130969218;
        public static final int E3 = 2130969371;
        public static final int F = 2130968609;
        public static final int F0 = 2130968761;
        public static final int F1 = 2130969043;
        public static final int F2 = 2130969219;
        public static final int F3 = 2130969379;
        public static final int G = 2130968610;
        public static final int G0 = 2130968763;
        /**
         * G1 is a blank final, so it has no value until the static block at the end of this class
         * assigns 2130969044. That value fills the run from B1 = 2130969039 to N1 = 2130969051,
         * which is consecutive only with G1 included. Because G1 is not a constant variable, other
         * classes read it from this class at run time.
         */
        public static final int G1;
        public static final int G2 = 2130969220;
        public static final int G3 = 2130969380;
        public static final int H = 2130968611;
        public static final int H0 = 2130968764;
        public static final int H1 = 2130969045;
        public static final int H2 = 2130969221;
        public static final int H3 = 2130969381;
        public static final int I = 2130968615;
        public static final int I0 = 2130968767;
        public static final int I1 = 2130969046;
        public static final int I2 = 2130969222;
        public static final int I3 = 2130969382;
        public static final int J = 2130968616;
        public static final int J0 = 2130968785;
        public static final int J1 = 2130969047;
        public static final int J2 = 2130969223;
        public static final int J3 = 2130969383;
        /**
         * K is blank here and gets 2130968617 in the static block, between J = 2130968616 and L =
         * 2130968618. As a blank final it cannot appear as a switch case label or in an annotation
         * element value, both of which need compile-time constants.
         */
        public static final int K;
        public static final int K0 = 2130968787;
        public static final int K1 = 2130969048;
        public static final int K2 = 2130969224;
        public static final int K3 = 2130969384;
        public static final int L = 2130968618;
        public static final int L0 = 2130968788;
        public static final int L1 = 2130969049;
        public static final int L2 = 2130969234;
        public static final int L3 = 2130969385;
        public static final int M = 2130968619;
        public static final int M0 = 2130968789;
        public static final int M1 = 2130969050;
        public static final int M2 = 2130969235;
        public static final int M3 = 2130969386;
        public static final int N;
        public static final int N0 = 2130968790;
        public static final int N1 = 2130969051;
        public static final int N2 = 2130969236;
        public static final int N3 = 2130969387;
        public static final int O = 2130968621;
        public static final int O0 = 2130968791;
        public static final int O1 = 2130969057;
        public static final int O2 = 2130969237;
        public static final int O3 = 2130969388;
        public static final int P = 2130968622;
        public static final int P0 = 2130968792;
        public static final int P1 = 2130969062;
        public static final int P2 = 2130969238;
        public static final int Q = 2130968623;
        public static final int Q0 = 2130968799;
        public static final int Q1 = 2130969064;
        public static final int Q2 = 2130969239;
        public static final int R = 2130968624;
        public static final int R0 = 2130968806;
        public static final int R1 = 2130969065;
        public static final int R2 = 2130969240;
        public static final int S = 2130968626;
        public static final int S0 = 2130968808;
        public static final int S1 = 2130969066;
        public static final int S2 = 2130969253;
        public static final int T = 2130968627;
        public static final int T0 = 2130968811;
        public static final int T1 = 2130969067;
        public static final int T2 = 2130969254;
        public static final int U = 2130968636;
        public static final int U0 = 2130968812;
        public static final int U1 = 2130969071;
        public static final int U2 = 2130969255;
        public static final int V = 2130968637;
        public static final int V0 = 2130968813;
        public static final int V1 = 2130969073;
        public static final int V2 = 2130969256;
        public static final int W = 2130968639;
        public static final int W0 = 2130968814;
        public static final int W1 = 2130969074;
        public static final int W2 = 2130969283;
        public static final int X = 2130968645;
        public static final int X0 = 2130968815;
        public static final int X1 = 2130969075;
        public static final int X2 = 2130969294;
        public static final int Y = 2130968647;
        public static final int Y0 = 2130968816;
        public static final int Y1 = 2130969076;
        public static final int Y2 = 2130969295;
        public static final int Z = 2130968648;
        public static final int Z0 = 2130968817;
        public static final int Z1 = 2130969077;
        public static final int Z2 = 2130969297;
        /**
         * a = 2130968576 is the smallest value in AttrRes. Several StyleableRes arrays list it,
         * for instance as the third entry of the large G0 array, at index J0 = 2.
         */
        public static final int a = 2130968576;
        public static final int a0 = 2130968649;
        public static final int a1 = 2130968823;
        public static final int a2 = 2130969078;
        public static final int a3 = 2130969299;
        public static final int b = 2130968579;
        public static final int b0 = 2130968650;
        public static final int b1 = 2130968824;
        public static final int b2 = 2130969079;
        public static final int b3 = 2130969300;
        public static final int c = 2130968580;
        public static final int c0 = 2130968651;
        public static final int c1 = 2130968825;
        public static final int c2 = 2130969080;
        public static final int c3 = 2130969301;
        public static final int d = 2130968581;
        public static final int d0 = 2130968668;
        public static final int d1 = 2130968827;
        public static final int d2 = 2130969090;
        public static final int d3 = 2130969302;
        public static final int e = 2130968582;
        public static final int e0 = 2130968673;
        public static final int e1 = 2130968828;
        public static final int e2 = 2130969091;
        public static final int e3 = 2130969305;
        public static final int f = 2130968583;
        public static final int f0 = 2130968674;
        public static final int f1 = 2130968829;
        public static final int f2 = 2130969092;
        public static final int f3 = 2130969306;
        public static final int g = 2130968584;
        public static final int g0 = 2130968675;
        public static final int g1 = 2130968830;
        public static final int g2 = 2130969093;
        public static final int g3 = 2130969310;
        public static final int h = 2130968585;
        public static final int h0 = 2130968685;
        public static final int h1 = 2130968831;
        public static final int h2 = 2130969096;
        public static final int h3 = 2130969311;
        public static final int i = 2130968586;
        public static final int i0 = 2130968686;
        public static final int i1 = 2130968836;
        public static final int i2 = 2130969097;
        public static final int i3 = 2130969312;
        public static final int j = 2130968587;
        public static final int j0 = 2130968687;
        public static final int j1 = 2130968885;
        public static final int j2 = 2130969102;
        public static final int j3 = 2130969313;
        public static final int k = 2130968588;
        public static final int k0 = 2130968688;
        public static final int k1 = 2130968886;
        public static final int k2 = 2130969103;
        public static final int k3 = 2130969314;
        public static final int l = 2130968589;
        public static final int l0 = 2130968689;
        public static final int l1 = 2130968928;
        public static final int l2 = 2130969135;
        public static final int l3 = 2130969315;
        public static final int m = 2130968590;
        public static final int m0 = 2130968691;
        public static final int m1 = 2130968933;
        public static final int m2 = 2130969136;
        public static final int m3 = 2130969316;
        public static final int n = 2130968591;
        public static final int n0 = 2130968693;
        public static final int n1 = 2130968959;
        public static final int n2 = 2130969137;
        public static final int n3 = 2130969317;
        public static final int o = 2130968592;
        public static final int o0 = 2130968695;
        public static final int o1 = 2130968960;
        public static final int o2 = 2130969138;
        public static final int o3 = 2130969320;
        public static final int p = 2130968593;
        public static final int p0 = 2130968696;
        public static final int p1 = 2130968963;
        public static final int p2 = 2130969139;
        public static final int p3 = 2130969322;
        public static final int q = 2130968594;
        public static final int q0 = 2130968697;
        public static final int q1 = 2130968971;
        public static final int q2 = 2130969140;
        public static final int q3 = 2130969323;
        public static final int r = 2130968595;
        public static final int r0 = 2130968698;
        public static final int r1 = 2130968974;
        public static final int r2 = 2130969146;
        public static final int r3 = 2130969324;
        public static final int s = 2130968596;
        /**
         * s0 is assigned 2130968699 in the static block. It sits after r0 = 2130968698, while the
         * next name, t0, jumps to 2130968708.
         */
        public static final int s0;
        public static final int s1 = 2130968975;
        public static final int s2 = 2130969172;
        public static final int s3 = 2130969325;
        public static final int t = 2130968597;
        public static final int t0 = 2130968708;
        public static final int t1 = 2130968976;
        public static final int t2 = 2130969173;
        public static final int t3 = 2130969326;
        public static final int u = 2130968598;
        public static final int u0 = 2130968713;
        public static final int u1 = 2130968980;
        public static final int u2 = 2130969174;
        public static final int u3 = 2130969327;
        public static final int v = 2130968599;
        public static final int v0 = 2130968741;
        /**
         * v1 is where value order and name order part. 2130968990 is larger than the values that
         * w1, x1 and y1 receive in the static block (2130968981 to 2130968983). Code that sorts or
         * binary-searches these fields by name would misplace them.
         */
        public static final int v1 = 2130968990;
        public static final int v2 = 2130969175;
        public static final int v3 = 2130969329;
        public static final int w = 2130968600;
        public static final int w0 = 2130968748;
        /**
         * w1, x1 and y1 are the three consecutive blank finals set in the static block, to
         * 2130968981, 2130968982 and 2130968983 in that order.
         */
        public static final int w1;
        public static final int w2 = 2130969176;
        public static final int w3 = 2130969330;
        public static final int x = 2130968601;
        public static final int x0 = 2130968749;
        public static final int x1;
        public static final int x2 = 2130969177;
        public static final int x3 = 2130969331;
        public static final int y = 2130968602;
        public static final int y0 = 2130968751;
        public static final int y1;
        public static final int y2 = 2130969184;
        public static final int y3 = 2130969333;
        public static final int z = 2130968603;
        public static final int z0 = 2130968755;
        /**
         * z1 = 2130969000 returns to a value above v1 after the lower w1 to y1 run, and A1 =
         * 2130969002 follows it.
         */
        public static final int z1 = 2130969000;
        public static final int z2 = 2130969185;
        public static final int z3 = 2130969335;

        // Assigned here so these ids are not inlined as compile-time constants.
        static {
            // The Java language requires each blank static final to be definitely assigned exactly
            // once before this block ends. Deleting one of these seven lines, or adding a second
            // assignment to the same field, is a compile error. The statements do not read one
            // another, so their order within the block does not matter. Any code that reads G1, K,
            // N, s0, w1, x1 or y1 first causes AttrRes to be initialized, which runs this block.
            G1 = 2130969044;
            K = 2130968617;
            N = 2130968620;
            s0 = 2130968699;
            w1 = 2130968981;
            x1 = 2130968982;
            y1 = 2130968983;
        }

        /**
         * Instantiation is blocked here too. AttrRes is initialized, and its static block run, on
         * the first read of a blank final such as K. A read of a constant field such as A has its
         * value compiled into the caller and does not trigger this.
         */
        private AttrRes() { }
    }

    /**
     * Three consecutive ids, a = 2131034113 through c = 2131034115. All three are inline constants
     * with no blank finals, so BoolRes needs no static block.
     */
    public static final class BoolRes {
        public static final int a = 2131034113;
        public static final int b = 2131034114;
        public static final int c = 2131034115;

        private BoolRes() { }
    }

    /**
     * ColorRes uses the same name sequence as AttrRes: a to z, A to Z, then suffixes 0 and 1,
     * ending at y1. Along that sequence the listed values rise. The steps vary, though: z =
     * 2131099839 jumps to A = 2131099881, and m0 = 2131100054 jumps to n0 = 2131100095. Only p1
     * and q1 are blank finals, and they get their values in the static block.
     */
    public static final class ColorRes {
        public static final int A = 2131099881;
        public static final int A0 = 2131100398;
        public static final int B = 2131099882;
        public static final int B0 = 2131100399;
        public static final int C = 2131099884;
        public static final int C0 = 2131100400;
        public static final int D = 2131099885;
        public static final int D0 = 2131100479;
        public static final int E = 2131099906;
        public static final int E0 = 2131100480;
        public static final int F = 2131099907;
        public static final int F0 = 2131100481;
        public static final int G = 2131099908;
        public static final int G0 = 2131100494;
        public static final int H = 2131099909;
        public static final int H0 = 2131100495;
        public static final int I = 2131099910;
        public static final int I0 = 2131100498;
        public static final int J = 2131099911;
        public static final int J0 = 2131100499;
        public static final int K = 2131099918;
        public static final int K0 = 2131100500;
        public static final int L = 2131099919;
        public static final int L0 = 2131100501;
        public static final int M = 2131100022;
        public static final int M0 = 2131100502;
        public static final int N = 2131100023;
        public static final int N0 = 2131100503;
        public static final int O = 2131100024;
        public static final int O0 = 2131100504;
        public static final int P = 2131100025;
        public static final int P0 = 2131100505;
        public static final int Q = 2131100032;
        public static final int Q0 = 2131100516;
        public static final int R = 2131100033;
        public static final int R0 = 2131100517;
        public static final int S = 2131100034;
        public static final int S0 = 2131100519;
        public static final int T = 2131100035;
        public static final int T0 = 2131100520;
        public static final int U = 2131100036;
        public static final int U0 = 2131100521;
        public static final int V = 2131100037;
        public static final int V0 = 2131100522;
        public static final int W = 2131100038;
        public static final int W0 = 2131100533;
        public static final int X = 2131100039;
        public static final int X0 = 2131100534;
        public static final int Y = 2131100040;
        public static final int Y0 = 2131100535;
        public static final int Z = 2131100041;
        public static final int Z0 = 2131100536;
        /**
         * a through z form an unbroken run from 2131099814 to 2131099839, 26 values with one per
         * letter, so m is a + 12 = 2131099826.
         */
        public static final int a = 2131099814;
        public static final int a0 = 2131100042;
        public static final int a1 = 2131100537;
        public static final int b = 2131099815;
        public static final int b0 = 2131100043;
        public static final int b1 = 2131100538;
        public static final int c = 2131099816;
        public static final int c0 = 2131100044;
        /**
         * c1 = 2131100671 follows b1 = 2131100538. From there, c1 to y1 are consecutive except
         * that p1 and q1 are filled in by the static block, giving the full run 2131100671 to
         * 2131100693.
         */
        public static final int c1 = 2131100671;
        public static final int d = 2131099817;
        public static final int d0 = 2131100045;
        public static final int d1 = 2131100672;
        public static final int e = 2131099818;
        public static final int e0 = 2131100046;
        public static final int e1 = 2131100673;
        public static final int f = 2131099819;
        public static final int f0 = 2131100047;
        public static final int f1 = 2131100674;
        public static final int g = 2131099820;
        public static final int g0 = 2131100048;
        public static final int g1 = 2131100675;
        public static final int h = 2131099821;
        public static final int h0 = 2131100049;
        public static final int h1 = 2131100676;
        public static final int i = 2131099822;
        public static final int i0 = 2131100050;
        public static final int i1 = 2131100677;
        public static final int j = 2131099823;
        public static final int j0 = 2131100051;
        public static final int j1 = 2131100678;
        public static final int k = 2131099824;
        public static final int k0 = 2131100052;
        public static final int k1 = 2131100679;
        public static final int l = 2131099825;
        public static final int l0 = 2131100053;
        public static final int l1 = 2131100680;
        public static final int m = 2131099826;
        public static final int m0 = 2131100054;
        public static final int m1 = 2131100681;
        public static final int n = 2131099827;
        public static final int n0 = 2131100095;
        public static final int n1 = 2131100682;
        public static final int o = 2131099828;
        public static final int o0 = 2131100096;
        public static final int o1 = 2131100683;
        public static final int p = 2131099829;
        public static final int p0 = 2131100377;
        /**
         * p1 has no initializer, and the static block assigns 2131100684, one above o1 =
         * 2131100683. q1 follows with 2131100685, just below r1 = 2131100686.
         */
        public static final int p1;
        public static final int q = 2131099830;
        public static final int q0 = 2131100378;
        public static final int q1;
        public static final int r = 2131099831;
        public static final int r0 = 2131100389;
        public static final int r1 = 2131100686;
        public static final int s = 2131099832;
        public static final int s0 = 2131100390;
        public static final int s1 = 2131100687;
        public static final int t = 2131099833;
        public static final int t0 = 2131100391;
        public static final int t1 = 2131100688;
        public static final int u = 2131099834;
        public static final int u0 = 2131100392;
        public static final int u1 = 2131100689;
        public static final int v = 2131099835;
        public static final int v0 = 2131100393;
        public static final int v1 = 2131100690;
        public static final int w = 2131099836;
        public static final int w0 = 2131100394;
        public static final int w1 = 2131100691;
        public static final int x = 2131099837;
        public static final int x0 = 2131100395;
        public static final int x1 = 2131100692;
        public static final int y = 2131099838;
        public static final int y0 = 2131100396;
        public static final int y1 = 2131100693;
        public static final int z = 2131099839;
        public static final int z0 = 2131100397;

        // Assigned here so these ids are not inlined as compile-time constants.
        static {
            // Exactly two assignments, one for each blank final in ColorRes. The Java language
            // rejects this class if either is missing or repeated. Reading p1 or q1 from elsewhere
            // triggers initialization of ColorRes, which runs this block before the value is
            // returned.
            p1 = 2131100684;
            q1 = 2131100685;
        }

        /**
         * No instances are created. The class holds only the static fields above and the static
         * block that completes two of them.
         */
        private ColorRes() { }
    }

    /**
     * DimenRes follows the letter sequence from a to z, A to Z, then a0 to Y0; it has no Z0.
     * Values rise along that sequence, with jumps such as w0 = 2131165543 after v0 = 2131165265.
     * The three blank finals I0, J0 and v0 get their values in the static block.
     */
    public static final class DimenRes {
        public static final int A = 2131165212;
        public static final int A0 = 2131165626;
        public static final int B = 2131165213;
        public static final int B0 = 2131165628;
        public static final int C = 2131165214;
        public static final int C0 = 2131165629;
        public static final int D = 2131165215;
        public static final int D0 = 2131165630;
        public static final int E = 2131165216;
        public static final int E0 = 2131165631;
        public static final int F = 2131165217;
        public static final int F0 = 2131165685;
        public static final int G = 2131165218;
        public static final int G0 = 2131165686;
        public static final int H = 2131165219;
        public static final int H0 = 2131165687;
        public static final int I = 2131165220;
        /**
         * I0 and J0 are consecutive blank finals set to 2131165796 and 2131165797. Both lie
         * between H0 = 2131165687 and K0 = 2131165861, so the rising order holds once the static
         * block has run.
         */
        public static final int I0;
        public static final int J = 2131165221;
        public static final int J0;
        public static final int K = 2131165222;
        public static final int K0 = 2131165861;
        public static final int L = 2131165223;
        public static final int L0 = 2131165862;
        public static final int M = 2131165224;
        public static final int M0 = 2131165863;
        public static final int N = 2131165225;
        public static final int N0 = 2131165864;
        public static final int O = 2131165226;
        public static final int O0 = 2131165865;
        public static final int P = 2131165227;
        public static final int P0 = 2131165866;
        public static final int Q = 2131165228;
        public static final int Q0 = 2131165867;
        public static final int R = 2131165229;
        public static final int R0 = 2131165868;
        public static final int S = 2131165230;
        public static final int S0 = 2131165869;
        public static final int T = 2131165231;
        public static final int T0 = 2131165870;
        public static final int U = 2131165232;
        public static final int U0 = 2131165871;
        public static final int V = 2131165233;
        public static final int V0 = 2131165872;
        public static final int W = 2131165234;
        public static final int W0 = 2131165873;
        public static final int X = 2131165235;
        public static final int X0 = 2131165874;
        public static final int Y = 2131165236;
        public static final int Y0 = 2131165875;
        public static final int Z = 2131165237;
        /**
         * a = 2131165184 starts a run that reaches q = 2131165200 without gaps.
         */
        public static final int a = 2131165184;
        public static final int a0 = 2131165238;
        public static final int b = 2131165185;
        public static final int b0 = 2131165239;
        public static final int c = 2131165186;
        public static final int c0 = 2131165240;
        public static final int d = 2131165187;
        public static final int d0 = 2131165241;
        public static final int e = 2131165188;
        public static final int e0 = 2131165242;
        public static final int f = 2131165189;
        public static final int f0 = 2131165243;
        public static final int g = 2131165190;
        public static final int g0 = 2131165244;
        public static final int h = 2131165191;
        public static final int h0 = 2131165245;
        public static final int i = 2131165192;
        public static final int i0 = 2131165246;
        public static final int j = 2131165193;
        public static final int j0 = 2131165247;
        public static final int k = 2131165194;
        public static final int k0 = 2131165248;
        public static final int l = 2131165195;
        public static final int l0 = 2131165249;
        public static final int m = 2131165196;
        public static final int m0 = 2131165250;
        public static final int n = 2131165197;
        public static final int n0 = 2131165251;
        public static final int o = 2131165198;
        public static final int o0 = 2131165252;
        public static final int p = 2131165199;
        public static final int p0 = 2131165253;
        public static final int q = 2131165200;
        public static final int q0 = 2131165254;
        /**
         * r = 2131165202 skips 2131165201, which no field declares, so the letters from r onward
         * are one higher than counting from a would give.
         */
        public static final int r = 2131165202;
        public static final int r0 = 2131165255;
        public static final int s = 2131165203;
        public static final int s0 = 2131165256;
        public static final int t = 2131165204;
        public static final int t0 = 2131165257;
        public static final int u = 2131165205;
        public static final int u0 = 2131165258;
        public static final int v = 2131165206;
        /**
         * v0 is assigned 2131165265 in the static block. That is seven above u0 = 2131165258 and
         * well below w0 = 2131165543.
         */
        public static final int v0;
        public static final int w = 2131165207;
        public static final int w0 = 2131165543;
        public static final int x = 2131165208;
        public static final int x0 = 2131165544;
        public static final int y = 2131165209;
        public static final int y0 = 2131165624;
        public static final int z = 2131165210;
        public static final int z0 = 2131165625;

        // Assigned here so these ids are not inlined as compile-time constants.
        static {
            // Assigns the three blank finals I0, J0 and v0. Each must receive exactly one
            // assignment here for the class to compile, and reading any of them triggers this
            // block.
            I0 = 2131165796;
            J0 = 2131165797;
            v0 = 2131165265;
        }

        /**
         * Private constructor; DimenRes is a static holder only.
         */
        private DimenRes() { }
    }

    /**
     * The drawable ids run from a to z, A to Z, then a0 to z0 and A0 to Y0, with values rising
     * along that sequence. a = 2131230726 through N = 2131230765 is one unbroken run of 40 values.
     * After one skipped value, O = 2131230767 through E0 = 2131230809 is a second run. G0 is the
     * only blank final here.
     */
    public static final class DrawableRes {
        public static final int A = 2131230752;
        public static final int A0 = 2131230805;
        public static final int B = 2131230753;
        public static final int B0 = 2131230806;
        public static final int C = 2131230754;
        public static final int C0 = 2131230807;
        public static final int D = 2131230755;
        public static final int D0 = 2131230808;
        public static final int E = 2131230756;
        public static final int E0 = 2131230809;
        public static final int F = 2131230757;
        /**
         * F0 = 2131231218 leaves the consecutive run that ended at E0 = 2131230809. From here the
         * values are spaced unevenly up to Y0 = 2131231854.
         */
        public static final int F0 = 2131231218;
        public static final int G = 2131230758;
        /**
         * G0 is blank and gets 2131231265 in the static block, between F0 = 2131231218 and H0 =
         * 2131231324.
         */
        public static final int G0;
        public static final int H = 2131230759;
        public static final int H0 = 2131231324;
        public static final int I = 2131230760;
        public static final int I0 = 2131231325;
        public static final int J = 2131230761;
        public static final int J0 = 2131231326;
        public static final int K = 2131230762;
        public static final int K0 = 2131231382;
        public static final int L = 2131230763;
        public static final int L0 = 2131231484;
        public static final int M = 2131230764;
        public static final int M0 = 2131231488;
        public static final int N = 2131230765;
        public static final int N0 = 2131231843;
        /**
         * O = 2131230767 is two above N = 2131230765, because 2131230766 is not declared. Every
         * later letter in this run is one more than counting from a would give.
         */
        public static final int O = 2131230767;
        public static final int O0 = 2131231844;
        public static final int P = 2131230768;
        public static final int P0 = 2131231845;
        public static final int Q = 2131230769;
        public static final int Q0 = 2131231846;
        public static final int R = 2131230770;
        public static final int R0 = 2131231847;
        public static final int S = 2131230771;
        public static final int S0 = 2131231848;
        public static final int T = 2131230772;
        public static final int T0 = 2131231849;
        public static final int U = 2131230773;
        public static final int U0 = 2131231850;
        public static final int V = 2131230774;
        public static final int V0 = 2131231851;
        public static final int W = 2131230775;
        public static final int W0 = 2131231852;
        public static final int X = 2131230776;
        public static final int X0 = 2131231853;
        public static final int Y = 2131230777;
        public static final int Y0 = 2131231854;
        public static final int Z = 2131230778;
        public static final int a = 2131230726;
        public static final int a0 = 2131230779;
        public static final int b = 2131230727;
        public static final int b0 = 2131230780;
        public static final int c = 2131230728;
        public static final int c0 = 2131230781;
        public static final int d = 2131230729;
        public static final int d0 = 2131230782;
        public static final int e = 2131230730;
        public static final int e0 = 2131230783;
        public static final int f = 2131230731;
        public static final int f0 = 2131230784;
        public static final int g = 2131230732;
        public static final int g0 = 2131230785;
        public static final int h = 2131230733;
        public static final int h0 = 2131230786;
        public static final int i = 2131230734;
        public static final int i0 = 2131230787;
        public static final int j = 2131230735;
        public static final int j0 = 2131230788;
        public static final int k = 2131230736;
        public static final int k0 = 2131230789;
        public static final int l = 2131230737;
        public static final int l0 = 2131230790;
        public static final int m = 2131230738;
        public static final int m0 = 2131230791;
        public static final int n = 2131230739;
        public static final int n0 = 2131230792;
        public static final int o = 2131230740;
        public static final int o0 = 2131230793;
        public static final int p = 2131230741;
        public static final int p0 = 2131230794;
        public static final int q = 2131230742;
        public static final int q0 = 2131230795;
        public static final int r = 2131230743;
        public static final int r0 = 2131230796;
        public static final int s = 2131230744;
        public static final int s0 = 2131230797;
        public static final int t = 2131230745;
        public static final int t0 = 2131230798;
        public static final int u = 2131230746;
        public static final int u0 = 2131230799;
        public static final int v = 2131230747;
        public static final int v0 = 2131230800;
        public static final int w = 2131230748;
        public static final int w0 = 2131230801;
        public static final int x = 2131230749;
        public static final int x0 = 2131230802;
        public static final int y = 2131230750;
        public static final int y0 = 2131230803;
        public static final int z = 2131230751;
        public static final int z0 = 2131230804;

        // Assigned here so this id is not inlined as a compile-time constant.
        static {
            // The single assignment the Java language requires for G0. Without it, or with a
            // second one, DrawableRes does not compile.
            G0 = 2131231265;
        }

        /**
         * No instances are created; DrawableRes is a holder of static ids only.
         */
        private DrawableRes() { }
    }

    /**
     * IdRes has the most blank finals: twenty of its fields get their values in the static block
     * rather than inline. The names run from a to z, A to Z, a0 to z0, A0 to Z0, then a1 to z1 and
     * A1 to C1. Along that sequence the values rise, from a = 2131361838 to C1 = 2131364342.
     */
    public static final class IdRes {
        public static final int A = 2131361947;
        public static final int A0 = 2131363192;
        /**
         * A1 is assigned 2131364288 in the static block, between z1 = 2131364284 and B1 =
         * 2131364341.
         */
        public static final int A1;
        public static final int B = 2131361971;
        public static final int B0 = 2131363232;
        public static final int B1 = 2131364341;
        public static final int C = 2131361981;
        public static final int C0 = 2131363235;
        public static final int C1 = 2131364342;
        public static final int D = 2131362084;
        public static final int D0 = 2131363269;
        /**
         * E and E0 are both blank. The static block gives E 2131362089 and E0 2131363305, each
         * fitting between its neighbours in the sequence, D = 2131362084 and D0 = 2131363269.
         */
        public static final int E;
        public static final int E0;
        public static final int F;
        public static final int F0 = 2131363367;
        public static final int G;
        public static final int G0 = 2131363368;
        public static final int H = 2131362121;
        public static final int H0 = 2131363372;
        public static final int I;
        public static final int I0 = 2131363390;
        public static final int J = 2131362150;
        public static final int J0 = 2131363392;
        public static final int K = 2131362157;
        public static final int K0 = 2131363393;
        public static final int L = 2131362175;
        public static final int L0 = 2131363394;
        public static final int M;
        public static final int M0 = 2131363404;
        public static final int N = 2131362195;
        public static final int N0 = 2131363405;
        public static final int O = 2131362216;
        public static final int O0 = 2131363406;
        public static final int P = 2131362217;
        public static final int P0 = 2131363407;
        public static final int Q = 2131362224;
        public static final int Q0 = 2131363410;
        public static final int R = 2131362225;
        public static final int R0 = 2131363411;
        public static final int S = 2131362249;
        public static final int S0 = 2131363413;
        public static final int T = 2131362279;
        public static final int T0 = 2131363414;
        public static final int U;
        public static final int U0 = 2131363420;
        public static final int V = 2131362306;
        public static final int V0 = 2131363421;
        public static final int W = 2131362308;
        public static final int W0 = 2131363437;
        public static final int X = 2131362309;
        public static final int X0;
        public static final int Y = 2131362317;
        public static final int Y0 = 2131363465;
        public static final int Z = 2131362320;
        public static final int Z0 = 2131363466;
        /**
         * a to k are consecutive, 2131361838 to 2131361848, so e is a + 4 = 2131361842. l =
         * 2131361851 then skips two values.
         */
        public static final int a = 2131361838;
        public static final int a0;
        public static final int a1 = 2131363467;
        public static final int b = 2131361839;
        public static final int b0;
        public static final int b1 = 2131363468;
        public static final int c = 2131361840;
        public static final int c0 = 2131362411;
        public static final int c1;
        public static final int d = 2131361841;
        public static final int d0 = 2131362412;
        public static final int d1 = 2131363492;
        public static final int e = 2131361842;
        public static final int e0 = 2131362426;
        public static final int e1 = 2131363506;
        public static final int f = 2131361843;
        public static final int f0 = 2131362429;
        public static final int f1 = 2131363507;
        public static final int g = 2131361844;
        public static final int g0 = 2131362431;
        public static final int g1 = 2131363508;
        public static final int h = 2131361845;
        public static final int h0 = 2131362432;
        public static final int h1 = 2131363509;
        public static final int i = 2131361846;
        public static final int i0;
        public static final int i1 = 2131363516;
        public static final int j = 2131361847;
        public static final int j0 = 2131362715;
        public static final int j1 = 2131363558;
        public static final int k = 2131361848;
        public static final int k0 = 2131362759;
        public static final int k1 = 2131363559;
        public static final int l = 2131361851;
        public static final int l0 = 2131362844;
        public static final int l1 = 2131363588;
        public static final int m = 2131361853;
        public static final int m0 = 2131362845;
        public static final int m1 = 2131363608;
        public static final int n = 2131361854;
        public static final int n0 = 2131362980;
        public static final int n1 = 2131363610;
        public static final int o = 2131361855;
        public static final int o0 = 2131362985;
        public static final int o1 = 2131363622;
        public static final int p = 2131361856;
        public static final int p0 = 2131363092;
        public static final int p1 = 2131363623;
        public static final int q = 2131361857;
        public static final int q0;
        public static final int q1 = 2131363900;
        public static final int r = 2131361861;
        public static final int r0 = 2131363132;
        public static final int r1 = 2131363902;
        public static final int s = 2131361865;
        public static final int s0 = 2131363143;
        public static final int s1 = 2131363903;
        public static final int t = 2131361867;
        public static final int t0 = 2131363150;
        public static final int t1 = 2131363913;
        public static final int u = 2131361869;
        public static final int u0 = 2131363156;
        public static final int u1;
        /**
         * v, w and x are blank finals that the static block fills with 2131361874, 2131361875 and
         * 2131361876. That places them between u = 2131361869 and y = 2131361877.
         */
        public static final int v;
        public static final int v0 = 2131363157;
        public static final int v1 = 2131363927;
        public static final int w;
        public static final int w0 = 2131363160;
        public static final int w1 = 2131363928;
        public static final int x;
        public static final int x0 = 2131363161;
        public static final int x1 = 2131364261;
        public static final int y = 2131361877;
        public static final int y0 = 2131363162;
        public static final int y1 = 2131364263;
        public static final int z = 2131361883;
        public static final int z0;
        /**
         * z1 is blank and receives 2131364284, just below A1's 2131364288, which is also assigned
         * in the static block.
         */
        public static final int z1;

        // Assigned here so these ids are not inlined as compile-time constants.
        static {
            // Assigns all twenty blank finals of IdRes, with uppercase names first. No statement
            // reads another field, so the order is free. The Java language still requires every
            // one of the twenty to be assigned exactly once here. Reading any of them from another
            // class initializes IdRes and runs this block first.
            A1 = 2131364288;
            E = 2131362089;
            E0 = 2131363305;
            F = 2131362091;
            G = 2131362108;
            I = 2131362149;
            M = 2131362190;
            U = 2131362305;
            X0 = 2131363439;
            a0 = 2131362376;
            b0 = 2131362410;
            c1 = 2131363480;
            i0 = 2131362515;
            q0 = 2131363093;
            u1 = 2131363920;
            v = 2131361874;
            w = 2131361875;
            x = 2131361876;
            z0 = 2131363187;
            z1 = 2131364284;
        }

        /**
         * Private constructor; IdRes only groups static fields.
         */
        private IdRes() { }
    }

    /**
     * Four inline ids: a = 2131427340 and b = 2131427341 are adjacent, while c = 2131427349 and d
     * = 2131427383 are spaced apart. The values cannot be computed from their letters.
     */
    public static final class IntegerRes {
        public static final int a = 2131427340;
        public static final int b = 2131427341;
        public static final int c = 2131427349;
        public static final int d = 2131427383;

        /**
         * Blocks instantiation of the IntegerRes holder.
         */
        private IntegerRes() { }
    }

    /**
     * LayoutRes names run a to z, A to Z, then only a0. Eight fields, A to G and W, are blank
     * finals assigned in the static block. Once assigned, the values rise along the name sequence
     * from a = 2131558458 to a0 = 2131558843.
     */
    public static final class LayoutRes {
        /**
         * A through G are seven blank finals in a row. The static block gives them 2131558502,
         * 2131558503, 2131558522, 2131558627, 2131558633, 2131558746 and 2131558747. These fill
         * the span between z = 2131558484 and H = 2131558765.
         */
        public static final int A;
        public static final int B;
        public static final int C;
        public static final int D;
        public static final int E;
        public static final int F;
        public static final int G;
        public static final int H = 2131558765;
        public static final int I = 2131558766;
        public static final int J = 2131558767;
        public static final int K = 2131558768;
        public static final int L = 2131558771;
        public static final int M = 2131558772;
        public static final int N = 2131558773;
        public static final int O = 2131558774;
        public static final int P = 2131558775;
        public static final int Q = 2131558776;
        public static final int R = 2131558777;
        public static final int S = 2131558778;
        public static final int T = 2131558779;
        public static final int U = 2131558780;
        public static final int V = 2131558781;
        /**
         * W is blank and gets 2131558800, which lies between V = 2131558781 and X = 2131558820.
         */
        public static final int W;
        public static final int X = 2131558820;
        public static final int Y = 2131558821;
        public static final int Z = 2131558822;
        /**
         * a = 2131558458 through k = 2131558468 are consecutive. l = 2131558470 skips one value,
         * and l to z continue consecutively up to 2131558484.
         */
        public static final int a = 2131558458;
        /**
         * a0 = 2131558843 is the last and largest layout id, after Z = 2131558822.
         */
        public static final int a0 = 2131558843;
        public static final int b = 2131558459;
        public static final int c = 2131558460;
        public static final int d = 2131558461;
        public static final int e = 2131558462;
        public static final int f = 2131558463;
        public static final int g = 2131558464;
        public static final int h = 2131558465;
        public static final int i = 2131558466;
        public static final int j = 2131558467;
        public static final int k = 2131558468;
        public static final int l = 2131558470;
        public static final int m = 2131558471;
        public static final int n = 2131558472;
        public static final int o = 2131558473;
        public static final int p = 2131558474;
        public static final int q = 2131558475;
        public static final int r = 2131558476;
        public static final int s = 2131558477;
        public static final int t = 2131558478;
        public static final int u = 2131558479;
        public static final int v = 2131558480;
        public static final int w = 2131558481;
        public static final int x = 2131558482;
        public static final int y = 2131558483;
        public static final int z = 2131558484;

        // Assigned here so these ids are not inlined as compile-time constants.
        static {
            // Assigns the eight blank finals. The Java language requires each of them to be
            // assigned exactly once here, and any read of A to G or W from another class runs this
            // block first.
            A = 2131558502;
            B = 2131558503;
            C = 2131558522;
            D = 2131558627;
            E = 2131558633;
            F = 2131558746;
            G = 2131558747;
            W = 2131558800;
        }

        /**
         * Private constructor; LayoutRes holds static ids only.
         */
        private LayoutRes() { }
    }

    /**
     * StringRes names run a to z and then A to T. Along that sequence the values rise from a =
     * 2131886792 to T = 2131887754. D, E, F, H, K, L, M and P are blank finals filled in by the
     * static block.
     */
    public static final class StringRes {
        public static final int A = 2131886828;
        public static final int B = 2131886829;
        public static final int C = 2131886830;
        /**
         * D, E and F are blank. The static block gives D 2131886870, E 2131887024 and F
         * 2131887025, which fit between C = 2131886830 and G = 2131887027.
         */
        public static final int D;
        public static final int E;
        public static final int F;
        public static final int G = 2131887027;
        public static final int H;
        public static final int I = 2131887032;
        public static final int J = 2131887175;
        public static final int K;
        public static final int L;
        public static final int M;
        public static final int N = 2131887187;
        public static final int O = 2131887188;
        public static final int P;
        public static final int Q = 2131887190;
        /**
         * R = 2131887634, S = 2131887713 and T = 2131887754 are widely spaced, unlike the tight
         * runs earlier in the class.
         */
        public static final int R = 2131887634;
        public static final int S = 2131887713;
        public static final int T = 2131887754;
        /**
         * a to t form one unbroken run, 2131886792 to 2131886811, so k is a + 10 = 2131886802.
         */
        public static final int a = 2131886792;
        public static final int b = 2131886793;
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
        /**
         * u = 2131886822 starts a second run after ten undeclared values. That run continues
         * through z and A to C = 2131886830.
         */
        public static final int u = 2131886822;
        public static final int v = 2131886823;
        public static final int w = 2131886824;
        public static final int x = 2131886825;
        public static final int y = 2131886826;
        public static final int z = 2131886827;

        // Assigned here so these ids are not inlined as compile-time constants.
        static {
            // Assigns the eight blank finals of StringRes in name order. Each needs exactly one
            // assignment for the class to compile. Reading any of them from another class, for
            // instance K = 2131887182, triggers this block.
            D = 2131886870;
            E = 2131887024;
            F = 2131887025;
            H = 2131887031;
            K = 2131887182;
            L = 2131887185;
            M = 2131887186;
            P = 2131887189;
        }

        /**
         * No instances are created; StringRes only holds static ids.
         */
        private StringRes() { }
    }

    /**
     * StyleRes has the largest name sequence, reaching suffix 5 (a5 to s5). Unlike most classes
     * here, its values do not follow the name order. For example, i = 2131951661 and j =
     * 2131951660, and A0 = 2131951763 is above B0 = 2131951759. Any code that relies on
     * neighbouring names having neighbouring or increasing values would be wrong for this class.
     * W1 is its only blank final.
     */
    public static final class StyleRes {
        public static final int A = 2131951678;
        public static final int A0 = 2131951763;
        public static final int A1 = 2131951817;
        public static final int A2 = 2131951970;
        public static final int A3 = 2131952117;
        public static final int A4 = 2131952163;
        public static final int B = 2131951679;
        /**
         * B0 = 2131951759 through E0 = 2131951762 are consecutive but all below A0 = 2131951763.
         * F0 = 2131951764 then continues from A0.
         */
        public static final int B0 = 2131951759;
        public static final int B1 = 2131951818;
        public static final int B2 = 2131951971;
        public static final int B3 = 2131952118;
        public static final int B4 = 2131952164;
        public static final int C = 2131951680;
        public static final int C0 = 2131951760;
        public static final int C1 = 2131951819;
        public static final int C2 = 2131951972;
        public static final int C3 = 2131952054;
        public static final int C4 = 2131952165;
        public static final int D = 2131951681;
        public static final int D0 = 2131951761;
        public static final int D1 = 2131951820;
        public static final int D2 = 2131951973;
        public static final int D3 = 2131952055;
        public static final int D4 = 2131952166;
        public static final int E = 2131951682;
        public static final int E0 = 2131951762;
        public static final int E1 = 2131951821;
        public static final int E2 = 2131951974;
        public static final int E3 = 2131952056;
        public static final int E4 = 2131952167;
        public static final int F = 2131951683;
        public static final int F0 = 2131951764;
        public static final int F1 = 2131951822;
        public static final int F2 = 2131951975;
        public static final int F3 = 2131952057;
        public static final int F4 = 2131952168;
        public static final int G = 2131951684;
        public static final int G0 = 2131951765;
        public static final int G1 = 2131951823;
        public static final int G2 = 2131951976;
        public static final int G3 = 2131952058;
        public static final int G4 = 2131952169;
        public static final int H = 2131951685;
        public static final int H0 = 2131951766;
        public static final int H1 = 2131951824;
        public static final int H2 = 2131951977;
        public static final int H3 = 2131952061;
        public static final int H4 = 2131952170;
        public static final int I = 2131951686;
        public static final int I0 = 2131951767;
        public static final int I1 = 2131951825;
        public static final int I2 = 2131951978;
        public static final int I3 = 2131952059;
        public static final int I4 = 2131952171;
        public static final int J = 2131951687;
        public static final int J0 = 2131951777;
        public static final int J1 = 2131951826;
        public static final int J2 = 2131951979;
        public static final int J3 = 2131952060;
        public static final int J4 = 2131952172;
        public static final int K = 2131951688;
        public static final int K0 = 2131951773;
        public static final int K1 = 2131951827;
        public static final int K2 = 2131951980;
        public static final int K3 = 2131952062;
        public static final int K4 = 2131952173;
        public static final int L = 2131951690;
        public static final int L0 = 2131951774;
        public static final int L1 = 2131951828;
        public static final int L2 = 2131951981;
        public static final int L3 = 2131952063;
        public static final int L4 = 2131952174;
        public static final int M = 2131951691;
        public static final int M0 = 2131951775;
        public static final int M1 = 2131951829;
        public static final int M2 = 2131951982;
        public static final int M3 = 2131952066;
        public static final int M4 = 2131952175;
        public static final int N = 2131951692;
        public static final int N0 = 2131951776;
        public static final int N1 = 2131951830;
        public static final int N2 = 2131951983;
        public static final int N3 = 2131952064;
        public static final int N4 = 2131952176;
        public static final int O = 2131951693;
        public static final int O0 = 2131951778;
        public static final int O1 = 2131951831;
        public static final int O2 = 2131951984;
        public static final int O3 = 2131952065;
        public static final int O4 = 2131952177;
        public static final int P = 2131951694;
        public static final int P0 = 2131951779;
        public static final int P1 = 2131951832;
        public static final int P2 = 2131951985;
        public static final int P3 = 2131952067;
        public static final int P4 = 2131952178;
        public static final int Q = 2131951695;
        public static final int Q0 = 2131951781;
        public static final int Q1 = 2131951833;
        public static final int Q2 = 2131951986;
        public static final int Q3 = 2131952068;
        public static final int Q4 = 2131952179;
        public static final int R = 2131951696;
        public static final int R0 = 2131951782;
        public static final int R1 = 2131951834;
        public static final int R2 = 2131951987;
        public static final int R3 = 2131952069;
        public static final int R4 = 2131952180;
        public static final int S = 2131951697;
        public static final int S0 = 2131951783;
        public static final int S1 = 2131951835;
        public static final int S2 = 2131951988;
        /**
         * S3 = 2131952072 is larger than the next two names, T3 = 2131952070 and U3 = 2131952071.
         * This is another place where name order and value order disagree.
         */
        public static final int S3 = 2131952072;
        public static final int S4 = 2131952181;
        public static final int T = 2131951698;
        public static final int T0 = 2131951784;
        public static final int T1 = 2131951836;
        public static final int T2 = 2131951989;
        public static final int T3 = 2131952070;
        public static final int T4 = 2131952182;
        public static final int U = 2131951699;
        public static final int U0 = 2131951785;
        public static final int U1 = 2131951837;
        public static final int U2 = 2131951990;
        public static final int U3 = 2131952071;
        public static final int U4 = 2131952183;
        public static final int V = 2131951700;
        public static final int V0 = 2131951786;
        public static final int V1 = 2131951893;
        public static final int V2 = 2131951991;
        public static final int V3 = 2131952073;
        public static final int V4 = 2131952184;
        public static final int W = 2131951701;
        public static final int W0 = 2131951787;
        /**
         * W1 is blank and is assigned 2131951894 in the static block, one above V1 = 2131951893.
         * X1 = 2131951919 follows after a gap.
         */
        public static final int W1;
        public static final int W2 = 2131951992;
        public static final int W3 = 2131952074;
        public static final int W4 = 2131952185;
        public static final int X = 2131951702;
        public static final int X0 = 2131951788;
        public static final int X1 = 2131951919;
        public static final int X2 = 2131951993;
        public static final int X3 = 2131952131;
        public static final int X4 = 2131952186;
        public static final int Y = 2131951703;
        public static final int Y0 = 2131951789;
        public static final int Y1 = 2131951920;
        public static final int Y2 = 2131951994;
        public static final int Y3 = 2131952132;
        public static final int Y4 = 2131952187;
        public static final int Z = 2131951704;
        public static final int Z0 = 2131951790;
        public static final int Z1 = 2131951925;
        public static final int Z2 = 2131951996;
        public static final int Z3 = 2131952136;
        public static final int Z4 = 2131952188;
        public static final int a = 2131951622;
        public static final int a0 = 2131951705;
        public static final int a1 = 2131951791;
        public static final int a2 = 2131951926;
        public static final int a3 = 2131951997;
        public static final int a4 = 2131952137;
        /**
         * The suffix-5 names go from a5 = 2131952189 to s5 = 2131952207 consecutively, and the
         * sequence ends there.
         */
        public static final int a5 = 2131952189;
        public static final int b = 2131951623;
        public static final int b0 = 2131951706;
        public static final int b1 = 2131951792;
        public static final int b2 = 2131951927;
        public static final int b3 = 2131951998;
        public static final int b4 = 2131952138;
        public static final int b5 = 2131952190;
        public static final int c = 2131951624;
        public static final int c0 = 2131951707;
        /**
         * c1 = 2131951798 and d1 = 2131951799 lie above e1 to i1 (2131951793 to 2131951797). j1 =
         * 2131951800 then continues upward from d1.
         */
        public static final int c1 = 2131951798;
        public static final int c2 = 2131951928;
        public static final int c3 = 2131951999;
        public static final int c4 = 2131952139;
        public static final int c5 = 2131952191;
        public static final int d = 2131951625;
        public static final int d0 = 2131951708;
        public static final int d1 = 2131951799;
        public static final int d2 = 2131951929;
        public static final int d3 = 2131952000;
        public static final int d4 = 2131952140;
        public static final int d5 = 2131952192;
        public static final int e = 2131951654;
        public static final int e0 = 2131951709;
        public static final int e1 = 2131951793;
        public static final int e2 = 2131951930;
        public static final int e3 = 2131952001;
        public static final int e4 = 2131952141;
        public static final int e5 = 2131952193;
        public static final int f = 2131951655;
        public static final int f0 = 2131951741;
        public static final int f1 = 2131951794;
        public static final int f2 = 2131951931;
        public static final int f3 = 2131952002;
        public static final int f4 = 2131952142;
        public static final int f5 = 2131952194;
        public static final int g = 2131951656;
        public static final int g0 = 2131951742;
        public static final int g1 = 2131951795;
        public static final int g2 = 2131951932;
        public static final int g3 = 2131952003;
        public static final int g4 = 2131952143;
        public static final int g5 = 2131952195;
        public static final int h = 2131951657;
        public static final int h0 = 2131951743;
        public static final int h1 = 2131951796;
        public static final int h2 = 2131951933;
        public static final int h3 = 2131952004;
        public static final int h4 = 2131952144;
        public static final int h5 = 2131952196;
        public static final int i = 2131951661;
        public static final int i0 = 2131951744;
        public static final int i1 = 2131951797;
        public static final int i2 = 2131951934;
        public static final int i3 = 2131952005;
        public static final int i4 = 2131952145;
        public static final int i5 = 2131952197;
        /**
         * j = 2131951660 is one below i = 2131951661, so the two letters hold their values in
         * reverse order.
         */
        public static final int j = 2131951660;
        public static final int j0 = 2131951745;
        public static final int j1 = 2131951800;
        public static final int j2 = 2131951943;
        public static final int j3 = 2131952006;
        public static final int j4 = 2131952146;
        public static final int j5 = 2131952198;
        public static final int k = 2131951662;
        public static final int k0 = 2131951746;
        public static final int k1 = 2131951801;
        public static final int k2 = 2131951944;
        public static final int k3 = 2131952007;
        public static final int k4 = 2131952147;
        public static final int k5 = 2131952199;
        public static final int l = 2131951663;
        public static final int l0 = 2131951747;
        public static final int l1 = 2131951802;
        public static final int l2 = 2131951945;
        public static final int l3 = 2131952008;
        public static final int l4 = 2131952153;
        public static final int l5 = 2131952200;
        public static final int m = 2131951664;
        public static final int m0 = 2131951710;
        public static final int m1 = 2131951803;
        public static final int m2 = 2131951946;
        public static final int m3 = 2131952009;
        public static final int m4 = 2131952154;
        public static final int m5 = 2131952201;
        public static final int n = 2131951665;
        public static final int n0 = 2131951711;
        public static final int n1 = 2131951804;
        public static final int n2 = 2131951947;
        public static final int n3 = 2131952010;
        public static final int n4 = 2131952148;
        public static final int n5 = 2131952202;
        public static final int o = 2131951666;
        public static final int o0 = 2131951712;
        public static final int o1 = 2131951805;
        public static final int o2 = 2131951950;
        public static final int o3 = 2131952011;
        public static final int o4 = 2131952149;
        public static final int o5 = 2131952203;
        public static final int p = 2131951667;
        public static final int p0 = 2131951716;
        public static final int p1 = 2131951806;
        /**
         * p2 = 2131951957 is followed by q2 = 2131951952, r2 = 2131951953 and so on, which are
         * lower than p2. v2 = 2131951958 then resumes above p2.
         */
        public static final int p2 = 2131951957;
        public static final int p3 = 2131952012;
        public static final int p4 = 2131952150;
        public static final int p5 = 2131952204;
        public static final int q = 2131951668;
        public static final int q0 = 2131951713;
        public static final int q1 = 2131951807;
        public static final int q2 = 2131951952;
        public static final int q3 = 2131952013;
        public static final int q4 = 2131952151;
        public static final int q5 = 2131952205;
        public static final int r = 2131951669;
        public static final int r0 = 2131951714;
        public static final int r1 = 2131951808;
        public static final int r2 = 2131951953;
        public static final int r3 = 2131952014;
        public static final int r4 = 2131952152;
        public static final int r5 = 2131952206;
        public static final int s = 2131951670;
        public static final int s0 = 2131951715;
        public static final int s1 = 2131951809;
        public static final int s2 = 2131951954;
        public static final int s3 = 2131952049;
        public static final int s4 = 2131952155;
        public static final int s5 = 2131952207;
        public static final int t = 2131951671;
        public static final int t0 = 2131951717;
        public static final int t1 = 2131951810;
        public static final int t2 = 2131951955;
        public static final int t3 = 2131952050;
        public static final int t4 = 2131952156;
        public static final int u = 2131951672;
        public static final int u0 = 2131951718;
        public static final int u1 = 2131951811;
        public static final int u2 = 2131951956;
        public static final int u3 = 2131952051;
        public static final int u4 = 2131952157;
        public static final int v = 2131951673;
        public static final int v0 = 2131951719;
        public static final int v1 = 2131951812;
        public static final int v2 = 2131951958;
        public static final int v3 = 2131952112;
        public static final int v4 = 2131952158;
        public static final int w = 2131951674;
        public static final int w0 = 2131951723;
        public static final int w1 = 2131951813;
        public static final int w2 = 2131951959;
        public static final int w3 = 2131952113;
        public static final int w4 = 2131952159;
        public static final int x = 2131951675;
        public static final int x0 = 2131951720;
        public static final int x1 = 2131951814;
        public static final int x2 = 2131951967;
        public static final int x3 = 2131952114;
        public static final int x4 = 2131952160;
        public static final int y = 2131951676;
        public static final int y0 = 2131951721;
        public static final int y1 = 2131951815;
        public static final int y2 = 2131951968;
        public static final int y3 = 2131952115;
        public static final int y4 = 2131952161;
        public static final int z = 2131951677;
        public static final int z0 = 2131951722;
        public static final int z1 = 2131951816;
        public static final int z2 = 2131951969;
        public static final int z3 = 2131952116;
        public static final int z4 = 2131952162;

        // Assigned here so this id is not inlined as a compile-time constant.
        static {
            // The single assignment the Java language requires for W1. It is read at run time, so
            // changing it here takes effect without recompiling the classes that read it.
            W1 = 2131951894;
        }

        /**
         * No instances are created; StyleRes is a static holder.
         */
        private StyleRes() { }
    }

    /**
     * Attribute arrays for obtaining styled attributes, and the indices into them.
     */
    public static final class StyleableRes {
        /**
         * The int fields are positions in the arrays declared after them. Arrays and index fields
         * share one name sequence: a to z, A to Z, then suffixes 0 to 6, ending at L6. Each array
         * is followed in that sequence by as many index names as it has entries, numbered from 0.
         * Array a has 29 entries, so b to D hold 0 to 28, and the next name, E, is again an array.
         * That is why no int field is named E, G, B3 or U5: those names belong to arrays.
         */
        public static final int A = 25;
        public static final int A0 = 5;
        public static final int A1 = 45;
        public static final int A2 = 97;
        public static final int A3 = 8;
        /**
         * A4 = 1 is the middle index of the three-entry array y4 (z4 = 0, A4 = 1, B4 = 2). y4[A4]
         * is 2130969465? No: y4[A4] is 16843465, while y4[B4] is 2130969071, the value of
         * AttrRes.U1.
         */
        public static final int A4 = 1;
        public static final int A5 = 8;
        public static final int A6 = 1;
        public static final int B = 26;
        public static final int B0 = 6;
        public static final int B1 = 46;
        public static final int B2 = 98;
        public static final int B4 = 2;
        public static final int B5 = 9;
        public static final int B6 = 2;
        public static final int C = 27;
        public static final int C0 = 7;
        public static final int C1 = 47;
        public static final int C2 = 99;
        public static final int C3 = 0;
        public static final int C5 = 10;
        public static final int C6 = 3;
        public static final int D = 28;
        public static final int D0 = 8;
        public static final int D1 = 48;
        public static final int D2 = 100;
        public static final int D3 = 1;
        public static final int D4 = 0;
        public static final int D5 = 11;
        public static final int D6 = 4;
        public static final int E0 = 9;
        public static final int E1 = 49;
        public static final int E2 = 101;
        public static final int E3 = 2;
        public static final int E5 = 12;
        /**
         * F = 0 is the only index of the one-entry array E, so E[F] is 16842931.
         */
        public static final int F = 0;
        public static final int F0 = 10;
        public static final int F1 = 50;
        public static final int F2 = 102;
        public static final int F3 = 3;
        public static final int F4 = 0;
        public static final int F5 = 13;
        public static final int F6 = 0;
        public static final int G1 = 51;
        public static final int G2 = 103;
        public static final int G4 = 1;
        public static final int G6 = 1;
        /**
         * H = 0 indexes the one-entry array G. The same position number is reused by K, R, U and
         * many other fields, because each index is relative to its own array.
         */
        public static final int H = 0;
        /**
         * H0 = 0 begins the indices of G0, which run through the name sequence up to X2 = 120. G0
         * has 121 entries, so H0 to X2 is 121 names, from 0 to 120.
         */
        public static final int H0 = 0;
        public static final int H1 = 52;
        public static final int H2 = 104;
        public static final int H3 = 0;
        public static final int H5 = 0;
        public static final int H6 = 2;
        public static final int I0 = 1;
        public static final int I1 = 53;
        public static final int I2 = 105;
        public static final int I3 = 1;
        public static final int I4 = 0;
        public static final int I5 = 1;
        public static final int J0 = 2;
        public static final int J1 = 54;
        public static final int J2 = 106;
        public static final int J4 = 1;
        public static final int J5 = 2;
        public static final int J6 = 0;
        /**
         * K to P index the six-entry array J. For example, J[N] with N = 3 is 2130968928, the
         * value of AttrRes.l1.
         */
        public static final int K = 0;
        public static final int K0 = 3;
        public static final int K1 = 55;
        public static final int K2 = 107;
        public static final int K3 = 0;
        public static final int K4 = 2;
        public static final int K5 = 3;
        public static final int K6 = 1;
        public static final int L = 1;
        public static final int L0 = 4;
        public static final int L1 = 56;
        public static final int L2 = 108;
        public static final int L3 = 1;
        public static final int L4 = 3;
        public static final int L5 = 4;
        public static final int L6 = 2;
        public static final int M = 2;
        public static final int M0 = 5;
        public static final int M1 = 57;
        public static final int M2 = 109;
        public static final int M3 = 2;
        public static final int M4 = 4;
        public static final int M5 = 5;
        public static final int N = 3;
        public static final int N0 = 6;
        public static final int N1 = 58;
        public static final int N2 = 110;
        public static final int N3 = 3;
        public static final int N4 = 5;
        public static final int N5 = 6;
        public static final int O = 4;
        public static final int O0 = 7;
        public static final int O1 = 59;
        public static final int O2 = 111;
        public static final int O3 = 4;
        public static final int O4 = 6;
        public static final int O5 = 7;
        public static final int P = 5;
        public static final int P0 = 8;
        public static final int P1 = 60;
        public static final int P2 = 112;
        public static final int P3 = 5;
        public static final int P4 = 7;
        public static final int P5 = 8;
        public static final int Q0 = 9;
        public static final int Q1 = 61;
        public static final int Q2 = 113;
        public static final int Q4 = 8;
        public static final int Q5 = 9;
        public static final int R = 0;
        public static final int R0 = 10;
        public static final int R1 = 62;
        public static final int R2 = 114;
        public static final int R3 = 0;
        public static final int R4 = 9;
        public static final int R5 = 10;
        public static final int S = 1;
        public static final int S0 = 11;
        public static final int S1 = 63;
        public static final int S2 = 115;
        public static final int S3 = 1;
        public static final int S4 = 10;
        public static final int S5 = 11;
        public static final int T0 = 12;
        public static final int T1 = 64;
        public static final int T2 = 116;
        public static final int T3 = 2;
        public static final int T5 = 12;
        /**
         * U to Z and then a0, b0 are the eight indices of array T, 0 to 7. T[b0] is 2130969190,
         * which equals AttrRes.C2.
         */
        public static final int U = 0;
        public static final int U0 = 13;
        public static final int U1 = 65;
        public static final int U2 = 117;
        public static final int U3 = 3;
        public static final int U4 = 0;
        public static final int V = 1;
        public static final int V0 = 14;
        public static final int V1 = 66;
        public static final int V2 = 118;
        public static final int V3 = 4;
        public static final int V4 = 1;
        /**
         * V5 = 0 starts the 29 indices of U5, which end at x6 = 28. U5[x6] is 2130969330, the
         * value of AttrRes.w3.
         */
        public static final int V5 = 0;
        public static final int W = 2;
        public static final int W0 = 15;
        public static final int W1 = 67;
        public static final int W2 = 119;
        public static final int W3 = 5;
        public static final int W4 = 2;
        public static final int W5 = 1;
        public static final int X = 3;
        public static final int X0 = 16;
        public static final int X1 = 68;
        /**
         * X2 = 120 is the last index into G0, and G0[120] is 2130969388, which equals AttrRes.O3.
         * The next name, Y2, is the following array.
         */
        public static final int X2 = 120;
        public static final int X3 = 6;
        public static final int X4 = 3;
        public static final int X5 = 2;
        public static final int Y = 4;
        public static final int Y0 = 17;
        public static final int Y1 = 69;
        public static final int Y3 = 7;
        public static final int Y4 = 4;
        public static final int Y5 = 3;
        public static final int Z = 5;
        public static final int Z0 = 18;
        public static final int Z1 = 70;
        /**
         * Z2 = 0 is the only index of Y2.
         */
        public static final int Z2 = 0;
        public static final int Z3 = 8;
        public static final int Z4 = 5;
        public static final int Z5 = 4;
        public static final int a0 = 6;
        public static final int a1 = 19;
        public static final int a2 = 71;
        public static final int a4 = 9;
        public static final int a5 = 6;
        public static final int a6 = 5;
        public static final int b = 0;
        public static final int b0 = 7;
        public static final int b1 = 20;
        public static final int b2 = 72;
        public static final int b3 = 0;
        public static final int b4 = 10;
        public static final int b5 = 7;
        public static final int b6 = 6;
        public static final int c = 1;
        public static final int c1 = 21;
        public static final int c2 = 73;
        public static final int c3 = 1;
        public static final int c4 = 11;
        public static final int c5 = 8;
        public static final int c6 = 7;
        public static final int d = 2;
        public static final int d0 = 0;
        public static final int d1 = 22;
        public static final int d2 = 74;
        public static final int d3 = 2;
        public static final int d4 = 12;
        public static final int d5 = 9;
        public static final int d6 = 8;
        public static final int e = 3;
        public static final int e0 = 1;
        public static final int e1 = 23;
        public static final int e2 = 75;
        public static final int e4 = 13;
        public static final int e5 = 10;
        public static final int e6 = 9;
        public static final int f = 4;
        public static final int f0 = 2;
        public static final int f1 = 24;
        public static final int f2 = 76;
        public static final int f3 = 0;
        public static final int f4 = 14;
        public static final int f5 = 11;
        public static final int f6 = 10;
        public static final int g = 5;
        public static final int g0 = 3;
        public static final int g1 = 25;
        public static final int g2 = 77;
        public static final int g3 = 1;
        public static final int g4 = 15;
        public static final int g5 = 12;
        public static final int g6 = 11;
        public static final int h = 6;
        public static final int h1 = 26;
        public static final int h2 = 78;
        public static final int h3 = 2;
        public static final int h4 = 16;
        public static final int h5 = 13;
        public static final int h6 = 12;
        public static final int i = 7;
        public static final int i0 = 0;
        public static final int i1 = 27;
        public static final int i2 = 79;
        public static final int i4 = 17;
        public static final int i5 = 14;
        public static final int i6 = 13;
        public static final int j = 8;
        public static final int j0 = 1;
        public static final int j1 = 28;
        public static final int j2 = 80;
        public static final int j3 = 0;
        public static final int j4 = 18;
        public static final int j5 = 15;
        public static final int j6 = 14;
        public static final int k = 9;
        public static final int k0 = 2;
        public static final int k1 = 29;
        public static final int k2 = 81;
        public static final int k3 = 1;
        public static final int k4 = 19;
        public static final int k5 = 16;
        public static final int k6 = 15;
        public static final int l = 10;
        public static final int l0 = 3;
        public static final int l1 = 30;
        public static final int l2 = 82;
        public static final int l3 = 2;
        public static final int l4 = 20;
        public static final int l6 = 16;
        public static final int m = 11;
        public static final int m1 = 31;
        public static final int m2 = 83;
        public static final int m3 = 3;
        public static final int m4 = 21;
        public static final int m5 = 0;
        public static final int m6 = 17;
        public static final int n = 12;
        public static final int n0 = 0;
        public static final int n1 = 32;
        public static final int n2 = 84;
        public static final int n3 = 4;
        public static final int n4 = 22;
        public static final int n5 = 1;
        public static final int n6 = 18;
        public static final int o = 13;
        public static final int o0 = 1;
        public static final int o1 = 33;
        public static final int o2 = 85;
        public static final int o3 = 5;
        public static final int o5 = 2;
        public static final int o6 = 19;
        public static final int p = 14;
        public static final int p0 = 2;
        public static final int p1 = 34;
        public static final int p2 = 86;
        public static final int p3 = 6;
        public static final int p4 = 0;
        public static final int p5 = 3;
        public static final int p6 = 20;
        public static final int q = 15;
        public static final int q0 = 3;
        public static final int q1 = 35;
        public static final int q2 = 87;
        public static final int q3 = 7;
        public static final int q4 = 1;
        public static final int q5 = 4;
        public static final int q6 = 21;
        public static final int r = 16;
        public static final int r0 = 4;
        public static final int r1 = 36;
        public static final int r2 = 88;
        public static final int r4 = 2;
        public static final int r6 = 22;
        public static final int s = 17;
        public static final int s0 = 5;
        public static final int s1 = 37;
        public static final int s2 = 89;
        public static final int s3 = 0;
        public static final int s4 = 3;
        public static final int s5 = 0;
        public static final int s6 = 23;
        public static final int t = 18;
        public static final int t0 = 6;
        public static final int t1 = 38;
        public static final int t2 = 90;
        public static final int t3 = 1;
        public static final int t4 = 4;
        public static final int t5 = 1;
        public static final int t6 = 24;
        public static final int u = 19;
        public static final int u1 = 39;
        public static final int u2 = 91;
        public static final int u3 = 2;
        public static final int u4 = 5;
        public static final int u5 = 2;
        public static final int u6 = 25;
        public static final int v = 20;
        public static final int v0 = 0;
        public static final int v1 = 40;
        public static final int v2 = 92;
        public static final int v3 = 3;
        public static final int v4 = 6;
        public static final int v5 = 3;
        public static final int v6 = 26;
        public static final int w = 21;
        public static final int w0 = 1;
        public static final int w1 = 41;
        public static final int w2 = 93;
        public static final int w3 = 4;
        public static final int w4 = 7;
        public static final int w5 = 4;
        public static final int w6 = 27;
        public static final int x = 22;
        public static final int x0 = 2;
        public static final int x1 = 42;
        public static final int x2 = 94;
        public static final int x3 = 5;
        public static final int x4 = 8;
        public static final int x5 = 5;
        /**
         * x6 = 28 is the highest index into U5. The next name, y6, is the following array.
         */
        public static final int x6 = 28;
        public static final int y = 23;
        public static final int y0 = 3;
        public static final int y1 = 43;
        public static final int y2 = 95;
        public static final int y3 = 6;
        public static final int y5 = 6;
        public static final int z = 24;
        public static final int z0 = 4;
        public static final int z1 = 44;
        public static final int z2 = 96;
        public static final int z3 = 7;
        public static final int z4 = 0;
        public static final int z5 = 7;
        public static final int z6 = 0;
        /**
         * Array a has 29 entries, all equal to AttrRes values, starting with X, Y and Z. Its
         * entries ascend, as do those of every other array here. Inserting a new id therefore
         * means placing it in order, which shifts every later entry and requires renumbering the
         * index fields b to D that follow. For example, a[m] with m = 11 is 2130968814,
         * AttrRes.W0.
         */
        public static final int[] a = {2130968645, 2130968647, 2130968648, 2130968787, 2130968788, 2130968789,
                2130968790, 2130968791, 2130968792, 2130968806, 2130968813, 2130968814, 2130968831, 2130968928,
                2130968933, 2130968959, 2130968960, 2130968963, 2130968975, 2130968990, 2130969050, 2130969067,
                2130969091, 2130969102, 2130969103, 2130969236, 2130969239, 2130969320, 2130969331};
        /**
         * A single entry, 16842931, that matches no AttrRes value. The same number also appears
         * first in B3, so one id can sit in several arrays with different indices.
         */
        public static final int[] E = {16842931};
        public static final int[] G = {16843071};
        public static final int[] I = new int[0];
        /**
         * The six entries equal AttrRes X, Y, w0, l1, Q2 and x3 in that order. The first two,
         * 2130968645 and 2130968647, also begin array a, so an attribute can be indexed by both
         * arrays at different positions.
         */
        public static final int[] J = {2130968645, 2130968647, 2130968748, 2130968928, 2130969239, 2130969331};
        /**
         * Two entries, equal to AttrRes.i1 and AttrRes.t1, read with R = 0 and S = 1.
         */
        public static final int[] Q = {2130968836, 2130968976};
        /**
         * Eight entries, indexed by U to b0. The second entry, 2130968692, is not declared as any
         * AttrRes field (m0 is 2130968691 and n0 is 2130968693), so not every array value has a
         * named counterpart.
         */
        public static final int[] T = {16842994, 2130968692, 2130968693, 2130969041, 2130969042, 2130969064, 2130969188,
                2130969190};
        /**
         * Four entries indexed by d0 to g0. Only 2130969222 matches an AttrRes field (I2). The
         * last two, 2130969318 and 2130969319, fall between AttrRes n3 and o3 and have no field of
         * their own.
         */
        public static final int[] c0 = {16843033, 2130969222, 2130969318, 2130969319};
        /**
         * Four entries indexed by i0 to l0; the last three equal AttrRes l3, m3 and n3. So h0[k0],
         * with k0 = 2, is 2130969316.
         */
        public static final int[] h0 = {16843074, 2130969315, 2130969316, 2130969317};
        /**
         * Seven entries, all below the AttrRes range, indexed by n0 to t0.
         */
        public static final int[] m0 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        /**
         * Eleven entries indexed by v0 to F0. Only the last, 2130969283, equals an AttrRes field
         * (W2), so h0[F0]-style reads here give u0[F0] = 2130969283 with F0 = 10.
         */
        public static final int[] u0 = {16842804, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644,
                2130968860, 2130968866, 2130968999, 2130969036, 2130969283};
        /**
         * The largest array, with 121 entries read by H0 through X2. The first two entries are
         * small values outside AttrRes. From index J0 = 2 on, it lists AttrRes a, b, c and onward
         * in rising order, so G0[J0] is 2130968576. A few entries, such as 2130968762, match no
         * AttrRes field. Because of its size, one insertion here can force renumbering of up to
         * about a hundred index fields.
         */
        public static final int[] G0 = {16842839, 16842926, 2130968576, 2130968579, 2130968580, 2130968581, 2130968582,
                2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590,
                2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
                2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
                2130968608, 2130968611, 2130968621, 2130968622, 2130968623, 2130968624, 2130968639, 2130968668,
                2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968695, 2130968696, 2130968708,
                2130968713, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762,
                2130968763, 2130968764, 2130968767, 2130968799, 2130968810, 2130968811, 2130968812, 2130968815,
                2130968817, 2130968825, 2130968827, 2130968828, 2130968829, 2130968830, 2130968959, 2130968974,
                2130969039, 2130969040, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048,
                2130969049, 2130969078, 2130969079, 2130969080, 2130969090, 2130969092, 2130969137, 2130969138,
                2130969139, 2130969140, 2130969174, 2130969175, 2130969176, 2130969177, 2130969219, 2130969220,
                2130969255, 2130969294, 2130969295, 2130969296, 2130969297, 2130969299, 2130969300, 2130969301,
                2130969302, 2130969305, 2130969306, 2130969335, 2130969336, 2130969337, 2130969338, 2130969370,
                2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
                2130969387, 2130969388};
        /**
         * One entry, equal to AttrRes.S, read with Z2 = 0.
         */
        public static final int[] Y2 = {2130968626};
        /**
         * Three entries indexed by b3, c3 and d3. The last, 2130968627, equals AttrRes.T.
         */
        public static final int[] a3 = {16843173, 16843551, 2130968627};
        /**
         * Three entries indexed by f3 to h3; the last two equal AttrRes q0 and r0.
         */
        public static final int[] e3 = {16843015, 2130968697, 2130968698};
        /**
         * Eight entries, each matching an AttrRes field (U, V, c0, z0, a1, j1, E2, h3), indexed by
         * j3 to q3. For example, i3[q3] with q3 = 7 is 2130969311, AttrRes.h3.
         */
        public static final int[] i3 = {2130968636, 2130968637, 2130968651, 2130968755, 2130968823, 2130968885,
                2130969218, 2130969311};
        /**
         * Nine entries indexed by s3 to A3. The last four equal AttrRes W0, Y0, P1 and z2, so
         * r3[A3] with A3 = 8 is 2130969185.
         */
        public static final int[] r3 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968814, 2130968816,
                2130969062, 2130969185};
        /**
         * Four entries, all outside the AttrRes range, indexed by C3 to F3.
         */
        public static final int[] B3 = {16842931, 16842996, 16842997, 16843137};
        /**
         * Two entries read by H3 = 0 and I3 = 1. J3 follows with six entries read by K3 to P3.
         */
        public static final int[] G3 = {16843436, 16843437};
        public static final int[] J3 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        /**
         * Twenty-three entries indexed by R3 through n4 (0 to 22). Only some of the upper ten
         * match AttrRes fields, for example 2130968591 (n), 2130968609 (F) and 2130969184 (y2).
         * Values such as 2130968628 have no field.
         */
        public static final int[] Q3 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
                16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968609, 2130968610, 2130968628,
                2130968786, 2130968969, 2130968970, 2130969069, 2130969184, 2130969339};
        /**
         * Nine entries indexed by p4 to x4. The last two equal AttrRes g2 and L2, so o4[x4] with
         * x4 = 8 is 2130969234.
         */
        public static final int[] o4 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
                2130969093, 2130969234};
        /**
         * Three entries read by z4, A4 and B4. C4 then holds only AttrRes.K2, read with D4 = 0.
         */
        public static final int[] y4 = {16843126, 16843465, 2130969071};
        public static final int[] C4 = {2130969224};
        /**
         * Two entries, AttrRes V1 and Y1, read with F4 = 0 and G4 = 1.
         */
        public static final int[] E4 = {2130969073, 2130969076};
        /**
         * Eleven entries indexed by I4 to S4. 2130968855 to 2130968859 match no AttrRes field,
         * while the last four equal A1, r2, D2 and J2. So H4[S4] with S4 = 10 is 2130969223.
         */
        public static final int[] H4 = {16842948, 16842993, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859,
                2130969002, 2130969146, 2130969202, 2130969223};
        /**
         * Seventeen entries indexed by U4 through k5 (0 to 16). The thirteen upper entries all
         * equal AttrRes fields, ending with E3, which is T4[k5] = 2130969371.
         */
        public static final int[] T4 = {16842970, 16843039, 16843296, 16843364, 2130968741, 2130968785, 2130968808,
                2130968886, 2130968971, 2130969000, 2130969135, 2130969136, 2130969172, 2130969173, 2130969235,
                2130969240, 2130969371};
        /**
         * Five entries read by m5 to q5. The last, 2130969091, equals AttrRes.e2 and also appears
         * in arrays a and U5.
         */
        public static final int[] l5 = {16842930, 16843126, 16843131, 16843362, 2130969091};
        /**
         * Fourteen entries indexed by s5 through F5. Eleven of them equal AttrRes fields, from A2
         * up to B3, C3 and D3, so r5[F5] with F5 = 13 is 2130969343.
         */
        public static final int[] r5 = {16843044, 16843045, 16843074, 2130969187, 2130969221, 2130969253, 2130969254,
                2130969256, 2130969312, 2130969313, 2130969314, 2130969341, 2130969342, 2130969343};
        /**
         * Thirteen entries indexed by H5 to T5. The last, 2130969283, equals AttrRes.W2, so G5[T5]
         * with T5 = 12 is that value. 2130968866 also appears in u0.
         */
        public static final int[] G5 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
                16843107, 16843108, 16843692, 2130968866, 2130969283};
        /**
         * Twenty-nine entries indexed by V5 through x6. Apart from the two leading small values,
         * it repeats several AttrRes ids also found in a, such as K0 to P0 (2130968787 to
         * 2130968792).
         */
        public static final int[] U5 = {16842927, 16843072, 2130968691, 2130968749, 2130968751, 2130968787, 2130968788,
                2130968789, 2130968790, 2130968791, 2130968792, 2130969050, 2130969051, 2130969057, 2130969065,
                2130969066, 2130969091, 2130969236, 2130969237, 2130969238, 2130969320, 2130969322, 2130969323,
                2130969324, 2130969325, 2130969326, 2130969327, 2130969329, 2130969330};
        /**
         * Five entries read by z6 to D6. The last three equal AttrRes W1, X1 and g3, so y6[D6]
         * with D6 = 4 is 2130969310.
         */
        public static final int[] y6 = {16842752, 16842970, 2130969074, 2130969075, 2130969310};
        /**
         * Three entries read by F6, G6 and H6. The last two equal AttrRes a0 and b0.
         */
        public static final int[] E6 = {16842964, 2130968649, 2130968650};
        /**
         * The final array, with three entries outside the AttrRes range, read by J6 = 0, K6 = 1
         * and L6 = 2. L6 is the last name in the sequence, so a new array would take the next name
         * after it.
         */
        public static final int[] I6 = {16842960, 16842994, 16842995};

        /**
         * No instances are created. StyleableRes has no blank finals, so every index here is a
         * compile-time constant and usable as a switch case label.
         */
        private StyleableRes() { }
    }
}
