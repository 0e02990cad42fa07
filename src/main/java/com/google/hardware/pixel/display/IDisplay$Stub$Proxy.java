/*
 * Client side of the IDisplay binder interface: each method packs its arguments into a data parcel
 * behind IDisplay.DESCRIPTOR, makes a blocking transact call on mRemote with a fixed transaction
 * code, and unpacks the reply. A false return from transact becomes RemoteException, readException
 * rethrows any error sent back by the remote side, and both parcels are recycled in finally on
 * every path. mRemote must be set before any call, and mCachedVersion holds the remote interface
 * version once fetched. setCvMode, setMinMode and setPwmMode still surface RemoteException, only
 * undeclared, through sneakyThrow.
 */
package com.google.hardware.pixel.display;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class IDisplay$Stub$Proxy implements IDisplay {
    /**
     * Remote interface version; -1 means not fetched yet, and getInterfaceVersion returns any
     * other value without making a call.
     */
    public int mCachedVersion;
    /**
     * Binder that every transaction goes to and that asBinder returns; it must be non-null before
     * any method runs.
     */
    public IBinder mRemote;

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    /**
     * Sends a name and a callback binder and receives an observer; the result is either the
     * in-process implementation itself or a new IHistogramObserver$Stub$Proxy around the returned
     * binder.
     */
    public IHistogramObserver createHistogramObserver(String name, IHistogramCallback$Stub callback) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        IHistogramObserver _aidl_ret_val;
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeString(name);
            // The callback travels as a binder reference, not a copy, so the remote side can later
            // call into it in this process.
            _aidl_data.writeStrongInterface(callback);
            // Flags 0 make this a two-way call that blocks until the reply parcel is filled.
            boolean _aidl_status = this.mRemote.transact(38, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                // transact returns false when the remote side does not handle this code, which is
                // reported as a RemoteException instead of reading an empty reply.
                throw new RemoteException("Unimplemented");
            }
            // Must come before reading the result: the reply begins with a status header, and an
            // error status is turned into an exception here.
            _aidl_reply.readException();
            IBinder _aidl_binder = _aidl_reply.readStrongBinder();
            // A null binder in the reply yields a null observer rather than a proxy around
            // nothing.
            if (_aidl_binder == null) {
                _aidl_ret_val = null;
            } else {
                // Use the local object when the binder lives in this process, else wrap it in a proxy
                IInterface _aidl_iin = _aidl_binder.queryLocalInterface(IHistogramObserver.DESCRIPTOR);
                if (_aidl_iin instanceof IHistogramObserver) {
                    _aidl_ret_val = (IHistogramObserver) _aidl_iin;
                } else {
                    IHistogramObserver$Stub$Proxy _aidl_proxy = new IHistogramObserver$Stub$Proxy();
                    _aidl_proxy.mRemote = _aidl_binder;
                    _aidl_ret_val = _aidl_proxy;
                }
            }
        } finally {
            // The result is captured before this block runs, so freeing both parcels does not
            // affect what is returned afterwards.
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
        return _aidl_ret_val;
    }

    public HistogramCapability getHistogramCapability() throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            boolean _aidl_status = this.mRemote.transact(21, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
            // readTypedObject returns null when the reply's presence marker is 0, so callers must
            // allow a null capability.
            return _aidl_reply.readTypedObject(HistogramCapability.CREATOR);
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    public int getInterfaceVersion() throws RemoteException {
        // Only a call that finds the -1 marker goes to the remote side; later calls reuse the
        // cached int.
        if (this.mCachedVersion == -1) {
            Parcel data = Parcel.obtain(asBinder());
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IDisplay.DESCRIPTOR);
                this.mRemote.transact(IBinder.LAST_CALL_TRANSACTION, data, reply, 0);
                // The reply holds a status header, consumed here, followed by the version as one
                // int.
                reply.readException();
                this.mCachedVersion = reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
        return this.mCachedVersion;
    }

    /**
     * Same shape as getHistogramCapability on code 37, also with a nullable typed result.
     */
    public IrcModeCapability getIrcModeCapability() throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            boolean _aidl_status = this.mRemote.transact(37, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
            return (IrcModeCapability) _aidl_reply.readTypedObject(IrcModeCapability.CREATOR);
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * The answer comes back as an int that readBoolean turns into true for any non-zero value.
     */
    public boolean isLbeSupported() throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            boolean _aidl_status = this.mRemote.transact(4, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
            return _aidl_reply.readBoolean();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * Boolean query on code 44 with the same reply handling as isLbeSupported.
     */
    public boolean isLuxStreamRequested() throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            boolean _aidl_status = this.mRemote.transact(44, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
            return _aidl_reply.readBoolean();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * Boolean query on code 20; the only data sent is the interface token.
     */
    public boolean isOperationRateSupported() throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            boolean _aidl_status = this.mRemote.transact(20, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
            return _aidl_reply.readBoolean();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * Boolean query on code 28, again with no arguments beyond the token.
     */
    public boolean isProximitySensorStateCallbackSupported() throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            boolean _aidl_status = this.mRemote.transact(28, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
            return _aidl_reply.readBoolean();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * Uses data both ways: its length goes out as the request size and its contents are
     * overwritten from the reply, alongside a returned status byte.
     */
    public byte queryHistogram(IBinder token, char[] data) throws RemoteException {
        byte _aidl_ret_val;
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeStrongBinder(token);
            // Only the length is sent, not the contents, e.g. a 256-element array sends just the
            // int 256.
            _aidl_data.writeInt(data.length);
            boolean _aidl_status = this.mRemote.transact(23, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
            // The status byte precedes the array in the reply, so this read must stay first.
            _aidl_ret_val = _aidl_reply.readByte();
            // Fills data in place, which needs the array length in the reply to match data.length.
            _aidl_reply.readCharArray(data);
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
        return _aidl_ret_val;
    }

    /**
     * Sends the requested stats type and returns a DisplayStats union, or null for a presence
     * marker of 0; an unknown tag in the reply surfaces as IllegalArgumentException from
     * DisplayStatsCreator.
     */
    public DisplayStats queryStats(int type) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeInt(type);
            boolean _aidl_status = this.mRemote.transact(27, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
            return _aidl_reply.readTypedObject(DisplayStats.CREATOR);
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * Passes the callback as a binder on code 40; nothing beyond the status header is read back.
     */
    public void registerDisplayModeRequestCallback(IDisplayDisplayModeRequestCallback callback) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeStrongInterface(callback);
            boolean _aidl_status = this.mRemote.transact(40, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * Sends the token binder and the config and returns the status byte from the reply.
     */
    public byte registerHistogram(IBinder token, HistogramConfig config) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeStrongBinder(token);
            // writeTypedObject writes a presence marker before the size-prefixed HistogramConfig
            // body, so a null config is sent as marker 0 alone.
            _aidl_data.writeTypedObject(config, 0);
            boolean _aidl_status = this.mRemote.transact(22, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
            return _aidl_reply.readByte();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * Same registration pattern as registerDisplayModeRequestCallback, on code 29.
     */
    public void registerProximitySensorStateChangeCallback(IDisplayProximitySensorCallback callback) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeStrongInterface(callback);
            boolean _aidl_status = this.mRemote.transact(29, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    public int setCvMode(boolean enabled, int intensity) {
        try {
            Parcel _aidl_data = Parcel.obtain(asBinder());
            Parcel _aidl_reply = Parcel.obtain();
            try {
                _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
                _aidl_data.writeBoolean(enabled);
                _aidl_data.writeInt(intensity);
                boolean _aidl_status = this.mRemote.transact(35, _aidl_data, _aidl_reply, 0);
                if (!_aidl_status) {
                    throw new RemoteException("Unimplemented");
                }
                _aidl_reply.readException();
                return _aidl_reply.readInt();
            } finally {
                _aidl_reply.recycle();
                _aidl_data.recycle();
            }
        } catch (RemoteException ex) {
            // Rethrowing through sneakyThrow lets the exception leave a method without a throws
            // clause while keeping its original type.
            throw sneakyThrow(ex);
        }
    }

    /**
     * Sends a DeviceOperatingConditions parcelable, or marker 0 for null, on code 45.
     */
    public void setDeviceOperatingConditions(DeviceOperatingConditions conditions) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeTypedObject(conditions, 0);
            boolean _aidl_status = this.mRemote.transact(45, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * Sends one byte and returns the int that follows the status header in the reply.
     */
    public int setDozeType(byte type) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeByte(type);
            boolean _aidl_status = this.mRemote.transact(33, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
            return _aidl_reply.readInt();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * Byte-argument call on code 34 with no result read.
     */
    public void setIrcMode(byte state) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeByte(state);
            boolean _aidl_status = this.mRemote.transact(34, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * Sends the lux value as a plain int on code 6.
     */
    public void setLbeAmbientLight(int lux) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeInt(lux);
            boolean _aidl_status = this.mRemote.transact(6, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * Sends one byte on code 5; only the status header is read back.
     */
    public void setLbeState(byte state) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeByte(state);
            boolean _aidl_status = this.mRemote.transact(5, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * writeBoolean sends the flag as an int, 1 for true and 0 for false.
     */
    public void setLowPowerMode(boolean enabled) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeBoolean(enabled);
            boolean _aidl_status = this.mRemote.transact(19, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * Returns the remote int result, with RemoteException passed on undeclared like in setCvMode.
     */
    public int setMinMode(boolean enableMinMode) {
        try {
            Parcel _aidl_data = Parcel.obtain(asBinder());
            Parcel _aidl_reply = Parcel.obtain();
            try {
                _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
                _aidl_data.writeBoolean(enableMinMode);
                boolean _aidl_status = this.mRemote.transact(36, _aidl_data, _aidl_reply, 0);
                if (!_aidl_status) {
                    throw new RemoteException("Unimplemented");
                }
                _aidl_reply.readException();
                return _aidl_reply.readInt();
            } finally {
                _aidl_reply.recycle();
                _aidl_data.recycle();
            }
        } catch (RemoteException ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Sends the rate as an int on code 46 with no result read.
     */
    public void setMinRefreshRate(int minRate) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeInt(minRate);
            boolean _aidl_status = this.mRemote.transact(46, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * Sends the rate as an int on code 18 with no result read.
     */
    public void setPeakRefreshRate(int peakRate) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeInt(peakRate);
            boolean _aidl_status = this.mRemote.transact(18, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * The outer try wraps the whole call, so a RemoteException from transact or readException
     * reaches sneakyThrow.
     */
    public void setPwmMode(byte state) {
        try {
            Parcel _aidl_data = Parcel.obtain(asBinder());
            Parcel _aidl_reply = Parcel.obtain();
            try {
                _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
                _aidl_data.writeByte(state);
                boolean _aidl_status = this.mRemote.transact(31, _aidl_data, _aidl_reply, 0);
                if (!_aidl_status) {
                    throw new RemoteException("Unimplemented");
                }
                _aidl_reply.readException();
            } finally {
                _aidl_reply.recycle();
                _aidl_data.recycle();
            }
        } catch (RemoteException ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Boolean-argument call on code 43 with no result read.
     */
    public void setScreenContextLoggingEnabled(boolean enabled) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeBoolean(enabled);
            boolean _aidl_status = this.mRemote.transact(43, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    /**
     * Sends only the token binder on code 25 and returns a status byte; passing the same token
     * object used with registerHistogram gives the remote side the same binder identity.
     */
    public byte unregisterHistogram(IBinder token) throws RemoteException {
        Parcel _aidl_data = Parcel.obtain(asBinder());
        Parcel _aidl_reply = Parcel.obtain();
        try {
            _aidl_data.writeInterfaceToken(IDisplay.DESCRIPTOR);
            _aidl_data.writeStrongBinder(token);
            boolean _aidl_status = this.mRemote.transact(25, _aidl_data, _aidl_reply, 0);
            if (!_aidl_status) {
                throw new RemoteException("Unimplemented");
            }
            _aidl_reply.readException();
            return _aidl_reply.readByte();
        } finally {
            _aidl_reply.recycle();
            _aidl_data.recycle();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown as it is; the
        // method never returns, and its RuntimeException return type only lets callers write throw
        // sneakyThrow(ex).
        throw (T) thrown;
    }
}
