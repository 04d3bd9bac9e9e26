/*
 * Handles the reply to one of several score requests issued together. Each response is moved onto
 * the GL thread. There the first record whose application id equals app_id is appended to the
 * shared CFacebookIntegration.m_DataConcat, and the shared m_NumberOfRequests counter is
 * decremented. When that counter reaches zero, the collected string goes to
 * "onGetScoresCompleted". Running every completion on the GL thread serializes the updates to the
 * shared counter and buffer.
 */
package org.velritor.lime;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.inertiasoftware.justescape.R;

import org.json.JSONArray;
import org.json.JSONObject;

	class CompleteFriendScore implements Request.Callback
	{
		CFacebookIntegration m_Instance;
		Context m_Context;
		public CompleteFriendScore(CFacebookIntegration pInstance, Context pContext)
		{
			m_Instance = pInstance;
			m_Context = pContext;
		}
		
		public void completed(Response r)
		{
			// Failed responses still decrement the counter, so one error does not hold back the
			// final callback.
			boolean isError =  r.getError() != null;
			if( isError)
			{
				Log.e("facebook", r.getError().toString() );
			}
			else
			{
				processJSON(r);
			}
			CFacebookIntegration.m_NumberOfRequests--;
			
			if( CFacebookIntegration.m_NumberOfRequests == 0 )
			{
				// send data to haxe side after all requests have been completed
				
				String szData = CFacebookIntegration.m_DataConcat;
				// The buffer is cleared before the callback so the next batch starts empty.
				CFacebookIntegration.m_DataConcat = "";

				CFacebookIntegration.m_Callback.call1( "onGetScoresCompleted" , szData );
				
			}
		}
		
		public void processJSON(Response r)
		{
			
		// append the first score in the reply that belongs to this app to m_DataConcat
			
			JSONObject jData = r.getGraphObject().getInnerJSONObject();
			
			try
			{
				JSONArray jRecordArray = jData.getJSONArray("data");
				if( jRecordArray != null )
				{
					int nArraySize = jRecordArray.length();
					
					for( int nIndex = 0; nIndex < nArraySize; nIndex++ )
					{
						JSONObject jRecord = jRecordArray.getJSONObject(nIndex);
						if( jRecord != null )
						{
							int nScore = jRecord.getInt( "score" );
							
							JSONObject user = jRecord.getJSONObject( "user" );
							JSONObject application = jRecord.getJSONObject( "application" );
							
							if( user != null  &&  application != null )
							{
								
								Resources res = m_Context.getResources();
								if( application.getString( "id" ).equalsIgnoreCase( res.getString(R.string.app_id) ) )
								{
									// Each entry has the form "id,name,score::". For example, user
									// 42 named Ann with score 300 adds "42,Ann,300::".
									CFacebookIntegration.m_DataConcat += user.getString( "id" ) + "," + user.getString( "name" ) + "," + nScore + "::";
									// stop at the first matching score
									break;
								}
								
							}
						}
					}
				}
			}
			catch( Exception e )
			{
				// A missing key or bad value ends the scan here, and completed still decrements
				// the counter.
				Log.i("facebook", "Exception: " + e.toString() );
			}
		}

		public void onCompleted(final Response response) 
		{
			            
			
			// Queuing onto the GL thread keeps completed from running concurrently with other
			// responses or the render loop.
			CFacebookIntegration.m_View.queueEvent(new Runnable() {
			    public void run() 
			    {
			    	completed(response);
			    }
			});

		}
	}
