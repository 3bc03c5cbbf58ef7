/*
 * A client-side manager that keeps the service interface obtained when the connection comes up.
 * getBinder hands back that object's binder.
 */
package com.solvodor.iwds.smartspeech;

import android.content.Context;
import android.os.IBinder;

import com.solvodor.iwds.common.api.ServiceManagerContext;

public class RemoteSpeechServiceManager extends ServiceManagerContext {
	private IRemoteSpeechService service;

	public RemoteSpeechServiceManager(Context context) {
		super(context);
		this.m_serviceClientProxy = new ServiceClientProxy() {

			@Override
			public final void onServiceConnected(IBinder iBinder) {
				service = IRemoteSpeechService.Stub.asInterface(iBinder);
			}

			@Override
			public final void onServiceDisconnected(boolean unexpected) {

			}

			@Override
			public final IBinder getBinder() {
				// Fails with a null reference if called before onServiceConnected has set service.
				return service.asBinder();
			}
		};
	}
}
