/*
 * Holds the custom permission name string declared for the push service.
 */
package com.garvodor.ZhongYiTrain;

public final class Manifest {
    public static final class permission {
        public static final String ZhongYiTrain = "getui.permission.GetuiService.com.garvodor.ZhongYiTrain";
    }
}
