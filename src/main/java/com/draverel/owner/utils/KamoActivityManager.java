/*
 * Holds a process-wide singleton list of open activities in the order they were added, so screens
 * can be finished together. Activities are added and removed by callers. finishAllActivities
 * finishes them newest first and clears the list, and killMyProcess does the same before killing
 * its own process.
 */
package com.draverel.owner.utils;

import android.app.Activity;

import java.util.LinkedList;

public class KamoActivityManager
{

	private LinkedList<Activity> mActivityStack = new LinkedList<Activity>();
	private static KamoActivityManager instance;

	private KamoActivityManager()
	{
	}

	public static KamoActivityManager getInstance()
	{
		if (instance == null)
			instance = new KamoActivityManager();
		return instance;
	}

	public void addActicity(Activity act)
	{
		mActivityStack.addLast(act);
	}

	public void removeActivity(Activity act)
	{
		mActivityStack.remove(act);
	}

	/**
	 * 关闭所有Activity
	 */
	public void finishAllActivities()
	{
		int nCount = mActivityStack.size();
		for (int i = nCount - 1; i >= 0; --i)
		{
			Activity activity = mActivityStack.get(i);
			activity.finish();
		}
		mActivityStack.clear();
        
		
	}

	/**
	 * 从栈底开始依次关闭所有Activity
	 */
	public void finishPreActivities()
	{
		while (mActivityStack.size() >= 1)
		{
			// Removing before finish shrinks the list on each pass, so the loop closes the oldest
			// activity first and stops once the list is empty.
			Activity activity = mActivityStack.remove(0);
			activity.finish();
		}
	}

	public int getActivityCount()
	{
		return mActivityStack.size();
	}
	
	public void killMyProcess()
	{
		finishAllActivities();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
