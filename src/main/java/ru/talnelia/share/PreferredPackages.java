/*
 * Fixed package names ranked highest among share targets; earlier entries sort first.
 */
package ru.talnelia.share;

interface PreferredPackages {
    String[] packageNames = {
            "com.vkontakte.android",
            "ru.ok.android",
            "ru.mail.my",
            "com.facebook.katana",
            "com.facebook.orca",
            "com.twitter.android",
            "com.whatsapp",
            "com.viber.voip"
    };
}
