/*
 * Declares the remote display service interface, in which each method is one binder call that the
 * proxy marshals and the service answers. Any call can fail with RemoteException. DESCRIPTOR is
 * the interface token written at the start of every call and checked by the receiver.
 */
package com.google.hardware.pixel.display;

import android.os.Binder;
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
  public int setCvMode(boolean enabled, int intensity) throws RemoteException;
  public int setMinMode(boolean enableMinMode) throws RemoteException;
  public void setPwmMode(byte state) throws RemoteException;
  public int setDozeType(byte type) throws RemoteException;
  public void setIrcMode(byte state) throws RemoteException;
  public int getInterfaceVersion() throws RemoteException;
  public void setScreenContextLoggingEnabled(boolean enabled) throws RemoteException;

  /**
   * Service side: an implementation in this process attaches itself under DESCRIPTOR, so
   * asInterface hands it back directly; any other binder is wrapped in a proxy.
   */
  public static abstract class Stub extends Binder implements IDisplay {
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    public static IDisplay asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof IDisplay) {
        return (IDisplay) iin;
      }
      IDisplay$Stub$Proxy proxy = new IDisplay$Stub$Proxy();
      proxy.mRemote = obj;
      proxy.mCachedVersion = -1;
      return proxy;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
