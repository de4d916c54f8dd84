package com.mileza;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Same permission string as the library Manifest's JPUSH_MESSAGE constant.
         */
        public static final String JPUSH_MESSAGE="com.mileza.permission.JPUSH_MESSAGE";
    }
}
