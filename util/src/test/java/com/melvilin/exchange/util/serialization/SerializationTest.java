/*
 * Round-trips beans through the XML and JSON serializers, checking quotes, backslashes, angle
 * brackets, ampersands and non-ASCII text. Each serializer writes only inner content. The tests
 * add a root bean element, brackets or braces before reading it back with XmlDeserializer or
 * org.json. The Bean mixes a string, primitives, a nested bean, a list of beans, a list of strings
 * and a map. sample() builds a new one on every call, so a fresh copy can serve as the expected
 * value. AJAXResponse's own XML and JSON output is checked last.
 */
package com.melvilin.exchange.util.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvilin.exchange.util.AJAXResponse;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SerializationTest {
	/**
	 * A nested bean with one property, used both alone and inside a list.
	 */
	public static class Child {
		private String name;
		public Child() { }
		public Child(String name) { this.name = name; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	public static class Bean {
		private String text;
		private int count;
		private char flag;
		private boolean active;
		private Child child;
		private List children;
		private List tags;
		private Map attrs;
		public String getText() { return text; }
		public void setText(String text) { this.text = text; }
		public int getCount() { return count; }
		public void setCount(int count) { this.count = count; }
		public char getFlag() { return flag; }
		public void setFlag(char flag) { this.flag = flag; }
		/**
		 * The boolean is read through a get-prefixed getter, not an is-prefixed one.
		 */
		public boolean getActive() { return active; }
		public void setActive(boolean active) { this.active = active; }
		public Child getChild() { return child; }
		public void setChild(Child child) { this.child = child; }
		public List getChildren() { return children; }
		public void setChildren(List children) { this.children = children; }
		public List getTags() { return tags; }
		public void setTags(List tags) { this.tags = tags; }
		public Map getAttrs() { return attrs; }
		public void setAttrs(Map attrs) { this.attrs = attrs; }
	}

	private static Bean sample() {
		Bean bean = new Bean();
		// Holds every XML special character, a backslash and Chinese text, so both formats must
		// escape and restore them.
		bean.setText("公文 <a> & 'q' \"d\" c:\\temp");
		bean.setCount(42);
		bean.setFlag('z');
		bean.setActive(true);
		bean.setChild(new Child("子"));
		bean.setChildren(new ArrayList(Arrays.asList(new Child("一"), new Child("二"))));
		bean.setTags(new ArrayList(Arrays.asList("甲", "it's", "a\\b")));
		Map attrs = new HashMap();
		// The key and value carry a quote and a backslash, to test escaping inside map entries.
		attrs.put("k'1", "v\\1");
		bean.setAttrs(attrs);
		return bean;
	}

	@Test
	public void xmlRoundTrip() {
		StringWriter sw = new StringWriter();
		new BeanXMLSerializer().serialize(sample(), sw);
		// The serializer writes only the properties. The declaration and the bean element with its
		// type attribute are added here, with CRLF line ends.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<bean type=\"" + Bean.class.getName() + "\">\r\n"
				+ sw + "</bean>\r\n";

		Bean back = (Bean) new XmlDeserializer().deserialize(xml, Bean.class);

		assertEquals("公文 <a> & 'q' \"d\" c:\\temp", back.getText());
		assertEquals(42, back.getCount());
		assertEquals('z', back.getFlag());
		assertTrue(back.getActive());
		assertEquals("子", back.getChild().getName());
		assertEquals(2, back.getChildren().size());
		assertEquals("二", ((Child) back.getChildren().get(1)).getName());
		assertEquals(Arrays.asList("甲", "it's", "a\\b"), back.getTags());
		// HashMap equality compares entries, so their order does not matter.
		assertEquals(sample().getAttrs(), back.getAttrs());
	}

	@Test
	public void listOfIntegersReadsBack() {
		Bean bean = sample();
		// Integers in a list must read back as Integer, not as String.
		bean.setTags(new ArrayList(Arrays.asList(Integer.valueOf(3), Integer.valueOf(14))));
		StringWriter sw = new StringWriter();
		new BeanXMLSerializer().serialize(bean, sw);
		Bean back = (Bean) new XmlDeserializer().deserialize(
				"<bean type=\"" + Bean.class.getName() + "\">" + sw + "</bean>", Bean.class);
		assertEquals(Arrays.asList(Integer.valueOf(3), Integer.valueOf(14)), back.getTags());
	}

	@Test
	public void deserializerReadsEachSourceAfreshAndUntypedListsAsText() {
		// One deserializer is reused, and the second result must not carry anything over from the
		// first.
		XmlDeserializer deserializer = new XmlDeserializer();
		String bean = "<bean type=\"" + Bean.class.getName() + "\">";
		Bean first = (Bean) deserializer.deserialize(bean + "<text>一</text></bean>", Bean.class);
		Bean second = (Bean) deserializer.deserialize(
				bean + "<text>二</text><tags type=\"java.util.List\"><listItem>甲</listItem></tags></bean>", Bean.class);
		assertEquals("一", first.getText());
		assertEquals("二", second.getText());
		assertEquals(Arrays.asList("甲"), second.getTags());
	}

	@Test
	public void nullItemsKeysAndValuesAreWritten() {
		StringWriter sw = new StringWriter();
		new ListJSONSerializer().serialize(new ArrayList(Arrays.asList("a", null)), sw);
		// The output is the list without brackets, which are added here so org.json can parse it.
		// The null item must come out as JSON null.
		JSONArray strings = new JSONArray("[" + sw + "]");
		assertEquals("a", strings.getString(0));
		assertTrue(strings.isNull(1));
		sw = new StringWriter();
		new ListJSONSerializer().serialize(new ArrayList(Arrays.asList(null, null)), sw);
		// A list of only nulls still yields two items.
		assertEquals(2, new JSONArray("[" + sw + "]").length());
		sw = new StringWriter();
		new ListXMLSerializer().serialize(new ArrayList(Arrays.asList(null, null)), sw);
		// In XML a null item becomes an empty element, and each line ends with CRLF.
		assertEquals("<listItem></listItem>\r\n<listItem></listItem>\r\n", sw.toString());

		Map map = new HashMap();
		map.put(null, "v");
		map.put("k", null);
		sw = new StringWriter();
		new MapJSONSerializer().serialize(map, sw);
		// A map is written as an array of objects with key and value fields. Here JSON null is
		// turned back into Java null so that the rebuilt map equals the original.
		JSONArray entries = new JSONArray("[" + sw + "]");
		Map back = new HashMap();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			back.put(entry.isNull("key") ? null : entry.get("key"), entry.isNull("value") ? null : entry.get("value"));
		}
		assertEquals(map, back);
		sw = new StringWriter();
		new MapXMLSerializer().serialize(map, sw);
		// In XML a null key or value becomes an empty element.
		assertTrue(sw.toString(), sw.toString().contains("<mapKey></mapKey>\r\n<mapValue>v</mapValue>"));
		assertTrue(sw.toString(), sw.toString().contains("<mapKey>k</mapKey>\r\n<mapValue></mapValue>"));
	}

	@Test
	public void jsonParsesBackWithQuotesAndBackslashes() {
		StringWriter sw = new StringWriter();
		new BeanJSONSerializer().serialize(sample(), sw);
		// Braces are added around the property list. Parsing with org.json proves the escaping
		// yields valid JSON.
		JSONObject json = new JSONObject("{" + sw + "}");

		assertEquals("公文 <a> & 'q' \"d\" c:\\temp", json.getString("text"));
		assertEquals(42, json.getInt("count"));
		// A char is written as a one-character string.
		assertEquals("z", json.getString("flag"));
		assertTrue(json.getBoolean("active"));
		assertEquals("子", json.getJSONObject("child").getString("name"));
		assertEquals("二", json.getJSONArray("children").getJSONObject(1).getString("name"));
		JSONArray tags = json.getJSONArray("tags");
		assertEquals("it's", tags.getString(1));
		assertEquals("a\\b", tags.getString(2));
		// The map's single entry is the first object of the attrs array.
		JSONObject attr = json.getJSONArray("attrs").getJSONObject(0);
		assertEquals("k'1", attr.getString("key"));
		assertEquals("v\\1", attr.getString("value"));
	}

	@Test
	public void ajaxResponse() {
		AJAXResponse response = new AJAXResponse("完成", 0);
		// Without the XML declaration, the output starts directly with the response element.
		response.setOutputXMLPI(false);
		String xml = response.toXML();
		assertTrue(xml, xml.startsWith("<response>"));
		assertTrue(xml, xml.contains("<message>完成</message>"));
		assertTrue(xml, xml.contains("<status>0</status>"));
		// The fields come out in the order message, status, tag; the three-argument constructor
		// supplies the tag.
		assertEquals("{\"message\":\"完成\",\"status\":-1,\"tag\":\"t\"}", new AJAXResponse("完成", -1, "t").toJSON());
		// The backslash, quotes and CRLF in the message, and the trailing backslash in the tag,
		// must all survive JSON escaping.
		JSONObject json = new JSONObject(new AJAXResponse("c:\\temp \"x\"\r\n", 1, "a\\").toJSON());
		assertEquals("c:\\temp \"x\"\r\n", json.getString("message"));
		assertEquals("a\\", json.getString("tag"));
	}
}
