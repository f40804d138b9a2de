/*
 * Decides which license editions may use which player features and reports violations. A static
 * table, built once, maps each LicenseFeature to its allowed editions. checkEdition and
 * checkLicense both look editions up in it and log through Android string resources when the check
 * fails. checkLicense also treats a positive expiration as an error: it logs it for INVALID and
 * throws LicenseException for editions other than TRIAL, on the main thread even when called from
 * a background thread. featuresFor derives the features a player configuration needs.
 */
package com.longtailvideo.jwplayer.license;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.longtailvideo.jwplayer.core.BaseActivity.StringResources;
import com.longtailvideo.jwplayer.skin.PlayerConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class LicenseChecker {
    /**
     * Every LicenseFeature must have a case below, since a feature with no entry makes get return
     * null and isEditionAllowed throw NullPointerException.
     */
    private static final HashMap<LicenseFeature, LicenseEdition[]> editionsByFeature;

    static {
        editionsByFeature = new HashMap<>();

        for (LicenseFeature feature : LicenseFeature.values()) {
            switch (feature) {
                case SETUP:
                    // SETUP lists every edition but INVALID, and each later list drops one more
                    // tier: CASTING drops FREE, ADS drops PREMIUM, and DRM and RECOMMENDATIONS
                    // drop PLATINUM. LEGACY_ADS and TRIAL are in every list.
                    editionsByFeature.put(feature, new LicenseEdition[] {
                            LicenseEdition.FREE,
                            LicenseEdition.PREMIUM,
                            LicenseEdition.PLATINUM,
                            LicenseEdition.ENTERPRISE,
                            LicenseEdition.UNLIMITED,
                            LicenseEdition.LEGACY_ADS,
                            LicenseEdition.TRIAL });
                    break;
                case CASTING:
                    editionsByFeature.put(feature, new LicenseEdition[] {
                            LicenseEdition.PREMIUM,
                            LicenseEdition.PLATINUM,
                            LicenseEdition.ENTERPRISE,
                            LicenseEdition.UNLIMITED,
                            LicenseEdition.LEGACY_ADS,
                            LicenseEdition.TRIAL });
                    break;
                case ADS:
                    editionsByFeature.put(feature, new LicenseEdition[] {
                            LicenseEdition.PLATINUM,
                            LicenseEdition.ENTERPRISE,
                            LicenseEdition.UNLIMITED,
                            LicenseEdition.LEGACY_ADS,
                            LicenseEdition.TRIAL });
                    break;
                case DRM:
                // Fall-through gives DRM and RECOMMENDATIONS the same allowed editions.
                case RECOMMENDATIONS:
                    editionsByFeature.put(feature, new LicenseEdition[] {
                            LicenseEdition.ENTERPRISE,
                            LicenseEdition.UNLIMITED,
                            LicenseEdition.LEGACY_ADS,
                            LicenseEdition.TRIAL });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Check edition.
     *
     * @param context the context
     * @param feature the feature
     * @param edition the edition
     * @return true if the edition allows the feature
     */
    public static boolean checkEdition(Context context, LicenseFeature feature, LicenseEdition edition) {
        // Logs only on failure; the caller decides what to do with a false result.
        boolean isValid = isEditionAllowed(feature, edition);
        if (!isValid) {
            Log.e(context.getString(StringResources.segmentation_log_tag),
                    context.getString(StringResources.invalid_key_edition, edition));
        }
        return isValid;
    }

    private static boolean isEditionAllowed(LicenseFeature feature, LicenseEdition edition) {
        // Identity comparison of enum constants; a null edition matches nothing and gives false.
        for (LicenseEdition e : editionsByFeature.get(feature)) {
            if (e == edition) return true;
        }
        return false;
    }

    /**
     * Check edition and expiration of the key.
     *
     * @param context the context
     * @param edition the edition
     * @param expiration the expiration
     */
    public static void checkLicense(Context context, LicenseEdition edition, long expiration) {
        // The edition result is only logged; control goes on to the expiration checks either way.
        boolean isValid = isEditionAllowed(LicenseFeature.SETUP, edition);
        if (!isValid) {
            Log.e(context.getString(StringResources.segmentation_log_tag),
                    context.getString(StringResources.license_edition_not_valid_for_player, edition));
        }

        // Example: INVALID with expiration 5 logs both the edition error and the expiry. TRIAL
        // with any expiration, or any edition with expiration 0 or less, passes this chain
        // silently. PREMIUM with expiration 5 throws.
        if (edition == LicenseEdition.INVALID && expiration > 0) {
            Log.e(context.getString(StringResources.segmentation_log_tag),
                        context.getString(StringResources.license_has_expired));
        }
        else if (edition != LicenseEdition.TRIAL && expiration > 0) {
            final String message = context.getString(StringResources.license_contains_expiration);
            Looper myLooper = Looper.myLooper();
            // On the main thread the error is thrown straight to the caller.
            if (myLooper == Looper.getMainLooper()) {
                throw new LicenseException(message);
            } else {
                // Rethrow on the main thread so the error is not lost on a background thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Thrown when the main looper runs the message, after checkLicense has
                        // returned, so the calling thread sees no error.
                        throw new LicenseException(message);
                    }
                });
            }
        }
    }

    /**
     * Advertising maps to ADS and playlist images to DRM, in that order; with neither, the array
     * is empty.
     */
    public static LicenseFeature[] featuresFor(PlayerConfig config) {
        List<LicenseFeature> features = new LinkedList<>();
        if (config.hasAdvertising()) {
            features.add(LicenseFeature.ADS);
        }
        if (config.hasPlaylistImages()) {
            features.add(LicenseFeature.DRM);
        }
        return features.toArray(new LicenseFeature[features.size()]);
    }
}
