/*
 * A single-selection calendar screen. It decorates each day with a subtitle and colors taken from
 * the CtripCalendarModel stored in mExtraData under "key_CtripCalendarModel", and it reports the
 * chosen day over the event bus. loadData runs the base load, then matches every day in allDates
 * to the model's maps by a "yyyyMMdd" key. onActivityCreated styles the tip bar. Only when the
 * model has an id does it install a listener that posts an OnCalendarChooseEvent and closes the
 * activity.
 */
package ctrip.android.reactnative.views;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.R;
import ctrip.android.reactnative.plugins.CRNCalendarPlugin;
import ctrip.base.ui.ctcalendar.CalendarSelectViewHelper;
import ctrip.base.ui.ctcalendar.CtripCalendarModel;
import ctrip.base.ui.ctcalendar.CtripCalendarViewBase;
import ctrip.base.ui.ctcalendar.CtripCalendarViewForSingle;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CRNCalendarFragment extends CtripCalendarViewForSingle
{
  @Override
  protected void loadData()
  {
    // The base load runs first, and only then are the model's maps applied to the days in
    // allDates.
    super.loadData();
    // The model must be present. Each null map is replaced with an empty one, so a lookup gives
    // null instead of throwing.
    CtripCalendarModel calendarModel = (CtripCalendarModel)mExtraData.getSerializable("key_CtripCalendarModel");
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    Map subTitles = calendarModel.getFirstSubTitlesForDates();
    if (subTitles == null) {
      subTitles = new HashMap();
    }
    Map subTitleColors = calendarModel.getFirstSubTitlesColorForDates();
    if (subTitleColors == null) {
      subTitleColors = new HashMap();
    }
    Map dateColors = calendarModel.getDateColors();
    if (dateColors == null) {
      dateColors = new HashMap();
    }
    // allDates is walked as a list of months, each an ArrayList of CalendarModel days.
    Iterator monthIterator = allDates.iterator();
    while (monthIterator.hasNext())
    {
      Iterator dayIterator = ((ArrayList)monthIterator.next()).iterator();
      while (dayIterator.hasNext())
      {
        CalendarSelectViewHelper.CalendarModel dayModel = (CalendarSelectViewHelper.CalendarModel)dayIterator.next();
        Calendar calendar = dayModel.getCalendar();
        // The formatter follows each day's own time zone, so the key is that day's calendar date
        // and not the date in the device's zone.
        if (calendar.getTimeZone() != null) {
          dateFormat.setTimeZone(calendar.getTimeZone());
        }
        String dateKey = dateFormat.format(calendar.getTime());
        String subTitle = (String)subTitles.get(dateKey);
        if (!StringUtil.isEmpty(dateKey))
        {
          dayModel.setPrice(subTitle);
          String subTitleColor = (String)subTitleColors.get(dateKey);
          if (!StringUtil.isEmpty(subTitleColor)) {
            // An unparseable color makes Color.parseColor throw. The error is logged, that day
            // keeps its default price color, and the loop goes on.
            try
            {
              dayModel.setPriceColor(Color.parseColor(subTitleColor));
            }
            catch (Exception e)
            {
              LogUtil.e("parse Color error " + subTitleColor, e);
            }
          }
        }
        // The date color is looked up and applied independently of the subtitle branch.
        String dateColor = (String)dateColors.get(dateKey);
        if (!StringUtil.isEmpty(dateColor)) {
          try
          {
            dayModel.setDateColor(Color.parseColor(dateColor));
          }
          catch (Exception e)
          {
            LogUtil.e("parse Color error " + dateColor, e);
          }
        }
      }
    }
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // The model is read again here and must be non-null.
    final CtripCalendarModel model = (CtripCalendarModel)mExtraData.getSerializable("key_CtripCalendarModel");
    // The tip bar is restyled only when there is a message: centered text in the text_15_ffffff
    // style on a fixed dark background.
    if (!StringUtil.emptyOrNull(model.getTipsMessage()))
    {
      mTipTextView.setGravity(Gravity.CENTER);
      mTipTextView.setTextAppearance(getContext(), R.style.text_15_ffffff);
      mTipTextView.setBackgroundColor(Color.parseColor("#334250"));
      setTipText(model.getTipsMessage());
    }
    // Without an id there is no request to answer, so no select listener is installed.
    if (StringUtil.isEmpty(model.getId())) {
      return;
    }
    setCalendarSingleSelectListener(new CtripCalendarViewBase.OnCalendarSingleSelectListener()
    {
      public void onCalendarSingleSelected(Calendar calendar)
      {
        CRNCalendarPlugin.OnCalendarChooseEvent chooseEvent = new CRNCalendarPlugin.OnCalendarChooseEvent();
        // The model's id goes into the event so the receiving side can match the choice to its
        // request. success is always true on this path.
        chooseEvent.id = model.getId();
        chooseEvent.success = true;
        chooseEvent.calendar = calendar;
        CtripEventBus.post(chooseEvent);
        // The activity is closed after the event is posted. getActivity is null once the fragment
        // is detached, so the null check skips the finish.
        if (CRNCalendarFragment.this.getActivity() != null) {
          CRNCalendarFragment.this.getActivity().finish();
        }
      }
    });
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
}
