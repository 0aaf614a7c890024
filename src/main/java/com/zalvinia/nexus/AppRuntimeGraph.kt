/*
 * Builds and holds the app's process-wide object graph: one singleton wires network configuration,
 * Retrofit APIs, repositories, use cases and view models, and also hosts startup, auth-state,
 * analytics and API-host switching hooks. initialize must run first, because nearly every lazy
 * member reads appContext, networkConfig or authSessionStore, and these lateinit fields throw if
 * read before they are set. Data flows from the API interfaces through one repository per area
 * into use cases, which the view-model factories bundle. Some view models are shared single
 * instances and others are built fresh per call. Auth callbacks keep currentUserId and the
 * analytics identity in step, and the saved developer host decides the base URL that networkConfig
 * captures once per process.
 */
package com.zalvinia.nexus

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build

import co.ab180.airbridge.Airbridge

import com.zalvinia.nexus.account.data.api.AccountApi
import com.zalvinia.nexus.account.data.api.SupabaseClientFactory
import com.zalvinia.nexus.account.data.api.SupabaseSessionClient
import com.zalvinia.nexus.account.data.repository.AccountRepositoryImpl
import com.zalvinia.nexus.account.domain.model.AuthSession
import com.zalvinia.nexus.account.domain.usecase.CheckEmailRegisteredUseCase
import com.zalvinia.nexus.account.domain.usecase.ConfirmPasswordResetUseCase
import com.zalvinia.nexus.account.domain.usecase.DeleteAccountUseCase
import com.zalvinia.nexus.account.domain.usecase.GetStoredAuthSessionUseCase
import com.zalvinia.nexus.account.domain.usecase.ObserveAuthSessionEventsUseCase
import com.zalvinia.nexus.account.domain.usecase.RequestAccountDeleteCodeUseCase
import com.zalvinia.nexus.account.domain.usecase.RequestPasswordResetUseCase
import com.zalvinia.nexus.account.domain.usecase.ResendSignUpOtpUseCase
import com.zalvinia.nexus.account.domain.usecase.SignInUseCase
import com.zalvinia.nexus.account.domain.usecase.SignInWithGoogleUseCase
import com.zalvinia.nexus.account.domain.usecase.SignOutUseCase
import com.zalvinia.nexus.account.domain.usecase.SignUpWithEmailUseCase
import com.zalvinia.nexus.account.domain.usecase.VerifyPasswordResetUseCase
import com.zalvinia.nexus.account.domain.usecase.VerifySignUpOtpUseCase
import com.zalvinia.nexus.account.presentation.AuthViewModel
import com.zalvinia.nexus.analytics.AttributionTracker
import com.zalvinia.nexus.analytics.CatnipsAnalytics
import com.zalvinia.nexus.assets.data.api.AssetsApi
import com.zalvinia.nexus.assets.data.repository.AssetsRepositoryImpl
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.usecase.DeleteUserAssetsUseCase
import com.zalvinia.nexus.assets.domain.usecase.GetMyMemesUseCase
import com.zalvinia.nexus.assets.domain.usecase.GetRecommendedMemesUseCase
import com.zalvinia.nexus.assets.domain.usecase.GetUserAssetsUseCase
import com.zalvinia.nexus.assets.domain.usecase.UploadAssetUseCase
import com.zalvinia.nexus.assets.presentation.AssetsViewModel
import com.zalvinia.nexus.comments.data.api.CommentsApi
import com.zalvinia.nexus.comments.data.repository.CommentsRepositoryImpl
import com.zalvinia.nexus.comments.domain.usecase.AddCommentUseCase
import com.zalvinia.nexus.comments.domain.usecase.DeleteCommentUseCase
import com.zalvinia.nexus.comments.domain.usecase.GetCommentRecommendationsUseCase
import com.zalvinia.nexus.comments.domain.usecase.GetCommentsUseCase
import com.zalvinia.nexus.comments.domain.usecase.GetRepliesUseCase
import com.zalvinia.nexus.comments.domain.usecase.LikeCommentUseCase
import com.zalvinia.nexus.comments.presentation.CommentsViewModel
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.common.DefaultAppDispatchers
import com.zalvinia.nexus.core.device.DeviceIdManager
import com.zalvinia.nexus.core.device.DeviceIdStore
import com.zalvinia.nexus.core.localization.LocalizationManager
import com.zalvinia.nexus.core.network.CatnipsAuthTokenProvider
import com.zalvinia.nexus.core.network.CatnipsCommonHeaders
import com.zalvinia.nexus.core.network.CatnipsNetworkClientFactory
import com.zalvinia.nexus.core.network.CatnipsNetworkConfig
import com.zalvinia.nexus.core.network.SseClient
import com.zalvinia.nexus.core.network.catnipsJson
import com.zalvinia.nexus.device.DeviceAcquisitionRequestDto
import com.zalvinia.nexus.device.DeviceApi
import com.zalvinia.nexus.device.DeviceIdRepositoryImpl
import com.zalvinia.nexus.device.SharedPrefsDeviceIdStorage
import com.zalvinia.nexus.feed.SharedPrefsFeedColdStartStore
import com.zalvinia.nexus.feed.data.api.FeedApi
import com.zalvinia.nexus.feed.data.repository.FeedRepositoryImpl
import com.zalvinia.nexus.feed.domain.usecase.CreateFeedSnapshotUseCase
import com.zalvinia.nexus.feed.domain.usecase.FetchFeedItemsUseCase
import com.zalvinia.nexus.feed.domain.usecase.FetchFeedSnapshotPageUseCase
import com.zalvinia.nexus.feed.domain.usecase.LikeFeedUseCase
import com.zalvinia.nexus.feed.domain.usecase.ReportFeedStatsUseCase
import com.zalvinia.nexus.feed.presentation.FeedColdStartCache
import com.zalvinia.nexus.feed.presentation.FeedHomeDataLoader
import com.zalvinia.nexus.game.data.api.GameApi
import com.zalvinia.nexus.game.data.api.GameSseDataSource
import com.zalvinia.nexus.game.data.repository.GameRepositoryImpl
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.game.domain.usecase.CancelGameUseCase
import com.zalvinia.nexus.game.domain.usecase.CopyGameUseCase
import com.zalvinia.nexus.game.domain.usecase.CreateGameByTemplateUseCase
import com.zalvinia.nexus.game.domain.usecase.CreateGameUseCase
import com.zalvinia.nexus.game.domain.usecase.CreateRemixUseCase
import com.zalvinia.nexus.game.domain.usecase.DeleteGameUseCase
import com.zalvinia.nexus.game.domain.usecase.EditTurnUseCase
import com.zalvinia.nexus.game.domain.usecase.GenerateImageUseCase
import com.zalvinia.nexus.game.domain.usecase.GenerateVideoUseCase
import com.zalvinia.nexus.game.domain.usecase.GetConversationsUseCase
import com.zalvinia.nexus.game.domain.usecase.GetGameDetailUseCase
import com.zalvinia.nexus.game.domain.usecase.GetGameRemixesUseCase
import com.zalvinia.nexus.game.domain.usecase.GetGameTemplateDetailsUseCase
import com.zalvinia.nexus.game.domain.usecase.GetGameTemplatesUseCase
import com.zalvinia.nexus.game.domain.usecase.GetSoundsUseCase
import com.zalvinia.nexus.game.domain.usecase.LikeGameUseCase
import com.zalvinia.nexus.game.domain.usecase.ObserveGameEventsUseCase
import com.zalvinia.nexus.game.domain.usecase.PublishGameUseCase
import com.zalvinia.nexus.game.domain.usecase.RegenerateDesignUseCase
import com.zalvinia.nexus.game.domain.usecase.RetryGameUseCase
import com.zalvinia.nexus.game.domain.usecase.SaveDraftUseCase
import com.zalvinia.nexus.game.domain.usecase.SharePublishGameUseCase
import com.zalvinia.nexus.game.domain.usecase.StartGenerationUseCase
import com.zalvinia.nexus.game.domain.usecase.SubmitChoiceUseCase
import com.zalvinia.nexus.game.domain.usecase.UpdateGameTitleUseCase
import com.zalvinia.nexus.game.presentation.CreateGameViewModel
import com.zalvinia.nexus.game.presentation.CreateTemplateViewModel
import com.zalvinia.nexus.game.presentation.GameChatViewModel
import com.zalvinia.nexus.game.presentation.GameDetailsViewModel
import com.zalvinia.nexus.game.presentation.GameTemplateDetailsViewModel
import com.zalvinia.nexus.game.presentation.MakeAssetViewModel
import com.zalvinia.nexus.game.presentation.SoundsViewModel
import com.zalvinia.nexus.home.domain.HomeTab
import com.zalvinia.nexus.home.presentation.HomeViewModel
import com.zalvinia.nexus.moderation.data.api.ModerationApi
import com.zalvinia.nexus.moderation.data.repository.ModerationRepositoryImpl
import com.zalvinia.nexus.moderation.domain.model.ReportTarget
import com.zalvinia.nexus.moderation.domain.usecase.BlockUserUseCase
import com.zalvinia.nexus.moderation.domain.usecase.GetReportReasonsUseCase
import com.zalvinia.nexus.moderation.domain.usecase.ListBlockedUsersUseCase
import com.zalvinia.nexus.moderation.domain.usecase.SubmitReportUseCase
import com.zalvinia.nexus.moderation.domain.usecase.UnblockUserUseCase
import com.zalvinia.nexus.moderation.presentation.ModerationViewModel
import com.zalvinia.nexus.notifications.data.api.NotificationApi
import com.zalvinia.nexus.notifications.data.repository.NotificationRepositoryImpl
import com.zalvinia.nexus.notifications.domain.usecase.ClearRedDotUseCase
import com.zalvinia.nexus.notifications.domain.usecase.DeleteNotificationUseCase
import com.zalvinia.nexus.notifications.domain.usecase.GetMsgSummaryUseCase
import com.zalvinia.nexus.notifications.domain.usecase.GetNotificationsUseCase
import com.zalvinia.nexus.notifications.domain.usecase.MarkNotificationReadUseCase
import com.zalvinia.nexus.notifications.presentation.NotificationViewModel
import com.zalvinia.nexus.push.FcmTokenRegistrar
import com.zalvinia.nexus.report.presentation.ReportViewModel
import com.zalvinia.nexus.users.data.api.UserApi
import com.zalvinia.nexus.users.data.repository.UserRepositoryImpl
import com.zalvinia.nexus.users.domain.usecase.FollowUserUseCase
import com.zalvinia.nexus.users.domain.usecase.GetCurrentUserProfileUseCase
import com.zalvinia.nexus.users.domain.usecase.GetMyGamesUseCase
import com.zalvinia.nexus.users.domain.usecase.GetUserFollowersUseCase
import com.zalvinia.nexus.users.domain.usecase.GetUserFollowingUseCase
import com.zalvinia.nexus.users.domain.usecase.GetUserGamesUseCase
import com.zalvinia.nexus.users.domain.usecase.GetUserLikedGamesUseCase
import com.zalvinia.nexus.users.domain.usecase.GetUserProfileUseCase
import com.zalvinia.nexus.users.domain.usecase.GetUserRecommendationsUseCase
import com.zalvinia.nexus.users.domain.usecase.UpdateUserProfileUseCase
import com.zalvinia.nexus.users.domain.usecase.UploadAvatarUseCase
import com.zalvinia.nexus.users.presentation.DraftsViewModel
import com.zalvinia.nexus.users.presentation.FollowListTab
import com.zalvinia.nexus.users.presentation.FollowListViewModel
import com.zalvinia.nexus.users.presentation.OtherUserProfileViewModel
import com.zalvinia.nexus.users.presentation.UserProfileViewModel
import com.google.firebase.messaging.FirebaseMessaging

import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import okhttp3.MultipartBody

object AppRuntimeGraph {
    /**
     * Read only by supabaseSessionClient; when the value is blank, that client falls back to the
     * configured API host.
     */
    private const val SUPABASE_PROJECT_URL = ""
    private const val SUPABASE_ANON_KEY = ""
    /**
     * Together with PPE_API_HOST, these are the hosts offered by apiHostOptions and matched
     * exactly by currentApiEnv; any other host is reported as custom.
     */
    private const val DEV_API_HOST = "https://dev.backend.example"
    private const val PPE_API_HOST = "https://api.backend.example"
    /**
     * Name of the SharedPreferences file that holds the developer-mode flag and the chosen API
     * host; both are reached through developerPreferences.
     */
    private const val DEVELOPER_PREFS_NAME = "catnips_developer"
    private const val KEY_DEVELOPER_MODE = "developer_mode"
    private const val KEY_API_HOST = "api_host"
    /**
     * Passed to AccountRepositoryImpl as the redirect target for email confirmation.
     */
    private const val EMAIL_CONFIRMATION_REDIRECT_URL = "https://app.dev.backend.example/auth/confirm"

    /**
     * Background scope for fire-and-forget work such as device bootstrap and asset usage reports.
     * SupervisorJob stops one failed child from cancelling the scope or its siblings, and
     * Dispatchers.IO keeps the work off the main thread.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Set by the first initialize call; both the common headers and DeviceIdManager read device
     * IDs from it.
     */
    private lateinit var deviceIdStore: DeviceIdStore
    /**
     * Built once in initialize from the saved API host. Every lazy API and the SSE client capture
     * it on first use, so a later host change reaches them only in a new process.
     */
    private lateinit var networkConfig: CatnipsNetworkConfig
    /**
     * Application context, reassigned on every initialize call; supabaseSessionClient,
     * feedColdStartCache, attributionPreferences and currentApiHost depend on it.
     */
    private lateinit var appContext: Context
    /**
     * Its being set marks that the one-time startup block of initialize has run; handleAuthIntent
     * checks it before it touches the auth client.
     */
    internal lateinit var authSessionStore: AndroidAuthSessionStore
    internal lateinit var deviceIdManager: DeviceIdManager

    @Volatile
    private var currentUserId: String? = null

    /**
     * Each API below calls the factory for an OkHttp client and a Retrofit instance on first
     * access, then reuses the created service. All of them read networkConfig, so none may be
     * touched before initialize.
     */
    private val feedApi: FeedApi by lazy {
        CatnipsNetworkClientFactory.retrofit(
            networkConfig,
            CatnipsNetworkClientFactory.okHttpClient(networkConfig),
            catnipsJson,
        ).create(FeedApi::class.java)
    }

    private val accountApi: AccountApi by lazy {
        CatnipsNetworkClientFactory.retrofit(
            networkConfig,
            CatnipsNetworkClientFactory.okHttpClient(networkConfig),
            catnipsJson,
        ).create(AccountApi::class.java)
    }

    /**
     * Built on first access with the host saved at that moment; later setApiHost calls do not
     * rebuild it.
     */
    private val supabaseSessionClient: SupabaseSessionClient by lazy {
        SupabaseClientFactory.createSessionClient(
            // Without a project URL of its own, sign-in goes to the API host that the settings give.
            supabaseUrl = SUPABASE_PROJECT_URL.ifBlank { getApiHost(appContext) },
            supabaseKey = SUPABASE_ANON_KEY,
        )
    }

    private val userApi: UserApi by lazy {
        CatnipsNetworkClientFactory.retrofit(
            networkConfig,
            CatnipsNetworkClientFactory.okHttpClient(networkConfig),
            catnipsJson,
        ).create(UserApi::class.java)
    }

    private val notificationApi: NotificationApi by lazy {
        CatnipsNetworkClientFactory.retrofit(
            networkConfig,
            CatnipsNetworkClientFactory.okHttpClient(networkConfig),
            catnipsJson,
        ).create(NotificationApi::class.java)
    }

    private val deviceApi: DeviceApi by lazy {
        CatnipsNetworkClientFactory.retrofit(
            networkConfig,
            CatnipsNetworkClientFactory.okHttpClient(networkConfig),
            catnipsJson,
        ).create(DeviceApi::class.java)
    }

    private val moderationApi: ModerationApi by lazy {
        CatnipsNetworkClientFactory.retrofit(
            networkConfig,
            CatnipsNetworkClientFactory.okHttpClient(networkConfig),
            catnipsJson,
        ).create(ModerationApi::class.java)
    }

    private val assetsApi: AssetsApi by lazy {
        CatnipsNetworkClientFactory.retrofit(
            networkConfig,
            CatnipsNetworkClientFactory.okHttpClient(networkConfig),
            catnipsJson,
        ).create(AssetsApi::class.java)
    }

    private val commentsApi: CommentsApi by lazy {
        CatnipsNetworkClientFactory.retrofit(
            networkConfig,
            CatnipsNetworkClientFactory.okHttpClient(networkConfig),
            catnipsJson,
        ).create(CommentsApi::class.java)
    }

    private val gameApi: GameApi by lazy {
        CatnipsNetworkClientFactory.retrofit(
            networkConfig,
            CatnipsNetworkClientFactory.okHttpClient(networkConfig),
            catnipsJson,
        ).create(GameApi::class.java)
    }

    /**
     * The SSE client gets its own factory call for an OkHttp client; gameRepository receives this
     * data source alongside gameApi.
     */
    private val gameSseDataSource: GameSseDataSource by lazy {
        GameSseDataSource(
            sseClient = SseClient(
                config = networkConfig,
                httpClient = CatnipsNetworkClientFactory.okHttpClient(networkConfig),
            ),
        )
    }

    /**
     * Each repository wraps one API with DefaultAppDispatchers and is shared by every use case and
     * view model built from this graph.
     */
    private val feedRepository: FeedRepositoryImpl by lazy {
        FeedRepositoryImpl(
            api = feedApi,
            dispatchers = DefaultAppDispatchers,
        )
    }

    /**
     * One loader, shared by every HomeViewModel that createHomeViewModel builds, with its three
     * feed use cases over the single feed repository.
     */
    private val feedHomeDataLoader: FeedHomeDataLoader by lazy {
        FeedHomeDataLoader(
            fetchFeedItems = FetchFeedItemsUseCase(feedRepository),
            createFeedSnapshot = CreateFeedSnapshotUseCase(feedRepository),
            fetchFeedSnapshotPage = FetchFeedSnapshotPageUseCase(feedRepository),
        )
    }

    /**
     * Also needs authSessionStore and the Supabase client, so it can be read only after initialize
     * has set authSessionStore and appContext. initialize itself reads it first, when it installs
     * the token refresh handler.
     */
    private val accountRepository: AccountRepositoryImpl by lazy {
        AccountRepositoryImpl(
            api = accountApi,
            supabaseSessionClient = supabaseSessionClient,
            emailConfirmationRedirectUrl = EMAIL_CONFIRMATION_REDIRECT_URL,
            sessionStore = authSessionStore,
            dispatchers = DefaultAppDispatchers,
        )
    }

    private val userRepository: UserRepositoryImpl by lazy {
        UserRepositoryImpl(
            api = userApi,
            dispatchers = DefaultAppDispatchers,
        )
    }

    private val notificationRepository: NotificationRepositoryImpl by lazy {
        NotificationRepositoryImpl(
            api = notificationApi,
            dispatchers = DefaultAppDispatchers,
        )
    }

    private val moderationRepository: ModerationRepositoryImpl by lazy {
        ModerationRepositoryImpl(
            api = moderationApi,
            dispatchers = DefaultAppDispatchers,
        )
    }

    /**
     * Internal, so code elsewhere in the module reaches the same repository instance that the
     * asset use cases here wrap.
     */
    internal val assetsRepository: AssetsRepositoryImpl by lazy {
        AssetsRepositoryImpl(
            api = assetsApi,
            dispatchers = DefaultAppDispatchers,
        )
    }

    private val commentsRepository: CommentsRepositoryImpl by lazy {
        CommentsRepositoryImpl(
            api = commentsApi,
            dispatchers = DefaultAppDispatchers,
        )
    }

    private val gameRepository: GameRepositoryImpl by lazy {
        GameRepositoryImpl(
            api = gameApi,
            dispatchers = DefaultAppDispatchers,
            sseDataSource = gameSseDataSource,
        )
    }

    /**
     * Stores home-feed cold-start data in SharedPreferences through appContext; every
     * HomeViewModel shares this one cache.
     */
    private val feedColdStartCache: FeedColdStartCache by lazy {
        FeedColdStartCache(
            store = SharedPrefsFeedColdStartStore(appContext),
        )
    }

    /**
     * Shared drafts view model. The delete and rename use cases are built once here and wrapped in
     * lambdas, so every call reuses those same instances.
     */
    private val draftsViewModel: DraftsViewModel by lazy {
        val deleteGameUseCase = DeleteGameUseCase(gameRepository)
        val updateGameTitleUseCase = UpdateGameTitleUseCase(gameRepository)
        DraftsViewModel(
            getMyGames = GetMyGamesUseCase(userRepository),
            deleteGame = { id -> deleteGameUseCase(id) },
            updateGameTitle = { gameId, title -> updateGameTitleUseCase(gameId, title) },
        )
    }

    /**
     * Shared view model for the home Profile tab; createUserProfileViewModel returns it, and
     * preloadAuthedHomeTabs resets or preloads it.
     */
    private val homeProfileViewModel: UserProfileViewModel by lazy {
        val deleteGameUseCase = DeleteGameUseCase(gameRepository)
        UserProfileViewModel(
            getCurrentUserProfile = GetCurrentUserProfileUseCase(userRepository),
            getMyGames = GetMyGamesUseCase(userRepository),
            getUserLikedGames = GetUserLikedGamesUseCase(userRepository),
            updateUserProfile = UpdateUserProfileUseCase(userRepository),
            uploadAvatarUseCase = UploadAvatarUseCase(userRepository),
            deleteGame = { id -> deleteGameUseCase(id) },
        )
    }

    /**
     * Single notification view model for the Activity tab. createNotificationViewModel, by
     * contrast, builds a new one on each call.
     */
    private val homeNotificationViewModel: NotificationViewModel by lazy {
        createNotificationViewModel()
    }

    /**
     * One template view model per process, so the list that preloadCreateTemplates loads is the
     * one the create screen shows.
     */
    private val createTemplateViewModel: CreateTemplateViewModel by lazy {
        CreateTemplateViewModel(
            getGameTemplates = GetGameTemplatesUseCase(gameRepository),
        )
    }

    /**
     * Sets up the graph. Later calls only refresh appContext, because each other block is skipped
     * once its lateinit field is set. Order matters: deviceIdStore feeds the common headers;
     * networkConfig and appContext must exist before accountRepository is first read at the
     * refresh-handler step; deviceIdManager must be set before the analytics callbacks and the
     * bootstrap launch use it.
     */
    fun initialize(context: Context) {
        appContext = context.applicationContext
        if (!::deviceIdStore.isInitialized) {
            deviceIdStore = DeviceIdStore(SharedPrefsDeviceIdStorage(context))
        }

        if (!::networkConfig.isInitialized) {
            // Language, time zone and region are passed as functions, so they can be evaluated
            // again whenever values is called; the device ID is read once, at this point.
            val localizationManager = LocalizationManager(context)

            val commonHeaders = CatnipsCommonHeaders(
                platform = "android",
                platformVersion = Build.VERSION.RELEASE.orEmpty(),
                appVersionName = "",
                appBuildNumber = "1.0.6-internal",
                appDeviceId = deviceIdStore.currentDeviceId,
                appChannelName = "GooglePlay",
                acceptedLanguage = { localizationManager.getAcceptedLanguage() },
                timeZone = { currentTimeZoneHeader() },
                systemRegion = { Locale.getDefault().country },
            )
            networkConfig = CatnipsNetworkConfig(
                baseUrl = apiBaseUrlForHost(getApiHost(context)),
                enableHttpLogging = false,
                commonHeadersProvider = commonHeaders::values,
            )
        }

        if (!::authSessionStore.isInitialized) {
            // Setting this field marks the one-time block; everything below runs only on the first
            // initialize.
            authSessionStore = AndroidAuthSessionStore(context)
            // runBlocking holds the calling thread until the stored session is read, so
            // currentUserId and the analytics identity below are set before initialize returns.
            val storedSession = runBlocking {
                authSessionStore.read()
            }
            currentUserId = storedSession?.currentUser?.id
            // First access to accountRepository, which also builds accountApi and the Supabase
            // client, so networkConfig and appContext must already be set here.
            CatnipsAuthTokenProvider.setRefreshHandler(AndroidAuthRefreshHandler(accountRepository))
            deviceIdManager = DeviceIdManager(
                store = deviceIdStore,
                repository = DeviceIdRepositoryImpl(deviceApi, DefaultAppDispatchers),
            )
            // The login-state, device and environment arguments are functions, so analytics reads
            // their values when it needs them rather than the values that hold at startup.
            CatnipsAnalytics.initialize(
                context = context.applicationContext,
                loginState = {
                    isAuthenticated() to currentUserId
                },
                deviceId = {
                    if (::deviceIdManager.isInitialized) {
                        // The guard makes the lambda return null instead of throwing whenever the
                        // lateinit field is unset.
                        deviceIdManager.currentDeviceId
                    } else {
                        null
                    }
                },
                appEnv = {
                    currentApiEnv()
                },
            )
            // Any exception from the alias call is caught and dropped, and .let {} discards the
            // result, so this step cannot abort startup.
            runCatching {
                Airbridge.Interface.setDeviceAlias("", deviceIdStore.currentDeviceId)
                    .let {}
            }

            // 初始化时记录一次投放归因。
            AttributionTracker.recordInstallAttribution()
            // Tracked only on the first initialize of the process, marked as a cold start.
            CatnipsAnalytics.track(
                name = "app_launch",
                params = mapOf("is_cold_start" to 1),
            )
            // A restored session identifies the user to analytics again; with no stored session,
            // no one is identified here.
            storedSession?.currentUser?.let { user ->
                CatnipsAnalytics.identify(
                    userId = user.id,
                    email = user.email,
                    displayName = user.displayName,
                )
            }

            // Bootstrap runs asynchronously on appScope, so initialize returns before it
            // completes, and device-ID readers may run before it has finished.
            appScope.launch {
                deviceIdManager.bootstrap()
            }

            // Only a successful fetch is acted on and a failure is ignored here; requestFcmToken
            // is the path that reports failures to its caller.
            fetchFcmTokenAndRegister()
        }
    }

    /**
     * Judged only by a non-blank access token in CatnipsAuthTokenProvider, independently of
     * currentUserId.
     */
    fun isAuthenticated(): Boolean {
        return !CatnipsAuthTokenProvider.accessToken.isNullOrBlank()
    }

    // 返回当前登录用户 ID，未登录时为 null
    fun currentUserId(): String? = currentUserId

    // 把推送 token 绑定到当前设备 ID，DeviceIdManager 未初始化时直接返回
    suspend fun bindDeviceToken(token: String) {
        if (!::deviceIdManager.isInitialized) {
            return
        }

        deviceIdManager.bindDeviceToken(token)
    }

    // 返回当前设备 ID（委托给 DeviceIdManager），未初始化时返回 null
    fun currentDeviceId(): String? {
        return if (::deviceIdManager.isInitialized) deviceIdManager.currentDeviceId else null
    }

    // 上报设备获客信息，返回码为 200 时视为成功，异常直接抛给调用方处理
    suspend fun reportAcquisition(request: DeviceAcquisitionRequestDto): Boolean {
        return deviceApi.reportAcquisition(request).code == 200
    }

    // 返回归因采集用的 SharedPreferences
    fun attributionPreferences(): SharedPreferences =
        appContext.getSharedPreferences("catnips_attribution", Context.MODE_PRIVATE)

    // 启动时向 Firebase 取一次 FCM token，拿到后交给 FcmTokenRegistrar 注册
    private fun fetchFcmTokenAndRegister() {
        // Task listeners added without an executor run on the main thread, so
        // FcmTokenRegistrar.onNewToken is called there.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { newToken ->
                newToken?.let { FcmTokenRegistrar.onNewToken(it) }
            }
    }

    // 时区请求头：时区短名称 + "/" + 时区 ID
    private fun currentTimeZoneHeader(): String {
        // Uses the standard-time short name even during daylight saving, because the daylight
        // argument is false.
        val timeZone = TimeZone.getDefault()
        // For example, a zone with short name CET and ID Europe/Paris gives CET/Europe/Paris.
        return "${timeZone.getDisplayName(false, TimeZone.SHORT, Locale.getDefault())}/${timeZone.id}"
    }

    // 向 Firebase 请求当前 FCM token，拿到后交给 FcmTokenRegistrar 注册，失败时回调 null
    fun requestFcmToken(onResult: (String?) -> Unit) {
        // On success, onResult receives the token even when it is null and nothing was registered;
        // on failure, it receives null and nothing is registered.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { newToken ->
                newToken?.let { FcmTokenRegistrar.onNewToken(it) }
                onResult(newToken)
            }
            .addOnFailureListener {
                onResult(null)
            }
    }

    // 返回 FcmTokenRegistrar 缓存的当前 FCM token，未就绪时为 null
    fun currentFcmToken(): String? = FcmTokenRegistrar.currentToken

    /**
     * Called when a session is stored. It updates the cached user ID before identify runs, so the
     * analytics login-state lambda already reports the new user.
     */
    fun onAuthSessionSaved(session: AuthSession) {
        currentUserId = session.currentUser.id
        CatnipsAnalytics.identify(
            userId = session.currentUser.id,
            email = session.currentUser.email,
            displayName = session.currentUser.displayName,
        )
        // 登录成功后主动绑定一次最新 FCM token
        FcmTokenRegistrar.bindLatestIfPossible()
    }

    /**
     * Clears the cached user and resets the analytics identity; the access token is left alone,
     * and isAuthenticated depends on CatnipsAuthTokenProvider alone.
     */
    fun onAuthSessionCleared() {
        currentUserId = null
        CatnipsAnalytics.reset()
    }

    /**
     * Thin pass-through to CatnipsAnalytics.track; params default to an empty map.
     */
    fun trackEvent(
        name: String,
        params: Map<String, Any> = emptyMap(),
    ) {
        CatnipsAnalytics.track(
            name = name,
            params = params,
        )
    }

    /**
     * When BuildConfig.DEVELOPER_TOOLS is false, this always returns false, whatever the stored
     * flag holds.
     */
    fun isDeveloperModeEnabled(context: Context): Boolean {
        if (!BuildConfig.DEVELOPER_TOOLS) return false
        return developerPreferences(context).getBoolean(KEY_DEVELOPER_MODE, false)
    }

    /**
     * Does nothing in builds without developer tools. Otherwise it sets the flag to true, and
     * nothing in this object sets it back.
     */
    fun enableDeveloperMode(context: Context) {
        if (!BuildConfig.DEVELOPER_TOOLS) return
        developerPreferences(context).edit()
            .putBoolean(KEY_DEVELOPER_MODE, true)
            .apply()
    }

    /**
     * Label-and-host pair returned by apiHostOptions.
     */
    data class ApiHostOption(
        val name: String,
        val host: String,
    )

    /**
     * Fixed list of two entries, dev first. The hosts are bare, without /api/v1, which matches
     * what normalizeApiHost produces.
     */
    fun apiHostOptions(): List<ApiHostOption> = listOf(
        ApiHostOption(name = "Dev", host = DEV_API_HOST),
        ApiHostOption(name = "", host = PPE_API_HOST),
    )

    fun getApiHost(context: Context): String {
        val savedHost = developerPreferences(context).getString(KEY_API_HOST, null)
        return normalizeApiHost(savedHost ?: defaultApiHost())
    }

    // 返回当前生效的 host 文本，供页面展示用，未初始化时回退到默认 host
    fun currentApiHost(): String {
        return if (::appContext.isInitialized) getApiHost(appContext) else normalizeApiHost(defaultApiHost())
    }

    // 判断当前生效的 host 是否命中 ppe 域名
    fun isPpeApiEnvironment(): Boolean {
        return currentApiHost().contains("api.backend.example", ignoreCase = true)
    }

    // 返回当前生效的环境标识，供事件打点等上报使用，未初始化时回退到默认 host 推断结果
    fun currentApiEnv(): String {
        val host = currentApiHost()
        return when(host) {
            DEV_API_HOST -> "dev"
            PPE_API_HOST -> ""
            else -> "custom($host)"
        }
    }

    /**
     * Stores the normalized host at once, but networkConfig, the lazy APIs and the Supabase client
     * keep the host they were built with. In this process, only getApiHost, the env helpers and
     * analytics see the change.
     */
    fun setApiHost(context: Context, host: String) {
        developerPreferences(context).edit()
            .putString(KEY_API_HOST, normalizeApiHost(host))
            .apply()
        // 切换环境后主动刷新一次事件上报的 app_env
        CatnipsAnalytics.updateAppEnv()
    }

    /**
     * Always goes through applicationContext, so callers may pass any Context.
     */
    private fun developerPreferences(context: Context) =
        context.applicationContext.getSharedPreferences(
            DEVELOPER_PREFS_NAME,
            Context.MODE_PRIVATE,
        )

    private fun defaultApiHost(): String {
        val host = "https://api.backend.example/api/v1/".trim()
            .trimEnd('/')
            .removeSuffix("/api/v1")
            .trimEnd('/')
        return host.ifBlank {
            DEV_API_HOST
        }
    }

    private fun normalizeApiHost(raw: String): String {
        val host = raw.trim()
            .trimEnd('/')
            .removeSuffix("/api/v1")
            .trimEnd('/')
        return host.ifBlank {
            defaultApiHost()
        }
    }

    /**
     * Normalizes again so that any input form works, then appends /api/v1/ with the trailing slash
     * that Retrofit base URLs require.
     */
    private fun apiBaseUrlForHost(host: String): String {
        return "${normalizeApiHost(host)}/api/v1/"
    }

    /**
     * Ignored until initialize has run, which also keeps the lazy Supabase client from being built
     * before appContext is set.
     */
    fun handleAuthIntent(intent: Intent) {
        if (!::authSessionStore.isInitialized) return
        supabaseSessionClient.handleAuthIntent(intent)
    }

    // 最近创建的首页视图模型，活动 Tab 角标刷新写入它
    @Volatile
    private var homeViewModel: HomeViewModel? = null

    /**
     * Builds a new HomeViewModel over the shared feed loader, repositories and cold-start cache,
     * and records it as homeViewModel, so badge refreshes go to the most recently created one.
     */
    fun createHomeViewModel(): HomeViewModel {
        return HomeViewModel(
            feedHomeDataLoader = feedHomeDataLoader,
            likeFeed = LikeFeedUseCase(feedRepository),
            followUser = FollowUserUseCase(userRepository),
            reportFeedStats = ReportFeedStatsUseCase(feedRepository),
            coldStartCache = feedColdStartCache,
        ).also { homeViewModel = it }
    }

    // 用通知未读总数刷新活动 Tab 角标；未登录或已有刷新在途时不发请求
    suspend fun refreshActivityBadge() {
        // Returns quietly until some home view model has been created.
        val home = homeViewModel ?: return
        if (home.uiState.value.isBadgeRefreshInFlight) return
        home.beginBadgeRefresh()
        // Goes on only if beginBadgeRefresh left the in-flight flag set in uiState; otherwise no
        // request is sent.
        if (!home.uiState.value.isBadgeRefreshInFlight) return
        // The first () builds a fresh use case and the second invokes it; on success, the
        // summary's all total becomes the badge value.
        when (val result = getMsgSummaryUseCase()()) {
            is AppResult.Success -> home.finishBadgeRefresh(result.value.all)
            is AppResult.Failure -> home.failBadgeRefresh()
        }
    }

    /**
     * Builds a new view model on each call; all fourteen use cases share the one account
     * repository.
     */
    fun createAuthViewModel(): AuthViewModel {
        return AuthViewModel(
            getStoredAuthSession = GetStoredAuthSessionUseCase(accountRepository),
            observeAuthSessionEvents = ObserveAuthSessionEventsUseCase(accountRepository),
            signIn = SignInUseCase(accountRepository),
            signInWithGoogle = SignInWithGoogleUseCase(accountRepository),
            signUpWithEmail = SignUpWithEmailUseCase(accountRepository),
            verifySignUpOtp = VerifySignUpOtpUseCase(accountRepository),
            resendSignUpOtp = ResendSignUpOtpUseCase(accountRepository),
            signOut = SignOutUseCase(accountRepository),
            checkEmailRegistered = CheckEmailRegisteredUseCase(accountRepository),
            requestPasswordReset = RequestPasswordResetUseCase(accountRepository),
            verifyPasswordReset = VerifyPasswordResetUseCase(accountRepository),
            confirmPasswordReset = ConfirmPasswordResetUseCase(accountRepository),
            requestAccountDeleteCode = RequestAccountDeleteCodeUseCase(accountRepository),
            deleteAccount = DeleteAccountUseCase(accountRepository),
        )
    }

    /**
     * Despite its name, this returns the shared instance, so its state survives between screens
     * and is the same object that preloadAuthedHomeTabs and onHomeTabAppeared act on.
     */
    fun createDraftsViewModel(): DraftsViewModel {
        return draftsViewModel
    }

    /**
     * Returns the shared profile instance, in the same way as createDraftsViewModel.
     */
    fun createUserProfileViewModel(): UserProfileViewModel {
        return homeProfileViewModel
    }

    /**
     * Builds a new instance on each call, bound to the given userId.
     */
    fun createOtherUserProfileViewModel(userId: String): OtherUserProfileViewModel {
        return OtherUserProfileViewModel(
            userId = userId,
            getUserProfile = GetUserProfileUseCase(userRepository),
            getUserGames = GetUserGamesUseCase(userRepository),
            getUserLikedGames = GetUserLikedGamesUseCase(userRepository),
            followUser = FollowUserUseCase(userRepository),
        )
    }

    /**
     * Builds a new instance on each call; userId and initialTab are passed through unchanged.
     */
    fun createFollowListViewModel(userId: String, initialTab: FollowListTab): FollowListViewModel {
        return FollowListViewModel(
            userId = userId,
            initialTab = initialTab,
            getUserFollowers = GetUserFollowersUseCase(userRepository),
            getUserFollowing = GetUserFollowingUseCase(userRepository),
            followUser = FollowUserUseCase(userRepository),
            getUserRecommendations = GetUserRecommendationsUseCase(userRepository),
        )
    }

    /**
     * Accessors like this one build a new use case on each call, over the shared moderation or
     * notification repository.
     */
    fun blockUserUseCase(): BlockUserUseCase = BlockUserUseCase(moderationRepository)

    fun unblockUserUseCase(): UnblockUserUseCase = UnblockUserUseCase(moderationRepository)

    fun getMsgSummaryUseCase(): GetMsgSummaryUseCase = GetMsgSummaryUseCase(notificationRepository)

    /**
     * Builds a fresh instance on each call; homeNotificationViewModel calls this once to create
     * its shared instance.
     */
    fun createNotificationViewModel(): NotificationViewModel {
        return NotificationViewModel(
            getNotificationsUseCase = GetNotificationsUseCase(notificationRepository),
            getMsgSummaryUseCase = GetMsgSummaryUseCase(notificationRepository),
            markNotificationReadUseCase = MarkNotificationReadUseCase(notificationRepository),
            clearRedDotUseCase = ClearRedDotUseCase(notificationRepository),
            deleteNotificationUseCase = DeleteNotificationUseCase(notificationRepository),
        )
    }

    // 返回主 Tab 共享的通知视图模型实例
    fun homeNotificationViewModel(): NotificationViewModel = homeNotificationViewModel

    /**
     * User ID that the three home tabs were last reset for; it lets preloadAuthedHomeTabs tell a
     * repeat call from an account change.
     */
    private var lastPreloadedHomeUserId: String? = null

    // 对草稿/活动/我的三个 Tab 做预热：同一用户由 preloadIfNeeded 保证幂等，
    // 用户变化时先 reset 再预热，避免沿用旧账号的数据。
    fun preloadAuthedHomeTabs(userId: String?) {
        // Null or blank IDs leave all three tabs untouched.
        if (userId == null || userId.isBlank()) return
        // For example, with calls for A, then A, then B: the first resets and preloads, the second
        // only calls preloadIfNeeded, and the third resets all three before preloading for B.
        if (userId != lastPreloadedHomeUserId) {
            lastPreloadedHomeUserId = userId
            draftsViewModel.reset()
            homeNotificationViewModel.reset()
            homeProfileViewModel.reset()
        }
        draftsViewModel.preloadIfNeeded()
        homeNotificationViewModel.preloadIfNeeded()
        homeProfileViewModel.preloadIfNeeded()
    }

    // 主壳切换 Tab 时调用，让草稿/活动/我的 Tab 在出现时刷新数据
    fun onHomeTabAppeared(tab: HomeTab) {
        // Other tabs need no refresh here.
        when (tab) {
            HomeTab.Drafts -> draftsViewModel.refreshOnAppear()
            HomeTab.Activity -> homeNotificationViewModel.refreshOnAppear()
            HomeTab.Profile -> homeProfileViewModel.refreshOnAppear()
            else -> Unit
        }
    }

    /**
     * Builds a new instance on each call, over the shared moderation repository.
     */
    fun createModerationViewModel(): ModerationViewModel {
        return ModerationViewModel(
            getReportReasons = GetReportReasonsUseCase(moderationRepository),
            listBlockedUsers = ListBlockedUsersUseCase(moderationRepository),
            submitReportUseCase = SubmitReportUseCase(moderationRepository),
        )
    }

    /**
     * Builds a new instance on each call for the given target, over the shared moderation
     * repository.
     */
    fun createReportViewModel(target: ReportTarget): ReportViewModel {
        return ReportViewModel(
            target = target,
            getReportReasonsUseCase = GetReportReasonsUseCase(moderationRepository),
            submitReportUseCase = SubmitReportUseCase(moderationRepository),
        )
    }

    /**
     * Builds a new use case on each call, over the shared assets repository.
     */
    fun uploadAssetUseCase(): UploadAssetUseCase = UploadAssetUseCase(assetsRepository)

    /**
     * Reports usage for the non-blank IDs in the background and returns at once. For example,
     * ["a", " ", "b"] reports ["a", "b"], and an all-blank list launches nothing. Failures are
     * only logged, with the IDs joined as "a,b".
     */
    fun reportAssetUsage(assetIds: List<String>) {
        val ids = assetIds.filter { it.isNotBlank() }
        if (ids.isEmpty()) return
        appScope.launch {
            assetsRepository.reportAssetUsage(ids)
                .onFailure { error ->
                    com.zalvinia.nexus.core.util.AppLogger.error(
                        throwable = error,
                        message = "Failed to report asset usage.",
                        category = com.zalvinia.nexus.core.util.LogCategory.Media,
                        attributes = mapOf("assetIds" to ids.joinToString(",")),
                    )
                }
        }
    }

    /**
     * Suspends until the repository's extraction finishes and returns its AppResult unchanged.
     */
    suspend fun extractAudioFromVideo(video: MultipartBody.Part): AppResult<UserAsset> =
        assetsRepository.extractAudio(video)

    fun getRecommendedMemesUseCase(): GetRecommendedMemesUseCase = GetRecommendedMemesUseCase(assetsRepository)

    fun getMyMemesUseCase(): GetMyMemesUseCase = GetMyMemesUseCase(assetsRepository)

    fun getUserAssetsUseCase(): GetUserAssetsUseCase = GetUserAssetsUseCase(assetsRepository)

    /**
     * Each game use-case accessor from here on builds a new instance over the shared game
     * repository.
     */
    fun createRemixUseCase(): CreateRemixUseCase = CreateRemixUseCase(gameRepository)

    fun getGameRemixesUseCase(): GetGameRemixesUseCase = GetGameRemixesUseCase(gameRepository)

    fun getGameDetailUseCase(): GetGameDetailUseCase = GetGameDetailUseCase(gameRepository)

    fun getGameTemplateDetailsUseCase(): GetGameTemplateDetailsUseCase = GetGameTemplateDetailsUseCase(gameRepository)

    fun publishGameUseCase(): PublishGameUseCase = PublishGameUseCase(gameRepository)

    fun likeGameUseCase(): LikeGameUseCase = LikeGameUseCase(gameRepository)

    fun deleteGameUseCase(): DeleteGameUseCase = DeleteGameUseCase(gameRepository)

    fun sharePublishGameUseCase(): SharePublishGameUseCase = SharePublishGameUseCase(gameRepository)

    /**
     * Builds a new view model on each call; its three use cases share the assets repository.
     */
    fun createAssetsViewModel(): AssetsViewModel = AssetsViewModel(
        getUserAssets = GetUserAssetsUseCase(assetsRepository),
        getMyMemes = GetMyMemesUseCase(assetsRepository),
        deleteUserAssets = DeleteUserAssetsUseCase(assetsRepository),
    )

    /**
     * Builds a new view model on each call; all six comment use cases share one repository.
     */
    fun createCommentsViewModel(): CommentsViewModel = CommentsViewModel(
        addComment = AddCommentUseCase(commentsRepository),
        getComments = GetCommentsUseCase(commentsRepository),
        getReplies = GetRepliesUseCase(commentsRepository),
        likeComment = LikeCommentUseCase(commentsRepository),
        deleteCommentUseCase = DeleteCommentUseCase(commentsRepository),
        getCommentRecommendations = GetCommentRecommendationsUseCase(commentsRepository),
    )

    // 「创建」页的模板视图模型，进程内共享同一实例
    fun createCreateTemplateViewModel(): CreateTemplateViewModel = createTemplateViewModel

    // 预加载「创建」页的模板列表
    fun preloadCreateTemplates() {
        // Acts on the shared instance that createCreateTemplateViewModel returns, so whatever this
        // loads is what the create screen sees.
        createTemplateViewModel.preloadIfNeeded()
    }

    // 单个模板详情页的视图模型，initialTemplate 为初始模板
    fun createGameTemplateDetailsViewModel(initialTemplate: GameTemplate?): GameTemplateDetailsViewModel =
        GameTemplateDetailsViewModel(
            initialTemplate = initialTemplate,
            getGameTemplateDetails = GetGameTemplateDetailsUseCase(gameRepository),
            createGameByTemplate = CreateGameByTemplateUseCase(gameRepository),
        )

    // 游戏详情页视图模型
    fun createGameDetailsViewModel(): GameDetailsViewModel = GameDetailsViewModel(
        getGameDetail = GetGameDetailUseCase(gameRepository),
        likeGame = LikeGameUseCase(gameRepository),
        publishGame = PublishGameUseCase(gameRepository),
        updateGameTitle = UpdateGameTitleUseCase(gameRepository),
        saveDraftUseCase = SaveDraftUseCase(gameRepository),
    )

    // 游戏聊天页视图模型
    fun createGameChatViewModel(): GameChatViewModel = GameChatViewModel(
        getGameDetail = GetGameDetailUseCase(gameRepository),
        getConversations = GetConversationsUseCase(gameRepository),
        observeGameEvents = ObserveGameEventsUseCase(gameRepository),
        editTurn = EditTurnUseCase(gameRepository),
        retryGame = RetryGameUseCase(gameRepository),
        cancelGame = CancelGameUseCase(gameRepository),
        submitChoice = SubmitChoiceUseCase(gameRepository),
        regenerateDesignUseCase = RegenerateDesignUseCase(gameRepository),
        copyGame = CopyGameUseCase(gameRepository),
        startGeneration = StartGenerationUseCase(gameRepository),
    )

    // 音效列表视图模型
    fun createSoundsViewModel(): SoundsViewModel = SoundsViewModel(
        getSounds = GetSoundsUseCase(gameRepository),
    )

    // 新建游戏视图模型
    fun createCreateGameViewModel(): CreateGameViewModel = CreateGameViewModel(
        createGame = CreateGameUseCase(gameRepository),
    )

    // 制作素材视图模型
    fun createMakeAssetViewModel(): MakeAssetViewModel = MakeAssetViewModel(
        generateImage = GenerateImageUseCase(gameRepository),
        generateVideo = GenerateVideoUseCase(gameRepository),
    )
}
