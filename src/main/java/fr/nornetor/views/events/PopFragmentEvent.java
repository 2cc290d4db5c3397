/*
 * Holds the options for popping fragments; each constructor sets one option and leaves the others
 * at their defaults: resume, no target class, one fragment, no listener.
 */
package fr.nornetor.views.events;

public class PopFragmentEvent {

	public interface PopFragmentListener {
		public void onFragmentPop();
	}
	
	public boolean shouldResume = true;
	public String until = null;
	public int number = 1;
	public PopFragmentListener listener = null;
	
	public PopFragmentEvent()  { 
		
	}

	public PopFragmentEvent(PopFragmentListener listener) {
		this.listener = listener;
		
	}

	/**
	 * Only the class name is kept, so the pop target is matched by name.
	 */
	public PopFragmentEvent(Class until) {
		this.until = until.getName();
		
	}

	public PopFragmentEvent(int number) {
		this.number = number;
		
	}

	public PopFragmentEvent(boolean shouldResume) {
		this.shouldResume = shouldResume;
	}
}
