package zalmeno.dsd.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

public class ValuesTest {

	@Test
	public void typedAndBlobValues() {
		Domain fromServer = new Domain("d", JsonParser.parseString("{\"port\":8443,\"on\":true,\"blob\":[\"BLOB\",\"data\"]}").getAsJsonObject());
		assertEquals(Optional.of(8443), fromServer.getValue("port", Integer.class));
		assertEquals(Optional.of(8443f), fromServer.getValue("port", Float.class));
		assertEquals(Optional.of(true), fromServer.getValue("on", Boolean.class));
		assertEquals(Optional.empty(), fromServer.getValue("on", Integer.class));
		assertArrayEquals("data".toCharArray(), (char[]) fromServer.getValue("blob"));

		ConfigurationMap map = new ConfigurationMap();
		map.setValue("blob", "data".toCharArray());
		map.setValue("name", "dsd");
		Domain copy = new Domain("d", map);
		assertArrayEquals("data".toCharArray(), copy.getValue("blob", char[].class).get());
		assertEquals(Optional.of("dsd"), copy.getValue("name", String.class));

		String entry = Utils.makeBLOBEntry("data".getBytes(StandardCharsets.UTF_8));
		assertEquals("[BLOB,data]", entry);
		assertTrue(Utils.isBLOB(entry));
	}
}
