/*
 * Builds a wheel-based date/time picker as a LinearLayout that, depending on its Type, inflates
 * one of three layouts: a single day-with-weekday wheel with hour and minute wheels, separate
 * year, month and day wheels, or only hour and minute wheels. Setters store the bounds, the
 * current value and the minute step. Nothing is inflated until show(); after it, each value setter
 * refreshes the existing wheels in place, while setType re-inflates. In date-time mode the wheel
 * listeners also clamp the selection to the bounds through adjustDatePickerTime. notifyListener
 * reports getSelectDate, which rebuilds epoch milliseconds from currentDate plus whichever wheels
 * the layout has.
 */
package ctrip.android.reactnative.views.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ctrip.android.basebusiness.ui.wheel.WheelAdapter;
import ctrip.android.basebusiness.ui.wheel.WheelPickerView;
import ctrip.android.reactnative.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePicker extends LinearLayout {

    public enum Type {
        DATE,
        TIME,
        DATE_TIME;
    }

    /**
     * Read by setupViews to pick the layout; it stays the combined day-plus-time layout when
     * setType is never called.
     */
    private Type type = Type.DATE_TIME;
    private WheelPickerView dateWeekWheel;
    private WheelPickerView hourWheel;
    private WheelPickerView minuteWheel;
    private WheelPickerView dayWheel;
    private WheelPickerView monthWheel;
    private WheelPickerView yearWheel;
    /**
     * -1 means unset: show() replaces unset bounds and currentDate through configDefault, and
     * setCurrentDate and adjustDatePickerTime skip any bound that is still -1.
     */
    private long minDate = -1; // 单位ms.
    private long maxDate = -1; // 单位ms.
    private long currentDate = -1; // 单位ms
    /**
     * Step between minute wheel entries; a minute position maps to a minute by multiplying by it,
     * so with 10 the entries are 00, 10, ..., 50 and position 3 means 30.
     */
    private int minuteInterval = 10; // 分钟间隔。
    private OnDateChangeListener onDateChangeListener;
    /**
     * Set by show; before that, setters only store values because there are no wheels yet to
     * refresh.
     */
    private boolean hasShowed;

    public DateTimePicker(Context context) {
        super(context);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Defaults must be filled before inflating, because the setup methods read minDate, maxDate
     * and currentDate directly.
     */
    private void init(Type type) {
        this.type = type;
        configDefault();
        setupViews(true);
    }

    public DateTimePicker setMaxDate(long time) {
        maxDate = time;
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    public DateTimePicker setMinDate(long time) {
        minDate = time;
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    /**
     * Clamps only against bounds already set: with minDate 1000 and time 500, currentDate becomes
     * 1000. A bound set later does not re-clamp a stored value.
     */
    public DateTimePicker setCurrentDate(long time) {
        if (minDate != -1 && time < minDate) {
            currentDate = minDate;
        } else if (maxDate != -1 && time > maxDate) {
            currentDate = maxDate;
        } else {
            currentDate = time;
        }
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    // 设置分钟间隔
    public DateTimePicker setMinuteInterval(int minuteInterval) {
        this.minuteInterval = minuteInterval;
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    public DateTimePicker setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
        return this;
    }

    /**
     * After show, a type change needs a full re-inflate because each type uses a different layout
     * and a different set of wheels.
     */
    public DateTimePicker setType(Type type) {
        this.type = type;
        if (hasShowed) {
            setupViews(true);
        }
        return this;
    }

    /**
     * Each call re-inflates the layout and rebuilds every wheel from the stored values, so calling
     * it again resets any scrolled selection to currentDate.
     */
    public void show() {
        init(type);
        hasShowed = true;
    }

    // 配置视图，needsRedraw为true时重新加载布局。
    private void setupViews(boolean needsRedraw) {
        if (needsRedraw) {
            removeAllViews();
            // The wheels of the removed layout no longer count in getSelectDate.
            dateWeekWheel = hourWheel = minuteWheel = dayWheel = monthWheel = yearWheel = null;
        }
        // With needsRedraw false, the wheels from the last inflate are reused, so the type must
        // not have changed since then; setType forces a redraw for this reason.
        switch (type) {
            case DATE_TIME:
                if (needsRedraw) {
                    // Inflating with this view as root attaches the layout and returns this view,
                    // so the config methods find the wheels by id inside the picker.
                    configDateTimeView(inflate(getContext(), R.layout.rn_date_time_picker_date_time, this));
                } else {
                    setupDateTimeViews();
                }
                break;
            case DATE:
                // 初始化视图
                if (needsRedraw) {
                    configDateView(inflate(getContext(), R.layout.rn_date_time_picker_date, this));
                } else {
                    setupDateViews();
                }
                break;
            case TIME:
                if (needsRedraw) {
                    configTimeView(inflate(getContext(), R.layout.rn_date_time_picker_time, this));
                } else {
                    setupTimeViews();
                }
                break;
            default:
                break;
        }
    }

    /**
     * An unset bound becomes the present moment moved to year 1900 or year 2050, keeping today's
     * month, day and time of day; an unset current value becomes now.
     */
    private void configDefault() {
        if (minDate == -1) {
            Calendar defaultMinCalendar = Calendar.getInstance();
            defaultMinCalendar.set(Calendar.YEAR, 1900);
            minDate = defaultMinCalendar.getTimeInMillis();
        }
        if (maxDate == -1) {
            Calendar defaultMaxCalendar = Calendar.getInstance();
            defaultMaxCalendar.set(Calendar.YEAR, 2050);
            maxDate = defaultMaxCalendar.getTimeInMillis();
        }
        if (currentDate == -1) {
            currentDate = System.currentTimeMillis();
        }
    }

    // 时间选择
    private void configTimeView(View parent) {
        hourWheel = parent.findViewById(R.id.hour);
        minuteWheel = parent.findViewById(R.id.minute);
        setupTimeViews();
    }

    private void setupTimeViews() {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(currentDate);
        // 配置小时轮。
        hourWheel.setAdapter(new DateAdapter(getHours()));
        int hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        // The hour wheel lists 1..23 then 00, so hour h sits at index h-1 and midnight at the last
        // index: 13:00 selects index 12, and 00:xx selects index 23.
        hourWheel.setCurrentItem(hour == 0 ? hourWheel.getAdapter().getItemsCount() - 1 : hour - 1 );
        hourWheel.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPickerView, int position) {
                // Time-only mode reports changes without clamping to minDate or maxDate.
                notifyListener();
            }
        });

        // 配置分钟轮。
        minuteWheel.setAdapter(new DateAdapter(getMinutes(minuteInterval)));
        // Integer division rounds the minute down to the wheel step: minute 37 with step 10
        // selects index 3, shown as 30.
        minuteWheel.setCurrentItem(currentCalendar.get(Calendar.MINUTE) / minuteInterval);
        minuteWheel.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPickerView, int position) {
                notifyListener();
            }
        });
    }

    // 日期选择
    private void configDateView(View parent) {
        yearWheel = parent.findViewById(R.id.year);
        monthWheel = parent.findViewById(R.id.month);
        dayWheel = parent.findViewById(R.id.day);
        setupDateViews();
    }

    private void setupDateViews() {
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTimeInMillis(maxDate);

        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeInMillis(minDate);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(currentDate);

        // 配置年轮。
        ArrayList<String> yearData = new ArrayList<>();
        // The year list is fixed at 1970 through 2050 (81 entries) whatever minDate and maxDate
        // are; the current year is located by its text.
        int minYear = 1970;
        int maxYear = 2050;
        do {
            yearData.add("" + minYear);
            minYear++;
        } while (minYear <= maxYear);
        final DateAdapter dateYearAdapter = new DateAdapter(yearData);
        yearWheel.setAdapter(dateYearAdapter);
        yearWheel.setCurrentItem(dateYearAdapter.indexOf("" + currentCalendar.get(Calendar.YEAR)));

        // 配置月轮与日轮。
        dayWheel.setAdapter(new DateAdapter(getDays(currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))));
        dayWheel.setCurrentItem(currentCalendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayWheel.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPickerView, int position) {
                notifyListener();
            }
        });

        monthWheel.setAdapter(new DateAdapter(getMonths()));
        // Calendar.MONTH is zero-based, which matches the month wheel, whose index 0 shows 1.
        monthWheel.setCurrentItem(currentCalendar.get(Calendar.MONTH));
        monthWheel.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPickerView, int position) {
                Calendar tempCalendar = Calendar.getInstance();
                // Day 1, so today's 31st does not roll a 30-day month into the next one.
                tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
                // The year is read back from the adapter text because wheel index 0 is 1970, not
                // year 0.
                tempCalendar.set(Calendar.YEAR, Integer.parseInt(dateYearAdapter.getItem(yearWheel.getCurrentItem())));
                tempCalendar.set(Calendar.MONTH, position);
                int dayMax = tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // 只有在大小不同的时候才去更新日轮。
                if (dayMax != dayWheel.getAdapter().getItemsCount()) {
                    dayWheel.setAdapter(new DateAdapter(getDays(dayMax)));
                }
                notifyListener();
            }
        });
        // Repeats the month listener's recount, which matters for February: switching between a
        // leap year and a common year changes its length from 29 to 28.
        yearWheel.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPickerView, int position) {
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
                tempCalendar.set(Calendar.YEAR, Integer.parseInt(dateYearAdapter.getItem(yearWheel.getCurrentItem())));
                tempCalendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
                int dayMax = tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (dayMax != dayWheel.getAdapter().getItemsCount()) {
                    dayWheel.setAdapter(new DateAdapter(getDays(dayMax)));
                }
                notifyListener();
            }
        });
    }

    // 配置时间和日期视图
    private void configDateTimeView(View parent) {
        dateWeekWheel = parent.findViewById(R.id.date_week);
        hourWheel = parent.findViewById(R.id.hour);
        minuteWheel = parent.findViewById(R.id.minute);
        setupDateTimeViews();
    }

    private void setupDateTimeViews() {
        ArrayList<String> data = new ArrayList<>();
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTimeInMillis(maxDate);
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeInMillis(minDate);

        // When the bounds are more than one year apart, the start year of the date list becomes
        // the current date's year. With min 2020, max 2025 and date 2022 it starts from 2022.
        if (maxCalendar.get(Calendar.YEAR) - minCalendar.get(Calendar.YEAR) > 1) {
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(currentDate);
            int year = startCalendar.get(Calendar.YEAR);
            minCalendar.set(year, 0, 1);
        }

        // 配置日期轮。
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(currentDate);

        SimpleDateFormat selectFormat = new SimpleDateFormat("M\u6708d\u65e5 E");
        Calendar showMinCalendar = Calendar.getInstance();
        showMinCalendar.set(minCalendar.get(Calendar.YEAR), minCalendar.get(Calendar.MONTH), minCalendar.get(Calendar.DATE), 0, 0);
        Calendar showMaxCalendar = Calendar.getInstance();
        showMaxCalendar.set(maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH), maxCalendar.get(Calendar.DATE), 0, 0);
        final Calendar showMinDate = Calendar.getInstance();
        // In the lenient Calendar, day 0 of January normalizes to 31 December of the previous
        // year, so the list starts one day before minCalendar's year. Hour and minute are zeroed,
        // but seconds and milliseconds keep the current time's values.
        showMinDate.set(minCalendar.get(Calendar.YEAR), 0, 0, 0, 0);
        final  Calendar showMaxDate = Calendar.getInstance();
        // Likewise, day 0 of January of the following year is 31 December of maxDate's year, the
        // last listed day.
        showMaxDate.set(maxCalendar.get(Calendar.YEAR) + 1, 0, 0, 0, 0);
        long tempDate = showMinDate.getTimeInMillis();
        // This local shadows the maxDate field and serves only as the loop end.
        long maxDate = showMaxDate.getTimeInMillis();
        // Each step adds exactly 86,400,000 ms, giving one label per day, and the end day is
        // included.
        while (tempDate <= maxDate) {
            // Labels carry month, day and weekday but no year; the same format and replace are
            // applied at every lookup so that indexOf finds identical text.
            data.add(selectFormat.format(new Date(tempDate)).replace("\u661f\u671f", "\u5468"));
            tempDate = tempDate + 24*60*60*1000;
        }
        final DateAdapter dateAdapter = new DateAdapter(data);
        dateWeekWheel.setAdapter(dateAdapter);
        // indexOf returns the first matching label.
        dateWeekWheel.setCurrentItem(dateAdapter.indexOf(selectFormat.format(new Date(currentDate)).replace("\u661f\u671f", "\u5468")));
        dateWeekWheel.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPickerView, int position) {
                Calendar newCalendar = Calendar.getInstance();
                // The chosen day is the list start plus position days. The long cast keeps the
                // product from overflowing int, which would happen from position 25 on, since 25 ×
                // 86,400,000 exceeds 2^31−1.
                newCalendar.setTimeInMillis(showMinDate.getTimeInMillis() + ((long)position) * 24 * 60 * 60 * 1000);
                // The tag is how the chosen day reaches getSelectDate, which reads its year, month
                // and date.
                dateWeekWheel.setTag(newCalendar);
                adjustDatePickerTime();
                notifyListener();
            }
        });
        // Seeded with the current date so that getSelectDate has a day before any wheel is
        // scrolled.
        dateWeekWheel.setTag(currentCalendar);
        dateWeekWheel.setWrapSelectorWheel(false);
        // 配置小时轮
        updateHourWheel(currentCalendar);
        // 配置分钟轮。
        updateMinuteWheel(currentCalendar);
    }

    /**
     * Unlike setupTimeViews, these listeners clamp through adjustDatePickerTime before notifying.
     */
    private void updateHourWheel(Calendar calendar) {
        if (calendar == null || hourWheel == null) {
            return;
        }
        hourWheel.setAdapter(new DateAdapter(getHours()));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        hourWheel.setCurrentItem(hour == 0 ? hourWheel.getAdapter().getItemsCount() - 1 : hour - 1);
        hourWheel.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPickerView, int position) {
                adjustDatePickerTime();
                notifyListener();
            }
        });
    }

    private void updateMinuteWheel(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        minuteWheel.setAdapter(new DateAdapter(getMinutes(minuteInterval)));
        int minute = calendar.get(Calendar.MINUTE) / minuteInterval;
        minuteWheel.setCurrentItem(minute);
        minuteWheel.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPickerView, int position) {
                adjustDatePickerTime();
                notifyListener();
            }
        });
    }

    /**
     * Recomputes the selection and, only if it is at or past a set bound, moves every present
     * wheel to that bound's date and time; within the bounds nothing changes. For example, with
     * maxDate at 18:00 today, selecting 19:00 today moves the hour wheel back to 18.
     */
    private void adjustDatePickerTime() {
        long current = getSelectDate();
        boolean hasReset = false;
        if (minDate != -1 && current <= minDate) {
            current = minDate;
            hasReset = true;
        } else if (maxDate != -1 && current >= maxDate) {
            current = maxDate;
            hasReset = true;
        }
        if (!hasReset) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(current);
        // Each wheel is set now and then set again to the same index 100 ms later from a posted
        // Runnable.
        if (yearWheel != null && yearWheel.getAdapter() != null) {
            final int yearItem = yearWheel.getAdapter().indexOf("" + calendar.get(Calendar.YEAR));
            yearWheel.setCurrentItem(yearItem);
            yearWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    yearWheel.setCurrentItem(yearItem);
                }
            }, 100);
        }
        if (monthWheel != null) {
            final int monthItem = calendar.get(Calendar.MONTH);
            monthWheel.setCurrentItem(monthItem);
            monthWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    monthWheel.setCurrentItem(monthItem);
                }
            }, 100);
        }
        if (dateWeekWheel != null && dateWeekWheel.getAdapter() != null) {
            SimpleDateFormat format = new SimpleDateFormat("M\u6708d\u65e5 E");
            final int dateItem = dateWeekWheel.getAdapter().indexOf(format.format(new Date(current)).replace("\u661f\u671f", "\u5468"));
            dateWeekWheel.setCurrentItem(dateItem);
            // The tag is replaced too, because getSelectDate reads the day from it rather than
            // from the wheel position.
            dateWeekWheel.setTag(calendar);
            dateWeekWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dateWeekWheel.setCurrentItem(dateItem);
                }
            }, 100);
        }
        if (dayWheel != null) {
            final int dayItem = calendar.get(calendar.DAY_OF_MONTH) - 1;
            dayWheel.setCurrentItem(dayItem);
            dayWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dayWheel.setCurrentItem(dayItem);
                }
            }, 100);
        }
        if (hourWheel != null && hourWheel.getAdapter() != null) {
            // 小时轮从1开始，"00"在最后
            int hour = calendar.get(calendar.HOUR_OF_DAY);
            final int hourItem = hour == 0 ? hourWheel.getAdapter().getItemsCount() - 1 : hour - 1;
            hourWheel.setCurrentItem(hourItem);
            hourWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hourWheel.setCurrentItem(hourItem);
                }
            }, 100);
        }
        if (minuteWheel != null) {
            final int minuteItem = calendar.get(calendar.MINUTE) / minuteInterval;
            minuteWheel.setCurrentItem(minuteItem);
            hourWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    minuteWheel.setCurrentItem(minuteItem);
                }
            }, 100);
        }
    }

    /**
     * Starts from currentDate so that fields no wheel covers keep their stored values: the date in
     * time mode, and seconds and milliseconds in every mode. It then overlays the day tag, year,
     * month and day, and sets hour and minute only when both time wheels exist. For example, hour
     * index 23 and minute index 4 with step 10 give 00:40.
     */
    public long getSelectDate() {
        Calendar selectCalendar = Calendar.getInstance();
        selectCalendar.setTimeInMillis(currentDate);
        if (dateWeekWheel != null) {
            Calendar weekCalendar = (Calendar) dateWeekWheel.getTag();
            // Only the calendar date is taken from the tag; the time of day comes from the wheels
            // below.
            selectCalendar.set(weekCalendar.get(Calendar.YEAR), weekCalendar.get(Calendar.MONTH), weekCalendar.get(Calendar.DATE));
        }
        if (yearWheel != null) {
            selectCalendar.set(Calendar.YEAR, Integer.parseInt((String) yearWheel.getAdapter().getItem(yearWheel.getCurrentItem())));
        }
        if (monthWheel != null) {
            selectCalendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
        }
        if (dayWheel != null) {
            selectCalendar.set(Calendar.DAY_OF_MONTH, dayWheel.getCurrentItem() + 1);
        }
        if (hourWheel != null && minuteWheel != null) {
            // 加这么一个转化是因为hourWheel从1开始
            int hourOfDay = hourWheel.getCurrentItem() + 1 == 24 ? 0 : hourWheel.getCurrentItem() + 1;
            selectCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selectCalendar.set(Calendar.MINUTE, minuteWheel.getCurrentItem() * minuteInterval);
        }
        return selectCalendar.getTimeInMillis();
    }

    // 获取天
    private List<String> getDays(int max) {
        ArrayList<String> data = new ArrayList<>();
        int i = 1;
        do {
            data.add("" + i);
            i++;
        } while (i <= max);
        return data;
    }

    // 获取月
    private List<String> getMonths() {
        ArrayList<String> data = new ArrayList<>();
        int i = 1;
        do {
            data.add("" + i);
            i++;
        } while (i <= 12);
        return data;
    }

    // 获取时
    private List<String> getHours() {
        ArrayList<String> data = new ArrayList<>();
        int i = 1;
        while (i < 24) {
            data.add("" + i);
            i++;
        }
        data.add("00");
        return data;
    }

    // 获取分
    private List<String> getMinutes(int minuteInterval) {
        ArrayList<String> data = new ArrayList<>();
        int i = 0;
        do {
            data.add(i < 10 ? "0" + i : "" + i);
            i += minuteInterval;
        } while (i <= 59);
        return data;
    }

    /**
     * Posting runs getSelectDate later on the UI thread, after the current callback returns, so
     * the reported value is read at that time rather than at the moment the wheel moved.
     */
    private void notifyListener() {
        if (onDateChangeListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    onDateChangeListener.onDateChange(getSelectDate());
                }
            });
        }
    }

    public interface OnDateChangeListener {
        void onDateChange(long date);
    }

    /**
     * Plain string-list adapter: getItem returns an empty string for an out-of-range index instead
     * of throwing, and indexOf returns -1 for an absent label.
     */
    private static class DateAdapter implements WheelAdapter {

        List<String> data = new ArrayList<>();

        public DateAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public int getItemsCount() {
            return data.size();
        }

        @Override
        public String getItem(int index) {
            String item = "";
            try {
                item = data.get(index);
            } catch (IndexOutOfBoundsException e) {}
            return item;
        }

        @Override
        public int indexOf(Object o) {
            return data.indexOf(o);
        }
    }
}
