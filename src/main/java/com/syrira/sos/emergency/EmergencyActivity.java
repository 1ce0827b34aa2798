/*
 * Abstract base for emergency-flow activities. onCreate reads the screenId extra, looks the screen
 * up in the EmergencyEngine singleton, evaluates its title and then calls the subclass's
 * onCreateWithScreen, which builds views with the helpers here. Clicking a link first writes the
 * link's variables into the engine session, then either navigates or starts a 911 or poison dial.
 * A dial stores its target screen in _transitioningToScreenId, and the next onResume either
 * completes that navigation, if the engine reports the number dialed, or drops it.
 */
package com.syrira.sos.emergency;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syrira.sos.BaseMenuActivity;
import com.syrira.sos.R;
import com.syrira.sos.widget.LinkButton;

public abstract class EmergencyActivity extends BaseMenuActivity {

    /**
     * Evaluated "title" value, or null when the key is missing or JSON null; subclasses put it in
     * the status bar.
     */
    protected String _title;
    /**
     * Set in onCreate, and its _id is what popBreadcrumb receives on back, on link bar clicks and
     * on a completed dial return.
     */
    protected EmergencyEngine.Screen _screen;
    /**
     * Null unless a dial is pending; dial911 and dialPoison set it, and the next onResume either
     * consumes or clears it.
     */
    protected String _transitioningToScreenId;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A missing extras bundle makes getExtras return null, so the activity must be started
        // with a "screenId" extra.
        Bundle bundle = getIntent().getExtras();
        EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
        String screenId = bundle.getString("screenId");
        // _screen must be set before the title lookup and the subclass hook, since both read its
        // configuration.
        _screen = emergencyEngine.getScreen(screenId);
        _title = getConfigString(_screen._configuration, "title");
        onCreateWithScreen(_screen);
    }

    @Override
    protected void onResume() {

        super.onResume();

        EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
        // A non-null target means this resume follows a dial started from a link on this screen.
        if (_transitioningToScreenId != null) {
            boolean makingCallToEmergencyNumber = emergencyEngine.wasEmergencyNumberDialed(this);
            if (makingCallToEmergencyNumber) {
                /*
                 * The following code segment handles the case where the activity is resumed after
                 * making a call from the dial-911/poison screen.
                 */
                emergencyEngine.popBreadcrumb(_screen._id);
                emergencyEngine.markEmergencyNumberDialed();
                emergencyEngine.navigate(this, _screen, _transitioningToScreenId);
                // Finishing removes this screen so that back does not return to it, and the return
                // skips the session and breadcrumb steps below.
                finish();
                return;
            } else {
                // The dial was not reported, so the target is dropped and the user stays here;
                // later resumes won't navigate.
                _transitioningToScreenId = null;
            }
        }
        // Runs on every resume, not only on the first creation, but not on the return from a dial
        // that goes on to the next screen, whose variables and dial state it would erase. Only
        // "reset" is accepted, and any other value throws.
        String sessionAction = getConfigString(_screen._configuration, "session");
        if (sessionAction != null) {
            if (sessionAction.equals("reset")) {
                emergencyEngine.resetSession();
            } else {
                throw new UnsupportedOperationException("Invalid session action: " + sessionAction);
            }
        }
        emergencyEngine.trackBreadcrumb();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
        // Back drops this screen's breadcrumb, as the link bar does when it leaves the screen.
        emergencyEngine.popBreadcrumb(_screen._id);
        super.onBackPressed();
    }

    protected abstract void onCreateWithScreen(EmergencyEngine.Screen screen);

    /**
     * Returns null for a missing key or JSON null; otherwise it returns the element's string form
     * after the engine's evaluateString. An object value makes Gson's getAsString throw.
     */
    protected static final String getConfigString(JsonObject json, String key) {

        JsonElement keyJson = json.get(key);
        String value = null;
        if (keyJson != null && !keyJson.isJsonNull()) {
            EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
            value = keyJson.getAsString();
            value = emergencyEngine.evaluateString(value);
        }
        return value;
    }

    /**
     * Adds one LinkButton per array entry to the container, in array order. Vertical links fill
     * the width; horizontal ones get width 0 and weight 1, so three links each take a third of the
     * row.
     */
    protected final void createLinks(JsonArray linksJson, int linksContainerId, int orientation) {

        ViewGroup linksContainer = (ViewGroup) findViewById(linksContainerId);
        // A null array, for example a missing "links" key, adds no links.
        int linkCount = (linksJson == null) ? 0 : linksJson.size();
        for (int i = 0; i < linkCount; ++i) {
            // The cast assumes each entry is a JSON object; any other element throws
            // ClassCastException.
            JsonObject linkJson = (JsonObject) linksJson.get(i);
            LinearLayout.LayoutParams layoutParams;
            if (orientation == LinearLayout.VERTICAL) {
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
            }
            LinkButton link;
            String style = getConfigString(linkJson, "style");
            // A missing style means normal, and any style not listed throws instead of falling
            // back.
            if (style == null || style.equals("normal")) {
                link = new LinkButton(this, R.layout.widget_linkbutton_normal);
            } else if (style.equals("yes")) {
                link = new LinkButton(this, R.layout.widget_linkbutton_yes);
            } else if (style.equals("no")) {
                link = new LinkButton(this, R.layout.widget_linkbutton_no);
            } else if (style.equals("continue")) {
                link = new LinkButton(this, R.layout.widget_linkbutton_continue);
            } else if (style.equals("dial911")) {
                link = new LinkButton(this, R.layout.widget_linkbutton_dial_now);
            } else if (style.equals("skip911")) {
                link = new LinkButton(this, R.layout.widget_linkbutton_dial_later);
            } else {
                throw new IllegalArgumentException("Unexpected link style: " + style);
            }
            link.setLayoutParams(layoutParams);
            String title = getConfigString(linkJson, "title");
            link.setText(title);
            String subtitle = getConfigString(linkJson, "subtitle");
            link.setSubtext(subtitle);
            // variables is null when absent; it is captured for the listeners and handed to
            // updateSessionVariables on each click.
            final JsonObject variables = linkJson.getAsJsonObject("variables");
            // May be null; for dial actions it becomes the screen opened after the dial returns.
            final String screenId = getConfigString(linkJson, "screen");
            String action = getConfigString(linkJson, "action");
            // Each branch stores the link's variables in the session before dialing or navigating,
            // and only dial911 and dialPoison are accepted as actions.
            if (action != null) {
                // There is a special action to take for this link.
                if (action.equals("dial911")) {
                    link.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
                            emergencyEngine.updateSessionVariables(variables);
                            dial911(screenId);
                        }
                    });
                } else if (action.equals("dialPoison")) {
                    link.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
                            emergencyEngine.updateSessionVariables(variables);
                            dialPoison(screenId);
                        }
                    });
                } else {
                    throw new IllegalArgumentException("Unexpected link action: " + action);
                }
            } else {
                // Simply navigate to the specified screen.
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
                        emergencyEngine.updateSessionVariables(variables);
                        // Unlike the link bar, this neither finishes the activity nor pops its
                        // breadcrumb, so this screen stays under the next one.
                        emergencyEngine.navigate(EmergencyActivity.this, _screen, screenId);
                    }
                });
            }
            linksContainer.addView(link);
        }
    }

    protected final void dial911(String transitioningToScreenId) {

        // The target must be stored before the dialer opens, because onResume reads it when the
        // activity comes back.
        _transitioningToScreenId = transitioningToScreenId;
        EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
        emergencyEngine.dial911(this);
    }

    protected final void dialPoison(String transitioningToScreenId) {

        // Shares the field with dial911, so a later dial replaces any earlier pending target.
        _transitioningToScreenId = transitioningToScreenId;
        EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
        emergencyEngine.dialPoison(this);
    }

    /**
     * Fills the LinkButton already in the layout and makes it visible. On click it pops this
     * screen's breadcrumb, stores the variables, navigates and finishes. linkJson must not be
     * null.
     */
    protected final void initializeLinkBar(JsonObject linkJson, int linkId) {

        String title = getConfigString(linkJson, "title");
        LinkButton link = (LinkButton) findViewById(linkId);
        link.setText(title);
        link.setVisibility(View.VISIBLE);
        final JsonObject variables = linkJson.getAsJsonObject("variables");
        final String screenId = getConfigString(linkJson, "screen");
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
                emergencyEngine.popBreadcrumb(_screen._id);
                emergencyEngine.updateSessionVariables(variables);
                emergencyEngine.navigate(EmergencyActivity.this, _screen, screenId);
                finish();
            }
        });
    }

    /**
     * Shows the panel only when it has a title or at least one message. With null infoJson, or
     * with neither a title nor messages, the view with id infoId is hidden.
     */
    protected final void initializeInfoPanel(JsonObject infoJson, int infoId) {

        boolean visible = false;
        if (infoJson != null) {
            String title = getConfigString(infoJson, "title");
            // Title and messages are found by fixed ids across the whole activity, so the layout
            // must provide info_title and info_messages.
            TextView titleView = (TextView) findViewById(R.id.info_title);
            if (title != null) {
                titleView.setText(title);
                visible = true;
            } else {
                titleView.setVisibility(View.GONE);
            }
            ViewGroup messagesView = (ViewGroup) findViewById(R.id.info_messages);
            boolean hasMessages = false;
            if (infoJson.has("messages")) {
                int textColor = Color.WHITE;
                float textSize = 14;
                int labelPaddingRight = 6;
                boolean bulleted;
                if (infoJson.has("style")) {
                    // Only the exact style "bullets" turns bullets on, and the style is read raw,
                    // without evaluateString.
                    String styleString = infoJson.get("style").getAsString();
                    bulleted = styleString.equals("bullets");
                } else {
                    bulleted = false;
                }
                JsonArray messagesJson = infoJson.getAsJsonArray("messages");
                EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
                // Each message becomes one TableRow in the messages container.
                for (JsonElement messageJson : messagesJson) {
                    TableRow row = new TableRow(this);
                    int column = 0;
                    if (bulleted) {
                        com.syrira.sos.widget.TextView bullet = new com.syrira.sos.widget.TextView(this);
                        bullet.setText("\u2022");
                        bullet.setTextColor(textColor);
                        bullet.setTextSize(textSize);
                        bullet.setFont("fonts/DroidSans.ttf");
                        TableRow.LayoutParams bulletLayoutParams = new TableRow.LayoutParams(
                                column++);
                        bulletLayoutParams.setMargins(0, 0, labelPaddingRight, 0);
                        row.addView(bullet, bulletLayoutParams);
                    }
                    String message = messageJson.getAsString();
                    message = emergencyEngine.evaluateString(message);
                    com.syrira.sos.widget.TextView messageView = new com.syrira.sos.widget.TextView(this);
                    messageView.setText(message);
                    messageView.setTextColor(textColor);
                    messageView.setTextSize(textSize);
                    messageView.setFont("fonts/DroidSans.ttf");
                    messageView.setLineSpacing(6, 1);
                    TableRow.LayoutParams messageLayoutParams = new TableRow.LayoutParams(column);
                    messageLayoutParams.bottomMargin = 4;
                    // The message spans the rest of a two-cell row: span 2 with no bullet (column
                    // 0), and span 1 after a bullet (column 1).
                    messageLayoutParams.span = 2 - column;
                    row.addView(messageView, messageLayoutParams);
                    messagesView.addView(row);
                    hasMessages = true;
                }
            }
            // An empty messages array leaves hasMessages false and hides the list, just as a
            // missing key does.
            if (!hasMessages) {
                messagesView.setVisibility(View.GONE);
            } else {
                visible = true;
            }
        }
        if (!visible) {
            View infoView = findViewById(infoId);
            infoView.setVisibility(View.GONE);
        }
    }
}
