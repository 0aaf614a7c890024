/*
 * Declares Retrofit endpoints for sign-in, the user profile, password reset and account deletion.
 * Each one is a suspend function whose reply is wrapped in BaseResponseDto. Password reset is
 * spread over three endpoints (request, verify, confirm). Deletion has a separate code request
 * before the delete call. Calls that return no payload type their data as Unit?, so the wrapper's
 * data can be null.
 */
package com.zalvinia.nexus.account.data.api

import com.zalvinia.nexus.account.data.dto.AccountDeleteRequest
import com.zalvinia.nexus.account.data.dto.CurrentUserProfileDto
import com.zalvinia.nexus.account.data.dto.EmailRegisteredResponseDto
import com.zalvinia.nexus.account.data.dto.PasswordResetConfirmRequest
import com.zalvinia.nexus.account.data.dto.PasswordResetRequest
import com.zalvinia.nexus.account.data.dto.PasswordResetVerifyDataDto
import com.zalvinia.nexus.account.data.dto.PasswordResetVerifyRequest
import com.zalvinia.nexus.account.data.dto.SignInRequest
import com.zalvinia.nexus.account.data.dto.UserDto
import com.zalvinia.nexus.core.network.BaseResponseDto

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AccountApi {

  /**
   * No user id is passed here. The server decides whose profile to return from the credentials on
   * the request.
   */
  @GET("users/profile")
  suspend fun getCurrentUserProfile(): BaseResponseDto<CurrentUserProfileDto>

  @POST("auth/signin")
  suspend fun signIn(
    @Body request: SignInRequest
  ): BaseResponseDto<UserDto>

  /**
   * Takes no body, so signing out relies only on what the request itself carries.
   */
  @POST("auth/signout")
  suspend fun signOut(): BaseResponseDto<Unit?>

  /**
   * The email is sent as a query parameter, so Retrofit URL-encodes it into the address instead of
   * putting it in a body.
   */
  @GET("auth/registered")
  suspend fun checkEmailRegistered(
    @Query("email") email: String
  ): BaseResponseDto<EmailRegisteredResponseDto>

  @POST("auth/password-reset/request")
  suspend fun requestPasswordReset(
    @Body request: PasswordResetRequest
  ): BaseResponseDto<Unit?>

  /**
   * This is the only reset step whose data type is not Unit?. Its data is still nullable, so
   * callers must handle a missing PasswordResetVerifyDataDto.
   */
  @POST("auth/password-reset/verify")
  suspend fun verifyPasswordReset(
    @Body request: PasswordResetVerifyRequest
  ): BaseResponseDto<PasswordResetVerifyDataDto?>

  @POST("auth/password-reset/confirm")
  suspend fun confirmPasswordReset(
    @Body request: PasswordResetConfirmRequest
  ): BaseResponseDto<Unit?>

  /**
   * Takes no body, because the code is requested for the account the request belongs to.
   */
  @POST("account/delete/request-code")
  suspend fun requestAccountDeleteCode(): BaseResponseDto<Unit?>

  @POST("account/delete")
  suspend fun deleteAccount(
    @Body request: AccountDeleteRequest
  ): BaseResponseDto<Unit?>

}
