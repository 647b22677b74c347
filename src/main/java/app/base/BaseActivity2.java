/*
 * Declares the abstract operations an activity offers: closing, looking up localized messages,
 * switching language.
 */
package app.base;

public abstract class BaseActivity2 {

	public abstract void close();
	public abstract String getLocalizedMessageResource(String key);
	public abstract String getLocalizedMessageResource(String key, String string);
	public abstract void changeLang(String lang);

}
