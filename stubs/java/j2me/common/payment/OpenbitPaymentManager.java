package j2me.common.payment;

import unnamed.PaymentManager;

/**
 * Stand-in for the billing service's payment manager, which cannot be had here. It answers every
 * purchase as unpaid: the state is always 3, refused (PurchaseScreen shows the refusal and offers
 * the retry command).
 */
public final class OpenbitPaymentManager extends PaymentManager {

    public int getState() {
        return 3;
    }
}
