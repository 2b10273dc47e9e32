/*
 * Exposes DateTimePicker to React Native as the native component DatePickerAndroid, mapping JS
 * props onto the picker's setters and forwarding its changes as onDateChange events. The mode prop
 * is what builds the view: it sets the type, wires the event listener and calls show. The date,
 * bound and interval props are applied on the UI thread; date strings are parsed to milliseconds
 * first. Before show these values are only stored, and after it they refresh the wheels.
 */
package ctrip.android.reactnative.views.picker;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.android.reactnative.events.OnDateChangeEvent;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Map;

public class DateTimePickerManager extends SimpleViewManager<DateTimePicker> {
	@Override
	public String getName() {
		return "DatePickerAndroid";
	}

	@Override
	protected DateTimePicker createViewInstance(ThemedReactContext reactContext) {
		return new DateTimePicker(reactContext);
	}

	@ReactProp(name = "mode")
	public void setMode(final DateTimePicker dateTimePicker, String mode) {
		if (StringUtil.equals("date", mode)) {
			dateTimePicker.setType(DateTimePicker.Type.DATE);
		} else if (StringUtil.equals("time", mode)) {
			dateTimePicker.setType(DateTimePicker.Type.TIME);
		} else {
			dateTimePicker.setType(DateTimePicker.Type.DATE_TIME);
		}
		dateTimePicker.setOnDateChangeListener(new DateTimePicker.OnDateChangeListener() {
			@Override
			public void onDateChange(long date) {
				((ThemedReactContext)dateTimePicker.getContext()).getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher()
					.dispatchEvent(new OnDateChangeEvent(dateTimePicker.getId(), date));
			}
		});
		dateTimePicker.show();
	}

	@ReactProp(name = "date")
	public void setDate(final DateTimePicker dateTimePicker, final String date) {
		// Runs the setter on the UI thread because after show it rebuilds wheel views.
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dateTimePicker.setCurrentDate(RNUtils.parseLong(date));
			}
		});

	}

	@ReactProp(name = "maximumDate")
	public void setMaximumDate(final DateTimePicker dateTimePicker, final String date) {
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dateTimePicker.setMaxDate(RNUtils.parseLong(date));
			}
		});
	}

	@ReactProp(name = "minimumDate")
	public void setMinimumDate(final DateTimePicker dateTimePicker, final String date) {
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dateTimePicker.setMinDate(RNUtils.parseLong(date));
			}
		});
	}

	@ReactProp(name = "minuteInterval")
	public void setMinuteInterval(final DateTimePicker dateTimePicker, final int minuteInterval) {
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dateTimePicker.setMinuteInterval(minuteInterval);
			}
		});
	}

	/**
	 * Registers onDateChange as a direct event so that the JS prop of that name receives
	 * OnDateChangeEvent.
	 */
	@Override
	public Map getExportedCustomDirectEventTypeConstants() {
		return MapBuilder.of(
			"onDateChange", MapBuilder.of("registrationName", "onDateChange")
		);
	}
}
