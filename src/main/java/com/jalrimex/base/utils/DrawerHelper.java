/*
 * Declares an empty class with no fields or methods.
 */
package com.jalrimex.base.utils;

public class DrawerHelper {
}
