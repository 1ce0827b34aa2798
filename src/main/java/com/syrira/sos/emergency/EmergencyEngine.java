/*
 * Drives an emergency workflow read from a raw JSON resource. The single engine parses screen
 * types and screen definitions into a map of Screen records, then turns a screen into an Intent
 * for the activity class mapped to that screen's type. Each built intent adds the screen id to a
 * breadcrumb list, which trackBreadcrumb joins into an analytics page path and popBreadcrumb
 * trims. A Session holds string variables that evaluateString substitutes into @{name} references,
 * plus dial state that navigate uses to send screens to their bypass target.
 */
package com.syrira.sos.emergency;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirerio.toolkit.NascentApplication;
import com.syrira.sos.R;
import com.syrira.sos.SOSApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Only getInstance creates it, so the screens, breadcrumbs and session are shared by every caller.
 */
public final class EmergencyEngine
{
	//
	// PROTECTED CONSTANTS
	//
	
	protected static final String INTENT_KEY_SCREEN_ID               = "screenId";
	protected static final String INTENT_KEY_TIMESTAMP               = "timestamp";
	
	/**
	 * Top-level keys of the workflow JSON read by loadConfiguration.
	 */
	protected static final String WF_KEY_ROOT_SCREEN                 = "rootScreen";
	protected static final String WF_KEY_SCREEN_TYPES                = "screenTypes";
	protected static final String WF_KEY_SCREENS                     = "screens";
	
	/**
	 * Keys inside one screen object; loadScreens removes the type key before storing the object.
	 */
	protected static final String WF_KEY_SCREEN_BYPASS_EMERGENCY     = "bypassEmergency";
	protected static final String WF_KEY_SCREEN_TYPE                 = "type";
	protected static final String WF_KEY_SCREEN_TITLE                = "title";
	protected static final String WF_KEY_SCREEN_SUBTITLE             = "subtitle";
	protected static final String WF_KEY_SCREEN_VIDEO                = "video";
	protected static final String WF_KEY_SCREEN_SUMMARY              = "summary";
	protected static final String WF_KEY_SCREEN_LINKS_TITLE          = "linksTitle";
	protected static final String WF_KEY_SCREEN_LINK                 = "link";
	protected static final String WF_KEY_SCREEN_LINKS                = "links";
	protected static final String WF_KEY_SCREEN_SESSION_ACTION       = "session";
	                             
	/**
	 * Keys inside one link object; a screen value holding '@' is not checked at load time.
	 */
	protected static final String WF_KEY_LINK_TITLE                  = "title";
	protected static final String WF_KEY_LINK_SUBTITLE               = "subtitle";
	protected static final String WF_KEY_LINK_SCREEN                 = "screen";
	protected static final String WF_KEY_LINK_STYLE                  = "style";
	protected static final String WF_KEY_LINK_ACTION                 = "action";
	protected static final String WF_KEY_LINK_VARIABLES              = "variables";
	
	protected static final String WF_KEY_INFO                        = "info";
	protected static final String WF_KEY_INFO_LIST                   = "infoList";
	protected static final String WF_KEY_ALIGNMENT                   = "alignment";
	
	protected static final String ALIGNMENT_CENTER                   = "center";
	protected static final String ALIGNMENT_TOP                      = "top";
	
	protected static final String INFO_TITLE                         = "title";
	protected static final String INFO_SUBTITLE                      = "subtitle";
	protected static final String INFO_STYLE                         = "style";
	protected static final String INFO_STYLE_BULLETS                 = "bullets";
	protected static final String INFO_MESSAGES                      = "messages";
	
	protected static final String LINK_STYLE_NORMAL                  = "normal";
	protected static final String LINK_STYLE_YES                     = "yes";
	protected static final String LINK_STYLE_NO                      = "no";
	protected static final String LINK_STYLE_CONTINUE                = "continue";
	protected static final String LINK_STYLE_DIAL_NOW                = "dial911";
	protected static final String LINK_STYLE_DIAL_LATER              = "skip911";
	
	protected static final String LINK_ACTION_DIAL911                = "dial911";
	protected static final String LINK_ACTION_DIALPOISON             = "dialPoison";
		
	protected static final String SESSION_ACTION_RESET               = "reset";
	
	
	//
	// PRIVATE CONSTANTS
	//
	
	private static final int EXPECTED_SCREEN_COUNT = 80; 
	
	
	//
	// PRIVATE MEMBERS
	//
	
	private static EmergencyEngine _instance;
	
	/**
	 * Screens keyed by id; the capacity only sizes the HashMap and does not limit how many screens
	 * load.
	 */
	private final Map<String, Screen> _screens = new HashMap<String, Screen>(EXPECTED_SCREEN_COUNT);
	/**
	 * Ids in the order their intents were built; duplicates are kept, and getRootScreenIntent
	 * clears the list.
	 */
	private final List<String> _breadcrumbs = new ArrayList<String>(10);
	/**
	 * Null when loading failed before the root was found or when rootScreen names no loaded
	 * screen.
	 */
	private final Screen _rootScreen;
	/**
	 * Replaced whole by resetSession, so a Session reference taken earlier keeps the old values.
	 */
	private Session _session;
	
	
	//
	// CONSTRUCTORS
	//
	
	private EmergencyEngine()
	{
		// Screens load before the session exists; a failed load is only logged, leaving the map
		// possibly partly filled.
		_rootScreen = loadConfiguration(_screens);
		_session = new Session();
	}
	
	
	//
	// PUBLIC CLASS METHODS
	//
	
	public final static EmergencyEngine getInstance()
	{
		// The first call parses the workflow resource; later calls return the same engine.
		if (_instance == null)
		{
			_instance = new EmergencyEngine();
		}
		
		return _instance;
	}
	
	
	//
	// PROTECTED INSTANCE METHODS 
	//
	
	protected Screen getScreen(String screenId)
	{
		// Returns null for an unknown id.
		return _screens.get(screenId);
	}
	
	
	protected Intent getScreenIntent(final Context context, final Screen screen)
	{
		Intent intent = new Intent(context, screen._activityClass);
		intent.putExtra(INTENT_KEY_SCREEN_ID, screen._id);
		intent.putExtra(INTENT_KEY_TIMESTAMP, System.currentTimeMillis());
		
		// The breadcrumb is pushed when the intent is built, whether or not the caller starts it.
		pushBreadcrumb(screen._id);
		
		return intent;
	}
	
	
	// INSTANCE METHODS
	
	public Intent getRootScreenIntent(final Context context)
	{
		// Starting again at the root drops the whole trail, so the tracked path restarts at the
		// root.
		_breadcrumbs.clear();
		
		return getScreenIntent(context, _rootScreen);
	}
	
	
	public void navigate(final Context context, String toScreenId)
	{
		Screen toScreen = _screens.get(toScreenId);
		// A null fromScreen skips the bypass check, so the named screen opens directly.
		navigate(context, null, toScreen);
	}
	
	
	public void navigate(final Context context, final Screen fromScreen, String toScreenId)
	{
		Screen toScreen = _screens.get(toScreenId);	
		navigate(context, fromScreen, toScreen);
	}
	
	
	/**
	 * A bypass redirect needs a fromScreen, the flag set by markEmergencyNumberDialed, and a
	 * bypassEmergency key on the target. Example: going from A to B, where B names C as bypass and
	 * the flag is set, opens C instead of B. The redirect recurses, so a chain of bypass screens
	 * is followed until one lacks the key.
	 */
	public void navigate(final Context context, final Screen fromScreen, final Screen toScreen)
	{
		// once an emergency number was called, screens may redirect to their bypass screen
		if ((fromScreen != null)
				&& (_session != null)
				&& _session._emergencyNumberCalled
				&& toScreen._configuration.has(WF_KEY_SCREEN_BYPASS_EMERGENCY))
		{
			String bypassScreenId = toScreen._configuration.get(WF_KEY_SCREEN_BYPASS_EMERGENCY).getAsString();
			navigate(context, fromScreen, bypassScreenId);
		}
		else
		{
			// Only the screen finally opened gets a breadcrumb; screens skipped by bypass never
			// reach getScreenIntent.
			Intent screenIntent = getScreenIntent(context, toScreen);			
			context.startActivity(screenIntent);
		}
	}
	
	
	protected void pushBreadcrumb(final String screenId)
	{
		_breadcrumbs.add(screenId);
	}
	
	
	protected void popBreadcrumb(final String screenId)
	{
		// Searching from the end removes only the most recent entry when the id appears more than
		// once; an absent id changes nothing.
		for (int i = _breadcrumbs.size() - 1; i >= 0; i--)
		{
			String breadcrumb = _breadcrumbs.get(i);
			
			if (breadcrumb.equals(screenId))
			{
				_breadcrumbs.remove(i);
				break;
			}
		}
	}
	
	
	protected void trackBreadcrumb()
	{
		// Example: breadcrumbs [start, bleeding] give the path /emergency/start/bleeding.
		StringBuffer buffer = new StringBuffer(80);
		buffer.append("/emergency");
		
		for (String breadcrumb : _breadcrumbs)
		{
			buffer.append('/');
			buffer.append(breadcrumb);
		}
		
		int lastBreadcrumbIndex = _breadcrumbs.size() - 1;
		
		if (lastBreadcrumbIndex >= 0)
		{
			String screenId = _breadcrumbs.get(lastBreadcrumbIndex);
			Screen screen = getScreen(screenId);
			
			// Only when the last screen is a video screen is its encoded video path added as a
			// query, as in /emergency/start/cpr?video=....
			if (screen._activityClass.equals(VideoMessageActivity.class))
			{
				String videoPath = EmergencyActivity.getConfigString(screen._configuration,
						WF_KEY_SCREEN_VIDEO);
				
				buffer.append("?video=");
				buffer.append(URLEncoder.encode(videoPath));
			}
		}
		
		String path = buffer.toString();
		
		SOSApplication.getAnalyticsTracker().trackPageView(path);
	}
	
	
	public void dial911(final Context context)
	{
		// The number comes from a string resource; ACTION_DIAL with a tel: Uri opens the dialer
		// with the number filled in and leaves placing the call to the user.
		String emergencyUrl = "tel:" + context.getString(R.string.emergency_911);
		
		Uri emergencyUri = Uri.parse(emergencyUrl);
		
		// Track the event before leaving the app.
		SOSApplication.getAnalyticsTracker().trackEvent("Emergency", "Dialed", "911", -1);
		
		// Remember when the call was placed; its completion is checked through the call listener.
		_session._emergencyNumberTimestamp = EmergencyCallListener.markLocalCall(context);
		// Clearing the flag turns off navigate's bypass check until markEmergencyNumberDialed runs
		// again; wasEmergencyNumberDialed can still report true through the stored timestamp.
		_session._emergencyNumberCalled = false;
		
		Intent intent = new Intent(Intent.ACTION_DIAL, emergencyUri);
		
		context.startActivity(intent);
	}
	
	
	/**
	 * Same steps as dial911 with the poison number and event label; both dials share one timestamp
	 * field, so the later dial replaces the earlier one.
	 */
	public void dialPoison(final Context context)
	{
		String emergencyUrl = "tel:" + context.getString(R.string.emergency_poison);
		
		Uri emergencyUri = Uri.parse(emergencyUrl);
		
		// Track the event before leaving the app.
		SOSApplication.getAnalyticsTracker().trackEvent("Emergency", "Dialed", "Poison Center", -1);
		
		// Remember when the call was placed; its completion is checked through the call listener.
		_session._emergencyNumberTimestamp = EmergencyCallListener.markLocalCall(context);
		_session._emergencyNumberCalled = false;
		
		Intent intent = new Intent(Intent.ACTION_DIAL, emergencyUri);
		
		context.startActivity(intent);
	}
	
	
	public void markEmergencyNumberDialed()
	{
		// Sets the flag navigate checks; it stays set until the next dial or resetSession.
		_session._emergencyNumberCalled = true; 
	}
	
	
	public boolean wasEmergencyNumberDialed(final Context context)
	{
		// True if the flag is set, or if EmergencyCallListener reports the call marked at the
		// stored timestamp as complete.
		return _session._emergencyNumberCalled
				|| EmergencyCallListener.isLocalCallComplete(context, _session._emergencyNumberTimestamp);
	}
	
	
	protected void resetSession()
	{
		// Drops all session variables and both dial markers together.
		_session = new Session();
	}
	
	
	protected void updateSessionVariables(final JsonObject variables)
	{
		// A null object leaves the variables unchanged.
		if (variables != null)
		{
			Map<String, String> sessionVariables = _session._variables;
			
			for (Map.Entry<String, JsonElement> entry : variables.entrySet())
			{
				String key = entry.getKey();
				// Each value must be a JSON primitive for getAsString; it is stored before the
				// next entry is read, so later entries in the same object can refer to earlier
				// ones.
				String value = entry.getValue().getAsString();
				
				value = evaluateString(value);
				
				// An existing variable of the same name is overwritten.
				sessionVariables.put(key, value);
			}
		}
	}

	
	// replaces every @{name} reference with the session variable's value
	protected String evaluateString(final String string)
	{
		final int stringLength = string.length();
		StringBuffer buffer = new StringBuffer(stringLength);
		Map<String, String> sessionVariables = _session._variables;
		
		// The index advances inside each case rather than in the loop header, because a reference
		// consumes several characters at once.
		for (int i = 0; i < stringLength; )
		{
			char character = string.charAt(i);
			
			switch (character)
			{
				case '@':
				{
					int nextIndex = i + 1;
					
					// An '@' not followed by '{', including one at the very end, is copied as a
					// literal.
					if ((nextIndex < stringLength) && (string.charAt(nextIndex) == '{'))
					{
						i += 2;
						
						boolean variableNameComplete = false;
						StringBuffer variableNameBuffer = new StringBuffer(20);
						
						// Collects characters up to the first '}'; nested braces are not
						// recognised.
						while (i < stringLength)
						{
							character = string.charAt(i);
							
							if (character != '}')
							{
								variableNameBuffer.append(character);
								i++;
							}
							else
							{
								variableNameComplete = true;
								i++;
								break;
							}
						}
						
						if (variableNameComplete)
						{
							String variableName = variableNameBuffer.toString();
							String variableValue = sessionVariables.get(variableName);
							
							// Unknown names expand to nothing. Example: with name=Ann, "Hi
							// @{name}@{x}!" becomes "Hi Ann!".
							if (variableValue != null)
							{
								buffer.append(variableValue);
							}
						}
						else
						{
							// A reference with no closing brace, such as "a@{b", throws instead of
							// being copied.
							throw new UnsupportedOperationException("Incomplete variable reference in string: "
									+ string);
						}
					}
					else
					{
						buffer.append(character);
						i++;
					}
					
					break;
				}
				
				default:
				{
					buffer.append(character);
					i++;
					break;
				}
			}
		}
		
		return buffer.toString();
	}
	
	
	//
	// PRIVATE CLASS METHODS
	//
	
	private final static Screen loadConfiguration(Map<String, Screen> screens)
	{
		Reader reader = null;
		Screen screen = null;
		
		try
		{
			Context context = NascentApplication.getContext();
			InputStream stream = context.getResources().openRawResource(R.raw.emergency_workflow);
			reader = new BufferedReader(new InputStreamReader(stream), 8092);
			
			// parse the configuration.
			JsonParser parser = new JsonParser();
			// The casts assume the top-level value, screenTypes and screens are JSON objects;
			// screen types load first because loadScreens maps each type name through them.
			JsonObject workflowJson = (JsonObject)parser.parse(reader);
			
			// load the screen types.
			Map<String, Class<? extends EmergencyActivity>> screenTypes =
				loadScreenTypes((JsonObject)workflowJson.get(WF_KEY_SCREEN_TYPES));
			
			// load the screen definitions.
			loadScreens(screens, screenTypes, (JsonObject)workflowJson.get(WF_KEY_SCREENS));
			
			// find the root screen.
			String rootScreenId = workflowJson.get(WF_KEY_ROOT_SCREEN).getAsString();
			// Assigned before the link checks, so the root is already known when they run.
			screen = screens.get(rootScreenId);
			
			// Link checks run only in debuggable builds. Assert failures are junit Errors, not
			// Exceptions, so the catch below does not take them.
			if (NascentApplication.isDebuggable())
			{
				// verify that every link targets a defined screen.
				for (Screen parentScreen : screens.values())
				{
					JsonObject screenConfiguration = parentScreen._configuration;
					
					if (screenConfiguration.has(WF_KEY_SCREEN_LINKS))
					{
						JsonArray screenLinks = screenConfiguration.getAsJsonArray(WF_KEY_SCREEN_LINKS);
						
						Iterator<JsonElement> linkElementItr = screenLinks.iterator();
						
						while (linkElementItr.hasNext())
						{
							JsonObject screenLink = linkElementItr.next().getAsJsonObject();
							checkScreenLink(screens, parentScreen, screenLink);
						}
					}
					
					if (screenConfiguration.has(WF_KEY_SCREEN_LINK))
					{
						JsonObject screenLink = screenConfiguration.getAsJsonObject(WF_KEY_SCREEN_LINK);
						checkScreenLink(screens, parentScreen, screenLink);
					}
				}
			}
		}
		catch (Exception exception)
		{
			// Any Exception is only logged, and the engine then runs with whatever screens loaded
			// and a root that may be null.
			Log.e("EmergencyEngine", "Unable to load workflow configuration.", exception);
		}
		finally
		{
			// Closing the reader also closes the wrapped resource stream.
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ioException)
				{
					// do nothing
				}
			}
		}
		
		return screen;
	}

	
	private final static void checkScreenLink(Map<String, Screen> screens, Screen parentScreen, JsonObject link)
	{
		if (!link.has(WF_KEY_LINK_SCREEN))
		{
			// assertTrue with false always throws, so a link without a target never reaches the
			// get below.
			Assert.assertTrue("screen '" + parentScreen._id + "' has a link without a '"
					+ WF_KEY_LINK_SCREEN + "' target.", false);
		}
		
		String screenId = link.get(WF_KEY_LINK_SCREEN).getAsString();
		
		// targets containing variable references are resolved at runtime
		if (!screenId.contains("@"))
		{
			if (!screens.containsKey(screenId))
			{
				Assert.assertTrue("screen '" + parentScreen._id
						+ "' has a link refering to screen '" + screenId
						+ "' which is undefined.", false);
			}
		}
	}
	
	
	@SuppressWarnings("unchecked")
	private final static Map<String, Class<? extends EmergencyActivity>> loadScreenTypes(JsonObject screenTypesJson)
			throws ClassNotFoundException
	{
		Map<String, Class<? extends EmergencyActivity>> screenTypes =
			new HashMap<String, Class<? extends EmergencyActivity>>(8);
		
		for (Map.Entry<String, JsonElement> entry : screenTypesJson.entrySet())
		{
			String key = entry.getKey();
			String className = entry.getValue().getAsString();
			// Each configured value is a fully qualified class name; the generic cast is not
			// checked at runtime, hence the suppression.
			Class<?> activityClass = Class.forName(className);
			
			screenTypes.put(key, (Class<? extends EmergencyActivity>)activityClass);
		}
		
		return screenTypes;
	}
	
	
	private final static void loadScreens(Map<String, Screen> screens,
			Map<String, Class<? extends EmergencyActivity>> screenTypes, JsonObject screensJson)
	{
		for (Map.Entry<String, JsonElement> entry : screensJson.entrySet())
		{
			String id = entry.getKey();
			
			// Asserts each id is not already in the map being filled.
			Assert.assertFalse("Duplicate screen defined in workflow configuration: " + id,
					screens.containsKey(id));
			
			JsonObject screenJson = (JsonObject) entry.getValue();
			// remove takes the type key out of the stored configuration; an unknown type name
			// leaves the activity class null.
			String type = screenJson.remove(WF_KEY_SCREEN_TYPE).getAsString();
			Class<? extends EmergencyActivity> activityClass = screenTypes.get(type);
			
			Screen screen = new Screen(id, activityClass, screenJson);
			
			screens.put(id, screen);
		}
	}


	//
	// NESTED TYPES
	//
	
	protected final static class Screen
	{
		protected final String _id;
		protected final Class<? extends EmergencyActivity> _activityClass;
		/**
		 * The screen's JSON object without its type key, read by the activities and by navigate.
		 */
		protected final JsonObject _configuration;

		
		private Screen(final String id,
				Class<? extends EmergencyActivity> activityClass, JsonObject configuration)
		{
			_id = id;
			_activityClass = activityClass;
			_configuration = configuration;
		}
	}
	
	
	protected final static class Session
	{
		/**
		 * Values set by updateSessionVariables and read by evaluateString.
		 */
		private final Map<String, String> _variables;
		/**
		 * Value returned by markLocalCall at the last dial; 0 before any dial.
		 */
		private long _emergencyNumberTimestamp;
		/**
		 * Set only by markEmergencyNumberDialed and cleared by each dial.
		 */
		private boolean _emergencyNumberCalled;
		
		
		
		private Session()
		{
			super();
			_variables = new HashMap<String, String>();
			_emergencyNumberTimestamp = 0L;
			_emergencyNumberCalled = false;
		}
	}
}
