/*
 * Routes debug messages to a single static listener, queueing them in a pending list until a
 * listener exists; every log overload ends in dispatchLog. The timer overload stores a start time
 * per name, and a later call with start false appends the elapsed milliseconds. The map and list
 * overloads put the collection's size in front of the message.
 */
package com.miterix;

import com.kore.KoreHashMap;

import java.util.ArrayList;
import java.util.List;

public class Debugger {
	protected static DebugLogListener listener;

	public interface DebugLogListener
	{
		void onDebugLogUpdated(String tag, String name, Object o);
	}

	public static String getLogIds(List<KoreHashMap<String, Object>> list)
	{
		String out = "";
		for (KoreHashMap<String, Object> map : list)
		{
			// Each entry adds a newline, then the uuid and name separated by a space, so an empty
			// list gives an empty string.
			out += "\n" + map.get("uuid") + " " + map.get("name");
		}
		return out;
	}

	private static KoreHashMap<String, Long> timers = new KoreHashMap<>();
	static List<DebuggerPending> pendingLogs = new ArrayList<>();

	/** Forwards a log entry to the listener, or queues it until a listener is set. */
	private static synchronized void dispatchLog(String tag, String s, Object o)
	{
		if (listener != null)
		{
			List<DebuggerPending> log = pendingLogs;
			if (log != null)
			{
				for (DebuggerPending p : log)
				{
					listener.onDebugLogUpdated(p.tag, p.message, p.payload);
				}
				// Queued entries are replayed once, in arrival order and before the current entry,
				// then the list is dropped so they are not delivered again.
				pendingLogs = null;
			}

			listener.onDebugLogUpdated(tag, s, o);
		}
		else
		{
			DebuggerPending pending = new DebuggerPending();
			pending.tag = tag;
			pending.message = s;
			pending.payload = o;

			pendingLogs.add(pending);
		}
	}

	public static void log(String tag, String s, boolean start, String timerName)
	{
		Long ms;
		if (start)
		{
			ms = System.currentTimeMillis();
			synchronized (Debugger.class)
			{
				timers.put(timerName, ms);
			}
		}
		else
		{
			synchronized (Debugger.class)
			{
				ms = timers.get(timerName);
			}
			// A name that was never started counts from 0, so the appended figure is then the
			// whole current epoch time in milliseconds.
			if (ms == null) ms = 0l;

			long ms2 = System.currentTimeMillis();
			s += "\n" + (ms2 - ms) + "ms";
		}

		dispatchLog(tag, s, null);
	}

	public static void log(String tag, String s)
	{
		dispatchLog(tag, s, null);
	}

	public static void log(String tag, String s, Object o)
	{
		dispatchLog(tag, s, o);
	}

	public static void log(String tag, String s, KoreHashMap<String, Object> map)
	{
		s = map.size() + " " + s;
		dispatchLog(tag, s, map);
	}

	public static void log(String tag, String s, List<KoreHashMap<String, Object>> list)
	{
		s = list.size() + " " + s;
		dispatchLog(tag, s, list);
	}
}
