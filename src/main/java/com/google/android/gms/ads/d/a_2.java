/*
 * Groups seven int constants in a nested holder class, so other code can refer to them by field
 * name instead of by literal value.
 */
package com.google.android.gms.ads.d;

public final class a_2 {
    // Style resource identifiers.
    public static final class a_3 {
        /**
         * The values run consecutively from s1 through s7, each one greater than the one before.
         */
        public static final int s1 = 2131755253;
        public static final int s2 = 2131755254;
        public static final int s3 = 2131755255;
        public static final int s4 = 2131755256;
        public static final int s5 = 2131755257;
        public static final int s6 = 2131755258;
        public static final int s7 = 2131755259;
    }
}
