/*
 * Router type for the promo presenters; PromoActivity implements it, and it declares no methods.
 */
package ru.talnelia.ui.promo;

public interface PromoRouter {

}
