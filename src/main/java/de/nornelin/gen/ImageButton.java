/*
 * Image view that acts as a button. While enabled, a press-down event passes its action code to
 * the receiver, and disabling dims it to half opacity.
 */
package de.nornelin.gen;

public class ImageButton extends ImageView {
	public int action;
	boolean enabled=true;
	ActionReceiver receiver;
	
	public ImageButton(String imageName, int action, ActionReceiver receiver) {
		super(imageName);
		this.action = action;
		this.receiver = receiver;
	}

	public void motionEvent(GeneralMotionEvent event) {
		// Fires on press rather than release; with no receiver, or while disabled, the press is
		// ignored.
		if (enabled&&event.lastAction == GeneralMotionEvent.ACTION_DOWN&&receiver!=null)
			receiver.action(action);
	}
	
	public void setEnabled(boolean enabled) {
		// Only a real change of state alters the alpha. A visible button fades through an
		// animation of duration 5, while a hidden one gets the alpha set immediately.
		if (this.enabled != enabled) {
			this.enabled = enabled;
						
			if (isVisible()) {
				NativAnimation anim = new NativAnimation(this);
				anim.setType(NativAnimation.TYPE_MIXANIM);
				anim.setDuration(5);
				anim.setAlpha(enabled ? 1.0f : 0.5f);
				addAnimation(anim);
			} else {
				setAlpha(enabled ? 1.0f : 0.5f);
			}
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public ActionReceiver getReceiver() {
		return receiver;
	}
	
	public void setReceiver(ActionReceiver receiver) {
		this.receiver = receiver;
	}
	
}
