/*
 * Lets the user pick one of two note sort orders, shown as rows with check images, starting from
 * the order in InfoConstants.whichOrder. The visible check image is the only selection state.
 * Tapping the back text turns it into a sortType string and returns it with result code 1120.
 */
package com.tallenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.utils.InfoConstants;

public class MyNoteSortActivity extends TelririoBaseActivity{

	private TextView mySort_back;
	private RelativeLayout rl1 = null;
	private RelativeLayout rl2 = null;
	private ImageView selectImg1 = null;
	private ImageView selectImg2 = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mynote_sort_layout); 
		 
		telriRioApplication.getInstance().addActivity(this);
		context = this;
		mySort_back = (TextView)findViewById(R.id.mynote_sort_back);
		
		rl1 = (RelativeLayout)findViewById(R.id.rl_1);
		rl2 = (RelativeLayout)findViewById(R.id.rl_2);
		selectImg1 = (ImageView)findViewById(R.id.sort_img_1);
		selectImg2 = (ImageView)findViewById(R.id.sort_img_2);
		
				
		
		// Values other than 1 and 2 change neither image, leaving the visibility set by the
		// layout.
		switch(InfoConstants.whichOrder){
		case 1 : 
			selectImg1.setVisibility(View.VISIBLE);
			selectImg2.setVisibility(View.INVISIBLE);
			break;
		case 2 :
			selectImg2.setVisibility(View.VISIBLE);
			selectImg1.setVisibility(View.INVISIBLE);
		}
		
		mySort_back.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Image 1 wins if both are visible; "3" is sent only when neither image is
				// visible.
				if(selectImg1.getVisibility() == View.VISIBLE){
				    intent.putExtra("sortType","1");
				}else if(selectImg2.getVisibility() == View.VISIBLE){
					intent.putExtra("sortType","2");
				}else{
					intent.putExtra("sortType","3");
				}
				setResult(1120,intent);
				finish();
			}
		});
		
		// Row taps only move the check mark; nothing is returned until back is tapped.
		rl1.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				selectImg1.setVisibility(View.VISIBLE);
				selectImg2.setVisibility(View.INVISIBLE);
			}
		});
		
		rl2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImg2.setVisibility(View.VISIBLE);
				selectImg1.setVisibility(View.INVISIBLE);
			}
		});
	}
}
