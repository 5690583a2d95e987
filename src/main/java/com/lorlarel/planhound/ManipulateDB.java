/*
 * Lets a user overwrite the start or end time of one roaminfo row, picked by the id typed into a
 * text field, and export the database. The start and end buttons record in isChangingStart which
 * column is being changed and open the date dialog. The date callback stores the date and opens
 * the time dialog, whose callback combines both into milliseconds and writes them through
 * updateTimeInDb. The database handle is opened in onResume and closed in onPause, so writes can
 * happen only while the activity is resumed.
 */
package com.lorlarel.planhound;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;

public class ManipulateDB extends Activity{

	SQLiteDatabase database;
	UsageDatabaseHelper dbHelper;
	Button startButton;
	Button endButton;
	Button exportButton;
	EditText idField;
	/**
	 * Set by the start and end listeners and read only after the time is picked, so it tells the
	 * later write which column to change; true means starttime.
	 */
	public boolean isChangingStart;
	/**
	 * Filled by the two picker callbacks; the month is zero-based, as the date picker and Calendar
	 * both count it, so 0 is January.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private int selectedHour;
	private int selectedMinute;

	View.OnClickListener startClickListener = new View.OnClickListener() {
		
		@Override 
		public void onClick(View v) {
			// showDialog only opens the dialog, and the flag is not read until the time callback
			// fires, so setting it after this call still takes effect.
			showDialog(1);
			isChangingStart = true;
		}
	};
	View.OnClickListener endClickListener = new View.OnClickListener() {
		
		@Override 
		public void onClick(View v) {
			showDialog(1);
			isChangingStart = false;
			
		}
	};
	View.OnClickListener exportClickListener = new View.OnClickListener() {
		
		@Override 
		public void onClick(View v) {
			try {
				// A failure is shown in a long toast with the exception message, and the activity
				// keeps running.
				AppUtils.exportDatabase();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(ManipulateDB.this, "Database export failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
			selectedYear = year;
			selectedMonth = monthOfYear;
			selectedDay = dayOfMonth;
			// open the time picker
			showDialog(0);			
		}

	};
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, 
									int minute) {
			selectedHour =  hourOfDay;
			selectedMinute = minute;
			saveSelectedDateTime();
		}
	};
	/**
	 * Builds a local-time Calendar from the five stored parts and passes its millisecond value and
	 * the current flag to updateTimeInDb. Setting five fields leaves seconds and milliseconds as
	 * they were when the Calendar was created, so those come from the current clock.
	 */
	private long saveSelectedDateTime(){
		Calendar cal = Calendar.getInstance();
		cal.set(selectedYear, selectedMonth, selectedDay,
								selectedHour, selectedMinute);
		long timeInMillis = cal.getTimeInMillis();
		String message = "DateTime : " + cal.toString();
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		updateTimeInDb(timeInMillis, isChangingStart);
		return timeInMillis;
	}
	/**
	 * Writes timeInMillis into starttime or endtime of the roaminfo row whose _id equals the text
	 * in idField; an id that matches no row changes nothing. For an end time, AppUtils.updateUsage
	 * is called first with "out" and the same time. Needs the database opened in onResume.
	 */
	public void updateTimeInDb(long timeInMillis, boolean isChangingStart){
		String whereClause = "_id=?";
		ContentValues values = new ContentValues();
		if(isChangingStart){
			values.put("starttime", timeInMillis);
		}else{
			values.put("endtime", timeInMillis);
			AppUtils.updateUsage(database, "out",timeInMillis);
		}
		database.update("roaminfo", values, whereClause, new String[]{idField.getText().toString()});
		Toast.makeText(this, "Updating DB with time" + timeInMillis, Toast.LENGTH_LONG).show();
		values.clear();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manipulatedb);
		startButton = (Button)findViewById(R.id.btn_ChangeStart);
		endButton = (Button)findViewById(R.id.btn_ChangeEnd);
		exportButton = (Button)findViewById(R.id.btn_ExportDB);
		idField = (EditText)findViewById(R.id.ed_id);
		startButton.setOnClickListener(startClickListener);
		endButton.setOnClickListener(endClickListener);
		exportButton.setOnClickListener(exportClickListener);
	}
	
	
	/**
	 * Runs only the first time showDialog uses an id. Id 0 builds a 12-hour time picker seeded
	 * with the stored hour and minute, id 1 builds a date picker seeded with today, and any other
	 * id gives null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		switch (id) {
		case 0:
			dialog = new TimePickerDialog(this,timeSetListener,selectedHour, selectedMinute,
									/* is24Hour = */false);
			break;
		case 1:
			dialog = new DatePickerDialog(this, 
								dateSetListener, year, month, day);
			break;
		default:
			dialog = null;
		}
		
		return dialog;
	}
	/**
	 * Closing here pairs with the reopening in onResume, so each return to the activity gets a
	 * fresh handle.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(database != null && database.isOpen()){
			database.close();
		}
		if(dbHelper != null){
			dbHelper.close();
		}
	}
	
	/**
	 * Runs before every showing, the first included, so both pickers open at the current date and
	 * time rather than at an earlier pick.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		switch (id) {
		case 0:
			((TimePickerDialog)dialog).updateTime(hour, minute);
			break;
		case 1:
			((DatePickerDialog)dialog).updateDate(year, month, day);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		dbHelper = new UsageDatabaseHelper(this.getApplicationContext());
		database = dbHelper.getWritableDatabase();
		AppConfig.appContext = this.getApplicationContext();
		
	}
}
