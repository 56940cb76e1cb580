// Part of the sign-in stand-ins (QQ/Tencent and Sina Weibo): reads the identity a sign-in
// completes with from identities.properties beside this file (the system property
// social.identities names another file).
package social;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Identities {
	public static final String FILE = "stubs/social/identities.properties";

	/** The value written for key (e.g. qq.openid), or null when the file has none. */
	public static String get(String key) {
		Properties identities = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(System.getProperty("social.identities", FILE)),
				StandardCharsets.UTF_8)) {
			identities.load(in);
		} catch (IOException e) {
			return null;
		}
		String value = identities.getProperty(key, "").trim();
		return value.isEmpty() ? null : value;
	}
}
