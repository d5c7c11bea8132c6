/*
 * Checks how Domain converts stored values. A JSON number is read back as several numeric types,
 * and a boolean asked for as an Integer is refused. A two-element array tagged "BLOB" comes back
 * as a char array, while other arrays come back as JSON. It also covers values copied from a
 * ConfigurationMap and the entry format of Utils' BLOB helpers.
 */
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
		Domain fromServer = new Domain("d", JsonParser.parseString("{\"port\":8443,\"on\":true,\"blob\":[\"BLOB\",\"data\"],\"pair\":[null,\"x\"]}").getAsJsonObject());
		assertEquals(Optional.of(8443), fromServer.getValue("port", Integer.class));
		assertEquals(Optional.of(8443f), fromServer.getValue("port", Float.class));
		assertEquals(Optional.of(8443L), fromServer.getValue("port", Long.class));
		assertEquals(Optional.of(8443d), fromServer.getValue("port", Double.class));
		assertEquals(8443, fromServer.getValue("port", Number.class).get().intValue());
		assertEquals(Optional.of(true), fromServer.getValue("on", Boolean.class));
		// A boolean asked for as Integer gives an empty Optional rather than an exception.
		assertEquals(Optional.empty(), fromServer.getValue("on", Integer.class));
		// The untyped getValue turns the tagged array into the chars of its second element.
		assertArrayEquals("data".toCharArray(), (char[]) fromServer.getValue("blob"));
		// An array whose first element is not "BLOB" comes back unchanged as a JSON element.
		assertEquals(JsonParser.parseString("[null,\"x\"]"), fromServer.getValue("pair"));

		ConfigurationMap map = new ConfigurationMap();
		map.setValue("blob", "data".toCharArray());
		map.setValue("name", "dsd");
		Domain copy = new Domain("d", map);
		// A char array stored in a ConfigurationMap survives the copy into a Domain and is
		// readable with char[].class.
		assertArrayEquals("data".toCharArray(), copy.getValue("blob", char[].class).get());
		assertEquals(Optional.of("dsd"), copy.getValue("name", String.class));

		String entry = Utils.makeBLOBEntry("data".getBytes(StandardCharsets.UTF_8));
		assertEquals("[BLOB,data]", entry);
		assertTrue(Utils.isBLOB(entry));
		// Data containing a comma still yields an entry that isBLOB recognises.
		assertTrue(Utils.isBLOB(Utils.makeBLOBEntry("a,b".getBytes(StandardCharsets.UTF_8))));
	}
}
