/*
 * Compound footer view that, when built from XML, inflates the footer layout into itself and wires
 * its emergency button to pass the stored context to the EmergencyEngine singleton's dial911.
 */
package com.syrira.sos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrira.sos.emergency.EmergencyEngine;
import com.syrira.sos.widget.Button;

public class Footer extends LinearLayout {
	private Button _btn_call911;
    private Context _context;
	
	public Footer(Context context) {
		// This constructor only stores the context; it neither inflates the footer layout nor
		// wires the button.
		super(context, null);
		
		_context = context; 
	}

	public Footer(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the footer
		ViewGroup content = (ViewGroup) inflater.inflate(R.layout.footer, this);

		_btn_call911 = (Button) content.findViewById(R.id.btn_call_emergency_911);
		_btn_call911.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
		        emergencyEngine.dial911(_context);
			}
		});
	}
}
