/*
 * Maps every UI text to an Android string resource through enum constants grouped by section, and
 * reads them through LocalizationCore rather than straight from the Context. Each entry stores
 * only its resource id, and the shared get operator on AppString does the lookup. That operator
 * picks the formatting call only when arguments are passed.
 */
package com.zalvinia.nexus.core.localization

import android.content.Context
import androidx.annotation.StringRes

/**
 * One localized text, backed by a string resource named `<section in lower case>_<key>`.
 * Reading goes through LocalizationCore, so the language chosen by LocalizationManager applies.
 * Callable as `get(context)`, `get(context, arg1, …)` or `[context]`.
 */
interface AppString {
    @get:StringRes
    val resId: Int

    /**
     * The arguments are spread on to LocalizationCore. With none, the overload without format
     * arguments is called instead.
     */
    operator fun get(context: Context, vararg args: Any): String =
        if (args.isEmpty()) LocalizationCore.getString(context, resId)
        else LocalizationCore.getString(context, resId, *args)
}

/**
 * The app's texts, one enum per section; entries keep the lowerCamel key names the screens use.
 */
object AppStrings {
    /**
     * A resource name joins the lower-cased section and the key exactly as written, so
     * enterNewPassword maps to account_enterNewPassword. Renaming an entry means renaming the
     * resource too, or the R.string reference no longer compiles.
     */
    enum class Account(override val resId: Int) : AppString {
        alreadyHaveAccount(R.string.account_alreadyHaveAccount),
        andConnector(R.string.account_andConnector),
        bootstrapAction(R.string.account_bootstrapAction),
        bootstrapSubtitle(R.string.account_bootstrapSubtitle),
        bootstrapTitle(R.string.account_bootstrapTitle),
        byContinuingAgree(R.string.account_byContinuingAgree),
        changePassword(R.string.account_changePassword),
        checkEmailForCode(R.string.account_checkEmailForCode),
        codeSentToEmail(R.string.account_codeSentToEmail),
        confirmPassword(R.string.account_confirmPassword),
        continueWithEmail(R.string.account_continueWithEmail),
        continueWithGoogle(R.string.account_continueWithGoogle),
        deleteAccount(R.string.account_deleteAccount),
        deleteYourAccount(R.string.account_deleteYourAccount),
        dontHaveAccount(R.string.account_dontHaveAccount),
        email(R.string.account_email),
        emailExample(R.string.account_emailExample),
        emailNotRegistered(R.string.account_emailNotRegistered),
        emailNotRegisteredMessage(R.string.account_emailNotRegisteredMessage),
        enter6DigitCode(R.string.account_enter6DigitCode),
        enterCodeSentToEmail(R.string.account_enterCodeSentToEmail),
        enterEmailForResetCode(R.string.account_enterEmailForResetCode),
        enterNewPassword(R.string.account_enterNewPassword),
        forgotPassword(R.string.account_forgotPassword),
        next(R.string.account_next),
        password(R.string.account_password),
        passwordMinLength(R.string.account_passwordMinLength),
        privacyPolicy(R.string.account_privacyPolicy),
        privacyPolicyInline(R.string.account_privacyPolicyInline),
        resendCode(R.string.account_resendCode),
        resendCodeIn(R.string.account_resendCodeIn),
        resetYourPassword(R.string.account_resetYourPassword),
        sendCode(R.string.account_sendCode),
        signIn(R.string.account_signIn),
        signUp(R.string.account_signUp),
        skip(R.string.account_skip),
        termsOfService(R.string.account_termsOfService),
        termsOfServiceInline(R.string.account_termsOfServiceInline),
        verifyAndSignUp(R.string.account_verifyAndSignUp),
        weSentYouCode(R.string.account_weSentYouCode);
    }

    /**
     * Section names made of two words lose their capitals in the prefix: ButtonGallery becomes
     * buttongallery_, which gives buttongallery_title.
     */
    enum class ButtonGallery(override val resId: Int) : AppString {
        button(R.string.buttongallery_button),
        description(R.string.buttongallery_description),
        title(R.string.buttongallery_title);
    }

    /**
     * remix appears here and in Game, backed by comments_remix and game_remix. Each language can
     * therefore word the two differently.
     */
    enum class Comments(override val resId: Int) : AppString {
        addComment(R.string.comments_addComment),
        addCommentForName(R.string.comments_addCommentForName),
        beTheFirst(R.string.comments_beTheFirst),
        commentUnavailable(R.string.comments_commentUnavailable),
        imageUnavailable(R.string.comments_imageUnavailable),
        noCommentsYet(R.string.comments_noCommentsYet),
        posting(R.string.comments_posting),
        remix(R.string.comments_remix),
        reply(R.string.comments_reply),
        replyToName(R.string.comments_replyToName);
    }

    /**
     * cancel also exists in Dialog and Profile. Each one is its own resource, so changing
     * common_cancel leaves the other two as they are.
     */
    enum class Common(override val resId: Int) : AppString {
        addACaption(R.string.common_addACaption),
        archive(R.string.common_archive),
        audio(R.string.common_audio),
        camera(R.string.common_camera),
        cancel(R.string.common_cancel),
        clear(R.string.common_clear),
        copied(R.string.common_copied),
        copy(R.string.common_copy),
        create(R.string.common_create),
        delete(R.string.common_delete),
        done(R.string.common_done),
        edit(R.string.common_edit),
        editCaption(R.string.common_editCaption),
        editTitle(R.string.common_editTitle),
        noBlockedUsers(R.string.common_noBlockedUsers),
        photos(R.string.common_photos),
        post(R.string.common_post),
        record(R.string.common_record),
        refresh(R.string.common_refresh),
        retry(R.string.common_retry),
        save(R.string.common_save),
        somethingWentWrong(R.string.common_somethingWentWrong),
        user(R.string.common_user),
        you(R.string.common_you);
    }

    /**
     * get reads only resId and never the entry's name or ordinal, so the order of entries does not
     * affect lookup.
     */
    enum class Developer(override val resId: Int) : AppString {
        appLanguage(R.string.developer_appLanguage),
        switchHost(R.string.developer_switchHost),
        testOutro(R.string.developer_testOutro),
        testOutroDetail(R.string.developer_testOutroDetail);
    }

    /**
     * cancel and confirm here are separate from Common.cancel. Whichever one a dialog uses decides
     * which resource a translator must fill.
     */
    enum class Dialog(override val resId: Int) : AppString {
        appLanguageFollowSystem(R.string.dialog_appLanguageFollowSystem),
        appLanguageRestart(R.string.dialog_appLanguageRestart),
        appLanguageTitle(R.string.dialog_appLanguageTitle),
        cancel(R.string.dialog_cancel),
        confirm(R.string.dialog_confirm),
        switchHostTitle(R.string.dialog_switchHostTitle);
    }

    /**
     * Feed keeps its own retry and edit, which are resources distinct from Common.retry and
     * Common.edit.
     */
    enum class Feed(override val resId: Int) : AppString {
        deletePostMessage(R.string.feed_deletePostMessage),
        deleteThisPost(R.string.feed_deleteThisPost),
        edit(R.string.feed_edit),
        failedToLoad(R.string.feed_failedToLoad),
        fromAuthor(R.string.feed_fromAuthor),
        gameNotFound(R.string.feed_gameNotFound),
        joinRelay(R.string.feed_joinRelay),
        pageOf(R.string.feed_pageOf),
        publishedPost(R.string.feed_publishedPost),
        remixQueuedMessage(R.string.feed_remixQueuedMessage),
        retry(R.string.feed_retry);
    }

    /**
     * Every entry is an R.string id, so a number shown in texts such as remixCount or
     * photoItemsCount goes in as a format argument through get.
     */
    enum class Game(override val resId: Int) : AppString {
        aFewQuickQuestions(R.string.game_aFewQuickQuestions),
        addPhotos(R.string.game_addPhotos),
        allSetPostReady(R.string.game_allSetPostReady),
        chooseFile(R.string.game_chooseFile),
        chooseIt(R.string.game_chooseIt),
        chooseVideo(R.string.game_chooseVideo),
        clear(R.string.game_clear),
        closeAndNotify(R.string.game_closeAndNotify),
        createPost(R.string.game_createPost),
        creator(R.string.game_creator),
        crop(R.string.game_crop),
        custom(R.string.game_custom),
        cutout(R.string.game_cutout),
        deleteAssetMessage(R.string.game_deleteAssetMessage),
        deleteAssetTitle(R.string.game_deleteAssetTitle),
        deleteDraftMessage(R.string.game_deleteDraftMessage),
        deleteThisDraft(R.string.game_deleteThisDraft),
        drafts(R.string.game_drafts),
        dragToMark(R.string.game_dragToMark),
        erase(R.string.game_erase),
        fxSounds(R.string.game_fxSounds),
        game(R.string.game_game),
        generating(R.string.game_generating),
        generationCancelled(R.string.game_generationCancelled),
        generationFailed(R.string.game_generationFailed),
        gotIt(R.string.game_gotIt),
        /**
         * The trailing underscore is part of the resource name as well (game_import_), so the
         * section_key rule holds without exception.
         */
        import_(R.string.game_import_),
        importing(R.string.game_importing),
        keyScreen(R.string.game_keyScreen),
        keyScreens(R.string.game_keyScreens),
        loadingTakesMins(R.string.game_loadingTakesMins),
        makeACopy(R.string.game_makeACopy),
        makeImage(R.string.game_makeImage),
        makeVideo(R.string.game_makeVideo),
        mirror(R.string.game_mirror),
        music(R.string.game_music),
        noSoundsYet(R.string.game_noSoundsYet),
        nothingHereYet(R.string.game_nothingHereYet),
        nothingMore(R.string.game_nothingMore),
        photoItemsCount(R.string.game_photoItemsCount),
        pickImageForSlot(R.string.game_pickImageForSlot),
        pickVideoForSlot(R.string.game_pickVideoForSlot),
        postAndLetFriendsJoin(R.string.game_postAndLetFriendsJoin),
        preview(R.string.game_preview),
        prompt(R.string.game_prompt),
        promptCopied(R.string.game_promptCopied),
        regenerate(R.string.game_regenerate),
        regenerating(R.string.game_regenerating),
        remix(R.string.game_remix),
        remixCount(R.string.game_remixCount),
        retrying(R.string.game_retrying),
        rotate(R.string.game_rotate),
        selectArea(R.string.game_selectArea),
        selectedAreaRegenerate(R.string.game_selectedAreaRegenerate),
        selfies(R.string.game_selfies),
        skipForMe(R.string.game_skipForMe),
        source(R.string.game_source),
        startWithYourPhotos(R.string.game_startWithYourPhotos),
        startYourInteractiveCreation(R.string.game_startYourInteractiveCreation),
        submitting(R.string.game_submitting),
        tellCatnipWhatToChange(R.string.game_tellCatnipWhatToChange),
        template(R.string.game_template),
        titleColon(R.string.game_titleColon),
        tryAgain(R.string.game_tryAgain),
        use(R.string.game_use),
        usedOften(R.string.game_usedOften),
        whatWouldYouChange(R.string.game_whatWouldYouChange),
        yourResult(R.string.game_yourResult);
    }

    /**
     * daysAgo, hoursAgo and minutesAgo are plain string resources, not plurals. Any count they
     * show arrives as an argument to get.
     */
    enum class Notifications(override val resId: Int) : AppString {
        comments(R.string.notifications_comments),
        daysAgo(R.string.notifications_daysAgo),
        findYourVibe(R.string.notifications_findYourVibe),
        followers(R.string.notifications_followers),
        hoursAgo(R.string.notifications_hoursAgo),
        likes(R.string.notifications_likes),
        minutesAgo(R.string.notifications_minutesAgo),
        now(R.string.notifications_now);
    }

    /**
     * PhotoPicker is lower-cased to the photopicker_ prefix, as in photopicker_savedToPhotos.
     */
    enum class PhotoPicker(override val resId: Int) : AppString {
        doneSelection(R.string.photopicker_doneSelection),
        downloadOrSaveFailed(R.string.photopicker_downloadOrSaveFailed),
        recents(R.string.photopicker_recents),
        savedToPhotos(R.string.photopicker_savedToPhotos),
        untitled(R.string.photopicker_untitled),
        uploadFailed(R.string.photopicker_uploadFailed);
    }

    /**
     * deleteItem and deleteItems are separate string resources. Because no plural resource is
     * involved, the caller picks between them by count.
     */
    enum class Profile(override val resId: Int) : AppString {
        assets(R.string.profile_assets),
        blockedUser(R.string.profile_blockedUser),
        blockedUserMessage(R.string.profile_blockedUserMessage),
        cancel(R.string.profile_cancel),
        creations(R.string.profile_creations),
        deleteAccountMessage(R.string.profile_deleteAccountMessage),
        deleteItem(R.string.profile_deleteItem),
        deleteItems(R.string.profile_deleteItems),
        deletedItemsCannotBeRecovered(R.string.profile_deletedItemsCannotBeRecovered),
        developer(R.string.profile_developer),
        discover(R.string.profile_discover),
        editProfile(R.string.profile_editProfile),
        follow(R.string.profile_follow),
        followers(R.string.profile_followers),
        following(R.string.profile_following),
        likes(R.string.profile_likes),
        manage(R.string.profile_manage),
        noConnections(R.string.profile_noConnections),
        noDraftsMessage(R.string.profile_noDraftsMessage),
        noDraftsYet(R.string.profile_noDraftsYet),
        noDropsYet(R.string.profile_noDropsYet),
        noFavoritesQuestion(R.string.profile_noFavoritesQuestion),
        nothingSavedYet(R.string.profile_nothingSavedYet),
        refresh(R.string.profile_refresh),
        save(R.string.profile_save),
        savingItems(R.string.profile_savingItems),
        sendFeedback(R.string.profile_sendFeedback),
        shareProfile(R.string.profile_shareProfile),
        signOut(R.string.profile_signOut),
        signOutConfirmation(R.string.profile_signOutConfirmation),
        startCreating(R.string.profile_startCreating);
    }

    /**
     * Settings.deleteAccount and Account.deleteAccount share a key but map to
     * settings_deleteAccount and account_deleteAccount.
     */
    enum class Settings(override val resId: Int) : AppString {
        alreadyInDeveloperMode(R.string.settings_alreadyInDeveloperMode),
        blocklist(R.string.settings_blocklist),
        deleteAccount(R.string.settings_deleteAccount),
        settings(R.string.settings_settings),
        version(R.string.settings_version);
    }

    /**
     * Keys here contain underscores, and the resource name keeps them: moderation_blockUser maps
     * to share_moderation_blockUser. Since section names have no underscore, the section is always
     * the text before the first one.
     */
    enum class Share(override val resId: Int) : AppString {
        action_download(R.string.share_action_download),
        friendsTitle(R.string.share_friendsTitle),
        moderation_block(R.string.share_moderation_block),
        moderation_blockThisUser(R.string.share_moderation_blockThisUser),
        moderation_blockUser(R.string.share_moderation_blockUser),
        moderation_blockUserMessage(R.string.share_moderation_blockUserMessage),
        moderation_report(R.string.share_moderation_report),
        moderation_unblock(R.string.share_moderation_unblock),
        toast_userBlocked(R.string.share_toast_userBlocked);
    }

    /**
     * A section with a single entry still gets its own enum, which keeps the status_ prefix rule
     * intact.
     */
    enum class Status(override val resId: Int) : AppString {
        loadError(R.string.status_loadError);
    }

    /**
     * TestWebView becomes the testwebview_ prefix, as in testwebview_reload.
     */
    enum class TestWebView(override val resId: Int) : AppString {
        clear(R.string.testwebview_clear),
        load(R.string.testwebview_load),
        logs(R.string.testwebview_logs),
        reload(R.string.testwebview_reload),
        title(R.string.testwebview_title);
    }

    /**
     * The only entry maps to toast_hostSwitched and is read as
     * AppStrings.Toast.hostSwitched[context].
     */
    enum class Toast(override val resId: Int) : AppString {
        hostSwitched(R.string.toast_hostSwitched);
    }
}
