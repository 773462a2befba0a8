/*
 * Keeps one service registry per application and builds each service lazily. initialize returns
 * the registry for the caller's application context; each instance getter creates its service on
 * first call under the registry's lock and returns that same object afterwards; each static getter
 * is initialize followed by the instance getter. Dependencies are built on demand through the
 * other getters, so asking for AuthClient may first create user settings, client config,
 * analytics, credentials and the session manager. The session manager and image cache manager cast
 * the application context to ComicsApp, so the registry needs that application class.
 */
package app.network2;

import android.content.Context;
import android.webkit.CookieManager;
import android.support.annotation.NonNull;

import app.account.ApiClient;
import app.account.ClientConfig;
import app.account.SessionManager;
import app.books.database.BooksDatabase;
import app.comics.ComicApi;
import app.comics.ImageCacheManager;
import app.auth.AuthClient;
import app.auth.CredentialsManager;
import app.auth.SignInHandler;
import app.auth.TokenCredentials;
import app.books.database.BooksDatabase;
import app.catalog.CatalogStore;
import app.core.analytics.Analytics;
import app.deprecation.DeprecationClient;
import app.lists.ListsClient;
import app.provider.AccountProvider;
import app.purchase.db.PurchaseDatabase;
import app.recommendations.RecommendationsClient;
import app.security.SecurePreferences;
import app.security.UserSettings;
import app.settings.SettingsClient;
import app.settings.TranslationsClient;
import app.util.TitleFormatter;
import app.subscription.SubscriptionManager;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.elnovel.catalog.CatalogApi;
import com.elnovel.catalog.merchandising.MerchandisingManager;
import com.elnovel.client.bookmarks.BookmarkStore;
import com.elnovel.client.bookmarks.SyncManager;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.Library;
import com.elnovel.library.LibraryStore;
import com.elnovel.library.MultiSelectCallback;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.library.storage.BookStorage;
import com.elnovel.library.storage.StorageLocation;
import com.elnovel.purchase.BillingProvider;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.purchase.PurchaseStateTracker;
import com.elnovel.search.SearchApi;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The app's one registry of services: each is created once, on first use, from the application
 * context, and handed out under the names its callers use.
 */
public class AppServices {

    /**
     * The registry of the application that last caused a swap in initialize; replaced there when a
     * different application context arrives.
     */
    private static AppServices instance;

    /**
     * Always an application context, since both the constructor and initialize reduce to one;
     * initialize compares it by identity.
     */
    private final Context context;
    private UserSettings userSettings;
    private ClientConfig clientConfig;
    private Analytics analytics;
    private CredentialsManager credentialsManager;
    private SessionManager sessionManager;
    private SignInHandler signInHandler;
    private ConnectivityMonitor connectivityMonitor;
    private AccountProvider accountProvider;
    private AuthClient authClient;
    private SettingsClient settingsClient;
    private TranslationsClient translationsClient;
    private DeprecationClient deprecationClient;
    private RecommendationsClient recommendationsClient;
    private SearchApi searchApi;
    private ListsClient listsClient;
    private LibraryStore libraryStore;
    private LibraryManager libraryManager;
    private Library library;
    private BookmarkStore bookmarkStore;
    private SyncManager syncManager;
    private ImageCacheManager imageCacheManager;
    private PurchaseManager purchaseManager;
    private PurchaseStateTracker purchaseStateTracker;

    private AppServices(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    /** The registries of applications a later one replaced (each Robolectric test starts its own). */
    private static final Map<Context, AppServices> replaced = new WeakHashMap<>();

    /**
     * Resolves a registry in three cases under the class lock. An application already replaced
     * gets its old registry back. The first call, or a call from a different application, creates
     * a new registry and moves the old one into replaced. Any other call returns the current one.
     * Example: A starts, then B; a later call with A's context returns A's registry while instance
     * stays B's.
     */
    public static synchronized AppServices initialize(@NonNull Context context) {
        // Activity and application contexts of one app resolve to the same key.
        Context application = context.getApplicationContext();
        if (replaced.containsKey(application)) {
            // A thread left from a replaced application keeps to its own registry, so it can't take
            // the place of the running application's.
            return replaced.get(application);
        }
        // Identity comparison: a different application object gets a new registry even if it would
        // compare equal.
        if (instance == null || instance.context != application) {
            if (instance != null) {
                replaced.put(instance.context, instance);
            }
            instance = new AppServices(context);
        }
        return instance;
    }

    /**
     * This and the next three methods are aliases of initialize, so they too may create or swap
     * the registry.
     */
    public static AppServices get(@NonNull Context context) {
        return initialize(context);
    }

    public static AppServices getInstance(@NonNull Context context) {
        return initialize(context);
    }

    public static AppServices getServices(@NonNull Context context) {
        return initialize(context);
    }

    public static AppServices getClientProvider(@NonNull Context context) {
        return initialize(context);
    }

    /**
     * Every lazy getter follows this shape. Synchronizing on the registry makes concurrent first
     * calls share one object, and because Java locks are reentrant a getter may call the others
     * while it holds the lock.
     */
    public synchronized UserSettings getUserSettings() {
        if (userSettings == null) {
            userSettings = new UserSettings(context);
        }
        return userSettings;
    }

    /** The server addresses and request options, from the user settings' support code. */
    public synchronized ClientConfig getClientConfig() {
        // Read from user settings once; later calls return this cached config without asking them
        // again.
        if (clientConfig == null) {
            clientConfig = getUserSettings().getNetworkConfig();
        }
        return clientConfig;
    }

    public synchronized Analytics getAnalytics() {
        if (analytics == null) {
            analytics = new Analytics();
        }
        return analytics;
    }

    public synchronized CredentialsManager getCredentialsManager() {
        if (credentialsManager == null) {
            // TokenManagement is made here for this manager alone, and user settings are created
            // first if needed.
            credentialsManager = new CredentialsManager(context, new TokenManagement(context),
                    SecurePreferences.getInstance(context), getUserSettings());
        }
        return credentialsManager;
    }

    public synchronized SessionManager getSessionManager() {
        if (sessionManager == null) {
            // Throws ClassCastException on first use if the application class is not ComicsApp.
            sessionManager = new SessionManager((ComicsApp) context, getClientConfig(), getAnalytics());
        }
        return sessionManager;
    }

    /** The catalog and store client of the session. */
    public ApiClient getApiClient() {
        // Not cached here: each call asks the session manager, so it returns whatever store client
        // the session holds at that moment.
        return getSessionManager().getStoreClient();
    }

    /** The OkHttp client for the REST and LAMBDA hosts. */
    public RequestManager getHttpClient() {
        // Calls RequestManager.getInstance on every call, with the cached client config.
        return RequestManager.getInstance(context, getClientConfig());
    }

    public synchronized SignInHandler getSignInHandler() {
        if (signInHandler == null) {
            signInHandler = new SignInHandler();
        }
        return signInHandler;
    }

    public synchronized ConnectivityMonitor getConnectivityMonitor() {
        if (connectivityMonitor == null) {
            connectivityMonitor = new ConnectivityMonitor(context);
        }
        return connectivityMonitor;
    }

    public synchronized AccountProvider getAccountProvider() {
        if (accountProvider == null) {
            accountProvider = new AccountProvider();
        }
        return accountProvider;
    }

    public synchronized AuthClient getAuthClient() {
        if (authClient == null) {
            // Arguments are evaluated left to right, so the credentials manager and session
            // manager are created before the sign-in handler and monitor. The request manager
            // comes from the session manager, not from getHttpClient.
            authClient = new AuthClient(new MAPAccountManager(context), getCredentialsManager(),
                    getSessionManager().getRequestManager(), getUserSettings(), getAnalytics(),
                    getSignInHandler(), getConnectivityMonitor());
        }
        return authClient;
    }

    public synchronized SettingsClient getSettingsClient() {
        if (settingsClient == null) {
            // Takes the ApiClient current at the first call and keeps it; store clients the
            // session holds later are not passed in.
            settingsClient = new SettingsClient(getApiClient());
        }
        return settingsClient;
    }

    public synchronized TranslationsClient getTranslationsClient() {
        if (translationsClient == null) {
            // The translations, deprecation, recommendations, search and catalog clients are each
            // built once, over the RequestManager returned at their first call.
            translationsClient = new TranslationsClient(getHttpClient());
        }
        return translationsClient;
    }

    public synchronized DeprecationClient getDeprecationClient() {
        if (deprecationClient == null) {
            deprecationClient = new DeprecationClient(getHttpClient());
        }
        return deprecationClient;
    }

    public synchronized RecommendationsClient getRecommendationsClient() {
        if (recommendationsClient == null) {
            recommendationsClient = new RecommendationsClient(getHttpClient(), getUserSettings(),
                    getCredentialsManager());
        }
        return recommendationsClient;
    }

    public synchronized SearchApi getSearchApi() {
        if (searchApi == null) {
            searchApi = new SearchApi(getHttpClient());
        }
        return searchApi;
    }

    public synchronized ListsClient getListsClient() {
        if (listsClient == null) {
            listsClient = new ListsClient(context);
        }
        return listsClient;
    }

    /** The signed-in user's credentials, or null. */
    public TokenCredentials getMostRecentCredentials() {
        // Not cached: asks the credentials manager on every call, so the answer is whatever that
        // manager holds at that moment.
        return getCredentialsManager().getCredentials();
    }

    /**
     * Alias of getCredentialsManager, returning the same object.
     */
    public CredentialsManager getAccountService() {
        return getCredentialsManager();
    }

    /** The books on the device: their records and their files. */
    public synchronized LibraryStore getLibraryStore() {
        if (libraryStore == null) {
            // The store gets its own CatalogStore and MultiSelectCallback, over the BookStorage
            // and BooksDatabase instances that getInstance returns.
            libraryStore = new LibraryStore(new CatalogStore(context), new MultiSelectCallback(
                    BookStorage.getInstance(context), BooksDatabase.getInstance(context)));
        }
        return libraryStore;
    }

    public synchronized LibraryManager getLibraryManager() {
        if (libraryManager == null) {
            // The static getPurchaseManager goes through initialize with this registry's own
            // context, which always resolves back to this registry, so this is the same purchase
            // manager the instance getter holds.
            libraryManager = new LibraryManager(getPurchaseManager(context),
                    getCredentialsManager(), getLibraryStore(),
                    new TitleFormatter(context.getResources()));
        }
        return libraryManager;
    }

    public synchronized Library getLibrary() {
        if (library == null) {
            // A separate object from the library store, built directly over the books database.
            library = new Library(BooksDatabase.getInstance(context));
        }
        return library;
    }

    public synchronized BookmarkStore getBookmarkStore() {
        if (bookmarkStore == null) {
            // This and getSyncManager each construct their own PurchaseDatabase rather than
            // sharing one.
            bookmarkStore = new BookmarkStore(new PurchaseDatabase(context), getCredentialsManager());
        }
        return bookmarkStore;
    }

    public synchronized SyncManager getSyncManager() {
        if (syncManager == null) {
            syncManager = new SyncManager(context, new PurchaseDatabase(context));
        }
        return syncManager;
    }

    public synchronized PurchaseManager getPurchaseManager() {
        if (purchaseManager == null) {
            purchaseManager = new PurchaseManager(context);
        }
        return purchaseManager;
    }

    public BillingProvider getBillingProvider() {
        // Not cached: the merchant is read from the purchase manager on every call.
        return getPurchaseManager().getMerchant();
    }

    public SubscriptionManager getSubscriptionManager() {
        // Held by SubscriptionManager itself; this registry keeps no field for it.
        return SubscriptionManager.getInstance(context);
    }

    public synchronized PurchaseStateTracker getPurchaseStateTracker() {
        if (purchaseStateTracker == null) {
            purchaseStateTracker = new PurchaseStateTracker(context);
        }
        return purchaseStateTracker;
    }

    /**
     * Each static getter from here on runs initialize first, so a call with a new application's
     * context creates or swaps the registry before the service is built. Alias names return the
     * same object as their counterpart.
     */
    public static UserSettings getUserSettings(@NonNull Context context) {
        return initialize(context).getUserSettings();
    }

    public static Analytics getAnalytics(@NonNull Context context) {
        return initialize(context).getAnalytics();
    }

    public static Analytics getAnalyticsTracker(@NonNull Context context) {
        return initialize(context).getAnalytics();
    }

    public static CredentialsManager getCredentialsManager(@NonNull Context context) {
        return initialize(context).getCredentialsManager();
    }

    public static CredentialsManager getAuthManager(@NonNull Context context) {
        return initialize(context).getCredentialsManager();
    }

    public static CredentialsManager getAuthStore(@NonNull Context context) {
        return initialize(context).getCredentialsManager();
    }

    public static SessionManager getSessionManager(@NonNull Context context) {
        return initialize(context).getSessionManager();
    }

    public static SignInHandler getSignInHandler(@NonNull Context context) {
        return initialize(context).getSignInHandler();
    }

    public static ConnectivityMonitor getConnectivityMonitor(@NonNull Context context) {
        return initialize(context).getConnectivityMonitor();
    }

    public static ConnectivityMonitor getNetworkStatus(@NonNull Context context) {
        return initialize(context).getConnectivityMonitor();
    }

    public static AccountProvider getAccountProvider(@NonNull Context context) {
        return initialize(context).getAccountProvider();
    }

    public static AuthClient getAuthClient(@NonNull Context context) {
        return initialize(context).getAuthClient();
    }

    public static SettingsClient getSettingsClient(@NonNull Context context) {
        return initialize(context).getSettingsClient();
    }

    public static TranslationsClient getTranslationsClient(@NonNull Context context) {
        return initialize(context).getTranslationsClient();
    }

    public static DeprecationClient getDeprecationClient(@NonNull Context context) {
        return initialize(context).getDeprecationClient();
    }

    public static RecommendationsClient getRecommendationsClient(@NonNull Context context) {
        return initialize(context).getRecommendationsClient();
    }

    public static SearchApi getSearchApi(@NonNull Context context) {
        return initialize(context).getSearchApi();
    }

    public static LibraryStore getLibraryStore(@NonNull Context context) {
        return initialize(context).getLibraryStore();
    }

    public static LibraryManager getLibraryManager(@NonNull Context context) {
        return initialize(context).getLibraryManager();
    }

    public static Library getLibrary(@NonNull Context context) {
        return initialize(context).getLibrary();
    }

    public static BookmarkStore getBookmarkStore(@NonNull Context context) {
        return initialize(context).getBookmarkStore();
    }

    public static SyncManager getSyncManager(@NonNull Context context) {
        return initialize(context).getSyncManager();
    }

    public BookStorage getBookStorage() {
        // Not cached here; BookStorage.getInstance is called every time.
        return BookStorage.getInstance(context);
    }

    /** The download manager, with the book files it writes and the library it records in. */
    public synchronized ImageCacheManager getImageCacheManager() {
        if (imageCacheManager == null) {
            // The first call builds a ComicApi over the current ApiClient, RequestManager and user
            // settings, plus a MultiSelectCallback separate from the library store's. The library
            // store comes from ComicsApp itself, so the application must be a ComicsApp here too.
            imageCacheManager = new ImageCacheManager(context,
                    new ComicApi(context, getApiClient(), getHttpClient(), getUserSettings()),
                    new MultiSelectCallback(getBookStorage(), BooksDatabase.getInstance(context)),
                    ((ComicsApp) context).getLibraryStore(), getPurchaseManager(context));
        }
        return imageCacheManager;
    }

    /** The id of the storage location the user chose for books, or null. */
    public UUID getPreferredStorageUuid() {
        // Not cached: read from user settings on every call.
        return getUserSettings().getStorageLocation();
    }

    public void setPreferredStorageLocation(StorageLocation location) {
        getUserSettings().setStorageLocation(location);
    }

    public static BookStorage getBookStorage(@NonNull Context context) {
        return initialize(context).getBookStorage();
    }

    public static ImageCacheManager getImageCacheManager(@NonNull Context context) {
        return initialize(context).getImageCacheManager();
    }

    public static ImageCacheManager getDownloadManager(@NonNull Context context) {
        return initialize(context).getImageCacheManager();
    }

    public static PurchaseManager getPurchaseManager(@NonNull Context context) {
        return initialize(context).getPurchaseManager();
    }

    public static SubscriptionManager getSubscriptionManager(@NonNull Context context) {
        return initialize(context).getSubscriptionManager();
    }

    public static PurchaseStateTracker getPurchaseStateTracker(@NonNull Context context) {
        return initialize(context).getPurchaseStateTracker();
    }

    /**
     * Built lazily like the other services, by getCatalogApi below.
     */
    private CatalogApi catalogApi;

    public synchronized CatalogApi getCatalogApi() {
        if (catalogApi == null) {
            catalogApi = new CatalogApi(getHttpClient());
        }
        return catalogApi;
    }

    public static CatalogApi getCatalogApi(@NonNull Context context) {
        return initialize(context).getCatalogApi();
    }

    /** The holder of the latest login info: the auth client. */
    public static AuthClient getLoginStateManager(@NonNull Context context) {
        // Same object as getAuthClient returns.
        return initialize(context).getAuthClient();
    }

    /** The shared merchandising calculator of the store cells. */
    public static MerchandisingManager getMerchandisingManager(@NonNull Context context) {
        // Not held by the registry; passing the application context means getInstance never
        // receives an activity.
        return MerchandisingManager.getInstance(context.getApplicationContext());
    }

    /** Writes the web session's cookies through, so a web page opened next sees the session. */
    public static void syncWebSession(@NonNull Context context) {
        // CookieManager.flush writes the cookies held in memory to persistent storage.
        CookieManager.getInstance().flush();
    }
}
