package org.velritor.lime;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

public class CFacebookIntegration
{
	public static HaxeObject m_Callback = null;
	public static GLSurfaceView m_View = null;
	public static Context m_Context = null;
	static Activity m_Activity = null;
	public static CFacebookIntegration m_Instance = null;
	// Score requests still to answer, and the scores collected from those that have.
	public static int m_NumberOfRequests = 0;
	public static String m_DataConcat = "";

	public CFacebookIntegration(Activity pActivity, Context pContext, GLSurfaceView pView)
	{
		m_Instance = this;
		m_Activity = pActivity;
		m_Context = pContext;
		m_View = pView;
	}

	public static void setHaxeCB(HaxeObject callback)
	{
		m_Callback = callback;
	}

	// Sends one score request for each of the friend ids, which are separated by ::.
	public static void getScores(String szFriendIDs)
	{
		String[] aFriendIDs = szFriendIDs.split("::");
		m_NumberOfRequests = aFriendIDs.length;
		for (String szFriendID : aFriendIDs)
		{
			new Request(Session.getActiveSession(), szFriendID + "/scores", null, HttpMethod.GET,
				new CompleteFriendScore(m_Instance, m_Context)).executeAsync();
		}
	}
}
