/* Stand-in for the AndEngine GLES1 engine: a time-driven change of an item (written for this project, not the real engine). */
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	void reset();
	boolean isFinished();
	boolean isRemoveWhenFinished();
	void setRemoveWhenFinished(boolean pRemoveWhenFinished);
	IModifier<T> deepCopy();
	float getSecondsElapsed();
	float getDuration();
	/** Advances by up to pSecondsElapsed and returns the seconds actually used. */
	float onUpdate(float pSecondsElapsed, T pItem);
	void addModifierListener(IModifierListener<T> pModifierListener);
	boolean removeModifierListener(IModifierListener<T> pModifierListener);

	public interface IModifierListener<T> {
		void onModifierStarted(IModifier<T> pModifier, T pItem);
		void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}
