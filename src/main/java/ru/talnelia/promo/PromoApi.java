package ru.talnelia.promo;

import io.reactivex.j;

import ru.talnelia.api.model.AuthCredentials;
import ru.talnelia.api.model.PromoChanceItem;
import ru.talnelia.api.model.SignedParams;

/**
 * Every call returns a j without running anything here; PromoApiImpl builds each request inside
 * j.a.
 */
public interface PromoApi {

    j<PromoChanceItem> getPromoCode(AuthCredentials credentials);

    j<PromoChanceItem> getPromoCodeByUser(AuthCredentials credentials);

    j<PromoChanceItem> getPromoInfo(String promoCode);

    j<Boolean> reportInstall(SignedParams params);

    j<Boolean> approveInstall(String code);

}
