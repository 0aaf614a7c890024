/*
 * Builds a Supabase client with the Auth plugin installed and hands it to
 * SupabaseSdkSessionClient. Callers receive it only as a SupabaseSessionClient, and the raw client
 * stays private.
 */
package com.zalvinia.nexus.account.data.api

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.ExternalAuthAction
import io.github.jan.supabase.createSupabaseClient

object SupabaseClientFactory {

  fun createSessionClient(
    supabaseUrl: String,
    supabaseKey: String
  ): SupabaseSessionClient {
    return SupabaseSdkSessionClient(
      supabaseClient = create(
        supabaseUrl = supabaseUrl,
        supabaseKey = supabaseKey
      )
    )
  }

  private fun create(
    supabaseUrl: String,
    supabaseKey: String
  ): SupabaseClient {
    return createSupabaseClient(
      supabaseUrl = supabaseUrl,
      supabaseKey = supabaseKey
    ) {
      install(Auth) {
        scheme = "catnip"
        host = "login-callback"
        defaultExternalAuthAction = ExternalAuthAction.CustomTabs()
      }
    }
  }

}
