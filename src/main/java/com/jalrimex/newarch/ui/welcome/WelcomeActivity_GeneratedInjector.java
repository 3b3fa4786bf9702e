/*
 * Contract the activity component fulfils to inject WelcomeActivity.
 */
package com.jalrimex.newarch.ui.welcome;

public abstract interface WelcomeActivity_GeneratedInjector {

    public abstract void injectWelcomeActivity(com.jalrimex.newarch.ui.welcome.WelcomeActivity activity);
}
