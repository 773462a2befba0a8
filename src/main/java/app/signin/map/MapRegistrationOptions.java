/*
 * Builds the Bundle of sign-in options for one of three portal types. getOptions reads resources
 * and the ClientConfig from AppServices, then hands off to one builder per type; the LAP builder
 * also reads UserSettings for a stored page ID and locale. Each builder nests its handle and page
 * ID in an inner Bundle under the request-parameters key. The LAP and MARVEL builders add the
 * sign-in endpoint of the active ClientConfig environment only when it is non-empty, so the
 * environment decides which endpoint the portal is given.
 */
package app.signin.map;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.resources.ArrayRes;
import app.resources.BoolRes;
import app.resources.StringResources2;
import app.account.ClientConfig;
import app.auth.MapCredentials;
import app.network2.AppServices;
import app.security.UserSettings;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helper class that encapsulates the registration options to be supplied to the
 * Amazon MAP API when initiating the sign in process to any of the merchant endpoints.
 */
public class MapRegistrationOptions {
    public enum MapOptionType {
        /** The options for the Amazon branded sign in portal. */
        AMAZON,
        /** The options for the OAuth sign in portal. */
        MARVEL,
        /** The options for the LAP sign in portal. */
        LAP;

        /**
         * COMIXOLOGY maps to LAP and MARVEL maps to MARVEL; every other merchant type falls back
         * to AMAZON.
         */
        public static @NonNull MapOptionType fromAccountType(final @NonNull MapCredentials.MerchantType type) {
            switch (type) {
                case COMIXOLOGY:
                    return LAP;
                case MARVEL:
                    return MARVEL;
                default:
                    return AMAZON;
            }
        }
    }

    /**
     * Holds only the association handle and page ID, both from resources; no endpoint is set, so
     * the result does not depend on the active environment.
     */
    private Bundle amazonOptions(final @NonNull Resources res) {
        Bundle data = new Bundle();
        data.putString("openid.assoc_handle",
                res.getString(StringResources2.map_association_handle_amazon));
        data.putString("pageId", res.getString(
                StringResources2.map_page_id_amazon));

        Bundle map = new Bundle();
        map.putBundle("com.amazon.identity.ap.request.parameters", data);
        return map;
    }

    private Bundle lapOptions(
            final @NonNull Resources res,
            final @NonNull ClientConfig config,
            final @NonNull UserSettings settings) {
        Bundle optionsMap = new Bundle();

        Bundle data = new Bundle();
        // The endpoint sits at the top level of the options, beside the nested request parameters,
        // not inside them.
        String fullEndpoint = config.getSignInEndpoint();
        if (!TextUtils.isEmpty(fullEndpoint)) {
            optionsMap.putString("key_sign_in_full_endpoint", fullEndpoint);
        }

        data.putString("openid.assoc_handle",
                res.getString(StringResources2.map_association_handle_lap));

        // A stored page ID takes precedence; a null or empty one falls back to the default page ID
        // resource.
        String pageId = settings.getLapPageId();
        if (TextUtils.isEmpty(pageId)) {
            pageId = res.getString(StringResources2.map_page_id);
            AppLog.verbose("MAPRegistrationOptions",
                    "No stored LAP page ID found, reverting to default. [pageId=" + pageId + "]");
        }
        data.putString("pageId", pageId);
        optionsMap.putBundle("com.amazon.identity.ap.request.parameters", data);

        // The locale falls back to a resource default in the same way, so the language entry is
        // always present.
        String locale = settings.getAuthPortalLocale();
        if (TextUtils.isEmpty(locale)) {
            locale = res.getString(StringResources2.map_default_auth_portal_locale);
        }
        Bundle additionalParams = new Bundle();
        additionalParams.putString("language", locale);
        optionsMap.putBundle("com.amazon.identity.ap.additionalSignInParameters", additionalParams);

        return optionsMap;
    }

    private Bundle marvelOptions(
            final @NonNull Resources res,
            final @NonNull ClientConfig config) {
        Bundle optionsMap = new Bundle();

        Bundle data = new Bundle();
        data.putString(
                "openid.assoc_handle",
                res.getString(StringResources2.map_association_handle_oauth));
        data.putString(
                "pageId",
                res.getString(StringResources2.map_page_id));

        // The identity provider and relying party keys are added only when their resources are
        // non-empty.
        String identityProvider = res.getString(StringResources2.map_identity_provider);
        if (!TextUtils.isEmpty(identityProvider)) {
            data.putString("identityProvider", identityProvider);
        }

        String relyingParty = res.getString(StringResources2.map_identity_relying_party);
        if (!TextUtils.isEmpty(relyingParty)) {
            data.putString("relyingParty", relyingParty);
        }
        optionsMap.putBundle("com.amazon.identity.ap.request.parameters", data);

        String[] additionalSigninDomains = res.getStringArray(ArrayRes.map_additional_sign_in_domains);
        // An empty domain array leaves the signin_domains key out entirely.
        if (additionalSigninDomains.length > 0) {
            optionsMap.putStringArrayList(
                    "signin_domains",
                    new ArrayList<>(Arrays.asList(additionalSigninDomains)));
        }
        optionsMap.putBoolean("ignore_name_for_isolated_app", true);
        optionsMap.putBoolean("allow_all_signin_paths", true);
        // Inverts the resource flag: global sign-in is disabled whenever the map_global_sign_in
        // resource is false.
        optionsMap.putBoolean(
                "disable_global_signin",
                !res.getBoolean(BoolRes.map_global_sign_in));

        String endpoint = config.getSignInEndpoint();
        if (!TextUtils.isEmpty(endpoint)) {
            optionsMap.putString("key_sign_in_full_endpoint", endpoint);
        }

        // The marketplace domain is wrapped in its own Bundle and added only when the resource is
        // non-empty.
        String marketplaceDomain = res.getString(StringResources2.map_marketplace_domain);
        if (!TextUtils.isEmpty(marketplaceDomain)) {
            Bundle marketplaceBundle = new Bundle();
            marketplaceBundle.putString(
                    "marketplace_domain", marketplaceDomain);
            optionsMap.putBundle("marketplace_bundle", marketplaceBundle);
        }
        return optionsMap;
    }

    public Bundle getOptions(
            final @NonNull Context context,
            final @NonNull MapOptionType type) {
        Resources res = context.getResources();
        // The config is fetched for every type even though the AMAZON builder ignores it;
        // UserSettings is fetched only for LAP.
        ClientConfig config = AppServices.get(context).getClientConfig();
        switch (type) {
            case AMAZON:
                return amazonOptions(res);
            case MARVEL:
                return marvelOptions(res, config);
            case LAP:
                UserSettings settings = AppServices.getUserSettings(context);
                return lapOptions(res, config, settings);
            default:
                // All three MapOptionType constants return above, so this is reached only for a
                // constant that is added without a matching case.
                throw new IllegalArgumentException("Unsupported map option type");
        }
    }
}
