/*
 * Builds the shared activity fixture. Two fresh accounts are created in turn, and the second acts
 * on the first one's published game. The first account is then signed back in, so all activity is
 * seen from the author's side. Each step waits on view-model state before the next, because later
 * steps depend on the created game and the signed-in user.
 */
package com.zalvinia.nexus.notifications

import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.newEmail
import com.zalvinia.nexus.signOutAnyUser
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue

/**
 * Ids of the author, the game and the fan, plus the fan's display name.
 */
internal class NewActivity(val author: String, val game: String, val fanId: String, val fanName: String)

/**
 * A fresh author publishes a game; a fresh fan likes it, comments on it and follows the author;
 * then the author signs in again.
 */
internal fun activityForNewUser(): NewActivity {
    val authorEmail = newEmail("author")
    val author = signUpNewUser(authorEmail).state.value.currentUser!!.id
    val create = AppRuntimeGraph.createCreateGameViewModel()
    create.createFromPrompt("A lighthouse keeps ships off the rocks")
    waitUntil(message = "game created") { create.uiState.value.createdGameId != null }
    val game = create.uiState.value.createdGameId!!
    assertTrue(runBlocking { AppRuntimeGraph.publishGameUseCase()(game, 1, "Lighthouse") } is AppResult.Success)

    val fanEmail = newEmail("fan")
    val fan = signUpNewUser(fanEmail).state.value.currentUser!!.id
    assertTrue(runBlocking { AppRuntimeGraph.likeGameUseCase()(game, true) } is AppResult.Success)
    val comments = AppRuntimeGraph.createCommentsViewModel()
    var commented = false
    comments.addTextComment(game, "Lovely light!", fan) { commented = true }
    waitUntil(message = "commented") { commented }
    val profile = AppRuntimeGraph.createOtherUserProfileViewModel(author)
    profile.load()
    waitUntil(message = "author profile") { profile.uiState.value.profile != null && !profile.uiState.value.isLoading }
    profile.toggleFollow()
    waitUntil(message = "followed") { !profile.uiState.value.isFollowProcessing && profile.uiState.value.profile?.isFollowed == true }

    /**
     * signOutAnyUser returns the auth view model, which then signs the author back in with the
     * sign-up password.
     */
    val auth = signOutAnyUser()
    auth.signIn(authorEmail, "password1")
    waitUntil(message = "author signed in") { auth.state.value.currentUser?.id == author && AppRuntimeGraph.isAuthenticated() }
    /**
     * The fan's name is the local part of the email, which the activity tests expect as the
     * actor's username.
     */
    return NewActivity(author, game, fan, fanEmail.substringBefore('@'))
}
