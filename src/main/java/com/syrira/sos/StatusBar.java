/*
 * A horizontal bar view that inflates the statusbar layout into itself. It shows a title taken
 * from the title_text XML attribute or from setText, and sends the user back to HomeActivity when
 * the logo area is clicked. The constructor reads the attribute before inflating, so setText
 * stores the text in a field and pushes it to the title view only once that view exists. The
 * constructor then copies the stored text into the view.
 */
package com.syrira.sos;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.syrira.sos.widget.TextView;

public class StatusBar extends LinearLayout {
 
    private String _text;
    private LinearLayout _homeLogoBar;
    private TextView _titleText;
	
    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    	if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatusBar);
            // A missing attribute leaves the text null.
            CharSequence title = a.getString(R.styleable.StatusBar_title_text);
            a.recycle();
            if (title != null) {
                this.setText(title.toString());
            }
        } 

    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	View linearView = inflater.inflate(R.layout.statusbar, this);
 
        this._homeLogoBar = (LinearLayout) linearView.findViewById(R.id.statusbar_logo);
        this._titleText = (TextView) linearView.findViewById(R.id.beprepared_status_bar_title);
        // This applies any title read from the attributes before inflation, or null if the
        // attribute was absent.
        this._titleText.setText(this.getText());

        this.initializeEvents();
     }

    public void setText(String text) {

    	this._text = text;

    	// the title view does not exist yet while the constructor reads attributes
    	if (this._titleText != null) {
    		this._titleText.setText(text);
    	}
    }

    public String getText() {
    	return this._text;
    }
    
	private void initializeEvents() {
		this._homeLogoBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
                // track the home button
                SOSApplication.getAnalyticsTracker().trackEvent("Link", "Clicked", "Toolbar Home", -1);
                
				Context context = view.getContext();
				Intent intent = new Intent(context, HomeActivity.class);
				// CLEAR_TOP closes the activities above an existing HomeActivity in the task,
				// rather than piling another copy on top of them.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});
	}
	

}
