package org.velritor.lime;

import android.content.Context;
import android.widget.VideoView;

// Keeps the video's aspect ratio when measured, as VideoView's own measuring does.
public class CAspectVideoView extends VideoView
{
	public CAspectVideoView(Context pContext)
	{
		super(pContext);
	}
}
