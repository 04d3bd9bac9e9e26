// Stand-in for the Lime engine's GL view: the engine's renderer is not rebuilt, so queueEvent runs
// the event at once, where the renderer thread would.
package org.velritor.lime;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class EngineView extends GLSurfaceView
{
	public EngineView(Context context)
	{
		super(context);
	}

	@Override
	public void queueEvent(Runnable r)
	{
		r.run();
	}
}
