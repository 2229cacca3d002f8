/*
 * Exposes the Android set-wallpaper permission name as a compile-time string constant.
 */
package com.veldato.universal.kickass2lwp;

public final class Manifest { 
    public static final class permission {
        public static final String SET_WALLPAPER="android.permission.SET_WALLPAPER";
    }
}
