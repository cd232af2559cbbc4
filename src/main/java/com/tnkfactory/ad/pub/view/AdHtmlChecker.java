/*
 * Static helpers that probe the device and open links. The root and emulator checks read build
 * properties, fixed file paths and installed packages through isPackageInstalled, and return a
 * one-letter code at the first match. matchesInstalledApps applies package-list targeting rules
 * with the same lookup. replaceMacros builds the final link text from a payload template, and
 * goWebPage starts a VIEW intent for a link, retrying once as a new task. The carrier and tablet
 * checks read telephony and display data, and nothing keeps state between calls.
 */
package com.tnkfactory.ad.pub.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.tnkfactory.ad.Logger;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

public class AdHtmlChecker {
    // "Y" when the device looks rooted, "N" otherwise
    public static String detectRoot(Context context) {
        // Checks stop at the first hit: build tags signed with test keys, then fixed su paths,
        // then listed packages.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return "Y";
        }
        File[] suFiles = {new File("/system/bin/su"), new File("/system/xbin/su"), new File("/sbin/su"), new File("/system/su"), new File("/system/bin/.ext/.su"), new File("/system/usr/we-need-root/su-backup"), new File("/system/xbin/mu"), new File("/system/app/SuperUser.apk"), new File("/system/app/Superuser.apk"), new File("data/data/com.noshufou.android.su")};
        // The bound 10 must match the length of suFiles when paths are added or removed.
        for (int i = 0; i < 10; i++) {
            File file = suFiles[i];
            // A path counts only if it exists and is a regular file, so a directory of that name
            // does not match.
            if (file.exists() && file.isFile()) {
                return "Y";
            }
        }
        String[] rootPackages = {"com.noshufou.android.su", "com.speedsoftware.rootexplorer", "com.tegrak.lagfix", "com.devadvance.rootcloakplus", "com.devadvance.rootcloak", "eu.chainfire.supersu", "com.thirdparty.superuser", "com.koushikdutta.superuser", "com.zachspong.temprootremovejb", "com.ramdroid.appquarantine", "com.cyanogenmod.filemanager"};
        // The bound 11 must match the length of rootPackages.
        for (int i = 0; i < 11; i++) {
            // isPackageInstalled reports false instead of throwing when a package is absent, so
            // the loop never aborts early on a lookup error.
            if (isPackageInstalled(context, rootPackages[i])) {
                return "Y";
            }
        }
        return "N";
    }

    /**
     * Returns the URL it launched, or null when url is null or both attempts fail. A first failure
     * calls itself once with fromFallback true, which adds FLAG_ACTIVITY_NEW_TASK. A failure there
     * logs, shows the localized browser-missing toast and stops, so the recursion is at most one
     * level deep.
     */
    public static String goWebPage(Context context, String url, boolean fromFallback) {
        if (url == null) {
            Logger.e("error #f007");
            return null;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            // Browsers that honor this extra reuse one window for the same application id instead
            // of opening a new one per link.
            intent.putExtra("com.android.browser.application_id", "com.tnkfactory.ad");
            if (url.startsWith("market://")) {
                intent.setPackage("com.android.vending");
            }
            if (fromFallback || !(context instanceof Activity)) {
                // FLAG_ACTIVITY_NEW_TASK is required when starting from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return url;
        } catch (Exception e) {
            if (fromFallback) {
                Logger.e("goWebPage error : " + e.toString());
                Toast.makeText(context, LocalizedStrings.getInstance().browserNotInstalledMessage, Toast.LENGTH_LONG).show();
                return null;
            }
            // retry once as a new task
            return goWebPage(context, url, true);
        }
    }

    // Fills ${ADV_URL} and its URL-encoded form into the payload, then the ad id and page index
    public static String replaceMacros(String macroPayload, String targetUrl, String adId, int pageIndex, Map<String, Object> macros) {
        if (targetUrl == null) {
            return null;
        }
        // Each map entry replaces ${name} in both the URL and the payload with
        // String.valueOf(value), so a null value becomes the text "null". This runs first, so the
        // URL inserted below already carries the substituted values.
        if (macros != null) {
            for (String macro : macros.keySet()) {
                Object value = macros.get(macro);
                String key = "${" + macro + "}";
                if (targetUrl.indexOf(key) >= 0) {
                    targetUrl = targetUrl.replace(key, String.valueOf(value));
                }
                if (macroPayload != null && macroPayload.indexOf(key) >= 0) {
                    macroPayload = macroPayload.replace(key, String.valueOf(value));
                }
            }
        }
        if (macroPayload != null) {
            String replaced = macroPayload.replace("${ADV_URL}", targetUrl);
            try {
                // If encoding throws, targetUrl keeps its raw form and is inserted unencoded.
                targetUrl = URLEncoder.encode(targetUrl, "utf-8");
            } catch (Exception e) {
            }
            targetUrl = replaced.replace("${ADV_URL:ENC}", targetUrl);
        }
        // ${ADV_ID} and ${PAGE_INDEX} are replaced last, over the whole result. Copies of those
        // tokens inside an encoded URL became %24%7B...%7D and stay as they are. adId must not be
        // null, because String.replace throws on a null replacement.
        return targetUrl.replace("${ADV_ID}", adId).replace("${PAGE_INDEX}", String.valueOf(pageIndex));
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // Any exception from getPackageInfo, including the not-found case, means not installed.
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // False if any package of the first list is installed, if fewer than the given counts of the
    // second and third lists are installed, or if any package of the last list is missing.
    // Any list entry shorter than two characters makes the check fail.
    public static boolean matchesInstalledApps(Context context, String excludedPackages, String firstAnyPackages, String secondAnyPackages, String requiredPackages, int firstAnyCount, int secondAnyCount) {
        // Blank lists are skipped. The second and third lists are also skipped when their count is
        // 0 or less. Entries are trimmed. Only entries scanned before a loop breaks get the length
        // check. Example: "a.b, c.d, e.f" with firstAnyCount 2 passes as soon as two of them are
        // installed.
        boolean valid = true;
        if (isBlank(excludedPackages)) {
            valid = true;
        } else {
            // The first installed excluded entry clears valid and stops the scan. Every later list
            // is guarded by valid, so all of them are then skipped.
            for (String packageName : excludedPackages.split(",")) {
                String trimmed = packageName.trim();
                if (trimmed.length() < 2) {
                    return false;
                }
                if (isPackageInstalled(context, trimmed)) {
                    valid = false;
                    break;
                }
            }
        }
        if (valid && !isBlank(firstAnyPackages) && firstAnyCount > 0) {
            int matches = 0;
            // valid starts false and turns true only when the count is reached, so firstAnyCount 3
            // against a two-entry list always fails.
            valid = false;
            for (String packageName : firstAnyPackages.split(",")) {
                String trimmed = packageName.trim();
                if (trimmed.length() < 2) {
                    return false;
                }
                if (isPackageInstalled(context, trimmed)) {
                    matches++;
                    if (matches >= firstAnyCount) {
                        valid = true;
                        break;
                    }
                }
            }
        }
        if (valid && !isBlank(secondAnyPackages) && secondAnyCount > 0) {
            int matches = 0;
            // Same counting rule as the first list, using secondAnyCount.
            valid = false;
            for (String packageName : secondAnyPackages.split(",")) {
                String trimmed = packageName.trim();
                if (trimmed.length() < 2) {
                    return false;
                }
                if (isPackageInstalled(context, trimmed)) {
                    matches++;
                    if (matches >= secondAnyCount) {
                        valid = true;
                        break;
                    }
                }
            }
        }
        if (valid && !isBlank(requiredPackages)) {
            // Every required entry must be installed; the first missing one returns false at once.
            for (String packageName : requiredPackages.split(",")) {
                String trimmed = packageName.trim();
                if (trimmed.length() < 2) {
                    return false;
                }
                if (!isPackageInstalled(context, trimmed)) {
                    return false;
                }
            }
        }
        // valid is false here only when an excluded package was found or a counted list fell short
        // of its count.
        return valid;
    }

    public static boolean isBlank(String value) {
        // Whitespace-only text counts as blank, so " " disables a list just as null does.
        return value == null || value.trim().length() == 0;
    }

    // One-letter code of the detected emulator or hooking environment, "N" when none is found
    public static String detectEmulator(Context context) {
        // Checks run in a fixed order and the first hit decides the letter, so a device matching
        // several rules reports the earliest. For example, a fingerprint containing "generic"
        // returns "E" before any package is looked up.
        String osVersion = System.getProperty("os.version");
        String archName = System.getProperty("os.arch");
        String fingerprint = Build.FINGERPRINT;
        String model = Build.MODEL;
        // The model is lowercased before matching, so any capitalization of "app runtime" gives
        // "C".
        if (model.toLowerCase().contains("app runtime")) {
            return "C";
        }
        if (osVersion != null && osVersion.contains("bst+")) {
            return "B";
        }
        if (fingerprint != null && fingerprint.contains("generic")) {
            return "E";
        }
        if (isPackageInstalled(context, "com.androVM.vmconfig")) {
            return "G";
        }
        // The last two packages count only when os.arch contains "x86"; on other architectures
        // they are ignored.
        if (isPackageInstalled(context, "com.bluestacks.setup") || isPackageInstalled(context, "com.bluestacks.bstfolder") || isPackageInstalled(context, "com.bluestacks.BstCommandProcessor") || ((archName.contains("x86") && isPackageInstalled(context, "com.uncube.account")) || (archName.contains("x86") && isPackageInstalled(context, "com.svox.pico")))) {
            return "B";
        }
        // These files share names with the packages checked above and are tested by path in case
        // the package lookups miss.
        File[] bstFiles = {new File("/system/app/BstCommandProcessor.apk"), new File("/system/app/BstFolder.apk"), new File("/system/priv-app/BstCommandProcessor.apk"), new File("/system/priv-app/BstFolder.apk")};
        for (int i = 0; i < 4; i++) {
            File file = bstFiles[i];
            if (file.exists() && file.isFile()) {
                return "B";
            }
        }
        if (isPackageInstalled(context, "org.greatfruit.andy") || isPackageInstalled(context, "org.greatfruit.andy.ime") || isPackageInstalled(context, "org.greatfruit.andy.appmonitor")) {
            return "A";
        }
        File[] andyFiles = {new File("/system/app/ime.apk"), new File("/system/app/appmonitor.apk"), new File("/system/app/1clicksync.apk")};
        for (int i = 0; i < 3; i++) {
            File file = andyFiles[i];
            if (file.exists() && file.isFile()) {
                return "A";
            }
        }
        if (isPackageInstalled(context, "com.bignox.app.noxservice")) {
            return "O";
        }
        File noxFile = new File("/system/app/NoxService.apk");
        if (noxFile.exists() && noxFile.isFile()) {
            return "O";
        }
        if (archName.equals("i686") && fingerprint != null && fingerprint.contains("dream2ltexx")) {
            return "O";
        }
        if (isPackageInstalled(context, "com.google.android.launcher.layouts.genymotion") || isPackageInstalled(context, "com.genymotion.systempatcher") || isPackageInstalled(context, "com.genymotion.tasklocker") || isPackageInstalled(context, "com.genymotion.genyd") || isPackageInstalled(context, "com.genymotion.superuser")) {
            return "E";
        }
        File fstabFile = new File("fstab.vbox86");
        if (fstabFile.exists() && fstabFile.isFile()) {
            return "E";
        }
        if (osVersion != null && osVersion.contains("genymotion")) {
            return "E";
        }
        if (isPackageInstalled(context, "com.microvirt.installer") || isPackageInstalled(context, "com.microvirt.guide") || isPackageInstalled(context, "com.microvirt.tools") || isPackageInstalled(context, "com.microvirt.memuime") || isPackageInstalled(context, "com.microvirt.launcher2") || isPackageInstalled(context, "com.microvirt.download")) {
            return "M";
        }
        if (isPackageInstalled(context, "com.pk.peak.launcher3")) {
            return "P";
        }
        // The path is built at run time by StringDecryptor.decrypt. Only its existence is tested,
        // not whether it is a regular file.
        File detector = new File(StringDecryptor.decrypt("897c0082e81e956ae77e2b473bb727bf88cc4d182a41da861953f9660feab53d3106ce5ebf9062ed41389002f71c07465acea090d6f2634c53c211fa510ecb78"));
        if (detector.exists()) {
            return "X";
        }
        String classPath = System.getProperty("java.class.path");
        if (classPath != null && classPath.toLowerCase().contains("xposed")) {
            return "X";
        }
        // These package names also come from StringDecryptor.decrypt; if any one of them is
        // installed, the result is "I".
        if (isPackageInstalled(context, StringDecryptor.decrypt("c5770cd8ff58876ef8316d4e3bf036b88bd4041c3655da86")) || isPackageInstalled(context, StringDecryptor.decrypt("c5770cd8ff58876ef8316d4e3bf036b88bd4041c36")) || isPackageInstalled(context, StringDecryptor.decrypt("c5770cd8e4509a6efa71624c70f038b583d90b182a42cd9b")) || isPackageInstalled(context, StringDecryptor.decrypt("c5770cd8e4509a6efa71624c70f038b583df0710304ada990258")) || isPackageInstalled(context, StringDecryptor.decrypt("c5770cd8e4509662f0316d4e3bf036b88bd4041c36")) || isPackageInstalled(context, StringDecryptor.decrypt("c5770cd8df659468fb716b7713b71c9daff32011254bcf8c02")) || isPackageInstalled(context, StringDecryptor.decrypt("c5770cd8df659468fb716b7713b71c9daff32011254bcf8c0267a571")) || isPackageInstalled(context, StringDecryptor.decrypt("c7760693e55e986fbd6961443fb73cbd8fd3"))) {
            return "I";
        }
        try {
            // Loading the decrypted class name succeeds only if that class is present, which gives
            // "X". Only ClassNotFoundException leads to the final checks.
            ClassLoader.getSystemClassLoader().loadClass(StringDecryptor.decrypt("c27d4f84e6538725f271605131f031fe92ca0c0a214186b10058a47b1bc7b431314fc2"));
            return "X";
        } catch (ClassNotFoundException e) {
            // With no such class, an i686 or x86 architecture plus the file-manager package gives
            // "Y"; every other case ends as "N".
            if ((archName.equals("i686") || archName.equals("x86")) && isPackageInstalled(context, "com.cyanogenmod.filemanager")) {
                return "Y";
            }
            return "N";
        }
    }

    // Returns { operator name, network country ISO }
    public static String[] getCarrierInfo(Context context) {
        // Both fields default to empty text and the array always has two entries, so callers get
        // "" rather than null.
        String operatorName = "";
        String countryIso = "";
        try {
            // "phone" is the telephony service name. If the service is missing, both fields stay
            // empty.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager != null) {
                countryIso = telephonyManager.getNetworkCountryIso();
                if (countryIso == null || countryIso.trim().length() == 0) {
                    countryIso = "";
                }
                // The SIM operator name is preferred, with the network operator name used when it
                // is blank.
                operatorName = telephonyManager.getSimOperatorName();
                if (operatorName == null || operatorName.trim().length() == 0) {
                    operatorName = telephonyManager.getNetworkOperatorName();
                }
                if (operatorName == null || operatorName.trim().length() == 0) {
                    operatorName = "";
                }
            }
        } catch (Exception e) {
            // An exception keeps whatever was read before it, for example the country when only
            // the operator lookup fails.
            Logger.e("error #f005 : " + e.toString());
        }
        return new String[]{operatorName, countryIso};
    }

    public static boolean isTablet(Context context) {
        // Sizes below LARGE are small or normal screens and are never tablets.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return false;
        }
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Physical size is pixels over the per-axis density, and the diagonal must reach 6
            // inches. Example: 1200 x 1920 at 224 dpi gives 5.36 x 8.57 inches, a diagonal of
            // about 10.1 inches, so the result is true.
            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            if (Math.sqrt((widthInches * widthInches) + (heightInches * heightInches)) >= 6.0d) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            // Any failure while reading the metrics counts as not a tablet.
            return false;
        }
    }
}
