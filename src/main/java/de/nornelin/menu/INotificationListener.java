/*
 * Receives notifications as key/value tables with an execution mode, and notification ids.
 */
package de.nornelin.menu;

import java.util.Hashtable;

public interface INotificationListener {
	boolean onNewNotification(Hashtable<String, String> note, int execMode);

	void onNewNotificationId(String id);
}
