/*
 * Shows the help screen: it inflates the help layout, then gives its title one display font and
 * each of six question and answer text pairs a matching pair of fonts. Questions get a light
 * italic face and answers a condensed face.
 */
package com.miderio.myndquest;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class HelpActivity extends Activity 
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The layout must be set first; before it, each findViewById below returns null and the
		// setTypeface calls fail.
		setContentView(R.layout.help);
		
		TextView tvTitle = (TextView) findViewById(R.id.tvHelpTitle);
		TextView tvQuestion1 = (TextView) findViewById(R.id.tvHelpQuestion1);
		TextView tvContent1 = (TextView) findViewById(R.id.tvHelpContent1);
		TextView tvQuestion2 = (TextView) findViewById(R.id.tvHelpQuestion2);
		TextView tvContent2 = (TextView) findViewById(R.id.tvHelpContent2);
		TextView tvQuestion3 = (TextView) findViewById(R.id.tvHelpQuestion3);
		TextView tvContent3 = (TextView) findViewById(R.id.tvHelpContent3);
		TextView tvQuestion4 = (TextView) findViewById(R.id.tvHelpQuestion4);
		TextView tvContent4 = (TextView) findViewById(R.id.tvHelpContent4);
		TextView tvQuestion5 = (TextView) findViewById(R.id.tvHelpQuestion5);
		TextView tvContent5 = (TextView) findViewById(R.id.tvHelpContent5);
		// The sixth pair is looked up by the Gld ids rather than by a number 6.
		TextView tvQuestion6 = (TextView) findViewById(R.id.tvHelpQuestionGld);
		TextView tvContent6 = (TextView) findViewById(R.id.tvHelpContentGld);
		
		// TypeFace.get takes this activity as context and a font name; the same three names recur
		// for the title, every question and every answer.
		tvTitle.setTypeface(TypeFace.get(this,"league_gothic-webfont"));
		tvQuestion1.setTypeface(TypeFace.get(this, "Roboto-LightItalic"));
		tvContent1.setTypeface(TypeFace.get(this, "RobotoCondensed-Regular"));
		tvQuestion2.setTypeface(TypeFace.get(this, "Roboto-LightItalic"));
		tvContent2.setTypeface(TypeFace.get(this, "RobotoCondensed-Regular"));
		tvQuestion3.setTypeface(TypeFace.get(this, "Roboto-LightItalic"));
		tvContent3.setTypeface(TypeFace.get(this, "RobotoCondensed-Regular"));
		tvQuestion4.setTypeface(TypeFace.get(this, "Roboto-LightItalic"));
		tvContent4.setTypeface(TypeFace.get(this, "RobotoCondensed-Regular"));
		tvQuestion5.setTypeface(TypeFace.get(this, "Roboto-LightItalic"));
		tvContent5.setTypeface(TypeFace.get(this, "RobotoCondensed-Regular"));
		tvQuestion6.setTypeface(TypeFace.get(this, "Roboto-LightItalic"));
		tvContent6.setTypeface(TypeFace.get(this, "RobotoCondensed-Regular"));
	}

}
