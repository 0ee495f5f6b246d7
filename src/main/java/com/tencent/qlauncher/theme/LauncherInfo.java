package com.tencent.qlauncher.theme;

/**
 * A home-screen activity; supportState is 0 supported, 1 too old, 2 not supported.
 */
public class LauncherInfo {
    public String packageName;
    public String className;
    public String label;
    public int supportState;
}
