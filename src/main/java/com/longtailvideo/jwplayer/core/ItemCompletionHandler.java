package com.longtailvideo.jwplayer.core;

import com.longtailvideo.jwplayer.media.playback.MediaHandler;
import com.longtailvideo.jwplayer.events.listeners.PlayerListeners;

/**
 * Hands the current media handler back to the player when an item completes.
 * 
 */
public final class ItemCompletionHandler implements PlayerListeners.OnCompleteListener {

	/**
	 * Must be set before the first item-complete event, or onItemComplete throws a
	 * NullPointerException.
	 */
	PlayerCore player;
	
	/**
	 * Activate the current handler if it is an item handler
	 * @see PlayerListeners.OnCompleteListener#onComplete()
	 */
	@Override
	public final void onComplete() {
		// currentIndex must lie within handlers. A null slot or a handler that is not an
		// ItemHandler is ignored.
		int current = player.handlerRegistry.currentIndex;
		MediaHandler handler = player.handlerRegistry.handlers[current];
		if (handler instanceof PlayerCore.ItemHandler)
			player.activate((PlayerCore.ItemHandler) handler); 
	}

}
