/*
 * Feeds positions from the platform location API into the LocationProvider2 base. A worker thread
 * runs run() in one of two modes. In the first, it gets a provider, retrying every 60 seconds
 * until one exists, and registers this object as its listener. In the second, it detaches the
 * listener and drops the provider. setPaused and the periodic-update overrides choose the mode by
 * starting a fresh worker. The listener callbacks turn valid fixes into a cached LocationPoint and
 * map provider state to status codes 0, 1 or 2, but they change status only while savedPosition is
 * null.
 */
package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public final class LocationTracker extends LocationProvider2 implements LocationListener {
	
	// No initialisers: the base constructor's setPaused can start the worker that sets these
	// fields, and an initialiser would run after it and wipe them.
	private LocationProvider provider;
	private int lastState;
	private Location lastLocation;
	
	protected LocationTracker() {
		super();
	}

	public final void run() {
		try {
			// A provider is acquired when paused is true and no geoTimer exists; in every other
			// case it is released.
			if (paused && geoTimer==null) {
				Criteria criteria=new Criteria();
				criteria.setAddressInfoRequired(false);
				criteria.setAltitudeRequired(false);
				criteria.setPreferredPowerConsumption(Criteria.NO_REQUIREMENT);
				criteria.setPreferredResponseTime(Criteria.NO_REQUIREMENT);
	
				// getInstance is tried with the criteria first, then with null criteria. Each pass
				// without a provider sets status 2 and sleeps 60 seconds. An interrupt during the
				// sleep ends the worker with no provider.
				while (true) {
					if (provider!=null)
						break;
					try {
						provider=LocationProvider.getInstance(criteria);
					} catch (LocationException le) {
						try {
							provider=LocationProvider.getInstance(null);
						} catch (LocationException ee) {
	//						Suppress
						}
					}
					if (provider==null) {
	//					No position is available
						setStatus(2);
						try {
							Thread.sleep(60000);
						} catch (InterruptedException ie) {
							return;
						}
					} else {
						lastState=provider.getState();
						// Reporting the state at once sets the status before the first fix
						// arrives.
						providerStateChanged(provider, provider.getState());
					}
				}
				try {
					// Request updates every 60 seconds
					provider.setLocationListener(this, 60, -1, -1);
				} catch (Throwable t) {
					// Fall back to the default interval
					provider.setLocationListener(this, -1, -1, -1);
				}
			} else {
				if (provider!=null) {
					try {
						// A null listener detaches this object. Errors are ignored and the
						// provider is dropped anyway, so the next acquire starts from scratch.
						provider.setLocationListener(null, 0, -1, -1);
					} catch (Throwable t) {
					}
					provider=null;
				}
			}
		} catch (SecurityException se) {
//			Re-register with a fresh provider instance
			LocationProvider2 lp2=LocationProvider2.createInstance();
			// On denied access, the accuracy level and the keys last passed to registerKeys are
			// carried over to a fresh instance.
			lp2.setAccuracy(accuracyLevel);
			unregisterKeys(registeredKeys);
			lp2.registerKeys(registeredKeys);
		}
	}	
	
	public final void startPeriodicUpdates() {
		super.startPeriodicUpdates();
		// A worker is started only while a provider is held; what it then does depends on paused
		// and geoTimer when run executes.
		if (provider != null) {
			worker = new Thread(this);
			worker.start();
		}
	}
	
	public final void stopPeriodicUpdates() {
		super.stopPeriodicUpdates();
		// No worker is started while one is still alive or while a provider is held.
		if ((worker==null || !worker.isAlive()) && provider==null) {
			worker = new Thread(this);
			worker.start();
		}
	}	
	
	protected final void onReset() {
		// The state is reported again only if it differs from the last one recorded.
		if (provider!=null && lastState!=provider.getState())
			providerStateChanged(provider, provider.getState());
	}

	protected final void restartUpdates() {
		// The last fix is replayed through locationUpdated; the base restart runs only when no
		// provider or fix is held.
		if (provider!=null && lastLocation!=null) {
			locationUpdated(provider,lastLocation);
		} else
			super.restartUpdates();
	}
	
	public final void setPaused(boolean p) {
		paused=p;
		// When running, paused chooses between starting and stopping periodic updates. When not
		// running, any live worker is interrupted and replaced. The exception is paused true with
		// a provider already held, which leaves the worker as it is.
		if (running) {
			if (paused && geoTimer==null) {
				startPeriodicUpdates();
			} else if (!paused)
				stopPeriodicUpdates();
		} else {
			if (p && provider==null) {
				if (worker!=null && worker.isAlive())
					try {
						worker.interrupt();
					} catch (Throwable t) {
					}
				worker=new Thread(this);
				worker.start();
			} else if (!p) {
				if (worker!=null && worker.isAlive())
					try {
						worker.interrupt();
					} catch (Throwable t) {
					}
				worker=new Thread(this);
				worker.start();
			}
		}
	}
	
	public final void locationUpdated(LocationProvider provider, Location location) {
		// An invalid fix changes only the status, and only while savedPosition is null: 2 with no
		// provider, 0 with one.
		if (location.isValid()) {
			QualifiedCoordinates qc=location.getQualifiedCoordinates();
			LocationPoint lp=new LocationPoint(qc.getLatitude(), qc.getLongitude(), qc.getAltitude(),
					location.getCourse(), location.getSpeed(), location.getTimestamp(), location.isValid());
			if (address!=null)
				lp.description=address;
			// Cache last known position
			lastKnownPosition=lp;
			this.lastLocation=location;
			location.getQualifiedCoordinates();
			
			// While savedPosition is set, fixes still refresh the cache, but the status is left
			// alone and nothing is pushed.
			if (savedPosition==null) {
				setStatus(1);
				if (lastState!=provider.getState())
					providerStateChanged(provider, provider.getState());
				pushPosition();
			}			
		} else if (savedPosition==null) {
			if (provider==null) {
				setStatus(2);
			} else {
				setStatus(0);
			}
		}
	}
	
	public final void providerStateChanged(LocationProvider provider, int newState) {
		lastState=newState;
		if (savedPosition==null) {
			// AVAILABLE maps to 0 and every other state to 2.
			if (newState==LocationProvider.AVAILABLE)
				setStatus(0);
			else
				setStatus(2);
		}
	}
	public final boolean supportsGeocoding(){
		return true;
	}

	/**
	 * Keys last passed to registerKeys
	 */
	private String[] registeredKeys;
	public final void registerKeys(String[] keys) {
		registeredKeys=keys;
		super.registerKeys(keys);
	}	
	
}
