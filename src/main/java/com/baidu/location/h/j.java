/*
 * Abstract base in which every method does nothing or returns a fixed default (null or 0), so
 * subclasses override only what they need.
 */
package com.baidu.location.h;

public abstract class j {
	public void C(String s) {}

	public h cO()
	{
		return null;
	}

	public synchronized void cP() {}

	public String cQ()
	{
		return null;
	}

	public int cR()
	{
		return 0;
	}

	public int cS()
	{
		return 0;
	}

	public synchronized void cT() {}

	public void goto__2(int i) {}

	public String int__3(h value)
	{
		return null;
	}

	public void long__2(int i) {}
}
