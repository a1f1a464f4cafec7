package com.lanvelor.epub;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Get device ID.
 */
public class DeviceUtil {

	private static final String TAG = "DeviceUtil";

	/**
	 * Keep installation ID in a file. If the file does not exist, a random UUID
	 * is written to it.
	 */
	private static final String INSTALLATION = "INSTALLATION.mdat";

	private static final String ID_DEFAULT = "no_id_00000000000000000000";

	private static String sID = null;

	public static String sRecentException = null;

	/**
	 * @return true only if the ID had already been set before this call.
	 */
	public static synchronized boolean init(Context context, String installation_dir) {
		if (sID != null) {
			return true;
		}

		sID = generateUUID(context);

		if (sID == null) {
			sID = ID_DEFAULT;
		}

		return false;
	}

	/**
	 * Public method allows caller to get device ID, which is generated in
	 * init().
	 * @return Device ID.
	 */
	public static String getDeviceId() {
		if (sID == null) {
			throw new IllegalArgumentException("Call DeviceUtil.init() first");
		}

		return sID;
	}

	private synchronized static String initId(Context context, String installation_dir) {
		if (sID == null) {
			File installation = new File(installation_dir, INSTALLATION);
			try {
				if (!installation.exists())
					writeInstallationFile(installation);
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				e.printStackTrace();
				sRecentException = e.toString();
			}
		}
		return sID;
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation) throws IOException {
		installation.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}

	// Only the Android ID feeds the UUID; the low 64 bits are always zero.
	private static String generateUUID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		androidId = "" + androidId;

		UUID uuid = new UUID(androidId.hashCode(), 0L);
		return uuid.toString();
	}

}
