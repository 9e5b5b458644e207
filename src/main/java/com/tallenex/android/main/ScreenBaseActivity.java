/*
 * Shows a four-digit PIN pad and runs it as a small state machine chosen by the "lock_state"
 * intent extra: set a PIN, confirm it, check it to unlock, or check it before turning the lock
 * off. onClick turns each button press into numBtnEvent or numCleanBtnEvent, which act on the
 * digit list of the current state and redraw the dots through setPointState. When a list reaches
 * four digits, the matching inputOverFor method runs 300 ms later on the handler. That method
 * either persists or clears the "lock_pwd" preferences and finishes, or resets the list so the
 * user can try again. Repeated failures in unlock mode end in pwdErrorAction, which logs the user
 * out.
 */
package com.tallenex.android.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallenex.android.LoginActivity;
import com.tallenex.android.R;
import com.tallenex.android.telriRioApplication;

import java.util.ArrayList;

public class ScreenBaseActivity extends TelririoBaseActivity implements View.OnClickListener{

	/**
	 * The four saved digits, loaded from "lock_pwd" only in the two check states and compared one
	 * by one in inputOverForCheck.
	 */
	private int p1 = 0, p2 = 0, p3 = 0, p4 = 0;
	/**
	 * Counts down once per failed unlock attempt in ING_CHECK_PASS; pwdErrorAction logs out when
	 * it reads 0, which happens on the fourth wrong PIN.
	 */
	private int allowErrorCount = 3;
	
	// 手机震动
	private Vibrator vibrator;
	/**
	 * Vibrator pattern in milliseconds, alternating wait and vibrate: wait 100, buzz 700, then two
	 * zero-length steps; it is played with repeat index -1, so it runs once.
	 */
	private long[] pattern = {100, 700, 0, 0};
	
	// 输入按钮
	private final int NUM_1 = 1;
	private final int NUM_2 = 2;
	private final int NUM_3 = 3;
	private final int NUM_4 = 4;
	private final int NUM_5 = 5;
	private final int NUM_6 = 6;
	private final int NUM_7 = 7;
	private final int NUM_8 = 8;
	private final int NUM_9 = 9;
	private final int NUM_0 = 0;
	
	// 文字提示
	private final String STR_SET = "请输入四位数密码";
	private final String STR_CONFIRM = "请再次输入四位数密码";
	private final String STR_ERROR_1 = "两次输入不一致，请重新设置";
	private final String STR_ERROR_2 = "密码输入错误";
	
	// 密码屏状态
	public final int ING_SET = 0;
	public final int ING_CONFIRM = 1;
	public final int ING_CHECK_PASS = 2;
	public final int ING_CHECK_CLOSE = 3;
	
	/**
	 * Stays -1 until onCreate reads the intent extra; no switch case matches -1, so input before
	 * then would be ignored.
	 */
	public int currentState = -1;
	/**
	 * One list per stage; its size, from 0 to 4, is the number of dots shown and triggers
	 * evaluation at 4.
	 */
	public ArrayList<Integer> setList = new ArrayList<Integer>();
	public ArrayList<Integer> confirmList = new ArrayList<Integer>();
	public ArrayList<Integer> checkList = new ArrayList<Integer>();
	
	public ImageView pointImg1 = null, pointImg2 = null, pointImg3 = null, pointImg4 = null;
	
	public Button numBtn1 = null, numBtn2 = null, numBtn3 = null, numBtn4 = null, numBtn5 = null, numBtn6 = null;
	public Button numBtn7 = null, numBtn8 = null, numBtn9 = null, numBtn0 = null, numBtnClear = null, numBtnBack = null;
	
	public TextView textView = null;
	
	/**
	 * Created on the main thread, so the delayed evaluations run on the UI thread; deleteAction
	 * cancels every pending callback on it.
	 */
	public Handler handler = new Handler();
	
	private SharedPreferences sharedPreferences = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenlock);
        telriRioApplication.getInstance().addActivity(this);
        
        context = this;

    	// The PIN digits live in their own private preferences file under keys p1 to p4, separate
    	// from the iPre login settings.
    	sharedPreferences = getSharedPreferences("lock_pwd", MODE_PRIVATE);
        // With no extra the screen opens in unlock mode, which is how the base class launches it
        // on resume and on screen-off.
        currentState = getIntent().getIntExtra("lock_state", ING_CHECK_PASS);
        
        if (currentState == ING_CHECK_PASS || currentState == ING_CHECK_CLOSE) {
            p1 = sharedPreferences.getInt("p1", 0);
            p2 = sharedPreferences.getInt("p2", 0);
            p3 = sharedPreferences.getInt("p3", 0);
            p4 = sharedPreferences.getInt("p4", 0);
        }
        
        pointImg1 = (ImageView) findViewById(R.id.p1_point_img);
        pointImg2 = (ImageView) findViewById(R.id.p2_point_img);
        pointImg3 = (ImageView) findViewById(R.id.p3_point_img);
        pointImg4 = (ImageView) findViewById(R.id.p4_point_img);
        
        numBtn1 = (Button) findViewById(R.id.num_btn_1);
        numBtn2 = (Button) findViewById(R.id.num_btn_2);
        numBtn3 = (Button) findViewById(R.id.num_btn_3);
        numBtn4 = (Button) findViewById(R.id.num_btn_4);
        numBtn5 = (Button) findViewById(R.id.num_btn_5);
        numBtn6 = (Button) findViewById(R.id.num_btn_6);
        numBtn7 = (Button) findViewById(R.id.num_btn_7);
        numBtn8 = (Button) findViewById(R.id.num_btn_8);
        numBtn9 = (Button) findViewById(R.id.num_btn_9);
        numBtn0 = (Button) findViewById(R.id.num_btn_0);
        numBtnClear = (Button) findViewById(R.id.num_btn_clear);
        numBtnBack = (Button) findViewById(R.id.num_btn_back);
        
        textView = (TextView) findViewById(R.id.info);
        textView.setText(STR_SET);
        
        setList.clear();
        confirmList.clear();
        checkList.clear();
        numBtn1.setOnClickListener(this);
        numBtn2.setOnClickListener(this);
        numBtn3.setOnClickListener(this);
        numBtn4.setOnClickListener(this);
        numBtn5.setOnClickListener(this);
        numBtn6.setOnClickListener(this);
        numBtn7.setOnClickListener(this);
        numBtn8.setOnClickListener(this);
        numBtn9.setOnClickListener(this);
        numBtn0.setOnClickListener(this);
        numBtnClear.setOnClickListener(this);
        numBtnBack.setOnClickListener(this);
        
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        setPointState(0);
    }
    
    /**
     * Adds the digit to the current state's list and shows its dot; at the fourth digit,
     * evaluation is delayed 300 ms so the fourth dot is visible first. ING_CHECK_PASS and
     * ING_CHECK_CLOSE share checkList and the same evaluator.
     */
    public void numBtnEvent(int num) {
    	switch (currentState) {
	    	case ING_SET:
	    		setList.add(num);
	    		setPointState(setList.size());
	    		if (setList.size() == 4) {
	    			handler.postDelayed(new Runnable(){
	    				@Override
	    				public void run() {
	    					inputOverForSet();
	    				}
	    			}, 300);
	    		}
	    		break;
	    		
	    	case ING_CONFIRM:
	    		confirmList.add(num);
	    		setPointState(confirmList.size());
	    		if (confirmList.size() == 4) {
	    			handler.postDelayed(new Runnable(){
	    				@Override
	    				public void run() {
	    					inputOverForConfirm();
	    				}
	    			}, 300);
	    		}
	    		break;
	    	
	    	case ING_CHECK_PASS:
	    		checkList.add(num);
	    		setPointState(checkList.size());
	    		if (checkList.size() == 4) {
	    			handler.postDelayed(new Runnable(){
	    				@Override
	    				public void run() {
	    					inputOverForCheck();
	    				}
	    			}, 300);
	    		}
	    		break;
	    	
	    	case ING_CHECK_CLOSE:
	    		checkList.add(num);
	    		setPointState(checkList.size());
	    		if (checkList.size() == 4) {
	    			handler.postDelayed(new Runnable(){
	    				@Override
	    				public void run() {
	    					inputOverForCheck();
	    				}
	    			}, 300);
	    		}
	    		break;
    	}
    }
    
    /**
     * isAll is true for the clear button, which empties the list, and false for back, which
     * removes only the last digit.
     */
    public void numCleanBtnEvent(boolean isAll) {
    	switch (currentState) {
    		
    	case ING_SET:
    		deleteAction(setList, isAll);
    		break;
    	case ING_CONFIRM:
    		deleteAction(confirmList, isAll);
    		break;
    	case ING_CHECK_PASS:
    		deleteAction(checkList, isAll);
    		break;
    	case ING_CHECK_CLOSE:
    		deleteAction(checkList, isAll);
    		break;
    	}
    }
    
    public void deleteAction(ArrayList<Integer> dataList, boolean isAll) {
    	// An empty list is left alone, so back or clear with no digits entered does nothing.
    	// Otherwise a pending evaluation of four digits is dropped with the digit.
    	if (dataList.size() > 0) {
    		handler.removeCallbacksAndMessages(null);
    		if (isAll) {
    			dataList.clear();
    		} else {
    			dataList.remove(dataList.size() - 1);
    		}
    		
    		// Redraws from the new size; for example, three digits and back leave two dots, and
    		// clear leaves none.
    		setPointState(dataList.size());
    	}
    }
    
    /**
     * setList is kept so the confirmation can be compared against it; only the dots and prompt
     * reset for the second entry.
     */
    public void inputOverForSet() {
    	currentState = ING_CONFIRM;
    	textView.setText(STR_CONFIRM);
    	setPointState(0);
    }
    
    /**
     * Compares the two entries position by position. On a match it saves the digits, returns
     * result code 66 and closes; on any difference it vibrates and returns to ING_SET with both
     * lists emptied.
     */
    public void inputOverForConfirm() {
    	if (setList.get(0) == confirmList.get(0) && setList.get(1) == confirmList.get(1)
    			&& setList.get(2) == confirmList.get(2) && setList.get(3) == confirmList.get(3)) {
    		
    		System.out.println("成功后的处理");
    		textView.setText("设置成功");
    		SharedPreferences.Editor editor = sharedPreferences.edit();
    		editor.putInt("p1", setList.get(0));
    		editor.putInt("p2", setList.get(1));
    		editor.putInt("p3", setList.get(2));
    		editor.putInt("p4", setList.get(3));
    		// commit writes synchronously, so the digits are stored before finish runs.
    		editor.commit();
    		
    		setResult(66);
    		
    		finish();
    		
    	} else {
    		vibrator.vibrate(pattern, -1);
    		
    		currentState = ING_SET;
    		textView.setText(STR_ERROR_1);
    		
    		setList.clear();
    		confirmList.clear();
    		
    		setPointState(0);
    	}
    }
    
    /**
     * Compares checkList with p1 to p4. On success in close mode it wipes the whole "lock_pwd"
     * file, so no PIN remains. On failure, unlock mode counts the attempt through pwdErrorAction,
     * while close mode only shows an error and has no limit.
     */
    public void inputOverForCheck() {
    	if (checkList.get(0) == p1 && checkList.get(1) == p2 && checkList.get(2) == p3 && checkList.get(3) == p4) {
    		System.out.println("成功后的处理");
    		textView.setText("验证成功");
    		
    		if (currentState == ING_CHECK_CLOSE) {
    			sharedPreferences.edit().clear().commit();
    		}
    		
    		finish();
    	} else {
    		
    		vibrator.vibrate(pattern, -1);
    		
    		setPointState(0);
    		
    		if (currentState == ING_CHECK_PASS) {
    			checkList.clear();
    			
    			pwdErrorAction();
    			
    		} else if (currentState == ING_CHECK_CLOSE) {
    			textView.setText("密码输入错误");
    			checkList.clear();
    		}
    	}
    }
    
    /**
     * Shows the first count dots and hides the rest; a count outside 0 to 4 leaves all four dots
     * as they were.
     */
    public void setPointState(int count) {
    	switch (count) {
	    	case 0:
	    		pointImg1.setVisibility(View.INVISIBLE);
	    		pointImg2.setVisibility(View.INVISIBLE);
	    		pointImg3.setVisibility(View.INVISIBLE);
	    		pointImg4.setVisibility(View.INVISIBLE);
	    		break;
	    	case 1:
	    		pointImg1.setVisibility(View.VISIBLE);
	    		pointImg2.setVisibility(View.INVISIBLE);
	    		pointImg3.setVisibility(View.INVISIBLE);
	    		pointImg4.setVisibility(View.INVISIBLE);
	    		break;
	    	case 2:
	    		pointImg1.setVisibility(View.VISIBLE);
	    		pointImg2.setVisibility(View.VISIBLE);
	    		pointImg3.setVisibility(View.INVISIBLE);
	    		pointImg4.setVisibility(View.INVISIBLE);
	    		break;
	    	case 3:
	    		pointImg1.setVisibility(View.VISIBLE);
	    		pointImg2.setVisibility(View.VISIBLE);
	    		pointImg3.setVisibility(View.VISIBLE);
	    		pointImg4.setVisibility(View.INVISIBLE);
	    		break;
	    	case 4:
	    		pointImg1.setVisibility(View.VISIBLE);
	    		pointImg2.setVisibility(View.VISIBLE);
	    		pointImg3.setVisibility(View.VISIBLE);
	    		pointImg4.setVisibility(View.VISIBLE);
	    		break;
    	}
    }
    
	@Override
	public void onClick(View v) {
		// Maps each button id to a digit from 0 to 9, or to clear (remove all) or back (remove
		// one).
		switch (v.getId()) {
	    	case R.id.num_btn_1:
	    		numBtnEvent(NUM_1);
	            break;

	    	case R.id.num_btn_2:
	    		numBtnEvent(NUM_2);
	            break;

	    	case R.id.num_btn_3:
	    		numBtnEvent(NUM_3);
	            break;

	    	case R.id.num_btn_4:
	    		numBtnEvent(NUM_4);
	            break;

	    	case R.id.num_btn_5:
	    		numBtnEvent(NUM_5);
	            break;

	    	case R.id.num_btn_6:
	    		numBtnEvent(NUM_6);
	            break;

	    	case R.id.num_btn_7:
	    		numBtnEvent(NUM_7);
	            break;

	    	case R.id.num_btn_8:
	    		numBtnEvent(NUM_8);
	            break;

	    	case R.id.num_btn_9:
	    		numBtnEvent(NUM_9);
	            break;

	    	case R.id.num_btn_clear:
	    		numCleanBtnEvent(true);
	            break;

	    	case R.id.num_btn_0:
	    		numBtnEvent(NUM_0);
	            break;

	    	case R.id.num_btn_back:
	    		numCleanBtnEvent(false);
	            break;
		}
	}
	
	@Override
    public void onStop() {
        super.onStop();
        // Stops any error vibration still running when the screen leaves view.
        vibrator.cancel();
    }
	
	/*
	 * 当密码输入错误次数超过设定界限时，清除所有保存的用户信息,并重新启动登录界面
	 * */
	public void pwdErrorAction(){
        // With allowErrorCount starting at 3, the first three failures show 3, 2 and 1 remaining
        // tries and drop the count to 0; the fourth failure takes this branch.
        if (allowErrorCount==0) {
        	// Clears the stored username and password and turns SRCEEN_LOCK off, so the lock is
        	// not launched again after logout.
        	SharedPreferences.Editor editor=iPre.edit();
    		editor.putString("username",null);
    		editor.putString("password",null);
    		
    		editor.putBoolean("SNYC_TYPE_LOGIN",false);
    		editor.putBoolean("SNYC_TYPE_AUTO",false);
    		editor.putBoolean("SNYC_TYPE_WIFE",true);
    		
    		editor.putBoolean("SRCEEN_LOCK",false);
    		
    		editor.commit();
    		
			Intent intent=new Intent();
			intent.setClass(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The application's tracked activities are closed before LoginActivity is started from
			// the saved context.
			telriRioApplication.getInstance().exit();
			startActivity(intent);
			finish();
		}else {
			textView.setText("密码输入错误,注销前您还有"+allowErrorCount+"次尝试机会");
            textView.setTextColor(Color.RED);
		}
        // Runs after both branches, so the count reaches -1 after logout.
        allowErrorCount--;
	}
	
	/**
	 * In unlock mode, back is consumed and true is returned, so the lock cannot be dismissed. In
	 * every other state, the default handling runs, with result code 77 after leaving set or
	 * confirm and 66 after leaving close-check.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (currentState == ING_CHECK_PASS)) {
        	System.out.println("back");
        } else {
        	if (currentState == ING_SET || currentState == ING_CONFIRM) {
        		setResult(77);
        	} else if (currentState == ING_CHECK_CLOSE) {
        		setResult(66);
        	}
        	
        	return super.onKeyDown(keyCode, event);
        }
        
        return true;
    }
}
