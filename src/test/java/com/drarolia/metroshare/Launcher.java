package com.drarolia.metroshare;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app: the stand-in server, then the manifest's launcher in Robolectric, on to the main screen it reaches. */
public class Launcher {

	public static void main(String[] args) {
		// Runs AppStart through JUnit so Robolectric's runner sets up the Android environment.
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exit code 0 only if the run passed; each failure's trace is printed first.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
