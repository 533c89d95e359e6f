/*
 * Holds build-time feature switches as private fields of a single object, read through @JvmStatic
 * getters so that Java calls them as BuildFlags.isX(). Nothing in the object assigns the fields
 * after their initializers, so each getter returns the value written here for the whole process.
 * With these values, isWithGooglePay() is true, isTaxBuild() and useDriverDocument() are false,
 * and isGroupCheckHidden() is true.
 */
package ru.talnelia.device

/**
 * Flavour switches, set for the plain fines build. Names read by the code for the same switch
 * share one field: the tax (INN/UIN) build, autopay, Google Pay.
 */
object BuildFlags {

    private var taxBuild = false
    private var autopayAvailable = true
    private var withGooglePay = true
    private var promoEnabled = true
    private var otherBuild = false
    private var menuHidden = false
    private var groupCheckHidden = true
    private var carNumberHidden = false
    private var autopaySuggestionDisabledByDefault = false
    private var tokenSyncEnabled = false
    private var with363ApiLevel = true
    private var kindB = false
    private var kindN = false
    private var kindO = false

    @JvmStatic fun isTaxBuild() = taxBuild
    @JvmStatic fun isTaxes() = taxBuild
    /**
     * This is a property rather than a function. Because its name starts with "is", Java reaches
     * it as BuildFlags.isTaxesBuild().
     */
    @JvmStatic val isTaxesBuild get() = taxBuild
    @JvmStatic fun isInnBuild() = taxBuild
    @JvmStatic fun isInnMode() = taxBuild
    @JvmStatic fun isAlternateMode() = taxBuild
    @JvmStatic fun useDriverDocument() = taxBuild

    @JvmStatic fun isAutoPayAvailable() = autopayAvailable
    @JvmStatic fun isAutopayAvailable() = autopayAvailable

    @JvmStatic fun isWithGooglePay() = withGooglePay
    /**
     * The only inverted getter: it returns false while withGooglePay is true.
     */
    @JvmStatic fun isWithoutGooglePay() = !withGooglePay

    @JvmStatic fun isPromoEnabled() = promoEnabled
    @JvmStatic fun isOtherBuild() = otherBuild
    @JvmStatic fun isMenuHidden() = menuHidden
    @JvmStatic fun isGroupCheckHidden() = groupCheckHidden
    @JvmStatic fun isCarNumberHidden() = carNumberHidden
    @JvmStatic fun isAutopaySuggestionDisabledByDefault() = autopaySuggestionDisabledByDefault
    @JvmStatic fun isTokenSyncEnabled() = tokenSyncEnabled
    @JvmStatic fun isWith363ApiLevel() = with363ApiLevel
    @JvmStatic fun isKindB() = kindB
    @JvmStatic fun isKindN() = kindN
    @JvmStatic fun isKindO() = kindO
}
