/*
 * Declares an empty final class with no members.
 */
package com.tencent.qlauncher.theme;

public final class ThemeHelper {
}
