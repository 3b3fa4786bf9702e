/*
 * Lets code that is not injected pull LegacyDb from Hilt's singleton component.
 */
package com.jalrimex.newarch.data.local

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface LegacyDbEntryPoint {
    fun legacyDb(): LegacyDb
}
