// Stand-in for the Lime engine's HaxeObject, the Haxe side's callback object handed in through JNI.
// Each call prints the call that Haxe would receive, one line on standard output.
package org.velritor.lime;

public class HaxeObject
{
	public Object call0(String function)
	{
		System.out.println(function + "()");
		return null;
	}

	public Object call1(String function, Object arg)
	{
		System.out.println(function + "(" + arg + ")");
		return null;
	}
}
