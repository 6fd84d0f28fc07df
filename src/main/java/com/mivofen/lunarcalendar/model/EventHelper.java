/*
 * Keeps a local calendar in the Android calendar provider and moves events and reminders in and
 * out of it. init must run first: it stores the Context and finds, or creates and then finds, the
 * calendar id the other methods depend on. Provider URIs and column names are picked by API level,
 * with legacy authorities before ICE_CREAM_SANDWICH. Inserts go through insertEvent, which may
 * chain addEventReminder, while the two read methods query a dtstart window and turn each row into
 * a three-field Events.
 */
package com.mivofen.lunarcalendar.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class EventHelper {
    
    /**
     * Set only by init; every other method dereferences it, so calling them earlier throws.
     */
    private static Context context;
    /**
     * Id of the local calendar, or -1 when the lookup after creation still finds none.
     */
    private static long calendarId;
    /**
     * Fixed time zone for inserted events, and for the calendar created on pre-ICE_CREAM_SANDWICH
     * devices.
     */
    public static final String CALENDAR_TIMEZONE = "Asia/Bangkok";
    public static final String MY_ACCOUNT_NAME = "owner@mail.example";
    public static final String CALENDAR_NAME = "Lunar Calendar";
    /**
     * Readers take columns by index: 0 title, 1 dtstart, 2 dtend.
     */
    private static final String[] PROJECTION = new String[] {
            "title",
            "dtstart",
            "dtend"
    };
    public static void init(Context c){
        context = c;
        calendarId = getCalendarId();
        // A missing calendar is created once and looked up again; if creation fails the id stays
        // -1.
        if(calendarId== -1 ){
            createLocalCalendar();
            calendarId = getCalendarId();
        }
    }
    
    /**
     * Below FROYO the legacy calendar authority is used, from FROYO up to before
     * ICE_CREAM_SANDWICH com.android.calendar, and from then on the CalendarContract constant; the
     * two sibling methods follow the same split.
     */
    private static Uri getEventUri() {
        String eventUriString = "";
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ){
            eventUriString = "content://calendar/events";
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT <Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            eventUriString = "content://com.android.calendar/events";
        }else{
            eventUriString = CalendarContract.Events.CONTENT_URI.toString();
        }
     return Uri.parse(eventUriString);
   }
    
    private static Uri getCalendarUri(){
        String calendarUriString = "";
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ){
            calendarUriString = "content://calendar/calendars";
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT <Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            calendarUriString = "content://com.android.calendar/calendars";
        }else{
            calendarUriString = CalendarContract.Calendars.CONTENT_URI.toString(); 
        }
      return Uri.parse(calendarUriString);
    }
    
    private static Uri getReminderUri(){
        String reminderUriString = "";
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ){
            reminderUriString = "content://calendar/reminders";
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT <Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            reminderUriString = "content://com.android.calendar/reminders";
        }else{
            reminderUriString = CalendarContract.Reminders.CONTENT_URI.toString();
        }
      return Uri.parse(reminderUriString);
    }
    
    /**wrap the URI to make it a syncadapter URI
     * @param uri Original URI
     * @param account account name
     * @param accountType account type
     * @return the sync adapter URI
     */
    static Uri asSyncAdapter(Uri uri, String account, String accountType) {
        return uri.buildUpon().appendQueryParameter(android.provider
                .CalendarContract.CALLER_IS_SYNCADAPTER,"true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,accountType).build();
    }
    
    private static void createLocalCalendar(){
        ContentValues values = new ContentValues();
        Uri.Builder builder;
        // The query parameters added below mark the insert as coming from a sync adapter for the
        // local account, which the provider requires before an app may create a calendar.
        builder = getCalendarUri().buildUpon();
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
             values.put(CalendarContract.Calendars.ACCOUNT_NAME,MY_ACCOUNT_NAME);
             values.put(CalendarContract.Calendars.ACCOUNT_TYPE,CalendarContract.ACCOUNT_TYPE_LOCAL);
             values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
             values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,CALENDAR_NAME);
             values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,CalendarContract.Calendars.CAL_ACCESS_OWNER);
             values.put(CalendarContract.Calendars.OWNER_ACCOUNT, "owner@mail.example");
             // On this path the calendar takes the device's default time zone, not
             // CALENDAR_TIMEZONE.
             values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
             values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
             builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME,
                     MY_ACCOUNT_NAME);
             builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,CalendarContract.ACCOUNT_TYPE_LOCAL);
             builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER,"true");
       
        }else if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO){
            values.put("_sync_account", MY_ACCOUNT_NAME);
            values.put("_sync_account_type",CalendarContract.ACCOUNT_TYPE_LOCAL);
            values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
            values.put("displayName",CALENDAR_NAME);
            values.put("access_level",CalendarContract.Calendars.CAL_ACCESS_OWNER);
            values.put(CalendarContract.Calendars.OWNER_ACCOUNT, "owner@mail.example");
            values.put("timezone", CALENDAR_TIMEZONE);
            values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            builder.appendQueryParameter("_sync_account",MY_ACCOUNT_NAME);
            builder.appendQueryParameter("_sync_account_type",CalendarContract.ACCOUNT_TYPE_LOCAL);
            builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER,"true");
      
        }
        ContentResolver cr = context.getContentResolver();
   
        cr.insert(builder.build(),values);
    }
    
    private static long getCalendarId(){
        String[] projection = new String[] { CalendarContract.Calendars._ID };
        // The sync-adapter parameters limit the query to MY_ACCOUNT_NAME's local account, and the
        // first row's _ID is used.
        Cursor cursor = context.getContentResolver().query(
                asSyncAdapter(getCalendarUri(),MY_ACCOUNT_NAME,CalendarContract.ACCOUNT_TYPE_LOCAL),
                projection,
                null,
                null,
                null);
        try{
            if(cursor.moveToFirst()){
                return cursor.getLong(0);
            }else{
                return -1;
            }
        }finally{
            // The cursor is closed on both return paths.
            cursor.close();
        }
    }
    /** add Event to the local calendar, with a reminder if one is set
     * @param event the event to insert
     * @return id of the inserted event
     */
    public static long insertEvent(Events event){
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, event.getBeginDate().getTimeInMillis());
        values.put(CalendarContract.Events.TITLE, event.getTitle());
        values.put(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        values.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
        // All events are stored in CALENDAR_TIMEZONE regardless of the device zone.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, CALENDAR_TIMEZONE);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        String repeat = event.getRepeat();
        // getRepeat returns the mapped rule, and NON_RECURRENCE maps to itself, so a one-off event
        // keeps its own end time.
        if(repeat.equalsIgnoreCase(Events.NON_RECURRENCE)){
                values.put(CalendarContract.Events.DTEND, event.getEndDate().getTimeInMillis());
        }else {
            // A repeating event stores the rule as RRULE and sets DTEND equal to DTSTART.
            values.put(CalendarContract.Events.RRULE, repeat);
            values.put(CalendarContract.Events.DTEND, event.getBeginDate().getTimeInMillis());
        }
        Uri result = cr.insert(getEventUri(), values);
        // The provider returns the new row's URI; its last segment is the id, e.g. .../events/42
        // gives 42.
        long eventId = Long.parseLong(result.getLastPathSegment());
        int reminder = event.getReminder();
        // NON_REMINDER (-1) means no reminder row is written.
        if(reminder!=Events.NON_REMINDER){
            addEventReminder(eventId, reminder);
        }
        return eventId;
        
   }
    /** add reminder to an event specified by id
     */
    public static void addEventReminder(long eventID,int minutes) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.MINUTES, minutes);
        values.put(CalendarContract.Reminders.EVENT_ID, eventID);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        cr.insert(getReminderUri(), values);
        
    }
    
    /**
     * Get list Events in month
     * @return List of events, empty if there are none
     */
    public static ArrayList<Events> getEventInMonth(int month , int year){
        ArrayList<Events> eventList = new ArrayList<Events>();
        Uri uri = getEventUri();
        ContentResolver cr = context.getContentResolver();
        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The window runs from 00:00:00.000 on the first day to 23:59:59.999 on the last.
        begin.clear();
        begin.set(year, month, 1, 0, 0);
        // The last day comes from the month itself, e.g. month 1 of 2024 gives 29.
        int lastDay = begin.getActualMaximum(Calendar.DAY_OF_MONTH);
        end.set(year, month, lastDay,23,59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);
        long utcBegin = begin.getTimeInMillis();
        long utcEnd = end.getTimeInMillis();
        // Only start times are tested and no calendar id is filtered, so events of any calendar
        // starting in the window are returned, while one starting earlier and running into the
        // month is not.
        Cursor cursor = cr.query(uri, PROJECTION,"dtstart >= "+utcBegin +"  AND  dtstart <= "+utcEnd, null, null);
        // With no rows the loop is skipped and an empty list is returned.
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            do{
                String title = cursor.getString(0);
                Calendar beginDate = Calendar.getInstance();
                beginDate.setTimeInMillis(Long.parseLong(cursor.getString(1)));
                Calendar endDate = Calendar.getInstance();
                // A null dtend falls back to the start, producing a zero-length event.
                if(cursor.getString(2)!=null){
                    endDate.setTimeInMillis(Long.parseLong(cursor.getString(2)));
                }else{
                    endDate.setTimeInMillis(Long.parseLong(cursor.getString(1)));
                }
                Events event = new Events(beginDate, endDate, title);
                eventList.add(event);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
       return eventList;
    }
    
    /**
     * Same query as getEventInMonth but over one day; dayOfMonth is 1-based and month 0-based.
     */
    public static ArrayList<Events> getEventsInDay(int dayOfMonth,int month, int year) {
        ArrayList<Events> eventList = new ArrayList<Events>();
        Uri uri = getEventUri();
        ContentResolver cr = context.getContentResolver();
        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        begin.clear();
        // Every field of begin and end is set, so the window is exactly 00:00:00.000 to
        // 23:59:59.999 of that day.
        begin.set(year, month, dayOfMonth, 0, 0);
        end.set(year, month, dayOfMonth,23,59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);
        long utcBegin = begin.getTimeInMillis();
        long utcEnd = end.getTimeInMillis();
        Cursor cursor = cr.query(uri, PROJECTION,"dtstart >= "+utcBegin +"  AND  dtstart <= "+utcEnd, null, null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            do{
                String title = cursor.getString(0);
                Calendar beginDate = Calendar.getInstance();
                beginDate.setTimeInMillis(Long.parseLong(cursor.getString(1)));
                Calendar endDate = Calendar.getInstance();
                if(cursor.getString(2)!=null){
                    endDate.setTimeInMillis(Long.parseLong(cursor.getString(2)));
                }else{
                    endDate.setTimeInMillis(Long.parseLong(cursor.getString(1)));
                }
                Events event = new Events(beginDate, endDate, title);
                eventList.add(event);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
       return eventList;
    }
    
    
    
    
}
