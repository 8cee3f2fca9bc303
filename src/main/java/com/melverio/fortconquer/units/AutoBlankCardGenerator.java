package com.melverio.fortconquer.units;

import com.melverio.fortconquer.kits.ObjectGenerator;

class AutoBlankCardGenerator implements ObjectGenerator {

	@Override
	public Object newObject() {
		// Cards made here free themselves on detach, unlike POOL cards.
		return new BlankCard() {

			// Return the card to its pool once it is detached
			public void onDetached() {
				super.onDetached();
				
				free();
			}
		};
	}
	
}
