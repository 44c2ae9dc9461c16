/*
 * Application class that only runs the shared game application's startup.
 */
package com.tallara.kxxsc.vivo;

public class GameApp extends com.weltaria.game.GameApp {
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
