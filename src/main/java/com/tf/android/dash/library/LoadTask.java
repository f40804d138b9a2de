/*
 * A Runnable that binds a LoadController owner to a replay flag, both fixed when it is
 * constructed.
 */
package com.tf.android.dash.library;

final class LoadTask implements Runnable {

	private final boolean replay;

	final LoadController owner;

	LoadTask(LoadController owner, boolean replay) {
		this.owner = owner;
		this.replay = replay;
	}

	@Override
	public void run() {
	}
}
