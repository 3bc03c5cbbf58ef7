/*
 * Adapts the ILoginListener Binder callback to plain overridable methods that run on the thread
 * that created this object. Binder calls on stub post message 1 for success, or message 2 with the
 * error code in arg1 and the text in obj. The handler unpacks these and calls onSuccess or
 * onFailure, which subclasses override.
 */
package com.solvodor.iwds.cloud;

import android.os.Handler;
import android.os.Message;

public class LoginListener
{
  ILoginListener stub = new ILoginListener.Stub()
  {
    public final void onSuccess()
    {
      Message.obtain(LoginListener.this.handler, 1).sendToTarget();
    }

    public final void onFailure(int errorCode, String errorInfo)
    {
      Message.obtain(LoginListener.this.handler, 2, errorCode, 0, errorInfo).sendToTarget();
    }
  };

  /**
   * The no-argument Handler binds to the Looper of the constructing thread, so that thread must
   * have a Looper.
   */
  private final Handler handler = new Handler() {
      public final void handleMessage(Message msg) {
        switch (msg.what)
        {
        default:
          break;
        case 1:
          LoginListener.this.onSuccess();
          break;
        case 2:
          LoginListener.this.onFailure(msg.arg1, (String)msg.obj);
        }
      }
    };

  public void onSuccess()
  {
  }

  public void onFailure(int errorCode, String errorInfo)
  {
  }

  final void postFailure(String errorInfo)
  {
    // Reports a locally detected failure through the same message path, using -1 as the error
    // code.
    Message.obtain(this.handler, 2, -1, 0, errorInfo).sendToTarget();
  }
}
