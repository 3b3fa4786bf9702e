/*
 * Assigns the given BaoliaoRepository straight into the activity's repository field, with no check
 * on either argument.
 */
package com.jalrimex.newarch.ui.baoliao;

import com.jalrimex.newarch.data.repository.BaoliaoRepository;

public abstract class BaoliaoActivity_MembersInjector {
  public static void injectRepository(BaoliaoActivity instance, BaoliaoRepository repository) {
    instance.repository = repository;
  }
}
