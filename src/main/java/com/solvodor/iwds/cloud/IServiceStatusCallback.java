/*
 * Declares a one-way Binder callback that reports a single boolean enable status. Stub.asInterface
 * yields the local Stub or a ServiceStatusCallbackProxy around a remote binder. The proxy encodes
 * the boolean as an int after the interface token and sends it with FIRST_CALL_TRANSACTION.
 * Stub.onTransact decodes it and calls onEnableStatusChange.
 */
package com.solvodor.iwds.cloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IServiceStatusCallback extends IInterface
{
  public abstract void onEnableStatusChange(boolean status)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IServiceStatusCallback
  {
    public Stub()
    {
      // The descriptor attached here lets asInterface hand same-process callers this object
      // itself.
      attachInterface(this, "com.solvodor.iwds.cloud.IServiceStatusCallback");
    }

    public static IServiceStatusCallback asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }

      IInterface iin = obj.queryLocalInterface("com.solvodor.iwds.cloud.IServiceStatusCallback");
      // A local match avoids parceling, and the status change runs synchronously on the caller's
      // thread.
      if ((iin != null) && ((iin instanceof IServiceStatusCallback))) {
        return (IServiceStatusCallback)iin;
      }
      return new ServiceStatusCallbackProxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    		  throws RemoteException
    {
      switch(code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("com.solvodor.iwds.cloud.IServiceStatusCallback");
        return true;
      // This case has no body and falls out of the switch to the code below, which handles
      // FIRST_CALL_TRANSACTION; the other listed codes return earlier.
      case FIRST_CALL_TRANSACTION:
      }
      data.enforceInterface("com.solvodor.iwds.cloud.IServiceStatusCallback");
      // Any nonzero int reads as true, so the proxy's 1 decodes as true and 0 as false.
      onEnableStatusChange(data.readInt() != 0);
      return true;
    }

    private static final class ServiceStatusCallbackProxy
      implements IServiceStatusCallback
    {
      private IBinder remote;

      ServiceStatusCallbackProxy(IBinder remote)
      {
        this.remote = remote;
      }

      public final IBinder asBinder()
      {
        return this.remote;
      }

      public final void onEnableStatusChange(boolean status)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.solvodor.iwds.cloud.IServiceStatusCallback");
          // The boolean goes over the wire as an int: true is written as 1 and false as 0.
          _data.writeInt(!status ? 0 : 1);
          // The call is one-way, so there is no reply and no waiting.
          this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }
    }
  }
}
