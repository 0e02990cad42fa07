/*
 * Declares the remote display service interface, in which each method is one binder call that the
 * proxy marshals and the service answers. Any call can fail with RemoteException. DESCRIPTOR is
 * the interface token written at the start of every call and checked by the receiver.
 */
package com.google.hardware.pixel.display;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDisplay extends IInterface {
  /**
   * The descriptor of this interface.
   */
  public static final String DESCRIPTOR = "com$google$hardware$pixel$display$IDisplay".replace('$', '.');
  public boolean isLbeSupported() throws RemoteException;
  public void setLbeState(byte lbeState) throws RemoteException;
  public void setLbeAmbientLight(int ambientLight) throws RemoteException;
  public void setPeakRefreshRate(int fps) throws RemoteException;
  public void setLowPowerMode(boolean enabled) throws RemoteException;
  public boolean isOperationRateSupported() throws RemoteException;
  public HistogramCapability getHistogramCapability() throws RemoteException;
  public byte registerHistogram(IBinder receiver, HistogramConfig config) throws RemoteException;
  /**
   * The service fills histogram in place, and its length tells the service how many entries are
   * expected.
   */
  public byte queryHistogram(IBinder id, char[] histogram) throws RemoteException;
  public byte unregisterHistogram(IBinder id) throws RemoteException;
  /**
   * May return null when the service sends no stats.
   */
  public DisplayStats queryStats(int brightness) throws RemoteException;
  public boolean isProximitySensorStateCallbackSupported() throws RemoteException;
  public void registerProximitySensorStateChangeCallback(IDisplayProximitySensorCallback callback) throws RemoteException;
}
