/*
 * Checks that Log routes messages to a bound logger factory or to a logger set directly. It does
 * this by letting a DomainHTTPProvider without credentials log its first step and fail, while an
 * EventRecordingLogger captures the event in a queue.
 */
package zalmeno.dsd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import example.Example;

import org.junit.After;
import org.junit.Test;
import org.slf4j.event.EventRecordingLogger;
import org.slf4j.event.SubstituteLoggingEvent;
import org.slf4j.helpers.SubstituteLogger;

import java.util.ArrayDeque;
import java.util.Queue;

import zalmeno.dsd.core.http.DomainHTTPProvider;

public class LogTest {

	/**
	 * Resets both bindings to null after each test so neither carries over into other tests.
	 */
	@After
	public void unbind() {
		Log.bindFactory(null);
		Log.setLogger(null);
	}

	private static String firstMessage(Queue<SubstituteLoggingEvent> events) {
		// a provider with no user logs its first step, then fails
		DomainHTTPProvider provider = new DomainHTTPProvider(Example.settings("localhost", 1, null, null));
		assertThrows(IllegalArgumentException.class, provider::availableDomains);
		// peek returns the oldest event, which is the first message the call logged.
		return events.peek().getMessage();
	}

	@Test
	public void logsThroughTheBoundFactoryOrTheSetLogger() {
		Queue<SubstituteLoggingEvent> bound = new ArrayDeque<>();
		Log.bindFactory(name -> new EventRecordingLogger(new SubstituteLogger(name, bound, false), bound));
		Log.setLogger(null);
		assertEquals("Get available domains: ", firstMessage(bound));
		// The bound factory was asked for a logger named after Constants.APP_NAME.
		assertEquals(Constants.APP_NAME, bound.peek().getLoggerName());

		Queue<SubstituteLoggingEvent> set = new ArrayDeque<>();
		// The factory from the first half is still bound here, yet the message reaches the set
		// logger.
		Log.setLogger(new EventRecordingLogger(new SubstituteLogger("set", set, false), set));
		assertEquals("Get available domains: ", firstMessage(set));
	}
}
