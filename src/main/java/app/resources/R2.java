/*
 * Holds the program's int constants, sorted into thirteen nested holder classes by kind, with no
 * behaviour of its own. Every scalar is a static final int with a literal initializer, so it is a
 * compile-time constant. javac copies its value into each class that reads it, so a changed value
 * only reaches code that is recompiled. Within most groups the values rise when names are read in
 * the sequence a to z, A to Z, a0 to Z0, a1 and onward, even though the source lists them
 * interleaved (A, A0, A1, B...). The styleable group pairs int arrays with runs of small constants
 * that are positions in those arrays.
 */
package app.resources;

/**
 * Outer holder, final and with only a private constructor, so it can be neither subclassed nor
 * instantiated from outside. All content sits in static nested classes and is read by qualified
 * name, such as R2.color.A or R2.styleable.a.
 */
public final class R2 {
    /**
     * Private and empty, so no R2 object can be created from outside; nothing here needs an
     * instance because every member is static.
     */
    private R2() {
    }

    /**
     * Holds a single rising run of values. Read a to z, then A to S, each value is higher than the
     * one before: a is 2130771968, z is 2130772017 and A continues at 2130772018. The run has
     * holes (j is 2130771977 but k is 2130771980), so a value cannot be computed from a name's
     * position; read the field.
     */
    public static final class attr {
        /**
         * A sits one above z (2130772017 + 1), so in this class the uppercase names carry on the
         * lowercase run rather than starting a new range.
         */
        public static final int A = 2130772018;
        public static final int B = 2130772019;
        public static final int C = 2130772020;
        /**
         * Jump in the run: C is 2130772020 and D is 2130772042, a gap of 22 with no field in
         * between.
         */
        public static final int D = 2130772042;
        public static final int E = 2130772043;
        public static final int F = 2130772044;
        public static final int G = 2130772045;
        public static final int H = 2130772046;
        public static final int I = 2130772088;
        public static final int J = 2130772093;
        public static final int K = 2130772094;
        public static final int L = 2130772095;
        public static final int M = 2130772096;
        public static final int N = 2130772097;
        public static final int O = 2130772098;
        public static final int P = 2130772099;
        public static final int Q = 2130772100;
        public static final int R = 2130772101;
        public static final int S = 2130772102;
        /**
         * Lowest value in attr, and the start of the a-to-z run that the uppercase names continue.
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
        /**
         * Value skips two here: j is 2130771977 and k is 2130771980, so values 2130771978 and
         * 2130771979 belong to no field in this class.
         */
        public static final int k = 2130771980;
        public static final int l = 2130771981;
        public static final int m = 2130771982;
        public static final int n = 2130771983;
        public static final int o = 2130771984;
        public static final int p = 2130771985;
        public static final int q = 2130771986;
        /**
         * Gap of four after q (2130771986); r restarts at 2130771990 and r to t step by one.
         */
        public static final int r = 2130771990;
        public static final int s = 2130771991;
        public static final int t = 2130771992;
        /**
         * Larger gap: t is 2130771992 and u is 2130772007; from here to z the steps are uneven (u,
         * v, then w skips one, y skips one, z skips three).
         */
        public static final int u = 2130772007;
        public static final int v = 2130772008;
        public static final int w = 2130772010;
        public static final int x = 2130772011;
        public static final int y = 2130772013;
        public static final int z = 2130772017;

        /**
         * Private and empty so the class stays a namespace for its constants; creating an attr
         * object would serve no purpose since no field is per-instance.
         */
        private attr() {
        }
    }

    /**
     * Four consecutive values with no holes: a is 2130837504 and each later name adds one, up to d
     * at 2130837507.
     */
    public static final class animator {
        public static final int a = 2130837504;
        public static final int b = 2130837505;
        public static final int c = 2130837506;
        public static final int d = 2130837507;

        /**
         * Private constructor; the class exists only to group its four constants.
         */
        private animator() {
        }
    }

    /**
     * Largest plain-int group. Read in the sequence a to z, A to Z, a0 to z0, A0 to Z0, a1 through
     * Z2 and finally a3, the values rise throughout; for example Z is 2130968687 and a0 is
     * 2130968688, z2 is 2130969305 and A2 is 2130969306. Many values here reappear as entries of
     * the int arrays in styleable: Q (2130968645) is the first entry of styleable.a and
     * styleable.J, M is the only entry of styleable.L2, and h2 is the only entry of styleable.l4.
     */
    public static final class attrId {
        /**
         * A is 2130968604, one above z (2130968603), so the uppercase names continue the lowercase
         * run.
         */
        public static final int A = 2130968604;
        /**
         * A0 is 2130968791, one above z0 (2130968790); it is also the eighth entry of styleable.a
         * (position 7).
         */
        public static final int A0 = 2130968791;
        public static final int A1 = 2130969071;
        /**
         * A2 is 2130969306 and is one of the last entries of styleable.t0; the A2 to Z2 run climbs
         * to 2130969387.
         */
        public static final int A2 = 2130969306;
        public static final int B = 2130968605;
        public static final int B0 = 2130968799;
        public static final int B1 = 2130969074;
        public static final int B2 = 2130969310;
        public static final int C = 2130968606;
        public static final int C0 = 2130968806;
        public static final int C1 = 2130969075;
        public static final int C2 = 2130969311;
        public static final int D = 2130968607;
        public static final int D0 = 2130968808;
        public static final int D1 = 2130969078;
        public static final int D2 = 2130969312;
        public static final int E = 2130968608;
        public static final int E0 = 2130968811;
        public static final int E1 = 2130969079;
        public static final int E2 = 2130969320;
        public static final int F = 2130968609;
        public static final int F0 = 2130968812;
        public static final int F1 = 2130969080;
        public static final int F2 = 2130969323;
        public static final int G = 2130968610;
        public static final int G0 = 2130968813;
        public static final int G1 = 2130969090;
        public static final int G2 = 2130969324;
        public static final int H = 2130968611;
        public static final int H0 = 2130968814;
        public static final int H1 = 2130969091;
        public static final int H2 = 2130969325;
        public static final int I = 2130968621;
        public static final int I0 = 2130968815;
        public static final int I1 = 2130969092;
        public static final int I2 = 2130969326;
        public static final int J = 2130968622;
        public static final int J0 = 2130968816;
        public static final int J1 = 2130969093;
        public static final int J2 = 2130969327;
        public static final int K = 2130968623;
        public static final int K0 = 2130968817;
        public static final int K1 = 2130969102;
        public static final int K2 = 2130969329;
        public static final int L = 2130968624;
        public static final int L0 = 2130968823;
        public static final int L1 = 2130969103;
        public static final int L2 = 2130969330;
        /**
         * M (2130968626) is the sole entry of styleable.L2, so styleable.L2[styleable.M2] reads
         * this same value.
         */
        public static final int M = 2130968626;
        public static final int M0 = 2130968824;
        public static final int M1 = 2130969135;
        public static final int M2 = 2130969331;
        /**
         * N and O (2130968636, 2130968637) open styleable.R2, whose eight entries all equal attrId
         * fields: N, O, V, n0, L0, U0, c2 and C2.
         */
        public static final int N = 2130968636;
        public static final int N0 = 2130968825;
        public static final int N1 = 2130969136;
        public static final int N2 = 2130969335;
        public static final int O = 2130968637;
        public static final int O0 = 2130968827;
        public static final int O1 = 2130969137;
        public static final int O2 = 2130969336;
        public static final int P = 2130968639;
        public static final int P0 = 2130968828;
        public static final int P1 = 2130969138;
        public static final int P2 = 2130969341;
        /**
         * Q (2130968645) is styleable.a[0] and styleable.J[0]; reading either array at index 0
         * yields this value.
         */
        public static final int Q = 2130968645;
        public static final int Q0 = 2130968829;
        public static final int Q1 = 2130969139;
        public static final int Q2 = 2130969371;
        public static final int R = 2130968647;
        public static final int R0 = 2130968830;
        public static final int R1 = 2130969140;
        public static final int R2 = 2130969379;
        public static final int S = 2130968648;
        public static final int S0 = 2130968831;
        public static final int S1 = 2130969172;
        public static final int S2 = 2130969380;
        /**
         * T and U (2130968649, 2130968650) are the last two entries of styleable.Y5, at positions
         * 1 and 2.
         */
        public static final int T = 2130968649;
        /**
         * T0 (2130968836) is styleable.Q[0]; together with e1 it makes up the whole of that
         * two-entry array.
         */
        public static final int T0 = 2130968836;
        public static final int T1 = 2130969173;
        public static final int T2 = 2130969381;
        public static final int U = 2130968650;
        public static final int U0 = 2130968885;
        public static final int U1 = 2130969174;
        public static final int U2 = 2130969382;
        public static final int V = 2130968651;
        public static final int V0 = 2130968886;
        public static final int V1 = 2130969175;
        public static final int V2 = 2130969383;
        public static final int W = 2130968668;
        public static final int W0 = 2130968928;
        public static final int W1 = 2130969176;
        public static final int W2 = 2130969384;
        public static final int X = 2130968685;
        public static final int X0 = 2130968933;
        public static final int X1 = 2130969177;
        public static final int X2 = 2130969385;
        public static final int Y = 2130968686;
        public static final int Y0 = 2130968959;
        public static final int Y1 = 2130969184;
        public static final int Y2 = 2130969386;
        public static final int Z = 2130968687;
        public static final int Z0 = 2130968960;
        public static final int Z1 = 2130969185;
        public static final int Z2 = 2130969387;
        /**
         * Lowest value in attrId and the start of the a-to-z run; it is also the third entry of
         * styleable.t0 (position 2).
         */
        public static final int a = 2130968576;
        public static final int a0 = 2130968688;
        public static final int a1 = 2130968963;
        public static final int a2 = 2130969187;
        /**
         * Only field with the digit 3; at 2130969388 it is the highest value in attrId and the
         * last entry of styleable.t0 (position 120).
         */
        public static final int a3 = 2130969388;
        /**
         * b is 2130968579, three above a, so values 2130968577 and 2130968578 have no field in
         * this class.
         */
        public static final int b = 2130968579;
        public static final int b0 = 2130968689;
        public static final int b1 = 2130968971;
        public static final int b2 = 2130969190;
        public static final int c = 2130968580;
        public static final int c0 = 2130968693;
        public static final int c1 = 2130968974;
        public static final int c2 = 2130969218;
        public static final int d = 2130968581;
        public static final int d0 = 2130968695;
        public static final int d1 = 2130968975;
        public static final int d2 = 2130969219;
        public static final int e = 2130968582;
        public static final int e0 = 2130968696;
        /**
         * e1 (2130968976) is styleable.Q[1], the entry reached through the index constant
         * styleable.S.
         */
        public static final int e1 = 2130968976;
        public static final int e2 = 2130969220;
        public static final int f = 2130968583;
        public static final int f0 = 2130968697;
        public static final int f1 = 2130968980;
        public static final int f2 = 2130969221;
        public static final int g = 2130968584;
        public static final int g0 = 2130968698;
        public static final int g1 = 2130968990;
        public static final int g2 = 2130969222;
        public static final int h = 2130968585;
        public static final int h0 = 2130968708;
        public static final int h1 = 2130969000;
        /**
         * h2 (2130969224) is the sole entry of styleable.l4, read back through index styleable.m4
         * (0).
         */
        public static final int h2 = 2130969224;
        public static final int i = 2130968586;
        public static final int i0 = 2130968713;
        public static final int i1 = 2130969039;
        public static final int i2 = 2130969235;
        public static final int j = 2130968587;
        public static final int j0 = 2130968741;
        public static final int j1 = 2130969040;
        public static final int j2 = 2130969236;
        public static final int k = 2130968588;
        public static final int k0 = 2130968748;
        public static final int k1 = 2130969041;
        public static final int k2 = 2130969237;
        public static final int l = 2130968589;
        public static final int l0 = 2130968749;
        public static final int l1 = 2130969042;
        public static final int l2 = 2130969238;
        public static final int m = 2130968590;
        public static final int m0 = 2130968751;
        public static final int m1 = 2130969044;
        /**
         * m2 (2130969239) appears in styleable.a at position 26 (index constant styleable.B) and
         * in styleable.J at position 4.
         */
        public static final int m2 = 2130969239;
        public static final int n = 2130968591;
        public static final int n0 = 2130968755;
        public static final int n1 = 2130969045;
        public static final int n2 = 2130969240;
        public static final int o = 2130968592;
        public static final int o0 = 2130968756;
        public static final int o1 = 2130969046;
        public static final int o2 = 2130969253;
        public static final int p = 2130968593;
        public static final int p0 = 2130968758;
        public static final int p1 = 2130969047;
        public static final int p2 = 2130969254;
        public static final int q = 2130968594;
        public static final int q0 = 2130968759;
        public static final int q1 = 2130969048;
        public static final int q2 = 2130969255;
        public static final int r = 2130968595;
        public static final int r0 = 2130968760;
        public static final int r1 = 2130969049;
        public static final int r2 = 2130969256;
        public static final int s = 2130968596;
        public static final int s0 = 2130968761;
        public static final int s1 = 2130969050;
        public static final int s2 = 2130969283;
        public static final int t = 2130968597;
        public static final int t0 = 2130968763;
        public static final int t1 = 2130969051;
        public static final int t2 = 2130969294;
        public static final int u = 2130968598;
        public static final int u0 = 2130968764;
        public static final int u1 = 2130969057;
        public static final int u2 = 2130969295;
        public static final int v = 2130968599;
        public static final int v0 = 2130968767;
        public static final int v1 = 2130969062;
        public static final int v2 = 2130969297;
        public static final int w = 2130968600;
        public static final int w0 = 2130968785;
        public static final int w1 = 2130969064;
        public static final int w2 = 2130969300;
        public static final int x = 2130968601;
        public static final int x0 = 2130968787;
        public static final int x1 = 2130969065;
        public static final int x2 = 2130969301;
        public static final int y = 2130968602;
        public static final int y0 = 2130968789;
        public static final int y1 = 2130969066;
        public static final int y2 = 2130969302;
        public static final int z = 2130968603;
        public static final int z0 = 2130968790;
        public static final int z1 = 2130969067;
        public static final int z2 = 2130969305;

        /**
         * Private so attrId cannot be instantiated; its values are used only as plain ints.
         */
        private attrId() {
        }
    }

    /**
     * Three consecutive values starting at 2131034113 (a) and ending at 2131034115 (c).
     */
    public static final class anim {
        public static final int a = 2131034113;
        public static final int b = 2131034114;
        public static final int c = 2131034115;

        /**
         * Private, empty constructor; anim only groups its three constants.
         */
        private anim() {
        }
    }

    /**
     * Names run a to z, then A to Z, then a0 to Z0 and so on through suffix 9, and values rise
     * along that sequence: z is 2131099681, A is 2131099682, Z is 2131099707 and a0 is 2131099708.
     * Many neighbouring suffix groups start 52 apart (A at 2131099682, A0 at 2131099734, A1 at
     * 2131099786), but that spacing breaks in places, so do not compute one value from another.
     * Suffix 9 stops at C9, which at 2131100632 is the highest value in the class.
     */
    public static final class color {
        public static final int A = 2131099682;
        public static final int A0 = 2131099734;
        public static final int A1 = 2131099786;
        /**
         * A2 is 2131100109 while z2 is 2131100108; the jump from Z1 (2131099839) to a2
         * (2131099881) means A2 is not 52 above A1.
         */
        public static final int A2 = 2131100109;
        public static final int A3 = 2131100161;
        public static final int A4 = 2131100213;
        public static final int A5 = 2131100265;
        public static final int A6 = 2131100317;
        public static final int A7 = 2131100369;
        public static final int A8 = 2131100578;
        public static final int A9 = 2131100630;
        public static final int B = 2131099683;
        public static final int B0 = 2131099735;
        public static final int B1 = 2131099787;
        public static final int B2 = 2131100110;
        public static final int B3 = 2131100162;
        public static final int B4 = 2131100214;
        public static final int B5 = 2131100266;
        public static final int B6 = 2131100318;
        public static final int B7 = 2131100370;
        public static final int B8 = 2131100579;
        public static final int B9 = 2131100631;
        public static final int C = 2131099684;
        public static final int C0 = 2131099736;
        public static final int C1 = 2131099788;
        public static final int C2 = 2131100111;
        public static final int C3 = 2131100163;
        public static final int C4 = 2131100215;
        public static final int C5 = 2131100267;
        public static final int C6 = 2131100319;
        public static final int C7 = 2131100371;
        public static final int C8 = 2131100580;
        public static final int C9 = 2131100632;
        public static final int D = 2131099685;
        public static final int D0 = 2131099737;
        public static final int D1 = 2131099789;
        public static final int D2 = 2131100112;
        public static final int D3 = 2131100164;
        public static final int D4 = 2131100216;
        public static final int D5 = 2131100268;
        public static final int D6 = 2131100320;
        public static final int D7 = 2131100372;
        /**
         * D8 is the last uppercase name with suffix 8 before the class moves to 9, which has a9 to
         * z9 and only A9 to C9.
         */
        public static final int D8 = 2131100581;
        public static final int E = 2131099686;
        public static final int E0 = 2131099738;
        public static final int E1 = 2131099790;
        public static final int E2 = 2131100113;
        public static final int E3 = 2131100165;
        public static final int E4 = 2131100217;
        public static final int E5 = 2131100269;
        public static final int E6 = 2131100321;
        public static final int E7 = 2131100373;
        public static final int E8 = 2131100582;
        public static final int F = 2131099687;
        public static final int F0 = 2131099739;
        public static final int F1 = 2131099791;
        public static final int F2 = 2131100114;
        public static final int F3 = 2131100166;
        public static final int F4 = 2131100218;
        public static final int F5 = 2131100270;
        public static final int F6 = 2131100322;
        public static final int F7 = 2131100374;
        public static final int F8 = 2131100583;
        public static final int G = 2131099688;
        public static final int G0 = 2131099740;
        public static final int G1 = 2131099792;
        public static final int G2 = 2131100115;
        public static final int G3 = 2131100167;
        public static final int G4 = 2131100219;
        public static final int G5 = 2131100271;
        public static final int G6 = 2131100323;
        public static final int G7 = 2131100375;
        public static final int G8 = 2131100584;
        public static final int H = 2131099689;
        public static final int H0 = 2131099741;
        public static final int H1 = 2131099793;
        public static final int H2 = 2131100116;
        public static final int H3 = 2131100168;
        public static final int H4 = 2131100220;
        public static final int H5 = 2131100272;
        public static final int H6 = 2131100324;
        /**
         * Hole in the 7 run: G7 is 2131100375 and H7 is 2131100377, so H7 onward sit one higher
         * than the earlier spacing would give.
         */
        public static final int H7 = 2131100377;
        public static final int H8 = 2131100585;
        public static final int I = 2131099690;
        public static final int I0 = 2131099742;
        public static final int I1 = 2131099794;
        public static final int I2 = 2131100117;
        public static final int I3 = 2131100169;
        public static final int I4 = 2131100221;
        public static final int I5 = 2131100273;
        public static final int I6 = 2131100325;
        public static final int I7 = 2131100378;
        public static final int I8 = 2131100586;
        public static final int J = 2131099691;
        public static final int J0 = 2131099743;
        public static final int J1 = 2131099795;
        public static final int J2 = 2131100118;
        public static final int J3 = 2131100170;
        public static final int J4 = 2131100222;
        public static final int J5 = 2131100274;
        public static final int J6 = 2131100326;
        /**
         * Bigger jump: I7 is 2131100378 and J7 is 2131100389; J7 to U7 then step by one.
         */
        public static final int J7 = 2131100389;
        public static final int J8 = 2131100587;
        public static final int K = 2131099692;
        public static final int K0 = 2131099744;
        /**
         * K1 is 2131099814 while J1 is 2131099795, a gap of 19 inside the suffix-1 uppercase run.
         */
        public static final int K1 = 2131099814;
        public static final int K2 = 2131100119;
        public static final int K3 = 2131100171;
        public static final int K4 = 2131100223;
        public static final int K5 = 2131100275;
        public static final int K6 = 2131100327;
        public static final int K7 = 2131100390;
        public static final int K8 = 2131100588;
        public static final int L = 2131099693;
        public static final int L0 = 2131099745;
        public static final int L1 = 2131099815;
        public static final int L2 = 2131100120;
        public static final int L3 = 2131100172;
        public static final int L4 = 2131100224;
        public static final int L5 = 2131100276;
        public static final int L6 = 2131100328;
        public static final int L7 = 2131100391;
        public static final int L8 = 2131100589;
        public static final int M = 2131099694;
        public static final int M0 = 2131099746;
        public static final int M1 = 2131099818;
        public static final int M2 = 2131100121;
        public static final int M3 = 2131100173;
        public static final int M4 = 2131100225;
        public static final int M5 = 2131100277;
        public static final int M6 = 2131100329;
        public static final int M7 = 2131100392;
        public static final int M8 = 2131100590;
        public static final int N = 2131099695;
        public static final int N0 = 2131099747;
        public static final int N1 = 2131099821;
        public static final int N2 = 2131100122;
        public static final int N3 = 2131100174;
        public static final int N4 = 2131100226;
        public static final int N5 = 2131100278;
        public static final int N6 = 2131100330;
        public static final int N7 = 2131100393;
        public static final int N8 = 2131100591;
        public static final int O = 2131099696;
        public static final int O0 = 2131099748;
        public static final int O1 = 2131099822;
        public static final int O2 = 2131100123;
        public static final int O3 = 2131100175;
        public static final int O4 = 2131100227;
        public static final int O5 = 2131100279;
        public static final int O6 = 2131100331;
        public static final int O7 = 2131100394;
        public static final int O8 = 2131100592;
        public static final int P = 2131099697;
        public static final int P0 = 2131099749;
        public static final int P1 = 2131099823;
        public static final int P2 = 2131100124;
        public static final int P3 = 2131100176;
        public static final int P4 = 2131100228;
        public static final int P5 = 2131100280;
        public static final int P6 = 2131100332;
        public static final int P7 = 2131100395;
        public static final int P8 = 2131100593;
        public static final int Q = 2131099698;
        public static final int Q0 = 2131099750;
        public static final int Q1 = 2131099824;
        public static final int Q2 = 2131100125;
        public static final int Q3 = 2131100177;
        public static final int Q4 = 2131100229;
        public static final int Q5 = 2131100281;
        public static final int Q6 = 2131100333;
        public static final int Q7 = 2131100396;
        public static final int Q8 = 2131100594;
        public static final int R = 2131099699;
        public static final int R0 = 2131099751;
        public static final int R1 = 2131099825;
        public static final int R2 = 2131100126;
        public static final int R3 = 2131100178;
        public static final int R4 = 2131100230;
        public static final int R5 = 2131100282;
        public static final int R6 = 2131100334;
        public static final int R7 = 2131100397;
        public static final int R8 = 2131100595;
        public static final int S = 2131099700;
        public static final int S0 = 2131099752;
        public static final int S1 = 2131099826;
        public static final int S2 = 2131100127;
        public static final int S3 = 2131100179;
        public static final int S4 = 2131100231;
        public static final int S5 = 2131100283;
        public static final int S6 = 2131100335;
        public static final int S7 = 2131100398;
        public static final int S8 = 2131100596;
        public static final int T = 2131099701;
        public static final int T0 = 2131099753;
        public static final int T1 = 2131099827;
        public static final int T2 = 2131100128;
        public static final int T3 = 2131100180;
        public static final int T4 = 2131100232;
        public static final int T5 = 2131100284;
        public static final int T6 = 2131100336;
        public static final int T7 = 2131100399;
        public static final int T8 = 2131100597;
        public static final int U = 2131099702;
        public static final int U0 = 2131099754;
        public static final int U1 = 2131099828;
        public static final int U2 = 2131100129;
        public static final int U3 = 2131100181;
        public static final int U4 = 2131100233;
        public static final int U5 = 2131100285;
        public static final int U6 = 2131100337;
        public static final int U7 = 2131100400;
        public static final int U8 = 2131100598;
        public static final int V = 2131099703;
        public static final int V0 = 2131099755;
        public static final int V1 = 2131099829;
        public static final int V2 = 2131100130;
        public static final int V3 = 2131100182;
        public static final int V4 = 2131100234;
        public static final int V5 = 2131100286;
        public static final int V6 = 2131100338;
        /**
         * V7 jumps to 2131100498 from U7 at 2131100400; V7 to Z7 and a8 onward continue above it.
         */
        public static final int V7 = 2131100498;
        public static final int V8 = 2131100599;
        public static final int W = 2131099704;
        public static final int W0 = 2131099756;
        public static final int W1 = 2131099830;
        public static final int W2 = 2131100131;
        public static final int W3 = 2131100183;
        public static final int W4 = 2131100235;
        public static final int W5 = 2131100287;
        public static final int W6 = 2131100339;
        public static final int W7 = 2131100499;
        public static final int W8 = 2131100600;
        public static final int X = 2131099705;
        public static final int X0 = 2131099757;
        public static final int X1 = 2131099831;
        public static final int X2 = 2131100132;
        public static final int X3 = 2131100184;
        public static final int X4 = 2131100236;
        public static final int X5 = 2131100288;
        public static final int X6 = 2131100340;
        public static final int X7 = 2131100500;
        public static final int X8 = 2131100601;
        public static final int Y = 2131099706;
        public static final int Y0 = 2131099758;
        public static final int Y1 = 2131099838;
        public static final int Y2 = 2131100133;
        public static final int Y3 = 2131100185;
        public static final int Y4 = 2131100237;
        public static final int Y5 = 2131100289;
        public static final int Y6 = 2131100341;
        public static final int Y7 = 2131100501;
        public static final int Y8 = 2131100602;
        public static final int Z = 2131099707;
        public static final int Z0 = 2131099759;
        public static final int Z1 = 2131099839;
        public static final int Z2 = 2131100134;
        public static final int Z3 = 2131100186;
        public static final int Z4 = 2131100238;
        public static final int Z5 = 2131100290;
        public static final int Z6 = 2131100342;
        public static final int Z7 = 2131100502;
        public static final int Z8 = 2131100603;
        /**
         * Lowest value in color; it opens the a-to-z run whose last member z is 2131099681.
         */
        public static final int a = 2131099656;
        public static final int a0 = 2131099708;
        public static final int a1 = 2131099760;
        /**
         * a2 (2131099881) jumps from Z1 (2131099839); the lowercase suffix-2 run then steps
         * unevenly, e.g. b2 to c2 skips one and l2 to m2 jumps by 103.
         */
        public static final int a2 = 2131099881;
        public static final int a3 = 2131100135;
        public static final int a4 = 2131100187;
        public static final int a5 = 2131100239;
        public static final int a6 = 2131100291;
        public static final int a7 = 2131100343;
        public static final int a8 = 2131100503;
        public static final int a9 = 2131100604;
        public static final int b = 2131099657;
        public static final int b0 = 2131099709;
        public static final int b1 = 2131099761;
        public static final int b2 = 2131099882;
        public static final int b3 = 2131100136;
        public static final int b4 = 2131100188;
        public static final int b5 = 2131100240;
        public static final int b6 = 2131100292;
        public static final int b7 = 2131100344;
        public static final int b8 = 2131100504;
        public static final int b9 = 2131100605;
        public static final int c = 2131099658;
        public static final int c0 = 2131099710;
        public static final int c1 = 2131099762;
        public static final int c2 = 2131099884;
        public static final int c3 = 2131100137;
        public static final int c4 = 2131100189;
        public static final int c5 = 2131100241;
        public static final int c6 = 2131100293;
        public static final int c7 = 2131100345;
        public static final int c8 = 2131100505;
        public static final int c9 = 2131100606;
        public static final int d = 2131099659;
        public static final int d0 = 2131099711;
        public static final int d1 = 2131099763;
        public static final int d2 = 2131099885;
        public static final int d3 = 2131100138;
        public static final int d4 = 2131100190;
        public static final int d5 = 2131100242;
        public static final int d6 = 2131100294;
        public static final int d7 = 2131100346;
        /**
         * d8 (2131100516) jumps by 11 from c8 (2131100505); later jumps sit at j8 and p8.
         */
        public static final int d8 = 2131100516;
        public static final int d9 = 2131100607;
        public static final int e = 2131099660;
        public static final int e0 = 2131099712;
        public static final int e1 = 2131099764;
        public static final int e2 = 2131099906;
        public static final int e3 = 2131100139;
        public static final int e4 = 2131100191;
        public static final int e5 = 2131100243;
        public static final int e6 = 2131100295;
        public static final int e7 = 2131100347;
        public static final int e8 = 2131100517;
        public static final int e9 = 2131100608;
        public static final int f = 2131099661;
        public static final int f0 = 2131099713;
        public static final int f1 = 2131099765;
        public static final int f2 = 2131099907;
        public static final int f3 = 2131100140;
        public static final int f4 = 2131100192;
        public static final int f5 = 2131100244;
        public static final int f6 = 2131100296;
        public static final int f7 = 2131100348;
        public static final int f8 = 2131100519;
        public static final int f9 = 2131100609;
        public static final int g = 2131099662;
        public static final int g0 = 2131099714;
        public static final int g1 = 2131099766;
        public static final int g2 = 2131099908;
        public static final int g3 = 2131100141;
        public static final int g4 = 2131100193;
        public static final int g5 = 2131100245;
        public static final int g6 = 2131100297;
        public static final int g7 = 2131100349;
        public static final int g8 = 2131100520;
        public static final int g9 = 2131100610;
        public static final int h = 2131099663;
        public static final int h0 = 2131099715;
        public static final int h1 = 2131099767;
        public static final int h2 = 2131099909;
        public static final int h3 = 2131100142;
        public static final int h4 = 2131100194;
        public static final int h5 = 2131100246;
        public static final int h6 = 2131100298;
        public static final int h7 = 2131100350;
        public static final int h8 = 2131100521;
        public static final int h9 = 2131100611;
        public static final int i = 2131099664;
        public static final int i0 = 2131099716;
        public static final int i1 = 2131099768;
        public static final int i2 = 2131099910;
        public static final int i3 = 2131100143;
        public static final int i4 = 2131100195;
        public static final int i5 = 2131100247;
        public static final int i6 = 2131100299;
        public static final int i7 = 2131100351;
        public static final int i8 = 2131100522;
        public static final int i9 = 2131100612;
        public static final int j = 2131099665;
        public static final int j0 = 2131099717;
        public static final int j1 = 2131099769;
        public static final int j2 = 2131099911;
        public static final int j3 = 2131100144;
        public static final int j4 = 2131100196;
        public static final int j5 = 2131100248;
        public static final int j6 = 2131100300;
        public static final int j7 = 2131100352;
        public static final int j8 = 2131100533;
        public static final int j9 = 2131100613;
        public static final int k = 2131099666;
        public static final int k0 = 2131099718;
        public static final int k1 = 2131099770;
        public static final int k2 = 2131099918;
        public static final int k3 = 2131100145;
        public static final int k4 = 2131100197;
        public static final int k5 = 2131100249;
        public static final int k6 = 2131100301;
        public static final int k7 = 2131100353;
        public static final int k8 = 2131100534;
        public static final int k9 = 2131100614;
        public static final int l = 2131099667;
        public static final int l0 = 2131099719;
        public static final int l1 = 2131099771;
        public static final int l2 = 2131099919;
        public static final int l3 = 2131100146;
        public static final int l4 = 2131100198;
        public static final int l5 = 2131100250;
        public static final int l6 = 2131100302;
        public static final int l7 = 2131100354;
        public static final int l8 = 2131100535;
        public static final int l9 = 2131100615;
        public static final int m = 2131099668;
        public static final int m0 = 2131099720;
        public static final int m1 = 2131099772;
        /**
         * m2 is 2131100022, far above l2 (2131099919); the suffix-2 run resumes stepping by one
         * from here through p2.
         */
        public static final int m2 = 2131100022;
        public static final int m3 = 2131100147;
        public static final int m4 = 2131100199;
        public static final int m5 = 2131100251;
        public static final int m6 = 2131100303;
        public static final int m7 = 2131100355;
        public static final int m8 = 2131100536;
        public static final int m9 = 2131100616;
        public static final int n = 2131099669;
        public static final int n0 = 2131099721;
        public static final int n1 = 2131099773;
        public static final int n2 = 2131100023;
        public static final int n3 = 2131100148;
        public static final int n4 = 2131100200;
        public static final int n5 = 2131100252;
        public static final int n6 = 2131100304;
        public static final int n7 = 2131100356;
        public static final int n8 = 2131100537;
        public static final int n9 = 2131100617;
        public static final int o = 2131099670;
        public static final int o0 = 2131099722;
        public static final int o1 = 2131099774;
        public static final int o2 = 2131100024;
        public static final int o3 = 2131100149;
        public static final int o4 = 2131100201;
        public static final int o5 = 2131100253;
        public static final int o6 = 2131100305;
        public static final int o7 = 2131100357;
        public static final int o8 = 2131100538;
        public static final int o9 = 2131100618;
        public static final int p = 2131099671;
        public static final int p0 = 2131099723;
        public static final int p1 = 2131099775;
        public static final int p2 = 2131100025;
        public static final int p3 = 2131100150;
        public static final int p4 = 2131100202;
        public static final int p5 = 2131100254;
        public static final int p6 = 2131100306;
        public static final int p7 = 2131100358;
        public static final int p8 = 2131100567;
        public static final int p9 = 2131100619;
        public static final int q = 2131099672;
        public static final int q0 = 2131099724;
        public static final int q1 = 2131099776;
        public static final int q2 = 2131100095;
        public static final int q3 = 2131100151;
        public static final int q4 = 2131100203;
        public static final int q5 = 2131100255;
        public static final int q6 = 2131100307;
        public static final int q7 = 2131100359;
        public static final int q8 = 2131100568;
        public static final int q9 = 2131100620;
        public static final int r = 2131099673;
        public static final int r0 = 2131099725;
        public static final int r1 = 2131099777;
        public static final int r2 = 2131100096;
        public static final int r3 = 2131100152;
        public static final int r4 = 2131100204;
        public static final int r5 = 2131100256;
        public static final int r6 = 2131100308;
        public static final int r7 = 2131100360;
        public static final int r8 = 2131100569;
        public static final int r9 = 2131100621;
        public static final int s = 2131099674;
        public static final int s0 = 2131099726;
        public static final int s1 = 2131099778;
        public static final int s2 = 2131100101;
        public static final int s3 = 2131100153;
        public static final int s4 = 2131100205;
        public static final int s5 = 2131100257;
        public static final int s6 = 2131100309;
        public static final int s7 = 2131100361;
        public static final int s8 = 2131100570;
        public static final int s9 = 2131100622;
        public static final int t = 2131099675;
        public static final int t0 = 2131099727;
        public static final int t1 = 2131099779;
        public static final int t2 = 2131100102;
        public static final int t3 = 2131100154;
        public static final int t4 = 2131100206;
        public static final int t5 = 2131100258;
        public static final int t6 = 2131100310;
        public static final int t7 = 2131100362;
        public static final int t8 = 2131100571;
        public static final int t9 = 2131100623;
        public static final int u = 2131099676;
        public static final int u0 = 2131099728;
        public static final int u1 = 2131099780;
        public static final int u2 = 2131100103;
        public static final int u3 = 2131100155;
        public static final int u4 = 2131100207;
        public static final int u5 = 2131100259;
        public static final int u6 = 2131100311;
        public static final int u7 = 2131100363;
        public static final int u8 = 2131100572;
        public static final int u9 = 2131100624;
        public static final int v = 2131099677;
        public static final int v0 = 2131099729;
        public static final int v1 = 2131099781;
        public static final int v2 = 2131100104;
        public static final int v3 = 2131100156;
        public static final int v4 = 2131100208;
        public static final int v5 = 2131100260;
        public static final int v6 = 2131100312;
        public static final int v7 = 2131100364;
        public static final int v8 = 2131100573;
        public static final int v9 = 2131100625;
        public static final int w = 2131099678;
        public static final int w0 = 2131099730;
        public static final int w1 = 2131099782;
        public static final int w2 = 2131100105;
        public static final int w3 = 2131100157;
        public static final int w4 = 2131100209;
        public static final int w5 = 2131100261;
        public static final int w6 = 2131100313;
        public static final int w7 = 2131100365;
        public static final int w8 = 2131100574;
        public static final int w9 = 2131100626;
        public static final int x = 2131099679;
        public static final int x0 = 2131099731;
        public static final int x1 = 2131099783;
        public static final int x2 = 2131100106;
        public static final int x3 = 2131100158;
        public static final int x4 = 2131100210;
        public static final int x5 = 2131100262;
        public static final int x6 = 2131100314;
        public static final int x7 = 2131100366;
        public static final int x8 = 2131100575;
        public static final int x9 = 2131100627;
        public static final int y = 2131099680;
        public static final int y0 = 2131099732;
        public static final int y1 = 2131099784;
        public static final int y2 = 2131100107;
        public static final int y3 = 2131100159;
        public static final int y4 = 2131100211;
        public static final int y5 = 2131100263;
        public static final int y6 = 2131100315;
        public static final int y7 = 2131100367;
        public static final int y8 = 2131100576;
        public static final int y9 = 2131100628;
        public static final int z = 2131099681;
        public static final int z0 = 2131099733;
        public static final int z1 = 2131099785;
        public static final int z2 = 2131100108;
        public static final int z3 = 2131100160;
        public static final int z4 = 2131100212;
        public static final int z5 = 2131100264;
        public static final int z6 = 2131100316;
        public static final int z7 = 2131100368;
        public static final int z8 = 2131100577;
        public static final int z9 = 2131100629;

        /**
         * Private constructor keeps color a pure holder of constants.
         */
        private color() {
        }
    }

    /**
     * Values rise from a (2131165184) through z (2131165214), then A (2131165215) through Z, then
     * a0 through t0. Small holes appear throughout (a to b skips one, B is three above A), and the
     * tail jumps sharply at m0, o0 and r0, so neighbouring names need not hold neighbouring
     * values.
     */
    public static final class dimen {
        public static final int A = 2131165215;
        public static final int B = 2131165218;
        public static final int C = 2131165219;
        public static final int D = 2131165220;
        public static final int E = 2131165221;
        public static final int F = 2131165223;
        public static final int G = 2131165224;
        public static final int H = 2131165225;
        public static final int I = 2131165226;
        public static final int J = 2131165227;
        public static final int K = 2131165228;
        public static final int L = 2131165229;
        public static final int M = 2131165230;
        public static final int N = 2131165231;
        public static final int O = 2131165232;
        public static final int P = 2131165233;
        public static final int Q = 2131165236;
        public static final int R = 2131165237;
        public static final int S = 2131165238;
        public static final int T = 2131165239;
        public static final int U = 2131165240;
        public static final int V = 2131165241;
        public static final int W = 2131165242;
        public static final int X = 2131165243;
        public static final int Y = 2131165244;
        public static final int Z = 2131165245;
        public static final int a = 2131165184;
        public static final int a0 = 2131165246;
        public static final int b = 2131165186;
        public static final int b0 = 2131165247;
        public static final int c = 2131165187;
        public static final int c0 = 2131165248;
        public static final int d = 2131165188;
        public static final int d0 = 2131165249;
        public static final int e = 2131165190;
        public static final int e0 = 2131165250;
        public static final int f = 2131165191;
        public static final int f0 = 2131165251;
        public static final int g = 2131165192;
        public static final int g0 = 2131165253;
        public static final int h = 2131165193;
        public static final int h0 = 2131165254;
        public static final int i = 2131165194;
        public static final int i0 = 2131165255;
        public static final int j = 2131165195;
        public static final int j0 = 2131165256;
        public static final int k = 2131165196;
        public static final int k0 = 2131165257;
        public static final int l = 2131165197;
        public static final int l0 = 2131165258;
        public static final int m = 2131165198;
        /**
         * m0 (2131165543) jumps far from l0 (2131165258); m0 and n0 are consecutive, then o0 jumps
         * again to 2131165624.
         */
        public static final int m0 = 2131165543;
        public static final int n = 2131165199;
        public static final int n0 = 2131165544;
        public static final int o = 2131165200;
        public static final int o0 = 2131165624;
        public static final int p = 2131165202;
        public static final int p0 = 2131165625;
        public static final int q = 2131165203;
        public static final int q0 = 2131165626;
        public static final int r = 2131165204;
        /**
         * r0 (2131165865) is another large jump; t0 at 2131165873 is the highest value in dimen.
         */
        public static final int r0 = 2131165865;
        public static final int s = 2131165205;
        public static final int s0 = 2131165866;
        public static final int t = 2131165207;
        public static final int t0 = 2131165873;
        public static final int u = 2131165208;
        public static final int v = 2131165209;
        public static final int w = 2131165210;
        public static final int x = 2131165212;
        public static final int y = 2131165213;
        public static final int z = 2131165214;

        /**
         * Private, empty; dimen is only a namespace for its constants.
         */
        private dimen() {
        }
    }

    /**
     * Values climb from a (2131230726) to z (2131230758), continue with A (2131230760) to Z
     * (2131230790), then a0 (2131230791) to l0 (2131230808). The last field, m0, stands far above
     * the rest.
     */
    public static final class drawable {
        public static final int A = 2131230760;
        public static final int B = 2131230761;
        public static final int C = 2131230764;
        public static final int D = 2131230765;
        public static final int E = 2131230767;
        public static final int F = 2131230768;
        public static final int G = 2131230769;
        public static final int H = 2131230770;
        public static final int I = 2131230771;
        public static final int J = 2131230772;
        public static final int K = 2131230773;
        public static final int L = 2131230774;
        public static final int M = 2131230775;
        public static final int N = 2131230776;
        public static final int O = 2131230777;
        public static final int P = 2131230778;
        public static final int Q = 2131230779;
        public static final int R = 2131230780;
        public static final int S = 2131230782;
        public static final int T = 2131230783;
        public static final int U = 2131230784;
        public static final int V = 2131230785;
        public static final int W = 2131230786;
        public static final int X = 2131230787;
        public static final int Y = 2131230788;
        public static final int Z = 2131230790;
        public static final int a = 2131230726;
        public static final int a0 = 2131230791;
        public static final int b = 2131230727;
        public static final int b0 = 2131230792;
        public static final int c = 2131230728;
        public static final int c0 = 2131230793;
        public static final int d = 2131230729;
        public static final int d0 = 2131230794;
        public static final int e = 2131230730;
        public static final int e0 = 2131230795;
        public static final int f = 2131230731;
        public static final int f0 = 2131230796;
        public static final int g = 2131230732;
        public static final int g0 = 2131230797;
        public static final int h = 2131230733;
        public static final int h0 = 2131230804;
        public static final int i = 2131230734;
        public static final int i0 = 2131230805;
        public static final int j = 2131230735;
        public static final int j0 = 2131230806;
        public static final int k = 2131230736;
        public static final int k0 = 2131230807;
        public static final int l = 2131230737;
        public static final int l0 = 2131230808;
        public static final int m = 2131230738;
        /**
         * m0 is 2131231851, more than a thousand above l0 (2131230808); it is the highest value in
         * drawable.
         */
        public static final int m0 = 2131231851;
        public static final int n = 2131230739;
        public static final int o = 2131230740;
        public static final int p = 2131230741;
        public static final int q = 2131230742;
        public static final int r = 2131230744;
        public static final int s = 2131230748;
        public static final int t = 2131230750;
        public static final int u = 2131230751;
        public static final int v = 2131230753;
        public static final int w = 2131230754;
        public static final int x = 2131230755;
        public static final int y = 2131230757;
        public static final int z = 2131230758;

        /**
         * Private constructor; drawable is never instantiated.
         */
        private drawable() {
        }
    }

    /**
     * Values rise along a to z, A to Z, a0 to z0, then A0 to O0: for example z is 2131362216, A is
     * 2131362217, Z is 2131363192 and a0 is 2131363232. Gaps vary from one to several hundred, so
     * the values are not evenly spaced.
     */
    public static final class id {
        public static final int A = 2131362217;
        public static final int A0 = 2131363509;
        public static final int B = 2131362224;
        public static final int B0 = 2131363516;
        public static final int C = 2131362225;
        public static final int C0 = 2131363559;
        public static final int D = 2131362249;
        public static final int D0 = 2131363588;
        public static final int E = 2131362279;
        public static final int E0 = 2131363608;
        public static final int F = 2131362308;
        public static final int F0 = 2131363610;
        public static final int G = 2131362309;
        public static final int G0 = 2131363622;
        public static final int H = 2131362317;
        public static final int H0 = 2131363900;
        public static final int I = 2131362320;
        public static final int I0 = 2131363902;
        public static final int J = 2131362411;
        public static final int J0 = 2131363913;
        public static final int K = 2131362412;
        public static final int K0 = 2131363928;
        public static final int L = 2131362426;
        /**
         * L0 (2131364261) jumps by more than three hundred from K0 (2131363928); M0 to O0 follow
         * close above it.
         */
        public static final int L0 = 2131364261;
        public static final int M = 2131362431;
        public static final int M0 = 2131364263;
        public static final int N = 2131362432;
        public static final int N0 = 2131364341;
        /**
         * O is 2131362715, a jump of 283 above N; the uppercase run has several such gaps (P, R,
         * T).
         */
        public static final int O = 2131362715;
        /**
         * O0 (2131364342) is the last field in id and its highest value.
         */
        public static final int O0 = 2131364342;
        public static final int P = 2131362844;
        public static final int Q = 2131362845;
        public static final int R = 2131362980;
        public static final int S = 2131362985;
        public static final int T = 2131363092;
        public static final int U = 2131363132;
        public static final int V = 2131363143;
        public static final int W = 2131363150;
        public static final int X = 2131363156;
        public static final int Y = 2131363157;
        public static final int Z = 2131363192;
        /**
         * Lowest value in id; a to h step by one from 2131361838 to 2131361845, and i is two
         * higher.
         */
        public static final int a = 2131361838;
        public static final int a0 = 2131363232;
        public static final int b = 2131361839;
        public static final int b0 = 2131363235;
        public static final int c = 2131361840;
        public static final int c0 = 2131363269;
        public static final int d = 2131361841;
        public static final int d0 = 2131363390;
        public static final int e = 2131361842;
        public static final int e0 = 2131363392;
        public static final int f = 2131361843;
        public static final int f0 = 2131363393;
        public static final int g = 2131361844;
        public static final int g0 = 2131363394;
        public static final int h = 2131361845;
        public static final int h0 = 2131363404;
        public static final int i = 2131361847;
        public static final int i0 = 2131363405;
        public static final int j = 2131361848;
        public static final int j0 = 2131363406;
        public static final int k = 2131361853;
        public static final int k0 = 2131363407;
        public static final int l = 2131361854;
        public static final int l0 = 2131363410;
        public static final int m = 2131361855;
        public static final int m0 = 2131363411;
        public static final int n = 2131361856;
        public static final int n0 = 2131363413;
        public static final int o = 2131361857;
        public static final int o0 = 2131363414;
        public static final int p = 2131361867;
        public static final int p0 = 2131363420;
        public static final int q = 2131361877;
        public static final int q0 = 2131363421;
        public static final int r = 2131361883;
        public static final int r0 = 2131363437;
        public static final int s = 2131361947;
        public static final int s0 = 2131363465;
        public static final int t = 2131362084;
        public static final int t0 = 2131363466;
        public static final int u = 2131362121;
        public static final int u0 = 2131363467;
        public static final int v = 2131362150;
        public static final int v0 = 2131363468;
        public static final int w = 2131362157;
        public static final int w0 = 2131363492;
        public static final int x = 2131362175;
        public static final int x0 = 2131363506;
        public static final int y = 2131362195;
        public static final int y0 = 2131363507;
        public static final int z = 2131362216;
        public static final int z0 = 2131363508;

        /**
         * Private, empty constructor; id holds constants only.
         */
        private id() {
        }
    }

    /**
     * Four rising values that are not consecutive: a and b differ by one, c is eight above b and d
     * is 34 above c.
     */
    public static final class layout {
        public static final int a = 2131427340;
        public static final int b = 2131427341;
        public static final int c = 2131427349;
        public static final int d = 2131427383;

        /**
         * Private constructor keeps layout a plain constant holder.
         */
        private layout() {
        }
    }

    /**
     * a (2131558458) to x (2131558484) rise with a few skipped values; y jumps to 2131558767, and
     * the run continues through I (2131558843), the highest value here.
     */
    public static final class mipmap {
        public static final int A = 2131558771;
        public static final int B = 2131558773;
        public static final int C = 2131558778;
        public static final int D = 2131558780;
        public static final int E = 2131558781;
        public static final int F = 2131558820;
        public static final int G = 2131558821;
        public static final int H = 2131558822;
        public static final int I = 2131558843;
        public static final int a = 2131558458;
        public static final int b = 2131558459;
        public static final int c = 2131558460;
        public static final int d = 2131558461;
        public static final int e = 2131558462;
        public static final int f = 2131558463;
        public static final int g = 2131558464;
        public static final int h = 2131558465;
        public static final int i = 2131558466;
        public static final int j = 2131558467;
        public static final int k = 2131558470;
        public static final int l = 2131558471;
        public static final int m = 2131558472;
        public static final int n = 2131558473;
        public static final int o = 2131558474;
        public static final int p = 2131558475;
        public static final int q = 2131558477;
        public static final int r = 2131558478;
        public static final int s = 2131558479;
        public static final int t = 2131558480;
        public static final int u = 2131558481;
        public static final int v = 2131558482;
        public static final int w = 2131558483;
        public static final int x = 2131558484;
        public static final int y = 2131558767;
        public static final int z = 2131558768;

        /**
         * Private, empty; mipmap is only a namespace.
         */
        private mipmap() {
        }
    }

    /**
     * Three clusters of values: a to h step by one from 2131886792 to 2131886799, i to q step by
     * one from 2131886822 to 2131886830, and r stands alone at 2131887754.
     */
    public static final class style {
        public static final int a = 2131886792;
        public static final int b = 2131886793;
        public static final int c = 2131886794;
        public static final int d = 2131886795;
        public static final int e = 2131886796;
        public static final int f = 2131886797;
        public static final int g = 2131886798;
        public static final int h = 2131886799;
        public static final int i = 2131886822;
        public static final int j = 2131886823;
        public static final int k = 2131886824;
        public static final int l = 2131886825;
        public static final int m = 2131886826;
        public static final int n = 2131886827;
        public static final int o = 2131886828;
        public static final int p = 2131886829;
        public static final int q = 2131886830;
        /**
         * r (2131887754) is the highest value in style, far above q.
         */
        public static final int r = 2131887754;

        /**
         * Private constructor; style has no instance state.
         */
        private style() {
        }
    }

    /**
     * Unlike the other groups, name sequence and value order part ways in places: i is 2131951661
     * but j is 2131951660, h0 (2131951710) is below c0 (2131951741), X0 (2131951793) is below V0
     * and W0, and P3 (2131952148) is below N3 and O3. Code that sorts or compares these fields
     * must go by value, not by name. The run ends at z4, the highest value at 2131952187.
     */
    public static final class string {
        public static final int A = 2131951678;
        public static final int A0 = 2131951765;
        public static final int A1 = 2131951825;
        public static final int A2 = 2131951987;
        public static final int A3 = 2131952074;
        public static final int A4 = 2131952188;
        public static final int B = 2131951679;
        public static final int B0 = 2131951766;
        public static final int B1 = 2131951826;
        public static final int B2 = 2131951988;
        public static final int B3 = 2131952136;
        public static final int B4 = 2131952189;
        public static final int C = 2131951680;
        public static final int C0 = 2131951767;
        public static final int C1 = 2131951827;
        public static final int C2 = 2131951989;
        public static final int C3 = 2131952137;
        public static final int C4 = 2131952190;
        public static final int D = 2131951681;
        public static final int D0 = 2131951773;
        public static final int D1 = 2131951828;
        public static final int D2 = 2131951990;
        public static final int D3 = 2131952138;
        public static final int D4 = 2131952191;
        public static final int E = 2131951682;
        public static final int E0 = 2131951774;
        public static final int E1 = 2131951829;
        public static final int E2 = 2131951991;
        public static final int E3 = 2131952139;
        public static final int E4 = 2131952192;
        public static final int F = 2131951683;
        public static final int F0 = 2131951775;
        public static final int F1 = 2131951830;
        public static final int F2 = 2131951992;
        public static final int F3 = 2131952140;
        public static final int F4 = 2131952193;
        public static final int G = 2131951684;
        public static final int G0 = 2131951776;
        public static final int G1 = 2131951831;
        public static final int G2 = 2131951993;
        public static final int G3 = 2131952141;
        public static final int G4 = 2131952194;
        public static final int H = 2131951685;
        public static final int H0 = 2131951778;
        public static final int H1 = 2131951833;
        public static final int H2 = 2131951994;
        public static final int H3 = 2131952142;
        public static final int H4 = 2131952195;
        public static final int I = 2131951686;
        public static final int I0 = 2131951779;
        public static final int I1 = 2131951834;
        public static final int I2 = 2131951996;
        public static final int I3 = 2131952143;
        public static final int I4 = 2131952196;
        public static final int J = 2131951687;
        public static final int J0 = 2131951781;
        public static final int J1 = 2131951835;
        public static final int J2 = 2131951997;
        public static final int J3 = 2131952144;
        public static final int J4 = 2131952197;
        public static final int K = 2131951688;
        public static final int K0 = 2131951782;
        public static final int K1 = 2131951836;
        public static final int K2 = 2131951998;
        public static final int K3 = 2131952145;
        public static final int K4 = 2131952198;
        public static final int L = 2131951690;
        public static final int L0 = 2131951783;
        public static final int L1 = 2131951837;
        public static final int L2 = 2131951999;
        public static final int L3 = 2131952146;
        public static final int L4 = 2131952199;
        public static final int M = 2131951691;
        public static final int M0 = 2131951784;
        public static final int M1 = 2131951919;
        public static final int M2 = 2131952000;
        public static final int M3 = 2131952147;
        public static final int M4 = 2131952201;
        public static final int N = 2131951692;
        public static final int N0 = 2131951785;
        public static final int N1 = 2131951920;
        public static final int N2 = 2131952001;
        public static final int N3 = 2131952153;
        public static final int N4 = 2131952202;
        public static final int O = 2131951693;
        public static final int O0 = 2131951786;
        public static final int O1 = 2131951925;
        public static final int O2 = 2131952002;
        public static final int O3 = 2131952154;
        public static final int O4 = 2131952203;
        public static final int P = 2131951694;
        public static final int P0 = 2131951787;
        public static final int P1 = 2131951926;
        public static final int P2 = 2131952003;
        /**
         * P3 is 2131952148, lower than both N3 (2131952153) and O3 (2131952154) that come before
         * it by name.
         */
        public static final int P3 = 2131952148;
        public static final int P4 = 2131952204;
        public static final int Q = 2131951695;
        public static final int Q0 = 2131951788;
        public static final int Q1 = 2131951927;
        public static final int Q2 = 2131952004;
        public static final int Q3 = 2131952149;
        public static final int Q4 = 2131952205;
        public static final int R = 2131951696;
        public static final int R0 = 2131951789;
        public static final int R1 = 2131951932;
        public static final int R2 = 2131952005;
        public static final int R3 = 2131952150;
        public static final int R4 = 2131952206;
        public static final int S = 2131951697;
        public static final int S0 = 2131951790;
        public static final int S1 = 2131951943;
        public static final int S2 = 2131952008;
        public static final int S3 = 2131952151;
        public static final int S4 = 2131952207;
        public static final int T = 2131951700;
        public static final int T0 = 2131951791;
        public static final int T1 = 2131951944;
        public static final int T2 = 2131952009;
        public static final int T3 = 2131952152;
        public static final int U = 2131951701;
        public static final int U0 = 2131951792;
        public static final int U1 = 2131951945;
        public static final int U2 = 2131952011;
        public static final int U3 = 2131952155;
        public static final int V = 2131951703;
        public static final int V0 = 2131951798;
        public static final int V1 = 2131951946;
        public static final int V2 = 2131952012;
        public static final int V3 = 2131952156;
        public static final int W = 2131951704;
        public static final int W0 = 2131951799;
        public static final int W1 = 2131951947;
        public static final int W2 = 2131952013;
        public static final int W3 = 2131952157;
        public static final int X = 2131951705;
        /**
         * X0 is 2131951793, lower than V0 (2131951798) and W0 (2131951799) though named after
         * them.
         */
        public static final int X0 = 2131951793;
        public static final int X1 = 2131951950;
        public static final int X2 = 2131952014;
        public static final int X3 = 2131952158;
        public static final int Y = 2131951706;
        public static final int Y0 = 2131951794;
        public static final int Y1 = 2131951957;
        public static final int Y2 = 2131952049;
        public static final int Y3 = 2131952159;
        public static final int Z = 2131951707;
        public static final int Z0 = 2131951795;
        public static final int Z1 = 2131951952;
        public static final int Z2 = 2131952050;
        public static final int Z3 = 2131952160;
        /**
         * Lowest value in string; a to d step by one, then e jumps to 2131951654.
         */
        public static final int a = 2131951622;
        public static final int a0 = 2131951708;
        public static final int a1 = 2131951796;
        public static final int a2 = 2131951953;
        public static final int a3 = 2131952051;
        public static final int a4 = 2131952161;
        public static final int b = 2131951623;
        public static final int b0 = 2131951709;
        public static final int b1 = 2131951797;
        public static final int b2 = 2131951954;
        public static final int b3 = 2131952112;
        public static final int b4 = 2131952162;
        public static final int c = 2131951624;
        public static final int c0 = 2131951741;
        public static final int c1 = 2131951800;
        public static final int c2 = 2131951955;
        public static final int c3 = 2131952113;
        public static final int c4 = 2131952163;
        public static final int d = 2131951625;
        public static final int d0 = 2131951742;
        public static final int d1 = 2131951801;
        public static final int d2 = 2131951956;
        public static final int d3 = 2131952114;
        public static final int d4 = 2131952164;
        public static final int e = 2131951654;
        public static final int e0 = 2131951743;
        public static final int e1 = 2131951802;
        public static final int e2 = 2131951958;
        public static final int e3 = 2131952115;
        public static final int e4 = 2131952165;
        public static final int f = 2131951655;
        public static final int f0 = 2131951744;
        public static final int f1 = 2131951803;
        public static final int f2 = 2131951959;
        public static final int f3 = 2131952118;
        public static final int f4 = 2131952166;
        public static final int g = 2131951656;
        public static final int g0 = 2131951747;
        public static final int g1 = 2131951804;
        public static final int g2 = 2131951967;
        public static final int g3 = 2131952054;
        public static final int g4 = 2131952167;
        public static final int h = 2131951657;
        /**
         * h0 (2131951710) lies between a0 and k0 by value, below c0 to g0 (2131951741 to
         * 2131951747) that precede it by name.
         */
        public static final int h0 = 2131951710;
        public static final int h1 = 2131951805;
        public static final int h2 = 2131951968;
        public static final int h3 = 2131952055;
        public static final int h4 = 2131952168;
        /**
         * i and j are swapped by value: i is 2131951661 and j is 2131951660.
         */
        public static final int i = 2131951661;
        public static final int i0 = 2131951711;
        public static final int i1 = 2131951806;
        public static final int i2 = 2131951969;
        public static final int i3 = 2131952056;
        public static final int i4 = 2131952169;
        public static final int j = 2131951660;
        public static final int j0 = 2131951712;
        public static final int j1 = 2131951807;
        public static final int j2 = 2131951970;
        public static final int j3 = 2131952057;
        public static final int j4 = 2131952170;
        public static final int k = 2131951662;
        public static final int k0 = 2131951716;
        public static final int k1 = 2131951808;
        public static final int k2 = 2131951971;
        public static final int k3 = 2131952058;
        public static final int k4 = 2131952171;
        public static final int l = 2131951663;
        public static final int l0 = 2131951713;
        public static final int l1 = 2131951809;
        public static final int l2 = 2131951972;
        public static final int l3 = 2131952061;
        public static final int l4 = 2131952172;
        public static final int m = 2131951664;
        public static final int m0 = 2131951714;
        public static final int m1 = 2131951810;
        public static final int m2 = 2131951973;
        public static final int m3 = 2131952059;
        public static final int m4 = 2131952173;
        public static final int n = 2131951665;
        public static final int n0 = 2131951715;
        public static final int n1 = 2131951811;
        public static final int n2 = 2131951974;
        public static final int n3 = 2131952060;
        public static final int n4 = 2131952174;
        public static final int o = 2131951666;
        public static final int o0 = 2131951717;
        public static final int o1 = 2131951812;
        public static final int o2 = 2131951975;
        public static final int o3 = 2131952062;
        public static final int o4 = 2131952175;
        public static final int p = 2131951667;
        public static final int p0 = 2131951718;
        public static final int p1 = 2131951813;
        public static final int p2 = 2131951976;
        public static final int p3 = 2131952063;
        public static final int p4 = 2131952176;
        public static final int q = 2131951668;
        public static final int q0 = 2131951719;
        public static final int q1 = 2131951814;
        public static final int q2 = 2131951977;
        public static final int q3 = 2131952066;
        public static final int q4 = 2131952177;
        public static final int r = 2131951669;
        public static final int r0 = 2131951723;
        public static final int r1 = 2131951815;
        public static final int r2 = 2131951978;
        public static final int r3 = 2131952064;
        public static final int r4 = 2131952178;
        public static final int s = 2131951670;
        public static final int s0 = 2131951720;
        public static final int s1 = 2131951817;
        public static final int s2 = 2131951979;
        public static final int s3 = 2131952065;
        public static final int s4 = 2131952179;
        public static final int t = 2131951671;
        public static final int t0 = 2131951721;
        public static final int t1 = 2131951818;
        public static final int t2 = 2131951980;
        public static final int t3 = 2131952067;
        public static final int t4 = 2131952180;
        public static final int u = 2131951672;
        public static final int u0 = 2131951722;
        public static final int u1 = 2131951819;
        public static final int u2 = 2131951981;
        public static final int u3 = 2131952068;
        public static final int u4 = 2131952181;
        public static final int v = 2131951673;
        public static final int v0 = 2131951759;
        public static final int v1 = 2131951820;
        public static final int v2 = 2131951982;
        public static final int v3 = 2131952069;
        public static final int v4 = 2131952182;
        public static final int w = 2131951674;
        public static final int w0 = 2131951760;
        public static final int w1 = 2131951821;
        public static final int w2 = 2131951983;
        public static final int w3 = 2131952072;
        public static final int w4 = 2131952183;
        public static final int x = 2131951675;
        public static final int x0 = 2131951761;
        public static final int x1 = 2131951822;
        public static final int x2 = 2131951984;
        public static final int x3 = 2131952070;
        public static final int x4 = 2131952185;
        public static final int y = 2131951676;
        public static final int y0 = 2131951762;
        public static final int y1 = 2131951823;
        public static final int y2 = 2131951985;
        public static final int y3 = 2131952071;
        public static final int y4 = 2131952186;
        public static final int z = 2131951677;
        public static final int z0 = 2131951764;
        public static final int z1 = 2131951824;
        public static final int z2 = 2131951986;
        public static final int z3 = 2131952073;
        public static final int z4 = 2131952187;

        /**
         * Private, empty constructor; string holds constants only.
         */
        private string() {
        }
    }

    /**
     * Two kinds of member. Each int[] array takes one name in the sequence a to z, A to Z, a0
     * onward, and the plain ints with the following names hold 0, 1, 2 and so on up to that
     * array's length minus one, so they are positions within it. For example, array a has 29
     * entries and the ints b through D hold 0 to 28; array Q has two entries and R and S hold 0
     * and 1. A name taken by an array never appears as an int, which is why there is no int E, G,
     * I, J, Q or T.
     */
    public static final class styleable {
        /**
         * A (25) is one of the positions b through D for array a; the ints are declared sorted by
         * name, so each run is scattered through this list rather than grouped with its array.
         */
        public static final int A = 25;
        public static final int A0 = 6;
        public static final int A1 = 58;
        public static final int A2 = 110;
        public static final int A3 = 0;
        public static final int A4 = 12;
        public static final int A5 = 11;
        public static final int B = 26;
        public static final int B0 = 7;
        public static final int B1 = 59;
        public static final int B2 = 111;
        public static final int B3 = 1;
        public static final int B4 = 13;
        public static final int B5 = 12;
        public static final int C = 27;
        public static final int C0 = 8;
        public static final int C1 = 60;
        public static final int C2 = 112;
        public static final int C3 = 2;
        public static final int C4 = 14;
        public static final int C5 = 13;
        public static final int D = 28;
        public static final int D0 = 9;
        public static final int D1 = 61;
        public static final int D2 = 113;
        public static final int D3 = 3;
        public static final int D4 = 15;
        public static final int D5 = 14;
        public static final int E0 = 10;
        public static final int E1 = 62;
        public static final int E2 = 114;
        public static final int E3 = 4;
        public static final int E4 = 16;
        public static final int E5 = 15;
        /**
         * F is 0, the only valid position in the one-entry array E.
         */
        public static final int F = 0;
        public static final int F0 = 11;
        public static final int F1 = 63;
        public static final int F2 = 115;
        public static final int F3 = 5;
        public static final int F5 = 16;
        public static final int G0 = 12;
        public static final int G1 = 64;
        public static final int G2 = 116;
        public static final int G3 = 6;
        public static final int G4 = 0;
        public static final int G5 = 17;
        /**
         * H is 0, the only position in the one-entry array G.
         */
        public static final int H = 0;
        public static final int H0 = 13;
        public static final int H1 = 65;
        public static final int H2 = 117;
        public static final int H3 = 7;
        public static final int H4 = 1;
        public static final int H5 = 18;
        public static final int I0 = 14;
        public static final int I1 = 66;
        public static final int I2 = 118;
        public static final int I3 = 8;
        public static final int I4 = 2;
        public static final int I5 = 19;
        public static final int J0 = 15;
        public static final int J1 = 67;
        public static final int J2 = 119;
        public static final int J3 = 9;
        public static final int J4 = 3;
        public static final int J5 = 20;
        /**
         * K through P (0 to 5) are the six positions of array J; P (5) reads its last entry,
         * 2130969331, which equals attrId.M2.
         */
        public static final int K = 0;
        public static final int K0 = 16;
        public static final int K1 = 68;
        public static final int K2 = 120;
        public static final int K3 = 10;
        public static final int K4 = 4;
        public static final int K5 = 21;
        public static final int L = 1;
        public static final int L0 = 17;
        public static final int L1 = 69;
        public static final int L3 = 11;
        public static final int L5 = 22;
        public static final int M = 2;
        public static final int M0 = 18;
        public static final int M1 = 70;
        /**
         * M2 is 0, the single position of the one-entry array L2.
         */
        public static final int M2 = 0;
        public static final int M3 = 12;
        public static final int M4 = 0;
        public static final int M5 = 23;
        public static final int N = 3;
        public static final int N0 = 19;
        public static final int N1 = 71;
        public static final int N3 = 13;
        public static final int N4 = 1;
        public static final int N5 = 24;
        public static final int O = 4;
        public static final int O0 = 20;
        public static final int O1 = 72;
        public static final int O2 = 0;
        public static final int O3 = 14;
        public static final int O4 = 2;
        public static final int O5 = 25;
        public static final int P = 5;
        public static final int P0 = 21;
        public static final int P1 = 73;
        public static final int P2 = 1;
        public static final int P3 = 15;
        public static final int P4 = 3;
        public static final int P5 = 26;
        public static final int Q0 = 22;
        public static final int Q1 = 74;
        public static final int Q2 = 2;
        public static final int Q3 = 16;
        public static final int Q4 = 4;
        public static final int Q5 = 27;
        /**
         * R and S (0 and 1) index the two-entry array Q: Q[R] is 2130968836 (attrId.T0) and Q[S]
         * is 2130968976 (attrId.e1).
         */
        public static final int R = 0;
        public static final int R0 = 23;
        public static final int R1 = 75;
        public static final int R3 = 17;
        public static final int R4 = 5;
        public static final int R5 = 28;
        public static final int S = 1;
        public static final int S0 = 24;
        public static final int S1 = 76;
        public static final int S2 = 0;
        public static final int S3 = 18;
        public static final int S4 = 6;
        public static final int T0 = 25;
        public static final int T1 = 77;
        public static final int T2 = 1;
        public static final int T3 = 19;
        public static final int T4 = 7;
        /**
         * T5 (0) starts the positions T5 to X5 of the five-entry array S5.
         */
        public static final int T5 = 0;
        /**
         * U through b0 (0 to 7) are the eight positions of array T; T[V] is 2130968692.
         */
        public static final int U = 0;
        public static final int U0 = 26;
        public static final int U1 = 78;
        public static final int U2 = 2;
        public static final int U3 = 20;
        public static final int U4 = 8;
        public static final int U5 = 1;
        public static final int V = 1;
        public static final int V0 = 27;
        public static final int V1 = 79;
        public static final int V2 = 3;
        public static final int V3 = 21;
        public static final int V4 = 9;
        public static final int V5 = 2;
        public static final int W = 2;
        public static final int W0 = 28;
        public static final int W1 = 80;
        public static final int W2 = 4;
        public static final int W3 = 22;
        public static final int W4 = 10;
        public static final int W5 = 3;
        public static final int X = 3;
        public static final int X0 = 29;
        public static final int X1 = 81;
        public static final int X2 = 5;
        public static final int X4 = 11;
        public static final int X5 = 4;
        public static final int Y = 4;
        public static final int Y0 = 30;
        public static final int Y1 = 82;
        public static final int Y2 = 6;
        /**
         * Y3 (0) starts the run Y3 to g4, positions 0 to 8 of the nine-entry array X3.
         */
        public static final int Y3 = 0;
        public static final int Y4 = 12;
        public static final int Z = 5;
        public static final int Z0 = 31;
        public static final int Z1 = 83;
        public static final int Z2 = 7;
        public static final int Z3 = 1;
        public static final int Z4 = 13;
        /**
         * Z5, a6 and b6 (0 to 2) index the three-entry array Y5; Y5[a6] is 2130968649, equal to
         * attrId.T.
         */
        public static final int Z5 = 0;
        public static final int a0 = 6;
        public static final int a1 = 32;
        public static final int a2 = 84;
        public static final int a4 = 2;
        public static final int a6 = 1;
        /**
         * b (0) starts the run b through D for array a, so a[b] is 2130968645, equal to attrId.Q.
         */
        public static final int b = 0;
        public static final int b0 = 7;
        public static final int b1 = 33;
        public static final int b2 = 85;
        public static final int b3 = 0;
        public static final int b4 = 3;
        public static final int b5 = 0;
        public static final int b6 = 2;
        public static final int c = 1;
        public static final int c1 = 34;
        public static final int c2 = 86;
        public static final int c3 = 1;
        public static final int c4 = 4;
        public static final int c5 = 1;
        public static final int d = 2;
        /**
         * d0 through g0 (0 to 3) are the four positions of array c0.
         */
        public static final int d0 = 0;
        public static final int d1 = 35;
        public static final int d2 = 87;
        public static final int d3 = 2;
        public static final int d4 = 5;
        public static final int d5 = 2;
        /**
         * d6, e6 and f6 (0 to 2) are the positions of the three-entry array c6, the last array in
         * the class.
         */
        public static final int d6 = 0;
        public static final int e = 3;
        public static final int e0 = 1;
        public static final int e1 = 36;
        public static final int e2 = 88;
        public static final int e3 = 3;
        public static final int e4 = 6;
        public static final int e5 = 3;
        public static final int e6 = 1;
        public static final int f = 4;
        public static final int f0 = 2;
        public static final int f1 = 37;
        public static final int f2 = 89;
        public static final int f3 = 4;
        public static final int f4 = 7;
        public static final int f5 = 4;
        public static final int f6 = 2;
        public static final int g = 5;
        public static final int g0 = 3;
        public static final int g1 = 38;
        public static final int g2 = 90;
        public static final int g3 = 5;
        public static final int g4 = 8;
        public static final int g5 = 5;
        public static final int h = 6;
        public static final int h1 = 39;
        public static final int h2 = 91;
        public static final int h3 = 6;
        public static final int h5 = 6;
        public static final int i = 7;
        /**
         * i0 through s0 (0 to 10) are the eleven positions of array h0.
         */
        public static final int i0 = 0;
        public static final int i1 = 40;
        public static final int i2 = 92;
        public static final int i3 = 7;
        public static final int i4 = 0;
        public static final int i5 = 7;
        public static final int j = 8;
        public static final int j0 = 1;
        public static final int j1 = 41;
        public static final int j2 = 93;
        public static final int j3 = 8;
        public static final int j4 = 1;
        public static final int j5 = 8;
        public static final int k = 9;
        public static final int k0 = 2;
        public static final int k1 = 42;
        public static final int k2 = 94;
        public static final int k4 = 2;
        public static final int k5 = 9;
        public static final int l = 10;
        public static final int l0 = 3;
        public static final int l1 = 43;
        public static final int l2 = 95;
        public static final int l3 = 0;
        public static final int l5 = 10;
        public static final int m = 11;
        public static final int m0 = 4;
        public static final int m1 = 44;
        public static final int m2 = 96;
        public static final int m3 = 1;
        public static final int m4 = 0;
        public static final int m5 = 11;
        public static final int n = 12;
        public static final int n0 = 5;
        public static final int n1 = 45;
        public static final int n2 = 97;
        public static final int n3 = 2;
        public static final int n5 = 12;
        public static final int o = 13;
        public static final int o0 = 6;
        public static final int o1 = 46;
        public static final int o2 = 98;
        public static final int o3 = 3;
        public static final int o4 = 0;
        public static final int p = 14;
        public static final int p0 = 7;
        public static final int p1 = 47;
        public static final int p2 = 99;
        public static final int p4 = 1;
        public static final int p5 = 0;
        public static final int q = 15;
        public static final int q0 = 8;
        public static final int q1 = 48;
        public static final int q2 = 100;
        public static final int q3 = 0;
        public static final int q4 = 2;
        public static final int q5 = 1;
        public static final int r = 16;
        public static final int r0 = 9;
        public static final int r1 = 49;
        public static final int r2 = 101;
        public static final int r3 = 1;
        public static final int r4 = 3;
        public static final int r5 = 2;
        public static final int s = 17;
        public static final int s0 = 10;
        public static final int s1 = 50;
        public static final int s2 = 102;
        public static final int s4 = 4;
        public static final int s5 = 3;
        public static final int t = 18;
        public static final int t1 = 51;
        public static final int t2 = 103;
        public static final int t3 = 0;
        public static final int t4 = 5;
        public static final int t5 = 4;
        public static final int u = 19;
        /**
         * u0 (0) opens the longest run: u0 to z0, A0 to Z0, a1 to Z1, a2 to z2 and A2 to K2 climb
         * from 0 to 120, the 121 positions of array t0. t0[u0] is 16842839 and t0[K2] is
         * 2130969388 (attrId.a3).
         */
        public static final int u0 = 0;
        public static final int u1 = 52;
        public static final int u2 = 104;
        public static final int u3 = 1;
        public static final int u4 = 6;
        public static final int u5 = 5;
        public static final int v = 20;
        public static final int v0 = 1;
        public static final int v1 = 53;
        public static final int v2 = 105;
        public static final int v3 = 2;
        public static final int v4 = 7;
        public static final int v5 = 6;
        public static final int w = 21;
        public static final int w0 = 2;
        public static final int w1 = 54;
        public static final int w2 = 106;
        public static final int w3 = 3;
        public static final int w4 = 8;
        public static final int w5 = 7;
        public static final int x = 22;
        public static final int x0 = 3;
        public static final int x1 = 55;
        public static final int x2 = 107;
        public static final int x3 = 4;
        public static final int x4 = 9;
        public static final int x5 = 8;
        public static final int y = 23;
        public static final int y0 = 4;
        public static final int y1 = 56;
        public static final int y2 = 108;
        public static final int y3 = 5;
        public static final int y4 = 10;
        public static final int y5 = 9;
        public static final int z = 24;
        public static final int z0 = 5;
        public static final int z1 = 57;
        public static final int z2 = 109;
        public static final int z4 = 11;
        public static final int z5 = 10;
        /**
         * Twenty-nine entries, indexed by the ints b (0) through D (28), so a[B] (26) is
         * 2130969239, equal to attrId.m2. Like every array here with more than one entry, it is in
         * strictly ascending order; keep that order when editing, since the index constants depend
         * on each entry's position. final fixes only the reference: any code that writes an
         * element changes it for every reader.
         */
        public static final int[] a = {2130968645, 2130968647, 2130968648, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968806, 2130968813, 2130968814, 2130968831, 2130968928, 2130968933, 2130968959, 2130968960, 2130968963, 2130968975, 2130968990, 2130969050, 2130969067, 2130969091, 2130969102, 2130969103, 2130969236, 2130969239, 2130969320, 2130969331};
        /**
         * One entry, read through F (0). The same value is also the first entry of k3.
         */
        public static final int[] E = {16842931};
        /**
         * One entry, read through H (0).
         */
        public static final int[] G = {16843071};
        /**
         * Empty: length 0 and no index constant follows it in the name sequence, so any read by
         * position throws ArrayIndexOutOfBoundsException and a loop over it does nothing.
         */
        public static final int[] I = new int[0];
        /**
         * Six entries in ascending order, positions K (0) to P (5). Four of them (Q, R, W0, m2, M2
         * in attrId) also occur in array a; the other, 2130968748, equals attrId.k0.
         */
        public static final int[] J = {2130968645, 2130968647, 2130968748, 2130968928, 2130969239, 2130969331};
        /**
         * Two entries, positions R (0) and S (1); both equal attrId fields, T0 and e1.
         */
        public static final int[] Q = {2130968836, 2130968976};
        /**
         * Eight entries, positions U (0) to b0 (7). The lone small first value also appears in c6;
         * the next, 2130968692, matches no attrId field while 2130968693 matches attrId.c0.
         */
        public static final int[] T = {16842994, 2130968692, 2130968693, 2130969041, 2130969042, 2130969064, 2130969188, 2130969190};
        /**
         * Four entries, positions d0 (0) to g0 (3); the second equals attrId.g2.
         */
        public static final int[] c0 = {16843033, 2130969222, 2130969318, 2130969319};
        /**
         * Eleven entries, positions i0 (0) to s0 (10). Its last two values, 2130968866 and
         * 2130969283, are also the last two entries of a5; the final one equals attrId.s2.
         */
        public static final int[] h0 = {16842804, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130968860, 2130968866, 2130968999, 2130969036, 2130969283};
        /**
         * 121 entries: two small values followed by 119 larger ones, all ascending. Positions run
         * u0 (0) to K2 (120); t0[w0] (2) is 2130968576, equal to attrId.a, and t0[K2] is
         * attrId.a3. Inserting or removing an entry would shift every later position out of step
         * with its index constant.
         */
        public static final int[] t0 = {16842839, 16842926, 2130968576, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968611, 2130968621, 2130968622, 2130968623, 2130968624, 2130968639, 2130968668, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968695, 2130968696, 2130968708, 2130968713, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968767, 2130968799, 2130968810, 2130968811, 2130968812, 2130968815, 2130968817, 2130968825, 2130968827, 2130968828, 2130968829, 2130968830, 2130968959, 2130968974, 2130969039, 2130969040, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969078, 2130969079, 2130969080, 2130969090, 2130969092, 2130969137, 2130969138, 2130969139, 2130969140, 2130969174, 2130969175, 2130969176, 2130969177, 2130969219, 2130969220, 2130969255, 2130969294, 2130969295, 2130969296, 2130969297, 2130969299, 2130969300, 2130969301, 2130969302, 2130969305, 2130969306, 2130969335, 2130969336, 2130969337, 2130969338, 2130969370, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388};
        /**
         * One entry, equal to attrId.M, read through M2 (0).
         */
        public static final int[] L2 = {2130968626};
        /**
         * Three entries, positions O2 (0) to Q2 (2); the last two equal attrId.f0 and attrId.g0.
         */
        public static final int[] N2 = {16843015, 2130968697, 2130968698};
        /**
         * Eight entries, positions S2 (0) to Z2 (7), every one equal to an attrId field (N, O, V,
         * n0, L0, U0, c2, C2); for example R2[Z2] is attrId.C2.
         */
        public static final int[] R2 = {2130968636, 2130968637, 2130968651, 2130968755, 2130968823, 2130968885, 2130969218, 2130969311};
        /**
         * Nine entries, positions b3 (0) to j3 (8); the last four equal attrId.H0, J0, v1 and Z1.
         */
        public static final int[] a3 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968814, 2130968816, 2130969062, 2130969185};
        /**
         * Four entries, positions l3 (0) to o3 (3); the first value also forms the whole of E.
         */
        public static final int[] k3 = {16842931, 16842996, 16842997, 16843137};
        /**
         * Two entries, positions q3 (0) and r3 (1).
         */
        public static final int[] p3 = {16843436, 16843437};
        /**
         * Six entries, positions t3 (0) to y3 (5); its first three values, 16842766, 16842960 and
         * 16843156, also appear in z3, and 16842960 starts c6.
         */
        public static final int[] s3 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        /**
         * Twenty-three entries, thirteen small then ten larger, positions A3 (0) to W3 (22);
         * z3[W3] is 2130969339.
         */
        public static final int[] z3 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968609, 2130968610, 2130968628, 2130968786, 2130968969, 2130968970, 2130969069, 2130969184, 2130969339};
        /**
         * Nine entries, positions Y3 (0) to g4 (8); its first value, 16842926, is also the second
         * entry of t0.
         */
        public static final int[] X3 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969093, 2130969234};
        /**
         * Three entries, positions i4 (0) to k4 (2); the last equals attrId.A1, and the first,
         * 16843126, also appears in F4.
         */
        public static final int[] h4 = {16843126, 16843465, 2130969071};
        /**
         * One entry, equal to attrId.h2, read through m4 (0).
         */
        public static final int[] l4 = {2130969224};
        /**
         * Seventeen entries, positions o4 (0) to E4 (16); the first value, 16842970, also appears
         * in S5.
         */
        public static final int[] n4 = {16842970, 16843039, 16843296, 16843364, 2130968741, 2130968785, 2130968808, 2130968886, 2130968971, 2130969000, 2130969135, 2130969136, 2130969172, 2130969173, 2130969235, 2130969240, 2130969371};
        /**
         * Five entries, positions G4 (0) to K4 (4); F4[K4] is 2130969091, equal to attrId.H1.
         */
        public static final int[] F4 = {16842930, 16843126, 16843131, 16843362, 2130969091};
        /**
         * Fourteen entries, positions M4 (0) to Z4 (13); the first three are small values and the
         * rest rise from 2130969187 (attrId.a2).
         */
        public static final int[] L4 = {16843044, 16843045, 16843074, 2130969187, 2130969221, 2130969253, 2130969254, 2130969256, 2130969312, 2130969313, 2130969314, 2130969341, 2130969342, 2130969343};
        /**
         * Thirteen entries, positions b5 (0) to n5 (12); a5[n5] is 2130969283 (attrId.s2), which
         * is also h0's last entry.
         */
        public static final int[] a5 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 2130968866, 2130969283};
        /**
         * Twenty-nine entries, positions p5 (0) to R5 (28); o5[R5] is 2130969330, equal to
         * attrId.L2.
         */
        public static final int[] o5 = {16842927, 16843072, 2130968691, 2130968749, 2130968751, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130969050, 2130969051, 2130969057, 2130969065, 2130969066, 2130969091, 2130969236, 2130969237, 2130969238, 2130969320, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969329, 2130969330};
        /**
         * Five entries, positions T5 (0) to X5 (4); the last three equal attrId.B1, C1 and B2.
         */
        public static final int[] S5 = {16842752, 16842970, 2130969074, 2130969075, 2130969310};
        /**
         * Three entries, positions Z5 (0) to b6 (2); the last two equal attrId.T and attrId.U.
         */
        public static final int[] Y5 = {16842964, 2130968649, 2130968650};
        /**
         * Three small entries, positions d6 (0) to f6 (2); the first two also appear in s3 and T
         * respectively.
         */
        public static final int[] c6 = {16842960, 16842994, 16842995};

        /**
         * Private, empty constructor; styleable only carries static arrays and index constants.
         */
        private styleable() {
        }
    }
}
