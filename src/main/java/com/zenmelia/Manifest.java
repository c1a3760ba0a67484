package com.zenmelia;

public final class Manifest {
    public static final class permission {
        /**
         * The permission name is the fixed prefix plus the app package name, giving
         * "getui.permission.GetuiService.com.zenmelia".
         */
        public static final String zenmelia = "getui.permission.GetuiService."
                + "com.zenmelia";
    }
}
