/*
 * Abstract base whose single instance is created lazily, by reflection, from the class name the
 * midlet supplies.
 */
package unnamed;

/**
 * Payment manager interface.
 *
 */
public abstract class PaymentManager
{

  /** Singleton instance. */
  private static PaymentManager instance = null;

  protected PaymentManager() {
  }

  /**
   * If creation fails, null is returned and the next call tries again.
   */
  public synchronized static PaymentManager getInstance(final BaseMidlet midlet) {
    if (instance == null) {
      String className = midlet.getPaymentManagerClassName();
      try {
        instance = (PaymentManager) Class.forName(className).newInstance();
      }
      catch (Exception e) {
      }
    }
    return instance;
  }

  public abstract int getState();

}
