/*
 * Injection contract for SearchActivity's members; Hilt_SearchActivity.inject calls it.
 */
package com.jalrimex.newarch.ui.search;

public interface SearchActivity_GeneratedInjector {
  void injectSearchActivity(SearchActivity searchActivity);
}
