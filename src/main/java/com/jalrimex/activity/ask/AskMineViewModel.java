/*
 * Declares a ViewModel subclass with no fields or methods of its own.
 */
package com.jalrimex.activity.ask;

import androidx.lifecycle.ViewModel;

public class AskMineViewModel extends ViewModel {
}
