/*
 * Carries one calendar event and translates the UI labels for repeat and reminder into a
 * recurrence rule and a reminder in minutes.
 */
package com.mivofen.lunarcalendar.model;

import com.mivofen.lunarcalendar.utils.StringUtils;

import java.util.Calendar;
import java.util.HashMap;

public class Events {
    private String title;
    private String location;
    private Calendar beginDate;
    private Calendar endDate;
    private String description;
    private String repeat;
    private int reminder;
    /**
     * Static maps shared by all instances, rebuilt by each full constructor call; the short
     * constructor leaves them untouched.
     */
    private static HashMap<String, String> rules ;
    private static HashMap<String, Integer> alerts ;
    public static final String NON_RECURRENCE = "Một lần";
    public static final int NON_REMINDER = -1;
    private void initRules(){
        rules = new HashMap<String, String>();
        // NON_RECURRENCE maps to itself so EventHelper can recognise a one-off event by comparing
        // getRepeat with it.
        rules.put(NON_RECURRENCE, NON_RECURRENCE);
        rules.put("Hàng ngày", "FREQ=DAILY");
        rules.put("Hàng tuần", "FREQ=WEEKLY");
        rules.put("Hàng tháng", "FREQ=MONTHLY");
        rules.put("Hàng năm", "FREQ=YEARLY");
    }
    private void initReminder(){
        alerts = new HashMap<String, Integer>();
        alerts.put("Không nhắc trước", NON_REMINDER);
        alerts.put("15 phút", 15);
        alerts.put("30 phút", 30);
        alerts.put("60 phút", 60);
        // One day is 60 * 24 = 1440 minutes.
        alerts.put("Một ngày", 60*24);
        
    }
    
    public Events(Calendar beginDate,Calendar endDate, String title,String location,String description, String repeat,String reminder){
        initRules();
        initReminder();
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.title = title;
        this.location = location;
        this.description = description;
        this.repeat = rules.get(repeat);
        // An unknown repeat label yields null, and an unknown reminder label makes the Integer
        // unboxing throw NullPointerException.
        this.reminder = alerts.get(reminder);
    }
    
    /**
     * Used when reading events back: repeat, location and description stay null and reminder stays
     * 0.
     */
    public Events(Calendar beginDate,Calendar endDate, String title){
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.title = title;
      
    }
    
    public Calendar getBeginDate(){
        return beginDate;
    }
    
    public Calendar getEndDate(){
        return endDate;
    }
    
    public String getTitle(){
        // A title that StringUtils.isEmpty reports as empty is replaced by a fixed placeholder.
        return StringUtils.isEmpty(title)?"Không tiêu đề":title;
    }
    
    public String getLocation(){
        return location;
    }
    
    public String getDescription(){
        return description;
    }
    
    public String getRepeat(){
        return repeat;
    }
    
    public int getReminder(){
        return reminder;
    }
}
