/*
 * Loads the "nmsssa" native library when the class is loaded and starts the NmssSa security layer
 * at app start-up. When the platform attaches the provider, it hands the context to a native
 * method and registers activity lifecycle callbacks on the Application. The provider serves no
 * data: every query and change method returns null or 0.
 */
package nmss.app;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

public final class NmssProvider extends ContentProvider 
{
	private native boolean 			iiiiIiiIiiIii(Context context); 

	static {
		// A load failure is ignored here, but calling the native method later would then throw
		// UnsatisfiedLinkError.
		try {
			System.loadLibrary("nmsssa");
		} catch (UnsatisfiedLinkError e) {	
		}
	}

	
	@Override
	public void attachInfo(Context context, ProviderInfo info)
	{
		// The superclass call comes first so the provider's context is set up before the native
		// code runs.
		super.attachInfo(context,info);
		iiiiIiiIiiIii(context);
	}
		

	
	@Override
	public boolean onCreate()
	{
		
		Context context = getContext();
		if (context != null) 
		{				
			Application application = (Application)context.getApplicationContext();
			if(application != null)
			{
				// Obtains the shared NmssSa instance before the lifecycle callbacks are
				// registered.
				NmssSa.getInstObj();
				application.registerActivityLifecycleCallbacks(new NmssActivityCalbacks());
			}
		}
		
		return false;
	}	

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
