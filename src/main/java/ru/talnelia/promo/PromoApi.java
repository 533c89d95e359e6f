package ru.talnelia.promo;

import io.reactivex.Single;

import ru.talnelia.api.model.AuthCredentials;
import ru.talnelia.api.model.PromoChanceItem;
import ru.talnelia.api.model.SignedParams;

/**
 * Every call returns a Single without running anything here; PromoApiImpl builds each request inside
 * Single.fromCallable.
 */
public interface PromoApi {

    Single<PromoChanceItem> getPromoCode(AuthCredentials credentials);

    Single<PromoChanceItem> getPromoCodeByUser(AuthCredentials credentials);

    Single<PromoChanceItem> getPromoInfo(String token);

    Single<Boolean> reportInstall(SignedParams params);

    Single<Boolean> approveInstall(String approveKey);

}
