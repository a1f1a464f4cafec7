/*
 * Checks three small utilities in one test. A setting answers the given default until a value is
 * saved for its key. Logging writes one line per message into log.txt under CommonCache.GetPath(),
 * and each line starts with a date-time stamp. The device id is a UUID string, and a second init
 * with other text keeps the first id.
 */
package com.lanvelor;

import static com.lanvelor.Books.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvelor.cache.CommonCache;
import com.lanvelor.epub.DeviceUtil;
import com.lanvelor.util.FileUtil;
import com.lanvelor.util.SharedSetting;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

@RunWith(EpcTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsLogAndDeviceId() throws Exception {
		assertEquals("def", SharedSetting.getSetting(app(), SharedSetting.P_SAVE_EPC_PATH, "def"));
		SharedSetting.saveSetting(app(), SharedSetting.P_SAVE_EPC_PATH, "/books");
		assertEquals("/books", SharedSetting.getSetting(app(), SharedSetting.P_SAVE_EPC_PATH, "def"));

		File log = new File(CommonCache.GetPath() + "log.txt");
		log.delete();
		FileUtil.Log("第一行");
		// A null message adds no line, so three calls leave exactly two lines in the file.
		FileUtil.Log(null);
		FileUtil.Log("second");
		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals(2, lines.size());
		// The stamp is date, space, time, then a colon before the message text, e.g. "2024-01-02
		// 03:04:05:" followed by the text.
		assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:第一行"));
		// loadAFileToStringDE3 must read the log back as the same lines, each one ended by a
		// newline.
		assertEquals(String.join("\n", lines) + "\n", FileUtil.loadAFileToStringDE3(log));

		DeviceUtil.init(app(), "x");
		String id = DeviceUtil.getDeviceId();
		// Parsing the id as a UUID and printing it back must give the same string, so the id is in
		// canonical UUID form.
		assertEquals(id, UUID.fromString(id).toString());
		DeviceUtil.init(app(), "y");
		assertEquals(id, DeviceUtil.getDeviceId());
	}
}
