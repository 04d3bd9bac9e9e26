/*
 * Keeps the calls in a list rather than printing them as HaxeObject does, so tests can compare
 * them in order with assertEquals.
 */
package org.velritor.lime;

import java.util.ArrayList;
import java.util.List;

// Records what Haxe receives, as "function(argument)".
class RecordingHaxeObject extends HaxeObject
{
	final List<String> calls = new ArrayList<>();

	@Override
	public Object call0(String function)
	{
		calls.add(function + "()");
		return null;
	}

	@Override
	public Object call1(String function, Object arg)
	{
		calls.add(function + "(" + arg + ")");
		return null;
	}
}
