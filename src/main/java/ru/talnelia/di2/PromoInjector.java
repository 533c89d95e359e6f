/*
 * Names the five classes the promo component can fill in: one service and four fragments. Callers
 * hold this type, which build returns.
 */
package ru.talnelia.di2;

import ru.talnelia.service.PromoService;
import ru.talnelia.ui.promo.EnterPromoCodeFragment;
import ru.talnelia.ui.promo.MenuPromoFragment;
import ru.talnelia.ui.promo.PromoFragment;
import ru.talnelia.ui.promo.WinPromoFragment;

public interface PromoInjector {
   void inject(PromoService instance);
   void inject(EnterPromoCodeFragment instance);
   void inject(PromoFragment instance);
   void inject(MenuPromoFragment instance);
   void inject(WinPromoFragment winPromoFragment);

}
