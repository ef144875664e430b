/*
 * Immutable value holding one suggestion: id, timestamp, subject, message and user info string,
 * all set once in the constructor and read through getters. It implements Serializable, so all
 * five fields go through default Java serialization.
 */
package com.alnora.myapartment.suggestions;

import java.io.Serializable;

public class SuggestionItem implements Serializable
{
     private int suggestionId;
     /**
      * Boxed, so it may be null.
      */
     private Long timeStamp;
     private String subject;
     private String message;
     private String userInfo;

    public SuggestionItem(int suggestionId, Long timeStamp, String subject, String message, String userInfo)
    {
        this.suggestionId = suggestionId;
        this.timeStamp = timeStamp;
        this.subject = subject;
        this.message = message;
        this.userInfo = userInfo;
    }

    public int getSuggestionId()
    {
        return suggestionId;
    }

    public Long getTimeStamp()
    {
        return timeStamp;
    }

    public String getSubject()
    {
        return subject;
    }

    public String getMessage()
    {
        return message;
    }

    public String getUserInfo()
    {
        return userInfo;
    }
}
