/*
 * Records pointer events and keeps a history per native pointer id for multitouch tracking.
 * event() appends the coordinates, screen coordinates and timestamp to that pointer's GenTouches
 * entry. It also copies the values into the last* fields, which handlers such as Handkarten read
 * directly.
 */
package de.nornelin.gen;

import java.util.Vector;

public class GeneralMotionEvent {

	// actions

	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;
	public static final int ACTION_MOVE = 2;
	public static final int ACTION_CANCEL = 3;

	// last event info (plattform independent search queries)

	public long lastId;
	/**
	 * Coordinates in the view's own space, while lastScreenX/Y hold the screen position.
	 */
	public int lastX;
	public int lastY;
	public int lastScreenX;
	public int lastScreenY;
	public int lastAction;
	public long lastTimeStamp;
	
	// tracking of multitouch interactions
	
	Vector<GenTouches> list = new Vector();

	public void event(long nativId, int x, int y, int screenX, int screenY, int action, long timestamp) {

		// touch tracking

		GenTouches genTouch = getTouches(nativId);
		// The first event for an id creates its entry; later events only append to it.
		if (genTouch == null) {
			genTouch = new GenTouches();
			genTouch.nativId = nativId;
			list.add(genTouch);
		}
		genTouch.lastAction = action;
		genTouch.coords.add(new JvPoint(x, y));
		genTouch.screenCoords.add(new JvPoint(screenX, screenY));
		genTouch.timestamp.add(timestamp);

		// update lastEvent

		this.lastId = nativId;
		this.lastX = x;
		this.lastY = y;
		this.lastScreenX = screenX;
		this.lastScreenY = screenY;
		this.lastAction = action;
		this.lastTimeStamp = timestamp;

	}

	/**
	 * Linear search by id that returns null when the id was never seen.
	 */
	public GenTouches getTouches(long id) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).nativId == id)
				return list.get(i);
		return null;
	}

	// GenTouches
	
	public class GenTouches {
		/**
		 * One pointer's full history, with coords, screenCoords and timestamp appended in step so
		 * that index i describes the same event.
		 */
		public long nativId = 0;
		public int lastAction;
		public Vector<JvPoint> coords = new Vector();
		public Vector<JvPoint> screenCoords = new Vector();
		public Vector<Long> timestamp = new Vector();
	}
	
	// debugging

	public String toString() {
		// Lists only the points recorded for the most recent pointer id.
		String s = "";
		GenTouches touches = getTouches(lastId);
		for (int i = 0; touches != null && i < touches.coords.size(); i++)
			s += touches.coords.get(i).toString() + " ";
		return "GeneralMotionEvent: " + "ID:" + lastId + " " + "X:" + lastX + " " + "Y:" + lastY + " " + "Action:" + lastAction + " " + "Timestamp:" + lastTimeStamp + " " + "Points: [" + s + "]";
	}

}
