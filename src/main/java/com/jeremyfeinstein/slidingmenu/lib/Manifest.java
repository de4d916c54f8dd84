package com.jeremyfeinstein.slidingmenu.lib;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Same permission string as com.mileza.Manifest.permission.JPUSH_MESSAGE.
         */
        public static final String JPUSH_MESSAGE="com.mileza.permission.JPUSH_MESSAGE";
    }
}
