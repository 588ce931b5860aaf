package com.selrenix.hri;

public final class Manifest {

    /**
     * C2D_MESSAGE protects the push broadcast that MainActivity registers for.
     */
    public static final class permission {
        /**
         * Permission that allows the app to receive push notifications from GCM.
         */
        public static final String C2D_MESSAGE="com.selrenix.hri.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.selrenix.hri.permission.MAPS_RECEIVE";
    }
}
