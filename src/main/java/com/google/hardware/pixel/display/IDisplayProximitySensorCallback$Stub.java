/*
 * Service side of the proximity-sensor callback: a subclass implements
 * onProximitySensorStateChanged, and onTransact decodes incoming transactions and calls it. The
 * constructor marks the binder VINTF-stable and attaches itself under DESCRIPTOR, so
 * queryLocalInterface can hand a same-process caller this object directly.
 * getDefaultTransactionName maps the three known codes to method names and returns null for any
 * other.
 */
package com.google.hardware.pixel.display;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IDisplayProximitySensorCallback$Stub extends Binder implements IDisplayProximitySensorCallback {
  public IDisplayProximitySensorCallback$Stub() {
    this.markVintfStability();
    this.attachInterface(this, DESCRIPTOR);
  }
  @Override public IBinder asBinder() {
    return this;
  }
  public static String getDefaultTransactionName(int transactionCode) {
    switch (transactionCode) {
      case TRANSACTION_onProximitySensorStateChanged:
      {
        return "onProximitySensorStateChanged";
      }
      case TRANSACTION_getInterfaceVersion:
      {
        return "getInterfaceVersion";
      }
      case TRANSACTION_getInterfaceHash:
      {
        return "getInterfaceHash";
      }
      default:
      {
        return null;
      }
    }
  }
  @Override
  public String getTransactionName(int transactionCode) {
    return getDefaultTransactionName(transactionCode);
  }
  @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    java.lang.String descriptor = DESCRIPTOR;
    // The token is checked only for ordinary call codes, which include the version and hash codes;
    // INTERFACE_TRANSACTION lies outside that range and is answered without one.
    if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
      data.enforceInterface(descriptor);
    }
    switch (code) {
      case INTERFACE_TRANSACTION:
      {
        reply.writeString(descriptor);
        return true;
      }
      case TRANSACTION_getInterfaceVersion:
      {
        reply.writeNoException();
        reply.writeInt(getInterfaceVersion());
        return true;
      }
      case TRANSACTION_getInterfaceHash:
      {
        reply.writeNoException();
        reply.writeString(getInterfaceHash());
        return true;
      }
      default:
      {
        // Unlike the version and hash cases, nothing is written to reply for this call.
        if (code == TRANSACTION_onProximitySensorStateChanged) {
          boolean in_value;
          in_value = data.readBoolean();
          // Throws if the caller sent bytes past the boolean, so extra data is rejected instead of
          // being ignored.
          data.enforceNoDataAvail();
          onProximitySensorStateChanged(in_value);
          return true;
        }
        break;
      }
    }
    // Any other code goes to Binder's default handling.
    return super.onTransact(code, data, reply, flags);
  }
  @Override
  public int getMaxTransactionId() {
    return 16777214;
  }
  /**
   * Method codes count up from FIRST_CALL_TRANSACTION while the version and hash codes count down
   * from LAST_CALL_TRANSACTION, so the two groups cannot collide.
   */
  public abstract void onProximitySensorStateChanged(boolean state) throws RemoteException;
  public abstract int getInterfaceVersion() throws RemoteException;
  public abstract String getInterfaceHash() throws RemoteException;
  static final int TRANSACTION_onProximitySensorStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
  static final int TRANSACTION_getInterfaceVersion = (IBinder.LAST_CALL_TRANSACTION - 0);
  static final int TRANSACTION_getInterfaceHash = (IBinder.LAST_CALL_TRANSACTION - 1);
}
