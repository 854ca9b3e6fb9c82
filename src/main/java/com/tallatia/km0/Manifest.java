package com.tallatia.km0;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public final static class permission {
        /**
         * Full permission name ending in this app's package. It is matched by exact string.
         */
        public final static String km0 = "getui.permission.GetuiService.com.tallatia.km0";
    }
}
