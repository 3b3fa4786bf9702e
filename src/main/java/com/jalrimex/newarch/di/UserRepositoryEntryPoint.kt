package com.jalrimex.newarch.di

import com.jalrimex.newarch.data.repository.UserRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * UserRepositoryEntryPoint —— 从 Hilt 无法直接注入的地方获取 [UserRepository]。
 *
 * 使用方式：通过 EntryPointAccessors 取出该入口，再调用 [userRepository]。
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface UserRepositoryEntryPoint {
  /**
   * This is resolved from SingletonComponent, so callers reach it through the application context.
   */
  fun userRepository(): UserRepository
}
