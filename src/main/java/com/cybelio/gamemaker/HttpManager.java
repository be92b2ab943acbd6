/*
 * Runs an HTTP GET on a fresh thread and posts the outcome to the given Handler as one message
 * whose what is aTag and obj is aArgs. The whole body is buffered in memory. Any exception gives
 * SUCCESS 0 and no Data, including an error status, for which HttpURLConnection's getInputStream
 * throws.
 */
package com.cybelio.gamemaker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpManager
{
	// The reply's data holds SUCCESS (1 when the server answered with a body, else 0) and Data.
	public void startGet(final int aTag, final String[] aArgs, final String aUrl, final Map<String, String> aHeaders, final Handler aHandler)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Bundle tData = new Bundle();
				try
				{
					HttpURLConnection tConnection = (HttpURLConnection)new URL(aUrl).openConnection();
					if (aHeaders != null)
						for (Map.Entry<String, String> tHeader : aHeaders.entrySet())
							tConnection.setRequestProperty(tHeader.getKey(), tHeader.getValue());
					ByteArrayOutputStream tBody = new ByteArrayOutputStream();
					try (InputStream tInput = tConnection.getInputStream())
					{
						FileHelper.copyStream(tInput, tBody);
					}
					finally
					{
						// Runs in finally so the connection is released even when reading fails.
						tConnection.disconnect();
					}
					tData.putInt("SUCCESS", tBody.size() > 0 ? 1 : 0);
					tData.putByteArray("Data", tBody.toByteArray());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					tData.putInt("SUCCESS", 0);
				}
				// Reached on both the success and the failure path, so the handler always gets
				// exactly one reply.
				Message tMsg = aHandler.obtainMessage(aTag, aArgs);
				tMsg.setData(tData);
				aHandler.sendMessage(tMsg);
			}
		}).start();
	}
}
