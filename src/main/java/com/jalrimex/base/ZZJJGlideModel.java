/*
 * Declares an empty final class with no fields or methods.
 */
package com.jalrimex.base;

public final class ZZJJGlideModel {
}
